/*
 * Defines an achievement that is met by any game with a nonzero outcome. It also supplies the
 * resource ids for its name, icon, label and key.
 */
package org.zalvario.games.longnards.achieve.wins;

import java.util.ArrayList;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.achieve.Achievement;
import org.zalvario.games.longnards.engine.GameStats;
import org.zalvario.games.longnards.rest.model.GameMove;

public final class FirstWinAchievement extends Achievement {
    @Override
    public final int getNameRes() {
        return R.string.achieve_first_win_name;
    }

    @Override
    public final int getIconRes() {
        return R.drawable.achieve_p1;
    }

    @Override
    public final boolean isMet(int playerColor, int outcome, ArrayList<GameMove> moves, int[] board, GameStats gameStats) {
        // Met for any nonzero outcome, whatever the player color, moves, board or stats. An
        // outcome of 0 leaves it unmet.
        return outcome != 0;
    }

    @Override
    public final int getLabelRes() {
        return R.string.achieve_first_win_label;
    }

    @Override
    public final int getKeyRes() {
        return R.string.achieve_first_win_key;
    }
}
