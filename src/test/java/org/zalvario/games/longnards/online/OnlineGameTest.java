/*
 * Plays rated games between the app's RestGameActivity and the second client other on the test
 * game server. Dice are queued on the server beforehand, so every roll-off and roll is known in
 * advance. startRatedGame pairs the two with the app as white, and startGameTheOtherBegins queues
 * 2 against 6 so that the other starts. Moves go in through drag on the board view and through
 * otherPlays on the server; results are checked on the server's game record and on the game-over
 * panel. giveUp and waitForToast hold the give-up dialog and toast steps that several tests share.
 */
package org.zalvario.games.longnards.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import longnards.server.GameServer;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.engine.Desc;
import org.zalvario.games.longnards.engine.GameRestController;
import org.zalvario.games.longnards.engine.TurnClock;
import org.zalvario.games.longnards.rest.ui.LoginActivity;
import org.zalvario.games.longnards.rest.ui.RestGameActivity;

/** An online game on the board page of RestGameActivity against a second client. */
@RunWith(RobolectricTestRunner.class)
public class OnlineGameTest extends OnlineTestBase {

    @Test
    public void turnsEachWayThenGivingUp() throws Exception {
        // Dice in order: roll-off 5 for the app against 3, then the app's 6 and 5, the other's 4
        // and 2, and the app's 3 and 1.
        server.queueDice(5, 3, 6, 5, 4, 2, 3, 1);
        RestGameActivity game = startRatedGame();
        GameRestController c = controller(game);
        // Roll-off: the app's 5 (rolled by the screen) beats the other's 3.
        waitUntil("app's roll-off die", () -> server.game(me).currentColor() == 1);
        other.get("game/diceroll");
        // The 6 and the 5 are both played with one checker from point 24, ending on 13.
        drag(game, 24, 18);
        drag(game, 18, 13);
        waitUntil("app's move sent", () -> server.game(me).currentColor() == 1);
        // The server index is 24 minus the point: 24 → 0 now holds 14, and 13 → 11 holds the moved
        // checker.
        int[] board = server.game(me).board();
        assertEquals(14, board[0]);
        assertEquals(1, board[11]);

        otherPlays(12, 16, 16, 18);
        // drag first waits for availableToDrag, which comes only after the other's move is
        // replayed, so the board checks below already see that move.
        drag(game, 24, 21);
        // the other's move was replayed on the board
        assertEquals(1, Desc.getBlackAt(24 - 18 - 1));
        assertEquals(14, Desc.getBlackAt(11));
        drag(game, 21, 20);
        waitUntil("second move sent", () -> server.game(me).currentColor() == 1);
        // 24 → 21 → 20 leaves the checker on point 20, that is server index 24 - 20 = 4.
        assertEquals(1, server.game(me).board()[4]);

        otherPlays(18, 21, 21, 22);
        waitUntil("my turn", () -> c.availableToDrag);
        giveUp(game);
        waitUntil("offer sent", () -> server.game(me).surrenders()[0] != null);
        // The dialog's standard choice is recorded on the server as STANDARD.
        assertEquals("STANDARD", server.game(me).surrenders()[0]);
        other.get("game/surrender/accept");
        View over = game.findViewById(R.id.web_game_game_over);
        waitUntil("game over shown", () -> over.getVisibility() == View.VISIBLE);
        assertEquals(game.getString(R.string.game_over_lose),
                ((TextView) over.findViewById(R.id.game_over_title_top)).getText().toString());
        // A loss shows the rating drop as a minus sign followed by the server's diff.
        assertEquals("-" + server.game(me).diff(),
                ((TextView) over.findViewById(R.id.game_over_change_rating)).getText().toString());
    }

