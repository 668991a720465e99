/*
 * Achievement met when a game ends with MARS and the overall MARS win count in stats is at least
 * 10; the getters return fixed resource ids.
 */
package app.game.rules;

import java.util.ArrayList;

import org.zalvario.games.longnards.engine.Desc;
import org.zalvario.games.longnards.engine.GameStats;
import org.zalvario.games.longnards.rest.model.GameMove;

public class MarsRule10 extends Move.Achievement {

    @Override
    public boolean isMet(int move, Desc.Outcome outcome, ArrayList<GameMove> moves, int[] position, GameStats stats) {
        // Both parts must hold: a count of 9 gives false even on a MARS outcome.
        return outcome == Desc.Outcome.MARS && stats.getWinMarsOverall() >= 10;
    }

    @Override
    public int getIconId() {
        return 2131230998;
    }

    @Override
    public int getTitleId() {
        return 2131755108;
    }

    @Override
    public int getHintId() {
        return 2131755110;
    }

    @Override
    public int getSubtitleId() {
        return 2131755109;
    }
}
