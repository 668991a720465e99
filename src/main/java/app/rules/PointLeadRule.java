/*
 * Grants an achievement for a finished game by summing the final board's counts, negated for color
 * 0, and requiring a sum of exactly 1.
 */
package app.rules;

import java.util.ArrayList;

import achievements.Achievement;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.engine.Desc;
import org.zalvario.games.longnards.engine.GameStats;
import org.zalvario.games.longnards.rest.model.GameMove;

public class PointLeadRule extends Achievement {

    @Override
    public int getIconRes() {
        return R.drawable.trophy_1;
    }

    @Override
    public int getTitleRes() {
        return R.string.achievement_one_point_lead_title;
    }

    @Override
    public int getDescriptionRes() {
        return R.string.achievement_one_point_lead_desc;
    }

    @Override
    public int getHintRes() {
        return R.string.achievement_one_point_lead_hint;
    }

    @Override
    public boolean check(int color, Desc.Outcome outcome, ArrayList<GameMove> moves, int[] finalBoard, GameStats gameStats) {
        if (outcome == null) return false;
        // For color 0 every value is negated. For color 1 the values are taken as they are.
        int mul = color == 0 ? -1 : +1;
        int total = 0;
        for (int i = 0; i < finalBoard.length; i++) {
            if (finalBoard[i] != 0) {
                total += finalBoard[i] * mul;
            }
            // The scan stops once the running sum passes 1, and the final test then fails. A sum
            // that dips below 1 can still recover, so the result is true only if no prefix exceeds
            // 1 and the full sum is 1.
            if (total > 1) break;
        }
        return total == 1;
    }

}
