/*
 * Runs the in-game chat against a second player. Rival logs in on a plain GameServer.Client and
 * joins the rating queue; Gamer logs in through SessionService and joins too. The game screen is
 * built with its pager laid out before the first game state arrives. The chat page and score panel
 * must then name the opponent with rating 1234. A sent message must reach the server's game chat,
 * Rival's reply must show after polling, and a claim must reach the server.
 */
package org.zalvario.games.longnards.rest.ui.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.zalvario.games.longnards.rest.ui.chat.GlobalChatTest.await;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import longnards.server.GameServer;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.rest.ui.RestGameActivity;
import org.zalvario.games.longnards.rest.SessionService;

/** The chat page of an online game against a second player on a plain client of the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GameChatTest {
    static GameServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = GameServer.start(0);
        System.setProperty("longnards.server", server.baseUrl());
        // Both users share one password; only Rival gets a rating, so 1234 can only be the
        // opponent's.
        server.addUser("Gamer", "secret77");
        server.addUser("Rival", "secret77");
        server.setRating("Rival", 1234);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void closeScreens() {
        // The game controller was added to GlobalChatTest's shared list, and closing it here
        // destroys the screen before the next test.
        GlobalChatTest.close();
    }

    @Test
    public void messagesGoBothWaysInTheGame() throws Exception {
        GameServer.Client rival = new GameServer.Client(server.baseUrl());
        rival.login("Rival", "secret77");
        rival.get("game/rating/join");
        GlobalChatTest.login("Gamer");
        // The join is called directly, not through a screen, so Gamer is already queued when the
        // game screen starts.
        SessionService.get().getGameService().joinRating().execute();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RestGameActivity.class).putExtra(RestGameActivity.RATING_KEY, 1000);
        // As on a phone, the pager lays out its pages (the chat among them) before the first game
        // state answers, which names the opponent.
        ActivityController<RestGameActivity> controller = Robolectric.buildActivity(RestGameActivity.class, intent)
                .create().start().postCreate(null).visible();
        // Runs one second of posted work before resume, so the pages exist before the game state
        // names the opponent.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RestGameActivity game = controller.resume().get();
        // Registered so closeScreens destroys it after the test.
        GlobalChatTest.screens.add(controller);
        ((ViewPager) game.findViewById(R.id.web_game_view_pager)).setCurrentItem(1);
        TextView opponent = game.findViewById(R.id.game_chat_username);
        await(() -> opponent.getText().toString().equals("Rival"));
        await(() -> ((TextView) game.findViewById(R.id.game_chat_rating)).getText().toString().equals("1234"));
        // In the score panel the opponent's rating stands by the opponent's name.
        TextView white = game.findViewById(R.id.tv_score_while_name), black = game.findViewById(R.id.tv_score_black_name);
        // Which side Rival plays is not fixed, so both names are joined and searched for
        // "Rival(1234)".
        await(() -> (white.getText() + "|" + black.getText()).contains("Rival(1234)"));

        ((EditText) game.findViewById(R.id.game_chat_edit_text)).setText("good luck");
        game.findViewById(R.id.game_chat_send).performClick();
        // The server keeps this game's chat under "Gamer".
        await(() -> !server.game("Gamer").chat().isEmpty());
        assertEquals("Gamer: good luck", server.game("Gamer").chat().get(0).author() + ": " + server.game("Gamer").chat().get(0).text());
        rival.post("game/chat/add", "message", "thanks");
        ListView list = game.findViewById(R.id.game_chat_list_view);
        // Each try advances 7 s of main-looper time so the chat poll comes round. The two rows are
        // Gamer's message and Rival's reply.
        await(() -> {
            ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
            return list.getCount() == 2;
        });
        // Row 0 holds Rival's reply, the later message.
        assertTrue(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.msgText)).getText().toString().endsWith("Rival : thanks"));

        game.findViewById(R.id.game_chat_claim).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) game.getSupportFragmentManager().findFragmentByTag("StyledAlertDialog");
        // OK is pressed through the dialog's window, found by tag after the click was idled
        // through.
        dialog.getDialog().findViewById(R.id.aa_alert_button_ok).performClick();
        await(() -> !server.claims().isEmpty());
        // Recorded as claimant Gamer, then opponent Rival.
        assertArrayEquals(new String[] {"Gamer", "Rival"}, server.claims().get(0));
    }
}
