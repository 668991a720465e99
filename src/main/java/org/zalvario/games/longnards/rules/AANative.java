package org.zalvario.games.longnards.rules;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The rules and bot engine, once a native library, in Java ({@link NardsRules}, {@link NardsBot}).
 * <p>
 * Its boards are Desc.boardState: slots 0..23 from the side to move (its head at 0, its checkers
 * positive, the other side's negative), slot 24 how many checkers may still leave the head
 * (Desc.head), slot 25 the dice packed by Desc.packBytes. Moves come back as blocks of eight ints:
 * up to four from/to pairs in the same slots, to = 0 for bearing off, a 0/0 pair ending a block
 * early.
 */
public final class AANative {
    private static final String PREFS = "aanative";
    private static final String DUMP_KEY = "dump key";

    /**
     * volatile, so a change made on the UI thread applies to the next move computed on any thread.
     */
    private static volatile boolean blockRule = true;
    private static volatile byte[] dump;

    private AANative() {
    }

    /** Loads (on first start creates) this install's key for {@link #getDump}. */
    public static synchronized void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String stored = prefs.getString(DUMP_KEY, null);
        byte[] key = null;
        if (stored != null) {
            try {
                key = Base64.decode(stored, Base64.NO_WRAP);
            } catch (IllegalArgumentException e) {
                key = null;
            }
        }
        // A missing, unreadable or wrong-sized stored key is replaced, so data kept under the old
        // key no longer matches.
        if (key == null || key.length != 16) {
            key = newKey();
            // apply writes in the background, while dump is set at once below.
            prefs.edit().putString(DUMP_KEY, Base64.encodeToString(key, Base64.NO_WRAP)).apply();
        }
        dump = key;
    }

    /** Turns the six-point block rule on or off for the moves computed from now on. */
    public static void setBlockRule(boolean enabled) {
        blockRule = enabled;
    }

    public static boolean isBlockRule() {
        return blockRule;
    }

    /**
     * Every legal turn of the side to move, in blocks of eight ints. Each turn is listed in every
     * order of its steps, and also with the steps of one checker joined into one move, so that a
     * player may enter it either way; an empty array when no move is possible.
     */
    public static int[] getAllMove(int[] state) {
        // Works on a copy of the first NardsRules.POINTS slots; state[24] is the head count and
        // state[25] the packed dice.
        int[] board = Arrays.copyOf(state, NardsRules.POINTS);
        List<NardsRules.Turn> turns = NardsRules.legalTurns(board, state[24], NardsRules.decodeDice(state[25]), blockRule);
        List<int[]> blocks = new ArrayList<int[]>();
        Set<String> seen = new HashSet<String>();
        for (NardsRules.Turn turn : turns) {
            for (int[] form : NardsRules.joinedForms(turn.steps)) {
                // A form already listed by another turn, with the same ints in the same order, is
                // dropped.
                if (seen.add(Arrays.toString(form))) {
                    blocks.add(form);
                }
            }
        }
        // E.g. 3 distinct forms give 24 ints, and no forms give an empty array.
        int[] result = new int[blocks.size() * 8];
        for (int i = 0; i < blocks.size(); i++) {
            writeBlock(blocks.get(i), result, i * 8);
        }
        return result;
    }

    /** The bot's turn (one block of eight ints, all zero when it cannot move). */
    public static int[] getBestMove(int[] state) {
        int[] board = Arrays.copyOf(state, NardsRules.POINTS);
        NardsRules.Turn turn = NardsBot.bestTurn(board, state[24], NardsRules.decodeDice(state[25]), blockRule);
        int[] result = new int[8];
        // null when no move is possible; the block then stays all zero.
        if (turn != null) {
            writeBlock(turn.steps, result, 0);
        }
        return result;
    }

    /** The stronger bot's turn: as {@link #getBestMove}, looking one roll of the other side ahead. */
    public static int[] getBestMoveHard(int[] state) {
        int[] board = Arrays.copyOf(state, NardsRules.POINTS);
        NardsRules.Turn turn = NardsBot.bestTurnDeep(board, state[24], NardsRules.decodeDice(state[25]), blockRule);
        int[] result = new int[8];
        if (turn != null) {
            writeBlock(turn.steps, result, 0);
        }
        return result;
    }

    /**
     * This install's 16-byte key, with which the settings keep the stored subscription. It is
     * made at random on the first start and kept in the app's private preferences; before
     * {@link #init} it is a key for this run only.
     */
    public static synchronized byte[] getDump() {
        if (dump == null) {
            // Not saved. Without init, the key lasts only for this process.
            dump = newKey();
        }
        // A copy, so callers cannot change the kept key.
        return Arrays.copyOf(dump, dump.length);
    }

    /** A fingerprint of {@link #getDump} (hex of its SHA-256, first 8 bytes); it tells nothing of the key. */
    public static String enB2zM() {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(getDump());
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                // 8 bytes give 16 hex digits.
                b.append(String.format("%02x", digest[i] & 0xFF));
            }
            return b.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static byte[] newKey() {
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        return key;
    }

    /** Copies up to four from/to pairs into out at offset, bearing off written as 0. */
    private static void writeBlock(int[] steps, int[] out, int offset) {
        // At most eight ints. A turn with fewer steps leaves the rest of the fresh block zero,
        // which reads as the 0/0 end.
        for (int i = 0; i < steps.length && i < 8; i++) {
            // Only a "to" slot (odd index) equal to NardsRules.OFF becomes 0; a "from" value is
            // copied as is.
            out[offset + i] = steps[i] == NardsRules.OFF && i % 2 == 1 ? 0 : steps[i];
        }
    }
}
