/*
 * Defines an achievement whose condition always holds. It also supplies the string and drawable
 * resource ids used to show it: name, icon, label and key.
 */
package org.zalvario.games.longnards.achieve.games;

import java.util.ArrayList;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.achieve.Achievement;
import org.zalvario.games.longnards.engine.GameStats;
import org.zalvario.games.longnards.rest.model.GameMove;

public final class FirstGameAchievement extends Achievement {
    @Override
    public final int getNameRes() {
        return R.string.achieve_first_game_name;
    }

    @Override
    public final int getIconRes() {
        return R.drawable.achieve_f1;
    }

    /**
     * Ignores every argument and returns true, so any evaluation of this achievement counts it as
     * met, whatever the game or stats.
     */
    @Override
    public final boolean isMet(int playerColor, int outcome, ArrayList<GameMove> moves, int[] board, GameStats gameStats) {
        return true;
    }

    @Override
    public final int getLabelRes() {
        return R.string.achieve_first_game_label;
    }

    @Override
    public final int getKeyRes() {
        return R.string.achieve_first_game_key;
    }
}