    /** Gives up through the slide menu's button and the dialog's "standard" choice. */
    static void giveUp(RestGameActivity game) throws Exception {
        // The button must be visible in the slide menu before it is clicked.
        View button = game.getGameView().getSlideMenu().findViewById(R.id.slide_menu_button_giveup);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        waitUntil("give-up dialog", () -> game.getSupportFragmentManager().findFragmentByTag("GiveUpDialog") != null);
        game.getSupportFragmentManager().findFragmentByTag("GiveUpDialog").getView()
                .findViewById(R.id.give_up_dlg_standard).performClick();
    }

    static void waitForToast(RestGameActivity game, int text) throws Exception {
        waitUntil(game.getString(text), () -> game.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void givingUpOutOfTurnIsRefusedAndARejectedOfferIsTold() throws Exception {
        RestGameActivity game = startGameTheOtherBegins();
        // State polled at turn 3 means the screen is waiting on the other's move, so giving up now
        // must be refused with give_up_your_turn.
        waitUntil("state seen", () -> server.requests().contains("GET /longnards/game/state?turn=3"));
        giveUp(game);
        waitForToast(game, R.string.give_up_your_turn);
        // These dice are for the other's move 12 → 16 → 18.
        server.queueDice(4, 2);
        otherPlays(12, 16, 16, 18);
        waitUntil("my move", () -> controller(game).availableToDrag);
        giveUp(game);
        waitUntil("offer sent", () -> server.game(me).surrenders()[0] != null);
        other.get("game/surrender/reject?dontask=0");
        waitForToast(game, R.string.give_up_offer_was_rejected);
        // After the rejected offer the game stays in state 2, not the 3 that exitLosesTheGame sees
        // after an exit.
        assertEquals(2, server.game(me).state());
    }

    /** The app rolls 2, the other 6: the other player moves first. */
    RestGameActivity startGameTheOtherBegins() throws Exception {
        // The app's screen rolls its roll-off die (2), and the other's diceroll call rolls the 6.
        server.queueDice(2, 6);
        RestGameActivity game = startRatedGame();
        waitUntil("app's roll-off die", () -> server.game(me).currentColor() == 1);
        other.get("game/diceroll");
        return game;
    }

    @Test
    public void acceptingTheOpponentsOfferWins() throws Exception {
        RestGameActivity game = startGameTheOtherBegins();
        // wintype=1 is shown as the mars type and recorded as MARS once it is accepted.
        other.get("game/giveup?turn=0&wintype=1");
        waitUntil("offer shown", () -> game.getSupportFragmentManager().findFragmentByTag("OpponentGaveUpDialog") != null);
        View dialog = game.getSupportFragmentManager().findFragmentByTag("OpponentGaveUpDialog").getView();
        assertTrue(((TextView) dialog.findViewById(R.id.aa_message)).getText().toString()
                .contains(game.getString(R.string.give_up_type_mars)));
        dialog.findViewById(R.id.aa_button_ok).performClick();
        View over = game.findViewById(R.id.web_game_game_over);
        waitUntil("game over shown", () -> over.getVisibility() == View.VISIBLE);
        assertEquals("MARS", server.game(me).winType());
        assertEquals(game.getString(R.string.game_over_win),
                ((TextView) over.findViewById(R.id.game_over_title_top)).getText().toString());
        assertEquals("+" + server.game(me).diff(),
                ((TextView) over.findViewById(R.id.game_over_change_rating)).getText().toString());
    }

    @Test
    public void exitLosesTheGame() throws Exception {
        RestGameActivity game = startGameTheOtherBegins();
        // Back press asks for confirmation; OK finishes the screen, and the server records the
        // app's exit as a LEAVE win for color 1.
        game.onBackPressed();
        waitUntil("exit asked", () -> game.getSupportFragmentManager().findFragmentByTag("StyledAlertDialog") != null);
        game.getSupportFragmentManager().findFragmentByTag("StyledAlertDialog").getView()
                .findViewById(R.id.aa_alert_button_ok).performClick();
        assertTrue(game.isFinishing());
        waitUntil("exit received", () -> server.game(them).state() == 3);
        assertEquals("LEAVE", server.game(them).winType());
        assertEquals(1, server.game(them).winner());
    }

    @Test
    public void lostConnectionShowsTheBannerAndIsRetried() throws Exception {
        RestGameActivity game = startGameTheOtherBegins();
        View banner = game.findViewById(R.id.web_activity_no_internet_banner);
        waitUntil("waiting on the other", () -> server.requests().contains("GET /longnards/game/state?turn=3"));
        // While offline the polls fail until the banner slides in at translationY 0; the poll
        // count is taken before going back online, so a higher count later proves a retry.
        server.setOffline(true);
        waitUntil("banner shown", () -> banner.getTranslationY() == 0);
        int polls = server.hits("/longnards/game/state");
        server.setOffline(false);
        other.get("game/dicesroll");
        waitUntil("retried", () -> server.hits("/longnards/game/state") > polls);
        // Hidden means the banner is moved up by its full height.
        waitUntil("banner hidden", () -> banner.getTranslationY() == -banner.getHeight());
    }

    @Test
    public void loginElsewhereReturnsToTheLoginScreen() throws Exception {
        RestGameActivity game = startGameTheOtherBegins();
        // A login as the same user from another client ends the app's session; the sync button's
        // next request must send the screen to LoginActivity with the "same user login" flag.
        new GameServer.Client(server.baseUrl()).login(me, "Secret-77");
        game.getGameView().getSlideMenu().findViewById(R.id.slide_menu_button_sync).performClick();
        waitUntil("back to login", () -> game.isFinishing());
        Intent login = shadowOf(game).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("same user login", false));
    }

    @Test
    public void statusPollFindsTheOpponentGoneWhileTheClockRuns() throws Exception {
        server.queueDice(5, 3, 6, 5);
        RestGameActivity game = startRatedGame();
        GameRestController c = controller(game);
        waitUntil("app's roll-off die", () -> server.game(me).currentColor() == 1);
        other.get("game/diceroll");
        waitUntil("my move", () -> c.availableToDrag);
        // turnSeconds[0] is read once the app's turn starts; three seconds of looper time must
        // take exactly 3 off it, so the clock runs on the main looper.
        int left = TurnClock.turnSeconds[0];
        assertTrue(TurnClock.clockEnabled && left > 50);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(left - 3, TurnClock.turnSeconds[0]);
        other.get("game/exit");
        View over = game.findViewById(R.id.web_game_game_over);
        waitUntil("game over shown", () -> over.getVisibility() == View.VISIBLE);
        // The game-over panel must appear after the status endpoint has been polled.
        assertTrue(server.hits("/longnards/game/status") > 0);
        assertEquals(game.getString(R.string.game_over_black_leave),
                ((TextView) over.findViewById(R.id.game_over_title_bottom)).getText().toString());
    }

    @Test
    public void theOpponentsLastMoveIsReplayedThenTheGameIsOver() throws Exception {
        RestGameActivity game = startGameTheOtherBegins();
        // Fifteen moves from 12 to 25, each pair a source and a target, take all 15 black checkers
        // off, which blackOff == 15 confirms.
        int[] allOff = new int[30];
        for (int i = 0; i < 30; i += 2) {
            allOff[i] = 12;
            allOff[i + 1] = 25;
        }
        otherPlays(allOff);
        View over = game.findViewById(R.id.web_game_game_over);
        waitUntil("game over shown", () -> over.getVisibility() == View.VISIBLE);
        assertEquals(15, Desc.blackOff);
        // The app never moved, so the other wins by mars and the app loses the server's diff.
        assertEquals(game.getString(R.string.game_over_by_mars),
                ((TextView) over.findViewById(R.id.game_over_title_bottom)).getText().toString());
        assertEquals("-" + server.game(me).diff(),
                ((TextView) over.findViewById(R.id.game_over_change_rating)).getText().toString());
    }
}
