/*
 * Defines an achievement that needs both a non-null outcome and a total of at least 5 across four
 * lifetime win counters from GameStats. The other overrides return its drawable and string
 * resource ids.
 */
package app.achievements;

import java.util.ArrayList;

import org.zalvario.games.longnards.engine.Desc;
import org.zalvario.games.longnards.engine.GameStats;
import org.zalvario.games.longnards.rest.model.GameMove;

public class NonNullScore5Rule extends Move.Achievement {

    @Override
    public boolean isUnlocked(int position, Desc.Outcome outcome, ArrayList<GameMove> gameMoves, int[] scores, GameStats stats) {
        // A null outcome returns false before stats is touched, so stats may be null in that case.
        if (outcome == null) return false;
        // The total is getWinOverall, getWinMarsOverall, getWinHomeMarsOverall and
        // getWinKoksOverall added together. For example, 2 + 1 + 1 + 1 gives 5 and unlocks, while
        // a total of 4 stays locked.
        int level = 0 + stats.getWinOverall();
        level += stats.getWinMarsOverall();
        level += stats.getWinHomeMarsOverall();
        level += stats.getWinKoksOverall();
        return level >= 5;
    }

    @Override
    public int getIconResId() {
        return R.drawable.dice_cup;
    }

    @Override
    public int getTitleResId() {
        return R.string.achievement_score_5_title;
    }

    @Override
    public int getDescriptionResId() {
        return R.string.achievement_score_5_description;
    }

    @Override
    public int getSubtitleResId() {
        return R.string.achievement_score_5_subtitle;
    }

}
