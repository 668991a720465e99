/*
 * Achievement met when a game ends with HOME_MARS and the overall HOME_MARS win count in stats is
 * at least 5; the getters return fixed resource ids.
 */
package app.game.rules;

import java.util.ArrayList;

import org.zalvario.games.longnards.engine.Desc;
import org.zalvario.games.longnards.engine.GameStats;
import org.zalvario.games.longnards.rest.model.GameMove;

public class HomeMarsRule5 extends Move.Achievement {

    @Override
    public boolean isMet(int move, Desc.Outcome outcome, ArrayList<GameMove> moves, int[] position, GameStats stats) {
        // Both parts must hold: a count of 4 gives false even on a HOME_MARS outcome.
        return outcome == Desc.Outcome.HOME_MARS && stats.getWinHomeMarsOverall() >= 5;
    }

    @Override
    public int getIconId() {
        return 2131230983;
    }

    @Override
    public int getTitleId() {
        return 2131755081;
    }

    @Override
    public int getHintId() {
        return 2131755083;
    }

    @Override
    public int getSubtitleId() {
        return 2131755082;
    }
}
