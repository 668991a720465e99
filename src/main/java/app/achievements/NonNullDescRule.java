/*
 * Defines an achievement whose isUnlocked returns true whenever the outcome passed in is non-null,
 * and ignores position, moves, scores and stats. The other overrides return the Android drawable
 * and string resource ids for its icon, title, description and subtitle.
 */
package app.achievements;

import java.util.ArrayList;

import org.zalvario.games.longnards.engine.Desc;
import org.zalvario.games.longnards.engine.GameStats;
import org.zalvario.games.longnards.rest.model.GameMove;

public class NonNullDescRule extends Move.Achievement {

    @Override
    public boolean isUnlocked(int position, Desc.Outcome outcome, ArrayList<GameMove> gameMoves, int[] scores, GameStats stats) {
        return outcome != null;
    }

    @Override
    public int getIconResId() {
        return R.drawable.move_big;
    }

    @Override
    public int getTitleResId() {
        return R.string.achievement_desc_title;
    }

    @Override
    public int getDescriptionResId() {
        return R.string.achievement_desc_desc;
    }

    @Override
    public int getSubtitleResId() {
        return R.string.achievement_desc_subtitle;
    }
}
