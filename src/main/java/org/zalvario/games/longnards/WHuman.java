/*
 * Runs a game driven by a RollGame controller. onCreate sets the game layout, inflates the top bar
 * and calls initGame, and startNewGame starts the first turn at once with no ad.
 */
package org.zalvario.games.longnards;

import android.os.Bundle;

import org.zalvario.games.longnards.engine.GameController;
import org.zalvario.games.longnards.engine.RollGame;
import org.zalvario.games.longnards.grafics.BoardView;

public class WHuman extends AbstractGameActivity {
    @Override
    public final void startNewGame() {
        controller.onTurnStart();
    }

    @Override
    protected final GameController createController(BoardView bView) {
        return new RollGame(this, bView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_layout);
        inflateTopLayout();
        initGame(savedInstanceState);
    }
}
