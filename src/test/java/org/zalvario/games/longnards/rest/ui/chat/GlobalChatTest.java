package org.zalvario.games.longnards.rest.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import longnards.server.GameServer;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.rest.SessionService;
import org.zalvario.games.longnards.rest.callback.SessionCookieCallback;
import org.zalvario.games.longnards.rest.ui.WebActivity;

/** The lobby's global chat against the stand-in server, with a second player on a plain client. */
@RunWith(RobolectricTestRunner.class)
public class GlobalChatTest {
    static GameServer server;
    static GameServer.Client other;

    @BeforeClass
    public static void startServer() throws Exception {
        server = GameServer.start(0);
        System.setProperty("longnards.server", server.baseUrl());
        for (String name : new String[] {"Chatter", "Whisper", "Banned", "Rookie", "Other"}) {
            server.addUser(name, "secret77");
            server.setStats(name, name.equals("Rookie") ? 0 : 1, 0, 0, 0, 0, 0);
        }
        other = new GameServer.Client(server.baseUrl());
        other.login("Other", "secret77");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 200 && !met; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
            met = condition.getAsBoolean();
        }
        assertTrue(met);
    }

    /** Logs in through SessionService as LoginActivity does. */
    static void login(String user) throws Exception {
        SessionService.get().requestLogin(new SessionCookieCallback(user, "secret77") { });
        await(() -> SessionService.get().getSessionID() != null);
    }

    /** Opens the lobby on its chat page once logged in. */
    static WebActivity lobby(String user) throws Exception {
        login(user);
        WebActivity lobby = Robolectric.buildActivity(WebActivity.class).setup().get();
        await(() -> server.chatUsers().contains(user) && server.requests().contains("GET /longnards/rest/user?username=" + user));
        return lobby;
    }

    /** Types and presses send once the button's countdown from an earlier press is over. */
    static void send(WebActivity lobby, String text) throws InterruptedException {
        View button = lobby.findViewById(R.id.bt_global_add);
        await(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return button.isEnabled();
        });
        ((EditText) lobby.findViewById(R.id.ed_global_add_msg)).setText(text);
        button.performClick();
    }

    /** Lets the chat's 5 s poll run until the top row shows the text. */
    static String awaitTopRow(WebActivity lobby, String text) throws InterruptedException {
        ListView list = lobby.findViewById(R.id.web_chat_listview);
        await(() -> {
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            return list.getCount() > 0 && row(list).contains(text);
        });
        return row(list);
    }

    static String row(ListView list) {
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.msgText)).getText().toString();
    }

    static GameServer.Msg last() {
        return server.chatMessages().get(server.chatMessages().size() - 1);
    }

    @Test
    public void globalMessageReachesTheOtherPlayerAndTheirsShows() throws Exception {
        other.get("rest/chat/global/register");
        WebActivity lobby = lobby("Chatter");
        lobby.findViewById(R.id.web_chat_user_list_button).performClick();
        assertEquals(View.VISIBLE, lobby.findViewById(R.id.web_chat_user_list_panel).getVisibility());
        ListView users = lobby.findViewById(R.id.web_chat_User_list);
        await(() -> users.getCount() == 2);
        assertEquals("Other", ((TextView) users.getAdapter().getView(1, null, users)).getText().toString());
        send(lobby, "hello all");
        await(() -> server.chatMessages().stream().anyMatch(m -> m.text().equals("hello all")));
        assertEquals("Chatter", last().author());
        assertTrue(other.get("rest/chat/fetch?gindex=-1&pindex=-1").body().contains("\"m\":\"hello all\""));
        other.post("rest/chat/global/send", "message", "hi Chatter");
        assertTrue(awaitTopRow(lobby, "hi Chatter").contains("Other : hi Chatter"));
    }

    @Test
    public void privateMessageShowsAndIsAnsweredFromTheUserPopup() throws Exception {
        other.post("rest/chat/private/send", "user", "Whisper", "message", "psst");
        WebActivity lobby = lobby("Whisper");
        ListView list = lobby.findViewById(R.id.web_chat_listview);
        assertTrue(awaitTopRow(lobby, "psst").contains(lobby.getString(R.string.from) + " Other : psst"));
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.aa_popup_private_button).performClick();
        assertEquals("Other", ((TextView) lobby.findViewById(R.id.web_chat_private_msg_user_to)).getText().toString());
        send(lobby, "hush");
        await(() -> last().text().equals("hush"));
        assertEquals("PRIVATE Whisper Other", last().type() + " " + last().author() + " " + last().userTo());
    }

    @Test
    public void bannedPlayerIsToldUntilWhen() throws Exception {
        WebActivity lobby = lobby("Banned");
        server.ban("Banned", System.currentTimeMillis() + 3_600_000);
        send(lobby, "let me talk");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Web chat you baned "));
        assertFalse(server.chatMessages().stream().anyMatch(m -> m.author().equals("Banned")));
    }

    @Test
    public void sendingNeedsAWonGameAndText() throws Exception {
        WebActivity lobby = lobby("Rookie");
        await(() -> SessionService.get().getCurrentUser().ratingStatistic != null);
        int sends = server.hits("/longnards/rest/chat/global/send");
        send(lobby, "");
        assertEquals(0, ShadowToast.shownToastCount());
        send(lobby, "my first words");
        assertEquals(lobby.getString(R.string.web_chat_one_win_rule), ShadowToast.getTextOfLatestToast());
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(sends, server.hits("/longnards/rest/chat/global/send"));
    }
}
