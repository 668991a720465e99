/*
 * Grants a bear-off achievement for a finished game and supplies its icon and text resources.
 * check walks every move entry made by the player and fails on the first bear-off from a point
 * outside the two allowed ones.
 */
package app.rules;

import java.util.ArrayList;

import achievements.Achievement;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.engine.Desc;
import org.zalvario.games.longnards.engine.GameStats;
import org.zalvario.games.longnards.rest.model.GameMove;

public class BearOffRule extends Achievement {

    @Override
    public int getIconRes() {
        return R.drawable.trophy_3;
    }

    @Override
    public int getTitleRes() {
        return R.string.achievement_bear_off_title;
    }

    @Override
    public int getDescriptionRes() {
        return R.string.achievement_bear_off_desc;
    }

    @Override
    public int getHintRes() {
        return R.string.achievement_bear_off_hint;
    }

    @Override
    public boolean check(int color, Desc.Outcome outcome, ArrayList<GameMove> moves, int[] finalBoard, GameStats gameStats) {
        // Without an outcome the check fails at once. With an outcome, a player who never bore off
        // passes.
        if (outcome == null) return false;
        for (GameMove move : moves) {
            if (move.isMove() && move.color == color) {
                int[] moveData = move.data;
                // Only points 23 and 22 for color 0, or 11 and 10 for color 1, may be the source
                // of a bear-off. For example, a color 0 pair (20, 24) ends the check with false.
                int btrDest = color == 0 ? 23 : 11;
                int btrOtherDest = color == 0 ? 22 : 10;
                boolean btrFound = false;
                // moves are stored as (from, to) pairs; 24 marks a checker borne off
                for (int i = 0; i < moveData.length; i += 2) {
                    if (moveData[i + 1] == 24 && moveData[i] != btrDest && moveData[i] != btrOtherDest) {
                        btrFound = true;
                        break;
                    }
                }
                if (btrFound) return false;
            }
        }
        return true;
    }

}
