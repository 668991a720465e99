/*
 * Achievement met whenever a game ends with the KOKS outcome, with no count or streak needed; the
 * getters return fixed resource ids for its icon, title, hint and subtitle.
 */
package app.game.rules;

import java.util.ArrayList;

import org.zalvario.games.longnards.engine.Desc;
import org.zalvario.games.longnards.engine.GameStats;
import org.zalvario.games.longnards.rest.model.GameMove;

public class KoksMoveRule extends Move.Achievement {

    @Override
    public boolean isMet(int move, Desc.Outcome outcome, ArrayList<GameMove> moves, int[] position, GameStats stats) {
        // The move index, move list, position and stats are not consulted.
        return outcome == Desc.Outcome.KOKS;
    }

    @Override
    public int getIconId() {
        return 2131230990;
    }

    @Override
    public int getTitleId() {
        return 2131755093;
    }

    @Override
    public int getHintId() {
        return 2131755095;
    }

    @Override
    public int getSubtitleId() {
        return 2131755094;
    }
}
