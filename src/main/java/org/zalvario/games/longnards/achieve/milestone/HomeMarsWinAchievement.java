/*
 * Defines a milestone achievement that unlocks at the end of any game whose outcome equals
 * Desc.Outcome.SECONDARY, with no counter required. AchieveManager checks it through onBoardState
 * while it is pending. Once met, its unlock time is saved under the preference named by its key
 * string.
 */
package org.zalvario.games.longnards.achieve.milestone;

import java.util.ArrayList;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.achieve.Achievement;
import org.zalvario.games.longnards.engine.Desc;
import org.zalvario.games.longnards.engine.GameStats;
import org.zalvario.games.longnards.rest.model.GameMove;

public final class HomeMarsWinAchievement extends Achievement {

    @Override
    public final int getNameRes() {
        return R.string.achieve_home_mars_win_name;
    }

    @Override
    public final int getIconRes() {
        return R.drawable.achieve_d1;
    }

    @Override
    public final boolean isMet(int playerColor, 
                       int outcome, 
                       ArrayList<GameMove> moves,
                       int[] board,
                       GameStats stats) {
        // The outcome alone decides, and stats, moves and board are not read.
        return outcome == Desc.Outcome.SECONDARY;
    }
    
    @Override
    public final int getLabelRes() {
        return R.string.achieve_home_mars_win_label;
    }

    @Override
    public final int getKeyRes() {
        return R.string.achieve_home_mars_win_key;
    }
}
