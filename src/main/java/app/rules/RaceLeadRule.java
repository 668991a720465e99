/*
 * Grants an achievement for a finished game when the opponent's moved distance exceeds the
 * player's by at least 30. Each move entry adds its calcMovePoints value to the lead when it is
 * the opponent's move and subtracts it when it is the player's. The lead is tested each time both
 * sides have moved since the last test, and once more after the loop.
 */
package app.rules;

import java.util.ArrayList;

import achievements.Achievement;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.engine.Desc;
import org.zalvario.games.longnards.engine.GameStats;
import org.zalvario.games.longnards.rest.model.GameMove;

public class RaceLeadRule extends Achievement {

    @Override
    public int getIconRes() {
        return R.drawable.trophy_35;
    }

    @Override
    public int getTitleRes() {
        return R.string.achievement_endgame_title;
    }

    @Override
    public int getDescriptionRes() {
        return R.string.achievement_endgame_desc;
    }

    @Override
    public int getHintRes() {
        return R.string.achievement_endgame_hint;
    }

    @Override
    public boolean check(int color, Desc.Outcome outcome, ArrayList<GameMove> moves, int[] finalBoard, GameStats gameStats) {
        if (outcome == null) return false;
        int rightRaceLead = 0;
        boolean rightFound = false;
        boolean leftFound = false;
        for (GameMove move : moves) {
            if (move.isMove()) {
                if (move.color == color) {
                    // leftFound marks a move by the player, and rightFound marks a move by the
                    // opponent.
                    rightRaceLead -= move.calcMovePoints();
                    leftFound = true;
                } else {
                    rightRaceLead += move.calcMovePoints();
                    rightFound = true;
                }
            }
            // the lead is checked once both sides have moved, then the check starts over
            if (leftFound && rightFound) {
                if (rightRaceLead >= 30) {
                    return true;
                } else {
                    // Only the flags reset, and the lead keeps accumulating across rounds.
                    // Example: opponent 20 and player 5 give 15, then opponent 24 and player 6
                    // bring it to 33, which returns true.
                    leftFound = false;
                    rightFound = false;
                }
            }
        }
        return rightRaceLead >= 30;
    }

}
