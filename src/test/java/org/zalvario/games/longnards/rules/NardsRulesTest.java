/*
 * Checks long-nards rules through the engine's entry points: Desc's move tree, NardsRules steps,
 * outcome scoring, an achievement and the AANative bots. Boards are 24-int arrays with white
 * counts positive and black negative. points maps 1-based point numbers to indices, and state
 * appends the head allowance and the packed dice that AANative reads. The Desc tests set the
 * board, head count and dice before asking for moves. The last test plays forty plies by feeding
 * each bot choice back through NardsRules.apply and flip.
 */
package org.zalvario.games.longnards.rules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.zalvario.games.longnards.achieve.game.TankAchievement;
import org.zalvario.games.longnards.engine.Desc;
import org.zalvario.games.longnards.engine.GameStats;
import org.zalvario.games.longnards.rest.model.GameMove;

/**
 * The rules of long nards as the engine asks them: Desc's move tree (built from AANative.getAllMove)
 * for the turns a player may enter, NardsRules for single steps, Desc.classifyPosition and GameStats
 * for the outcome of a game, an achievement judged on a game's moves, and the bots of AANative.
 */
@RunWith(RobolectricTestRunner.class)
public class NardsRulesTest {

    /**
     * Takes pairs of (1-based point, count): points(24, 14, 18, 1) puts 14 at index 23 and 1 at
     * index 17.
     */
    private static int[] points(int... pointAndCount) {
        int[] a = new int[24];
        for (int i = 0; i < pointAndCount.length; i += 2) {
            a[pointAndCount[i] - 1] = pointAndCount[i + 1];
        }
        return a;
    }

    /**
     * Index 24 holds the head allowance and index 25 the four dice packed by Desc.packBytes, with
     * missing dice padded as 0; for example, {6, 5} packs as {6, 5, 0, 0}.
     */
    private static int[] state(int[] board, int head, int... dice) {
        int[] s = Arrays.copyOf(board, 26);
        s[24] = head;
        s[25] = Desc.packBytes(Arrays.copyOf(dice, 4));
        return s;
    }

    /** The first steps of the turns AANative lists, as "from>to". */
    private static Set<String> firstSteps(int[] state) {
        int[] all = AANative.getAllMove(state);
        Set<String> steps = new HashSet<>();
        // Each listed turn takes 8 ints, four from/to pairs, and only the first pair is kept.
        for (int i = 0; i < all.length; i += 8) {
            steps.add(all[i] + ">" + all[i + 1]);
        }
        return steps;
    }

    @Test
    public void headRuleAndClosedPointsInTheMoveTree() {
        // White: one checker leaves the head (24) per turn; black's head (12) is closed to it.
        Desc.newGame();
        Desc.setWhites(points(24, 14, 18, 1));
        Desc.head = 1;
        Desc.startTurn(Desc.packBytes(new int[] {6, 5, 0, 0}));
        // With dice 6 and 5, a checker from 24 reaches 18, 19, and 13 = 24 - 11.
        assertEquals(new HashSet<>(Arrays.asList(18, 19, 13)), Desc.getMovesFrom(24));
        // From 18, the 6 would land on 12, black's head, so only 13 and 7 (via 13) remain.
        assertEquals(new HashSet<>(Arrays.asList(13, 7)), Desc.getMovesFrom(18));
        // With head 1, once one checker leaves 24, no other may follow.
        Desc.addPlayerMove(24, 19);
        assertTrue(Desc.getMovesFrom(24).isEmpty());
        // The first 6-6 lets two checkers off the head; then 18 -> 12 is closed and the turn ends.
        Desc.newGame();
        // Head 2 lets two checkers leave on the first 6-6. The last two sixes would need 18 -> 12
        // or a third head move, so no move is left.
        Desc.head = 2;
        Desc.startTurn(Desc.packBytes(new int[] {6, 6, 6, 6}));
        Desc.addPlayerMove(24, 18);
        Desc.addPlayerMove(24, 18);
        assertFalse(Desc.hasMoves());
        // Black runs 12 .. 1 and on 24 .. 13.
        Desc.newGame();
        Desc.setBlacks(points(12, 14, 2, 1));
        Desc.setBlackTurn();
        Desc.head = 1;
        Desc.startTurn(Desc.packBytes(new int[] {5, 3, 0, 0}));
        // Black from 12 reaches 12 - 5 = 7, 12 - 3 = 9 and 12 - 8 = 4. From 2, the count wraps
        // past 1 to 24, giving 21, 23 and 18.
        assertEquals(new HashSet<>(Arrays.asList(7, 9, 4)), Desc.getMovesFrom(12));
        assertEquals(new HashSet<>(Arrays.asList(21, 23, 18)), Desc.getMovesFrom(2));
    }

