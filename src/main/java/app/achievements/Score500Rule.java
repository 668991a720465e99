/*
 * Unlocks an achievement when four lifetime win counters from GameStats total at least 500,
 * ignoring the outcome, moves and scores passed in. The other overrides return its drawable and
 * string resource ids.
 */
package app.achievements;

import java.util.ArrayList;

import org.zalvario.games.longnards.engine.Desc;
import org.zalvario.games.longnards.engine.GameStats;
import org.zalvario.games.longnards.rest.model.GameMove;

public class Score500Rule extends Move.Achievement {

    @Override
    public boolean isUnlocked(int position, Desc.Outcome outcome, ArrayList<GameMove> gameMoves, int[] scores, GameStats stats) {
        // Example: 400 + 60 + 30 + 10 gives 500, which unlocks. stats is read on every call, so
        // passing null throws NullPointerException.
        int level = 0 + stats.getWinOverall();
        level += stats.getWinMarsOverall();
        level += stats.getWinHomeMarsOverall();
        level += stats.getWinKoksOverall();
        return level >= 500;
    }

    @Override
    public int getIconResId() {
        return R.drawable.cup_normal;
    }

    @Override
    public int getTitleResId() {
        return R.string.achievement_score_500_title;
    }

    @Override
    public int getDescriptionResId() {
        return R.string.achievement_score_500_description;
    }

    @Override
    public int getSubtitleResId() {
        return R.string.achievement_score_500_subtitle;
    }
}
