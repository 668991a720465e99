/*
 * Defines a milestone achievement that unlocks at the end of a game whose outcome equals
 * Desc.Outcome.BLOCKED, once the GameStats counter returned by getMarsOverallWins reaches 10.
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

public final class MarsRoverAchievement extends Achievement {

    @Override
    public final int getNameRes() {
        return R.string.achieve_mars_rover_name;
    }

    @Override
    public final int getIconRes() {
        return R.drawable.achieve_m10;
    }

    @Override
    public final boolean isMet(int playerColor, 
                       int outcome, 
                       ArrayList<GameMove> moves,
                       int[] board,
                       GameStats stats) {
        // The threshold is inclusive. A counter of 9 leaves it pending, while 10 or more unlocks
        // it, provided the outcome also matches.
        return outcome == Desc.Outcome.BLOCKED && stats.getMarsOverallWins() >= 10;
    }
    
    @Override
    public final int getLabelRes() {
        return R.string.achieve_mars_rover_label;
    }

    @Override
    public final int getKeyRes() {
        return R.string.achieve_mars_rover_key;
    }
}
