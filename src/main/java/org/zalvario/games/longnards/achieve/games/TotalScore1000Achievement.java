/*
 * Defines an achievement that is met once the sum of five GameStats counters reaches 1000. It also
 * supplies the resource ids for its name, icon, label and key.
 */
package org.zalvario.games.longnards.achieve.games;

import java.util.ArrayList;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.achieve.Achievement;
import org.zalvario.games.longnards.engine.GameStats;
import org.zalvario.games.longnards.rest.model.GameMove;

public final class TotalScore1000Achievement extends Achievement {
    @Override
    public final int getNameRes() {
        return R.string.achieve_game1000_name;
    }

    @Override
    public final int getIconRes() {
        return R.drawable.achieve_f1000;
    }

    @Override
    public final boolean isMet(int playerColor, int outcome, ArrayList<GameMove> moves, int[] board, GameStats gameStats) {
        // Adds getOverallWins, getMarsOverallWins, getHomeMarsOverallWins, getKoksOverallWins and
        // getLoseTillEndOverall, then compares the sum with 1000. The player color, outcome, moves
        // and board are unused. Example: 600 + 100 + 50 + 50 + 200 = 1000, which is met.
        return gameStats.getOverallWins() +
                gameStats.getMarsOverallWins() +
                gameStats.getHomeMarsOverallWins() +
                gameStats.getKoksOverallWins() +
                gameStats.getLoseTillEndOverall() >= 1000;
    }

    @Override
    public final int getLabelRes() {
        return R.string.achieve_game1000_label;
    }

    @Override
    public final int getKeyRes() {
        return R.string.achieve_game1000_key;
    }
}
