package org.zalvario.games.longnards.rules;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The rules of long nards on a board seen from the side to move (the layout of Desc.boardState):
 * slots 0..23 along the mover's way, slot 0 its head, slots 18..23 its home; the mover's checkers
 * are positive, the other side's negative. The other side runs the same way round: its head is
 * slot 12, it goes 12..23 and on through 0..11, and slots 6..11 are its home.
 * <p>
 * A step moves one checker by one die: from slot s to s + die, or off the board ({@link #OFF}).
 * No hitting: a point held by the other side is closed. At most {@code head} checkers leave the
 * head in one turn. With the block rule on, no step may make six points in a row (along the other
 * side's way) unless a checker of the other side is already past them. Bearing off is allowed only
 * when all of the mover's checkers are home; a die larger than needed bears off only the checker
 * farthest from the exit. A turn uses as many dice as it can; when only one die of two can be
 * played, it must be the larger one.
 */
public final class NardsRules {
    public static final int POINTS = 24;
    public static final int CHECKERS = 15;
    public static final int HEAD = 0;
    public static final int OPPONENT_HEAD = 12;
    public static final int HOME_START = 18;
    /** Destination of a step that bears a checker off. */
    public static final int OFF = 24;
    /** Length of a block that the block rule forbids. */
    public static final int BLOCK = 6;

    private NardsRules() {
    }

    /**
     * The dice still to play, from the packed form of Desc.packBytes (first die in the top byte):
     * the bytes that hold 1..6, in order. A double packed into four bytes gives four steps.
     */
    public static int[] decodeDice(int packed) {
        // Four slots: a double gives at most four dice, one per byte.
        int[] all = new int[4];
        int n = 0;
        for (int shift = 24; shift >= 0; shift -= 8) {
            int value = (packed >>> shift) & 0xFF;
            // Bytes outside 1..6 are skipped, so 0x03050000 gives [3, 5].
            if (value >= 1 && value <= 6) {
                all[n++] = value;
            }
        }
        return Arrays.copyOf(all, n);
    }

    /** Slot of the point with index k on the other side's way (k = 0 is its head). */
    public static int opponentSlot(int k) {
        // k = 0 gives slot 12, k = 12 gives slot 0.
        return (k + OPPONENT_HEAD) % POINTS;
    }

    /** Index of a slot on the other side's way; the inverse of {@link #opponentSlot}. */
    public static int opponentIndex(int slot) {
        // Adding 12 twice adds 24, so the same formula is its own inverse: slot 12 -> 0, slot 0 ->
        // 12.
        return (slot + OPPONENT_HEAD) % POINTS;
    }

    /** True when no checker of the mover stands outside its home (slots 18..23). */
    public static boolean allHome(int[] board) {
        for (int s = 0; s < HOME_START; s++) {
            if (board[s] > 0) {
                return false;
            }
        }
        return true;
    }

    public static int countOwn(int[] board) {
        int n = 0;
        for (int s = 0; s < POINTS; s++) {
            if (board[s] > 0) {
                n += board[s];
            }
        }
        return n;
    }

    public static int countOpponent(int[] board) {
        int n = 0;
        for (int s = 0; s < POINTS; s++) {
            if (board[s] < 0) {
                n -= board[s];
            }
        }
        return n;
    }

    /**
     * True when the mover's run of points through {@code point}, counted along the other side's
     * way, is six or longer and no checker of the other side is past its end.
     */
    public static boolean isForbiddenBlock(int[] board, int point) {
        if (board[point] <= 0) {
            return false;
        }
        int lo = opponentIndex(point);
        int hi = lo;
        // The run grows in the other side's index space and never wraps past its head (index 0) or
        // its last point (index 23).
        while (lo > 0 && board[opponentSlot(lo - 1)] > 0) {
            lo--;
        }
        while (hi < POINTS - 1 && board[opponentSlot(hi + 1)] > 0) {
            hi++;
        }
        if (hi - lo + 1 < BLOCK) {
            return false;
        }
        // A checker of the other side at a higher index is already past the run, which lifts the
        // ban: a run over indexes 3..8 is allowed when any of 9..23 holds one.
        for (int k = hi + 1; k < POINTS; k++) {
            if (board[opponentSlot(k)] < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Where one step of {@code die} from {@code from} ends: a slot, {@link #OFF}, or -1 when the
     * step is not allowed. {@code headLeft} is how many checkers may still leave the head.
     */
    public static int target(int[] board, int from, int die, int headLeft, boolean blockRule) {
        if (from < 0 || from >= POINTS || board[from] <= 0 || die < 1) {
            return -1;
        }
        // headLeft limits only steps from the head; other slots have no such limit.
        if (from == HEAD && headLeft <= 0) {
            return -1;
        }
        int to = from + die;
        if (to < POINTS) {
            if (board[to] < 0) {
                return -1;
            }
            // The step is made on the caller's board to test the block and undone before
            // returning, so the board is briefly changed during the call.
            if (blockRule) {
                board[from]--;
                board[to]++;
                boolean forbidden = isForbiddenBlock(board, to);
                board[from]++;
                board[to]--;
                if (forbidden) {
                    return -1;
                }
            }
            return to;
        }
        // Here to >= 24, a bearing off, which needs every own checker home.
        if (!allHome(board)) {
            return -1;
        }
        // An exact throw (to == 24) always bears off; a larger die bears off only when no own home
        // checker stands behind from: from 20 with a 6 needs slots 18 and 19 empty.
        if (to > POINTS) {
            for (int s = HOME_START; s < from; s++) {
                if (board[s] > 0) {
                    return -1;
                }
            }
        }
        return OFF;
    }

    /** Plays the steps (from/to pairs, to may be {@link #OFF}) on a copy of the board. */
    public static int[] apply(int[] board, int[] steps) {
        int[] result = Arrays.copyOf(board, POINTS);
        // A trailing odd entry is ignored; an OFF destination just removes the checker.
        for (int i = 0; i + 1 < steps.length; i += 2) {
            result[steps[i]]--;
            if (steps[i + 1] != OFF) {
                result[steps[i + 1]]++;
            }
        }
        return result;
    }

    /** The same position seen from the other side. */
    public static int[] flip(int[] board) {
        int[] result = new int[POINTS];
        for (int s = 0; s < POINTS; s++) {
            // Result slot s is board slot s + 12 with the sign swapped, so the other side's head
            // lands on slot 0 and flipping twice gives the board back.
            result[s] = -board[(s + OPPONENT_HEAD) % POINTS];
        }
        return result;
    }

    /**
     * How many checkers may leave the head in a turn: one, or two for 6-6, 4-4 and 3-3 while a
     * side still has all 15 checkers on its head (the first move), as the controllers set
     * Desc.head.
     */
    public static int headAllowance(int[] board, int[] dice) {
        // Only the first two dice are compared, so both the two-die and the four-die form of a
        // double match.
        if (dice.length >= 2 && dice[0] == dice[1] && (dice[0] == 6 || dice[0] == 4 || dice[0] == 3)
                && (board[HEAD] == CHECKERS || board[OPPONENT_HEAD] == -CHECKERS)) {
            return 2;
        }
        return 1;
    }

    /** One legal turn: the single steps as from/to pairs and the die each step used. */
    public static final class Turn {
        /**
         * From/to pairs, twice as long as dice; dice[i] is the die of step i.
         */
        public final int[] steps;
        public final int[] dice;

        Turn(int[] steps, int[] dice) {
            this.steps = steps;
            this.dice = dice;
        }

        public int size() {
            return dice.length;
        }

        @Override
        public String toString() {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < steps.length; i += 2) {
                b.append(steps[i]).append('>').append(steps[i + 1] == OFF ? "off" : String.valueOf(steps[i + 1])).append(' ');
            }
            return b.toString().trim();
        }
    }

    /**
     * Every legal turn for the dice, each as its single steps in the order played. Turns that
     * reach the same position by other orders are all listed, since a player may play in any
     * order. Only turns that use the most dice are kept; when that is one die of two different,
     * only turns with the larger die.
     */
    public static List<Turn> legalTurns(int[] board, int headLeft, int[] dice, boolean blockRule) {
        List<Turn> found = new ArrayList<Turn>();
        if (dice.length == 0) {
            return found;
        }
        // seen keys turns by their steps alone, so one step list found under two die orders is
        // listed once.
        Set<String> seen = new HashSet<String>();
        // walk moves checkers on this copy and puts each one back, so the caller's board is left
        // unchanged.
        int[] work = Arrays.copyOf(board, POINTS);
        for (int[] order : orders(dice)) {
            walk(work, headLeft, order, 0, new int[order.length * 2], blockRule, found, seen);
        }
        int most = 0;
        for (Turn t : found) {
            most = Math.max(most, t.size());
        }
        int largest = 0;
        // The larger-die filter applies only when a single step was the most possible; with a
        // double all dice are equal and every one-step turn stays.
        if (most == 1) {
            for (Turn t : found) {
                if (t.size() == 1) {
                    largest = Math.max(largest, t.dice[0]);
                }
            }
        }
        List<Turn> result = new ArrayList<Turn>();
        // most == 0: not one die can be played, and the turn is empty.
        if (most == 0) {
            return result;
        }
        for (Turn t : found) {
            if (t.size() == most && (most != 1 || t.dice[0] == largest)) {
                result.add(t);
            }
        }
        return result;
    }

    private static void walk(int[] board, int headLeft, int[] order, int done, int[] steps, boolean blockRule,
                             List<Turn> found, Set<String> seen) {
        // moved stays false when no die is left or the next die cannot be played; either way the
        // steps so far end a turn, the empty one included.
        boolean moved = false;
        if (done < order.length) {
            int die = order[done];
            for (int from = 0; from < POINTS; from++) {
                int to = target(board, from, die, headLeft, blockRule);
                if (to < 0) {
                    continue;
                }
                moved = true;
                board[from]--;
                if (to != OFF) {
                    board[to]++;
                }
                steps[done * 2] = from;
                steps[done * 2 + 1] = to;
                // Only a step from the head uses up the head allowance.
                walk(board, from == HEAD ? headLeft - 1 : headLeft, order, done + 1, steps, blockRule, found, seen);
                board[from]++;
                if (to != OFF) {
                    board[to]--;
                }
            }
        }
        if (!moved) {
            // steps is shared through the recursion, so its filled prefix is copied.
            int[] played = Arrays.copyOf(steps, done * 2);
            if (seen.add(Arrays.toString(played))) {
                found.add(new Turn(played, Arrays.copyOf(order, done)));
            }
        }
    }

    /**
     * The distinct positions that the legal turns reach, without listing every order of steps
     * (for the bot's look ahead). The same rules as {@link #legalTurns} choose the turns.
     */
    public static List<int[]> reachablePositions(int[] board, int headLeft, int[] dice, boolean blockRule) {
        List<int[]> result = new ArrayList<int[]>();
        if (dice.length == 0) {
            return result;
        }
        // key of a final position -> its board; kept apart by the number of dice used and, for a
        // single die, by that die
        Map<String, int[]> ends = new HashMap<String, int[]>();
        Map<String, Integer> endDice = new HashMap<String, Integer>();
        Set<String> visited = new HashSet<String>();
        int[] work = Arrays.copyOf(board, POINTS);
        for (int[] order : orders(dice)) {
            reach(work, headLeft, order, 0, 0, blockRule, ends, endDice, visited);
        }
        int most = 0;
        int largest = 0;
        for (Map.Entry<String, Integer> e : endDice.entrySet()) {
            most = Math.max(most, e.getValue() >> 8);
        }
        if (most == 0) {
            return result;
        }
        for (Map.Entry<String, Integer> e : endDice.entrySet()) {
            if ((e.getValue() >> 8) == most) {
                largest = Math.max(largest, e.getValue() & 0xFF);
            }
        }
        for (Map.Entry<String, Integer> e : endDice.entrySet()) {
            int used = e.getValue() >> 8;
            if (used == most && (most != 1 || (e.getValue() & 0xFF) == largest)) {
                result.add(ends.get(e.getKey()));
            }
        }
        return result;
    }

    private static void reach(int[] board, int headLeft, int[] order, int done, int firstDie, boolean blockRule,
                              Map<String, int[]> ends, Map<String, Integer> endDice, Set<String> visited) {
        // A state already explored under the same order yields the same ends, so it is skipped;
        // firstDie needs no place in the key since it equals order[0] once a step is made.
        if (!visited.add(Arrays.toString(order) + done + ':' + headLeft + Arrays.toString(board))) {
            return;
        }
        boolean moved = false;
        if (done < order.length) {
            int die = order[done];
            for (int from = 0; from < POINTS; from++) {
                int to = target(board, from, die, headLeft, blockRule);
                if (to < 0) {
                    continue;
                }
                moved = true;
                board[from]--;
                if (to != OFF) {
                    board[to]++;
                }
                reach(board, from == HEAD ? headLeft - 1 : headLeft, order, done + 1, done == 0 ? die : firstDie,
                        blockRule, ends, endDice, visited);
                board[from]++;
                if (to != OFF) {
                    board[to]--;
                }
            }
        }
        // A turn needs at least one step; with none anywhere, most stays 0 and the result is
        // empty.
        if (!moved && done > 0) {
            // one position may be reached with a single die in two ways: keep it under each die
            String key = Arrays.toString(board) + (done == 1 ? "/" + firstDie : "");
            ends.put(key, Arrays.copyOf(board, POINTS));
            // The dice used sit above the low byte, the single die in it: two dice used give
            // 0x200, one die of 5 gives 0x105.
            endDice.put(key, (done << 8) | (done == 1 ? firstDie : 0));
        }
    }

    /** The distinct orders in which the dice can be played (one for a double, two otherwise). */
    static List<int[]> orders(int[] dice) {
        List<int[]> result = new ArrayList<int[]>();
        permute(Arrays.copyOf(dice, dice.length), 0, result, new HashSet<String>());
        return result;
    }

    private static void permute(int[] a, int k, List<int[]> out, Set<String> seen) {
        // Equal dice give repeated permutations, dropped by their text: [3, 3, 3, 3] yields one
        // order.
        if (k == a.length) {
            if (seen.add(Arrays.toString(a))) {
                out.add(Arrays.copyOf(a, a.length));
            }
            return;
        }
        for (int i = k; i < a.length; i++) {
            // Swapped and swapped back, so a is as before for the next i.
            int t = a[k]; a[k] = a[i]; a[i] = t;
            permute(a, k + 1, out, seen);
            t = a[k]; a[k] = a[i]; a[i] = t;
        }
    }

    /**
     * The ways to enter a turn on the board: the turn itself and each form in which consecutive
     * steps of one checker are joined into one move (a checker carried by both dice at once).
     */
    public static List<int[]> joinedForms(int[] steps) {
        List<int[]> forms = new ArrayList<int[]>();
        int n = steps.length / 2;
        int joints = Math.max(0, n - 1);
        for (int mask = 0; mask < (1 << joints); mask++) {
            boolean valid = true;
            for (int j = 0; j < joints && valid; j++) {
                // Bit j joins step j to step j + 1, allowed only when step j ends where step j + 1
                // starts and not off the board.
                if ((mask & (1 << j)) != 0 && (steps[j * 2 + 1] == OFF || steps[j * 2 + 1] != steps[(j + 1) * 2])) {
                    valid = false;
                }
            }
            if (!valid) {
                continue;
            }
            // Steps 0>5 5>8 give the forms [0, 5, 5, 8] and [0, 8]; four steps of a double try 8
            // masks.
            int[] form = new int[steps.length];
            int len = 0;
            int start = steps[0];
            for (int i = 0; i < n; i++) {
                boolean joinedToNext = i < joints && (mask & (1 << i)) != 0;
                if (!joinedToNext) {
                    form[len++] = start;
                    form[len++] = steps[i * 2 + 1];
                    if (i + 1 < n) {
                        start = steps[(i + 1) * 2];
                    }
                }
            }
            forms.add(Arrays.copyOf(form, len));
        }
        return forms;
    }
}
