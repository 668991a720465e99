/*
 * Achievement met when a game ends with HOME_MARS and the overall HOME_MARS win count in stats is
 * at least 25; the getters return fixed resource ids.
 */
package app.game.rules;

import java.util.ArrayList;

import org.zalvario.games.longnards.engine.Desc;
import org.zalvario.games.longnards.engine.GameStats;
import org.zalvario.games.longnards.rest.model.GameMove;

public class HomeMarsRule25 extends Move.Achievement {

    @Override
    public boolean isMet(int move, Desc.Outcome outcome, ArrayList<GameMove> moves, int[] position, GameStats stats) {
        // Both parts must hold: a count of 24 gives false even on a HOME_MARS outcome.
        return outcome == Desc.Outcome.HOME_MARS && stats.getWinHomeMarsOverall() >= 25;
    }

    @Override
    public int getIconId() {
        return 2131230982;
    }

    @Override
    public int getTitleId() {
        return 2131755078;
    }

    @Override
    public int getHintId() {
        return 2131755080;
    }

    @Override
    public int getSubtitleId() {
        return 2131755079;
    }
}
