/*
 * Runs a game against the bot: createController supplies a BotController, and onCreate sets the
 * game layout, inflates the top bar and calls initGame. A new game shows an interstitial ad unless
 * isDumpStored is true, then starts the controller's turn. Exiting while gameState is 1 uses the
 * bot-specific confirmation text.
 */
package org.zalvario.games.longnards;

import android.os.Bundle;

import org.zalvario.games.longnards.ads.InterstitialAdHelper;
import org.zalvario.games.longnards.dialogs.AlertDialog2;
import org.zalvario.games.longnards.engine.BotController;
import org.zalvario.games.longnards.engine.Desc;
import org.zalvario.games.longnards.engine.GameController;
import org.zalvario.games.longnards.grafics.BoardView;
import org.zalvario.games.longnards.settings.AppSettings;

public class WAndroid extends AbstractGameActivity {

    @Override
    public final void startNewGame() {
        // The ad is requested before the turn starts, and only when isDumpStored is false.
        if (!AppSettings.getInstance().isDumpStored())
            InterstitialAdHelper.getInstance().showAd(this);
        if (controller != null)
            controller.onTurnStart();
    }

    @Override
    protected final void showExitDialog() {
        int idMessage;
        if (controller != null && controller.gameState == 1)
            idMessage = R.string.askfromexit_bot;
        else
            idMessage = R.string.askfromexit;
        AlertDialog2.newOkDialogWithId(getString(R.string.exit), getString(idMessage), R.id.dialog_exit).show(getSupportFragmentManager(), "StyledAlertDialog");
    }

    @Override
    public final void exitGame() {
        // When leaving with gameState 1, the board is first updated with Outcome.OPEN through the
        // bot controller, then the base exit runs.
        if (controller != null && controller.gameState == 1 && controller instanceof BotController)
            ((BotController) controller).updateBoard(false, Desc.Outcome.OPEN, true);
        super.exitGame();
    }

    @Override
    protected final GameController createController(BoardView bView) {
        return new BotController(this, bView);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_layout);
        inflateTopLayout();
        initGame(savedInstanceState);
    }
}
