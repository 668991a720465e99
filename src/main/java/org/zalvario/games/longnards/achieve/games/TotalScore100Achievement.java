/*
 * Defines an achievement that is met once the sum of five GameStats counters reaches 100. It also
 * supplies the resource ids for its name, icon, label and key.
 */
package org.zalvario.games.longnards.achieve.games;

import java.util.ArrayList;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.achieve.Achievement;
import org.zalvario.games.longnards.engine.GameStats;
import org.zalvario.games.longnards.rest.model.GameMove;

public final class TotalScore100Achievement extends Achievement {
    @Override
    public final int getNameRes() {
        return R.string.achieve_game100_name;
    }

    @Override
    public final int getIconRes() {
        return R.drawable.achieve_f100;
    }

    @Override
    public final boolean isMet(int playerColor, int outcome, ArrayList<GameMove> moves, int[] board, GameStats gameStats) {
        // Adds the five overall counters, including getLoseTillEndOverall, and compares the sum
        // with 100. The game's own arguments are ignored. Example: 40 + 20 + 10 + 10 + 20 = 100,
        // which is met, while a sum of 99 is not.
        return gameStats.getOverallWins() +
                gameStats.getMarsOverallWins() +
                gameStats.getHomeMarsOverallWins() +
                gameStats.getKoksOverallWins() +
                gameStats.getLoseTillEndOverall() >= 100;
    }

    @Override
    public final int getLabelRes() {
        return R.string.achieve_game100_label;
    }

    @Override
    public final int getKeyRes() {
        return R.string.achieve_game100_key;
    }
}
