/*
 * Achievement met when a game ends with MARS and the MARS win streak in stats, not the overall
 * count, is at least 3; the getters return fixed resource ids.
 */
package app.game.rules;

import java.util.ArrayList;

import org.zalvario.games.longnards.engine.Desc;
import org.zalvario.games.longnards.engine.GameStats;
import org.zalvario.games.longnards.rest.model.GameMove;

public class MarsRule3 extends Move.Achievement {

    @Override
    public boolean isMet(int move, Desc.Outcome outcome, ArrayList<GameMove> moves, int[] position, GameStats stats) {
        // Example: a streak of 2 gives false even on a MARS outcome.
        return outcome == Desc.Outcome.MARS && stats.getWinMarsStreak() >= 3;
    }

    @Override
    public int getIconId() {
        return 2131231012;
    }

    @Override
    public int getTitleId() {
        return 2131755111;
    }

    @Override
    public int getHintId() {
        return 2131755113;
    }

    @Override
    public int getSubtitleId() {
        return 2131755112;
    }
}
