/*
 * Defines a milestone achievement that unlocks at the end of a game whose outcome equals
 * Desc.Outcome.SECONDARY, once the GameStats counter returned by getHomeMarsOverallWins reaches 5.
 * AchieveManager checks it through onBoardState only while it is pending, and a move never unlocks
 * it.
 */
package org.zalvario.games.longnards.achieve.milestone;

import java.util.ArrayList;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.achieve.Achievement;
import org.zalvario.games.longnards.engine.Desc;
import org.zalvario.games.longnards.engine.GameStats;
import org.zalvario.games.longnards.rest.model.GameMove;

public final class HomeMars5Achievement extends Achievement {

    @Override
    public final int getNameRes() {
        return R.string.achieve_home_mars5_name;
    }

    @Override
    public final int getIconRes() {
        return R.drawable.achieve_d5;
    }

    @Override
    public final boolean isMet(int playerColor, 
                       int outcome, 
                       ArrayList<GameMove> moves,
                       int[] board,
                       GameStats stats) {
        // The threshold is inclusive. A counter of 4 leaves it pending, while 5 unlocks it, and so
        // does any larger value such as 7.
        return outcome == Desc.Outcome.SECONDARY && stats.getHomeMarsOverallWins() >= 5;
    }
    
    @Override
    public final int getLabelRes() {
        return R.string.achieve_home_mars5_label;
    }

    @Override
    public final int getKeyRes() {
        return R.string.achieve_home_mars5_key;
    }
}
