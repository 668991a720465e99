/*
 * Defines an achievement that is met once GameStats reports at least 500 overall wins. It also
 * supplies the resource ids for its name, icon, label and key.
 */
package org.zalvario.games.longnards.achieve.wins;

import java.util.ArrayList;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.achieve.Achievement;
import org.zalvario.games.longnards.engine.GameStats;
import org.zalvario.games.longnards.rest.model.GameMove;

public final class MasterAchievement extends Achievement {
    @Override
    public final int getNameRes() {
        return R.string.achieve_master_name;
    }

    @Override
    public final int getIconRes() {
        return R.drawable.achieve_p500;
    }

    @Override
    public final boolean isMet(int playerColor, int outcome, ArrayList<GameMove> moves, int[] board, GameStats gameStats) {
        // Reads only getOverallWins; the outcome, moves and board are ignored. A count of 499
        // leaves it unmet, and 500 or more meets it.
        return gameStats.getOverallWins() >= 500;
    }

    @Override
    public final int getLabelRes() {
        return R.string.achieve_master_label;
    }

    @Override
    public final int getKeyRes() {
        return R.string.achieve_master_key;
    }
}
