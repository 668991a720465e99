/*
 * Unlocks an achievement once the four lifetime win counters in GameStats add up to 25 or more,
 * regardless of the outcome, moves or scores passed in. The other overrides return its drawable
 * and string resource ids.
 */
package app.achievements;

import java.util.ArrayList;

import org.zalvario.games.longnards.engine.Desc;
import org.zalvario.games.longnards.engine.GameStats;
import org.zalvario.games.longnards.rest.model.GameMove;

public class Score25Rule extends Move.Achievement {

    @Override
    public boolean isUnlocked(int position, Desc.Outcome outcome, ArrayList<GameMove> gameMoves, int[] scores, GameStats stats) {
        // Each kind of win counts equally toward the threshold. Example: 20 + 3 + 1 + 0 gives 24,
        // which stays locked. A null stats throws NullPointerException here.
        int level = 0 + stats.getWinOverall();
        level += stats.getWinMarsOverall();
        level += stats.getWinHomeMarsOverall();
        level += stats.getWinKoksOverall();
        return level >= 25;
    }

    @Override
    public int getIconResId() {
        return R.drawable.goblet_bronze;
    }

    @Override
    public int getTitleResId() {
        return R.string.achievement_score_25_title;
    }

    @Override
    public int getDescriptionResId() {
        return R.string.achievement_score_25_description;
    }

    @Override
    public int getSubtitleResId() {
        return R.string.achievement_score_25_subtitle;
    }
}
