/*
 * Defines an achievement that needs a nonzero outcome in the current game and at least 5 overall
 * wins. It also supplies the resource ids for its name, icon, label and key.
 */
package org.zalvario.games.longnards.achieve.wins;

import java.util.ArrayList;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.achieve.Achievement;
import org.zalvario.games.longnards.engine.GameStats;
import org.zalvario.games.longnards.rest.model.GameMove;

public final class NoviceAchievement extends Achievement {
    @Override
    public final int getNameRes() {
        return R.string.achieve_novice_name;
    }

    @Override
    public final int getIconRes() {
        return R.drawable.achieve_p5;
    }

    @Override
    public final boolean isMet(int playerColor, int outcome, ArrayList<GameMove> moves, int[] board, GameStats gameStats) {
        // Both tests must pass. With 7 overall wins but an outcome of 0 it stays unmet, and with
        // outcome 1 but only 4 wins it is also unmet.
        return outcome != 0 && gameStats.getOverallWins() >= 5;
    }

    @Override
    public final int getLabelRes() {
        return R.string.achieve_novice_label;
    }

    @Override
    public final int getKeyRes() {
        return R.string.achieve_novice_key;
    }
}
