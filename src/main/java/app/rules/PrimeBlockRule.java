/*
 * Grants an achievement for a finished game if, throughout a replay of its moves, the player never
 * has checkers in all four six-point quarters of the board at once. check applies each entry with
 * the inherited applyMove and fails at the first board where every quarter holds one of the
 * player's checkers.
 */
package app.rules;

import java.util.ArrayList;
import java.util.Arrays;

import achievements.Achievement;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.engine.Desc;
import org.zalvario.games.longnards.engine.GameStats;
import org.zalvario.games.longnards.rest.model.GameMove;

public class PrimeBlockRule extends Achievement {

    @Override
    public int getIconRes() {
        return R.drawable.trophy_51;
    }

    @Override
    public int getTitleRes() {
        return R.string.achievement_prime_block_title;
    }

    @Override
    public int getDescriptionRes() {
        return R.string.achievement_prime_block_desc;
    }

    @Override
    public int getHintRes() {
        return R.string.achievement_prime_block_hint;
    }

    @Override
    public boolean check(int color, Desc.Outcome outcome, ArrayList<GameMove> moves, int[] finalBoard, GameStats gameStats) {
        if (outcome == null) return false;
        int[] b = new int[24];
        int[] initialBoard = Desc.INITIAL_BOARD;
        Arrays.fill(b, 0);
        // The replay starts with 15 on point 0 and -15 on point 12. In the test below, positive
        // counts belong to color 0 and negative counts to color 1.
        b[0] = 15;
        b[12] = -15;
        for (GameMove move : moves) {
            applyMove(move, b);
            // count the board quarters holding at least one of the player's checkers
            int blocks = 0;
            for (int h = 0; h < 4; h++) {
                boolean blocked = false;
                // Quarter h covers points h*6 to h*6+5, so h = 2 means points 12 to 17. Example:
                // checkers on points 2, 8, 14 and 20 make blocks 4 and end the check with false.
                int start = h * 6;
                int end = start + 6;
                for (int i = start; i < end; i++) {
                    if ((color == 0 && b[i] > 0) || (color == 1 && b[i] < 0)) {
                        blocked = true;
                        break;
                    }
                }
                if (blocked) {
                    blocks++;
                    if (blocks > 3) break;
                }
            }
            if (blocks > 3) return false;
        }
        return true;
    }

}