    @Test
    public void sixPointBlockNeedsAnOpponentCheckerAhead() {
        int[] board = new int[24];
        board[0] = 10;
        // Index 0 holds 10 and indices 1..5 one each, so 0>6 by the 6 would fill six points in a
        // row (1..6).
        Arrays.fill(board, 1, 6, 1);
        board[12] = -15;
        // With the block rule on and every black checker on its head, that step is missing from
        // the listed turns; with the rule off, it is listed.
        AANative.setBlockRule(true);
        assertFalse(firstSteps(state(board, 1, 6, 5)).contains("0>6"));
        AANative.setBlockRule(false);
        assertTrue(firstSteps(state(board, 1, 6, 5)).contains("0>6"));
        AANative.setBlockRule(true);
        // one of the other side's checkers already past the six points
        board[12] = -14;
        board[8] = -1;
        // With a black checker at index 8, the same block is allowed again.
        assertTrue(firstSteps(state(board, 1, 6, 5)).contains("0>6"));
        // the run counts on across the other side's start: 21, 22, 23, 0, 1, 2
        int[] wrap = new int[24];
        wrap[0] = 1;
        wrap[1] = wrap[2] = wrap[21] = wrap[22] = 1;
        wrap[17] = 10;
        wrap[12] = -15;
        // A step of 17 + 6 = 23 would complete 21, 22, 23, 0, 1, 2, so target returns -1 for it.
        assertEquals(-1, NardsRules.target(wrap, 17, 6, 1, true));
    }

    @Test
    public void tankCountsOnTheGameReplayedFromTheStartPosition() {
        // Black builds six points in a row behind white's full head (point 0): no tank.
        ArrayList<GameMove> moves = new ArrayList<>();
        for (int to = 18; to < 24; to++) {
            // Each GameMove.move(1, 12, to) moves one black checker off its head, and the
            // achievement replays them from the opening position.
            moves.add(GameMove.move(1, 12, to));
        }
        assertFalse(new TankAchievement().isMet(1, 1, moves, new int[24], null));
        // Six points in a row ahead of white's head: a tank.
        moves.clear();
        for (int to = 1; to < 7; to++) {
            moves.add(GameMove.move(1, 12, to));
        }
        assertTrue(new TankAchievement().isMet(1, 1, moves, new int[24], null));
    }

    @Test
    public void bearingOffOnlyFromHome() {
        int[] board = new int[24];
        board[20] = 1;
        board[22] = 1;
        board[12] = -15;
        // 22 + 2 leaves the board exactly, so target returns NardsRules.OFF.
        assertEquals(NardsRules.OFF, NardsRules.target(board, 22, 2, 1, true));
        // 20 is the farthest white checker, so a 5 bears it off even though it overshoots.
        assertEquals(NardsRules.OFF, NardsRules.target(board, 20, 5, 1, true));
        // From 22, the 5 is refused because a checker on 20 is still behind it.
        assertEquals("a larger die only from the farthest point", -1, NardsRules.target(board, 22, 5, 1, true));
        // The listed turns write a bear-off as a step to 0.
        assertTrue(firstSteps(state(board, 1, 5, 2)).containsAll(Arrays.asList("22>0", "20>0")));
        // A checker at index 10 is outside home, so no bear-off is allowed.
        board[10] = 1;
        assertEquals("not all home", -1, NardsRules.target(board, 22, 2, 1, true));
    }

