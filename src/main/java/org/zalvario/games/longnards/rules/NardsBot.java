package org.zalvario.games.longnards.rules;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The bot: picks a turn among {@link NardsRules#legalTurns} by judging the positions they reach.
 * Boards are in the mover's view of {@link NardsRules}. {@link #evaluate} scores a position for the
 * mover as its own merit minus the other side's; the normal bot takes the best score after its
 * turn, the hard one also looks at every roll of the other side and its best answer to it.
 */
public final class NardsBot {
    /**
     * Score of a finished game, far above what merit gives, so a turn that bears off the last
     * checker sorts first.
     */
    static final int WIN = 1000000;
    /** Score of one pip of the race. */
    static final int PIP = 10;
    /** How many of the best turns the hard bot looks at more deeply. */
    static final int HARD_CANDIDATES = 6;

    private NardsBot() {
    }

    /**
     * Score of a position for the side to move (higher is better), antisymmetric:
     * evaluate(flip(b)) == -evaluate(b).
     */
    public static int evaluate(int[] board) {
        // Only checkers still on the board are counted, so zero means that side has borne all its
        // checkers off.
        if (NardsRules.countOwn(board) == 0) {
            return WIN;
        }
        if (NardsRules.countOpponent(board) == 0) {
            return -WIN;
        }
        return merit(board) - merit(NardsRules.flip(board));
    }

    /** One side's merit: the race, points held in front of the other side, runs, stacks. */
    static int merit(int[] b) {
        int pips = 0;
        for (int s = 0; s < NardsRules.POINTS; s++) {
            if (b[s] > 0) {
                // A checker on slot s needs 24 - s pips to leave: slot 0 costs 24, slot 23 costs
                // 1.
                pips += b[s] * (NardsRules.POINTS - s);
            }
        }
        // the first checker of the other side along its way: own points past it stand in its way
        int rearmost = NardsRules.POINTS;
        for (int k = 0; k < NardsRules.POINTS; k++) {
            if (b[NardsRules.opponentSlot(k)] < 0) {
                // rearmost stays 24 when the other side has no checker on the board, and then no
                // point earns the block bonus below.
                rearmost = k;
                break;
            }
        }
        int score = -pips * PIP;
        int run = 0;
        for (int k = 0; k < NardsRules.POINTS; k++) {
            int s = NardsRules.opponentSlot(k);
            // Each own point past the other side's rearmost checker earns 8, and each point of a
            // run adds runBonus: a run of three scores 3 * 8 + 6 + 10 = 40.
            if (b[s] > 0 && k > rearmost) {
                score += 8;
                run++;
                score += runBonus(run);
            } else {
                run = 0;
            }
        }
        for (int s = 1; s < NardsRules.POINTS; s++) {
            // The head (slot 0) is left out; each checker above three costs 6, so five on one
            // point cost 12.
            if (b[s] > 3) {
                score -= (b[s] - 3) * 6;
            }
        }
        // points spread over the way out of the head give the next rolls somewhere to go
        if (b[NardsRules.HEAD] > 0) {
            for (int s = 1; s < 12; s++) {
                if (b[s] > 0) {
                    score += 4;
                }
            }
        }
        return score;
    }

    private static int runBonus(int run) {
        // the bonus grows with each point added to a run: 2 -> +6, 3 -> +10 ... 6 -> +22
        return run >= 2 ? 4 * run - 2 : 0;
    }

    /** The best turn by {@link #evaluate}, or null when there is no legal turn. */
    public static NardsRules.Turn bestTurn(int[] board, int headLeft, int[] dice, boolean blockRule) {
        List<Candidate> candidates = candidates(board, headLeft, dice, blockRule);
        return candidates.isEmpty() ? null : candidates.get(0).turn;
    }

    /**
     * The best turn after a look one roll ahead: the best few turns by {@link #evaluate} are
     * each judged by the average, over the 21 rolls of the other side, of the position after
     * the other side's best answer.
     */
    public static NardsRules.Turn bestTurnDeep(int[] board, int headLeft, int[] dice, boolean blockRule) {
        List<Candidate> candidates = candidates(board, headLeft, dice, blockRule);
        if (candidates.isEmpty()) {
            return null;
        }
        Candidate best = null;
        double bestValue = Double.NEGATIVE_INFINITY;
        // Only the best few by the static score get the look ahead; limit is at least 1 here, so
        // best is always set.
        int limit = Math.min(HARD_CANDIDATES, candidates.size());
        for (int i = 0; i < limit; i++) {
            Candidate c = candidates.get(i);
            // A turn that wins at once is taken without the look ahead.
            double value = c.score >= WIN ? c.score : expectedAfterReply(c.position, blockRule);
            if (value > bestValue) {
                bestValue = value;
                best = c;
            }
        }
        return best.turn;
    }

    /** Average, over the other side's rolls, of the mover's score after that side's best answer. */
    static double expectedAfterReply(int[] position, boolean blockRule) {
        int[] other = NardsRules.flip(position);
        double total = 0;
        for (int d1 = 1; d1 <= 6; d1++) {
            for (int d2 = d1; d2 <= 6; d2++) {
                int[] dice = d1 == d2 ? new int[]{d1, d1, d1, d1} : new int[]{d1, d2};
                // The 15 rolls of two different dice each come up two ways and the 6 doubles one
                // way: 30 + 6 = 36.
                int weight = d1 == d2 ? 1 : 2;
                int answer = bestScore(other, NardsRules.headAllowance(other, dice), dice, blockRule);
                // The answer is scored for the other side, so its negation is the mover's score.
                total += weight * (double) -answer;
            }
        }
        return total / 36.0;
    }

    /** The best score the mover can reach with these dice (the score as it stands if it cannot move). */
    static int bestScore(int[] board, int headLeft, int[] dice, boolean blockRule) {
        int best = Integer.MIN_VALUE;
        for (int[] position : NardsRules.reachablePositions(board, headLeft, dice, blockRule)) {
            best = Math.max(best, evaluate(position));
        }
        // MIN_VALUE left in best means no position was reachable.
        return best == Integer.MIN_VALUE ? evaluate(board) : best;
    }

    /**
     * A turn, the position it reaches and that position's score for the mover.
     */
    static final class Candidate {
        final NardsRules.Turn turn;
        final int[] position;
        final int score;

        Candidate(NardsRules.Turn turn, int[] position, int score) {
            this.turn = turn;
            this.position = position;
            this.score = score;
        }
    }

    /** One turn per position reached, best score first (ties keep the order of the rules). */
    static List<Candidate> candidates(int[] board, int headLeft, int[] dice, boolean blockRule) {
        // Of the turns that reach one position, only the first in the rules' order is kept.
        Map<String, Candidate> byPosition = new HashMap<String, Candidate>();
        List<Candidate> list = new ArrayList<Candidate>();
        for (NardsRules.Turn t : NardsRules.legalTurns(board, headLeft, dice, blockRule)) {
            int[] p = NardsRules.apply(board, t.steps);
            String key = Arrays.toString(p);
            if (byPosition.containsKey(key)) {
                continue;
            }
            // the score is taken after the turn, from the mover's side
            Candidate c = new Candidate(t, p, evaluate(p));
            byPosition.put(key, c);
            list.add(c);
        }
        // Collections.sort is stable, which keeps the rules' order among equal scores; larger
        // scores come first.
        Collections.sort(list, new Comparator<Candidate>() {
            @Override
            public int compare(Candidate a, Candidate b) {
                return a.score < b.score ? 1 : (a.score > b.score ? -1 : 0);
            }
        });
        return list;
    }
}