    @Test
    public void outcomesScoreByMarsKoksAndHomeMars() {
        // White has borne off all; black's checkers decide the outcome.
        Desc.setWhites(new int[24]);
        Desc.setBlacks(points(13, 5));
        assertEquals(Desc.Outcome.OPEN, Desc.classifyPosition(0));
        GameStats.getInstance().recordWin(Desc.classifyPosition(0));
        Desc.setBlacks(points(3, 10, 20, 5));
        assertEquals(Desc.Outcome.MARS, Desc.classifyPosition(0));
        GameStats.getInstance().recordWin(Desc.classifyPosition(0));
        Desc.setBlacks(points(10, 1, 13, 14));
        assertEquals(Desc.Outcome.KOKS, Desc.classifyPosition(0));
        GameStats.getInstance().recordWin(Desc.classifyPosition(0));
        Desc.setBlacks(points(13, 10, 18, 5));
        assertEquals(Desc.Outcome.HOME_MARS, Desc.classifyPosition(0));
        GameStats.getInstance().recordWin(Desc.classifyPosition(0));
        // The expected counts assume GameStats held no earlier wins in this process. getWins
        // counts only the OPEN win, each other outcome once, and the streak reaches 4.
        GameStats stats = GameStats.getInstance();
        assertArrayEquals(new long[] {1, 1, 1, 1, 4},
                new long[] {stats.getWins(), stats.getMarsWins(), stats.getKoksWins(), stats.getHomeMarsWins(), stats.getWinStreak()});
    }

    @Test
    public void botsChooseOnlyListedTurns() {
        // A fixed seed makes the forty plies repeat on every run.
        Random random = new Random(3);
        int[] board = new int[24];
        board[0] = 15;
        board[12] = -15;
        for (int ply = 0; ply < 40; ply++) {
            int d1 = random.nextInt(6) + 1;
            int d2 = random.nextInt(6) + 1;
            // A double gives four dice; otherwise there are two.
            int[] dice = d1 == d2 ? new int[] {d1, d1, d1, d1} : new int[] {d1, d2};
            int[] state = state(board, NardsRules.headAllowance(board, dice), dice);
            int[] all = AANative.getAllMove(state);
            Set<String> listed = new HashSet<>();
            for (int i = 0; i < all.length; i += 8) {
                listed.add(Arrays.toString(Arrays.copyOfRange(all, i, i + 8)));
            }
            int[] best = AANative.getBestMove(state);
            int[] hard = AANative.getBestMoveHard(state);
            // When no turn is listed, the bot must return eight zeros.
            if (all.length == 0) {
                assertArrayEquals(new int[8], best);
            } else {
                assertTrue("ply " + ply + ": " + Arrays.toString(best), listed.contains(Arrays.toString(best)));
                assertTrue("ply " + ply + ": " + Arrays.toString(hard), listed.contains(Arrays.toString(hard)));
            }
            int n = 0;
            // Counts the leading from/to pairs, stopping at the first pair of zeros.
            while (n < 4 && (best[n * 2] != 0 || best[n * 2 + 1] != 0)) {
                n++;
            }
            int[] steps = Arrays.copyOf(best, n * 2);
            for (int i = 1; i < steps.length; i += 2) {
                // A target of 0 in the bot's output is a bear-off, which apply takes as
                // NardsRules.OFF.
                steps[i] = steps[i] == 0 ? NardsRules.OFF : steps[i];
            }
            // Flipping after each ply hands the next ply to the other side from the same
            // viewpoint, so one bot plays both colors.
            board = NardsRules.flip(NardsRules.apply(board, steps));
        }
    }
}
