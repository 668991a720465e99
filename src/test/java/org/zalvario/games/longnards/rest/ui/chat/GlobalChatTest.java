/*
 * Exercises the lobby's global chat. Several users are created up front, and Other stays logged in
 * on a plain client for the whole class. The tests cover messages both ways, the user list, the
 * user popup's profile, ignore and private actions, smiles, a ban and the one-win rule. lobby logs
 * in through SessionService, builds WebActivity and waits until the server has both the user in
 * chat and the user's profile request. Chat updates come by polling on the main looper, so helpers
 * advance its clock. GameChatTest reuses await, login, screens and close.
 */
package org.zalvario.games.longnards.rest.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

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
import org.robolectric.shadows.ShadowToast;

import longnards.server.GameServer;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.rest.SessionService;
import org.zalvario.games.longnards.rest.badge.ChatAdapter;
import org.zalvario.games.longnards.rest.callback.SessionCookieCallback;
import org.zalvario.games.longnards.rest.ui.ProfileActivity;
import org.zalvario.games.longnards.rest.ui.WebActivity;

/** The lobby's global chat against the stand-in server, with a second player on a plain client. */
@RunWith(RobolectricTestRunner.class)
public class GlobalChatTest {
    static GameServer server;
    /**
     * Logged in once in startServer and shared by every test.
     */
    static GameServer.Client other;
    /** Screens opened by a test, closed after it so no EventBus subscriber or poll outlives it. */
    static final List<ActivityController<?>> screens = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = GameServer.start(0);
        System.setProperty("longnards.server", server.baseUrl());
        for (String name : new String[] {"Chatter", "Whisper", "Quiet", "Smiler", "Banned", "Rookie", "Other", "Spammer"}) {
            server.addUser(name, "secret77");
            // The first stats value is 1 for every user but Rookie, who gets 0;
            // sendingNeedsAWonGameAndText relies on that.
            server.setStats(name, name.equals("Rookie") ? 0 : 1, 0, 0, 0, 0, 0);
        }
        other = new GameServer.Client(server.baseUrl());
        other.login("Other", "secret77");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void closeScreens() {
        close();
    }

    static void close() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        screens.clear();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Checks once before any sleep, so a condition that already holds costs no wait. Otherwise
        // it runs up to 200 rounds of 25 ms sleep, looper idle and check.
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
        // The empty anonymous subclass only supplies a callback; success shows as a session id.
        SessionService.get().requestLogin(new SessionCookieCallback(user, "secret77") { });
        await(() -> SessionService.get().getSessionID() != null);
    }

    /** Opens the lobby on its chat page once logged in. */
    static WebActivity lobby(String user) throws Exception {
        login(user);
        ActivityController<WebActivity> screen = Robolectric.buildActivity(WebActivity.class).setup();
        // Added before waiting, so closeScreens still destroys it if the wait below fails.
        screens.add(screen);
        WebActivity lobby = screen.get();
        // Both the chat join and the user's profile request must have reached the server before a
        // test starts.
        await(() -> server.chatUsers().contains(user) && server.requests().contains("GET /longnards/rest/user?username=" + user));
        return lobby;
    }

    /** Types and presses send once the button's countdown from an earlier press is over. */
    static void send(WebActivity lobby, String text) throws InterruptedException {
        View button = lobby.findViewById(R.id.bt_global_add);
        // Each try advances 1 s of looper time, so an earlier send's countdown can run out. The
        // text may be empty; the click still happens.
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
            // Each try advances 5 s so the chat poll fires; the row text is returned for further
            // checks.
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            return list.getCount() > 0 && row(list).contains(text);
        });
        return row(list);
    }

    static String row(ListView list) {
        // Builds row 0 again from the adapter each time, so it reflects the current data.
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.msgText)).getText().toString();
    }

    static GameServer.Msg last() {
        // The latest message the server stored; with none stored the index is -1 and the call
        // fails.
        return server.chatMessages().get(server.chatMessages().size() - 1);
    }

    @Test
    public void globalMessageReachesTheOtherPlayerAndTheirsShows() throws Exception {
        // Other registers to the global chat so that it is listed among the users.
        other.get("rest/chat/global/register");
        WebActivity lobby = lobby("Chatter");
        lobby.findViewById(R.id.web_chat_user_list_button).performClick();
        assertEquals(View.VISIBLE, lobby.findViewById(R.id.web_chat_user_list_panel).getVisibility());
        ListView users = lobby.findViewById(R.id.web_chat_User_list);
        List<String> names = new ArrayList<>();
        // the list may be fetched before the lobby's own register is answered: its 20 s poll adds it
        await(() -> {
            ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
            return users.getCount() > 1;
        });
        for (int i = 0; i < users.getCount(); i++) {
            names.add(((TextView) users.getAdapter().getView(i, null, users)).getText().toString());
        }
        // The list must hold both the lobby's own user and Other.
        assertTrue(names.contains("Chatter") && names.contains("Other"));
        send(lobby, "hello all");
        await(() -> server.chatMessages().stream().anyMatch(m -> m.text().equals("hello all")));
        assertEquals("Chatter", last().author());
        // Other's own fetch must carry the message in its "m" field.
        assertTrue(other.get("rest/chat/fetch?gindex=-1&pindex=-1").body().contains("\"m\":\"hello all\""));
        other.post("rest/chat/global/send", "message", "hi Chatter");
        assertTrue(awaitTopRow(lobby, "hi Chatter").contains("Other : hi Chatter"));
        // After the reply shows, one more 5 s poll and a short real pause must add no rows, so
        // messages already shown are not appended again.
        int shown = ((ListView) lobby.findViewById(R.id.web_chat_listview)).getCount();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(shown, ((ListView) lobby.findViewById(R.id.web_chat_listview)).getCount());
    }

    static PopupWindow popupFor(WebActivity lobby, ListView list) {
        // Calls row 0's long-click listener directly, then reads the latest popup Robolectric
        // recorded for the application.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void userPopupOpensTheProfileAndIgnores() throws Exception {
        // IgnoreStore is static and outlives the app of one test: the ignored player is this test's own.
        GameServer.Client spammer = new GameServer.Client(server.baseUrl());
        spammer.login("Spammer", "secret77");
        spammer.post("rest/chat/global/send", "message", "buy gold");
        WebActivity lobby = lobby("Quiet");
        ListView list = lobby.findViewById(R.id.web_chat_listview);
        awaitTopRow(lobby, "buy gold");
        popupFor(lobby, list).getContentView().findViewById(R.id.aa_popup_profile_button).performClick();
        Intent profile = shadowOf(lobby).getNextStartedActivity();
        // Class and name are compared as one string, so a mismatch shows both.
        assertEquals(ProfileActivity.class.getName() + " Spammer", profile.getComponent().getClassName() + " " + profile.getStringExtra("username argument"));
        popupFor(lobby, list).getContentView().findViewById(R.id.aa_popup_ignore_button).performClick();
        ShadowLooper.idleMainLooper();
        // The profile page may stack its own StyledAlertDialog (high league) too: take the chat's.
        for (Fragment dialog : lobby.getSupportFragmentManager().getFragments()) {
            // Only the dialog whose target is GlobalChatFragment is confirmed.
            if (dialog.getTargetFragment() instanceof GlobalChatFragment) {
                ((DialogFragment) dialog).getDialog().findViewById(R.id.aa_alert_button_ok).performClick();
            }
        }
        // After ignoring, no message by Spammer may remain in the adapter.
        for (int i = 0; i < list.getCount(); i++) {
            assertFalse(((ChatAdapter) list.getAdapter()).getMessageAt(i).getAuthor().equals("Spammer"));
        }
    }

    @Test
    public void privateMessageShowsAndIsAnsweredFromTheUserPopup() throws Exception {
        // Sent before Whisper logs in, yet it must show once Whisper opens the lobby.
        other.post("rest/chat/private/send", "user", "Whisper", "message", "psst");
        WebActivity lobby = lobby("Whisper");
        ListView list = lobby.findViewById(R.id.web_chat_listview);
        assertTrue(awaitTopRow(lobby, "psst").contains(lobby.getString(R.string.from) + " Other : psst"));
        // The popup's private button sets the recipient to row 0's author, Other.
        popupFor(lobby, list).getContentView().findViewById(R.id.aa_popup_private_button).performClick();
        assertEquals("Other", ((TextView) lobby.findViewById(R.id.web_chat_private_msg_user_to)).getText().toString());
        send(lobby, "hush");
        await(() -> last().text().equals("hush"));
        // The server must record the message as PRIVATE, from Whisper to Other.
        assertEquals("PRIVATE Whisper Other", last().type() + " " + last().author() + " " + last().userTo());
    }

    /** Opens the smile dialog, picks its first smile and returns that smile's code. */
    static String pickFirstSmile(WebActivity lobby) {
        lobby.findViewById(R.id.bt_global_smiles).performClick();
        ShadowLooper.idleMainLooper();
        // Found by tag once idling has attached the dialog.
        GridView smiles = ((DialogFragment) lobby.getSupportFragmentManager().findFragmentByTag("SmilesScrollDialog"))
                .getDialog().findViewById(R.id.aa_smiles_grid_view);
        smiles.performItemClick(smiles.getAdapter().getView(0, null, smiles), 0, 0);
        // The code is the first item in braces, the same text that lands in the input.
        return "{" + smiles.getAdapter().getItem(0) + "}";
    }

    @Test
    public void smileFromTheDialogIsSentAsItsCode() throws Exception {
        WebActivity lobby = lobby("Smiler");
        String code = pickFirstSmile(lobby);
        assertEquals(code, ((EditText) lobby.findViewById(R.id.ed_global_add_msg)).getText().toString());
        // Clicked directly because no earlier send in this test could have started a countdown.
        lobby.findViewById(R.id.bt_global_add).performClick();
        await(() -> server.chatMessages().stream().anyMatch(m -> m.author().equals("Smiler")));
        assertEquals(code, last().text());
    }

    @Test
    public void smileReplacesABackwardSelectionAndBackspaceDeletesItWhole() throws Exception {
        WebActivity lobby = lobby("Smiler");
        EditText input = lobby.findViewById(R.id.ed_global_add_msg);
        input.setText("hello");
        // A backward selection with anchor 4 and cursor 1 covers "ell", so the smile leaves "h",
        // the code, then "o". The cursor is then placed right after the code. Deleting one
        // character before it removes the whole code, which leaves "ho".
        input.setSelection(4, 1);
        String code = pickFirstSmile(lobby);
        assertEquals("h" + code + "o", input.getText().toString());
        input.setSelection(1 + code.length());
        input.onCreateInputConnection(new EditorInfo()).deleteSurroundingText(1, 0);
        assertEquals("ho", input.getText().toString());
    }

    @Test
    public void bannedPlayerIsToldUntilWhen() throws Exception {
        WebActivity lobby = lobby("Banned");
        // The ban is set after the lobby has loaded and ends one hour from now, so it is only met
        // when sending.
        server.ban("Banned", System.currentTimeMillis() + 3_600_000);
        send(lobby, "let me talk");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // Formatting with an empty argument gives the message's fixed prefix, and the toast must
        // add the ban end after it.
        String prefix = lobby.getString(R.string.web_chat_you_baned, "");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(prefix) && ShadowToast.getTextOfLatestToast().length() > prefix.length());
        assertFalse(server.chatMessages().stream().anyMatch(m -> m.author().equals("Banned")));
    }

    @Test
    public void sendingNeedsAWonGameAndText() throws Exception {
        WebActivity lobby = lobby("Rookie");
        // Waits for the user's rating statistics, so the one-win check has data to go on.
        await(() -> SessionService.get().getCurrentUser().ratingStatistic != null);
        // Counted before sending, so only this test's attempts are compared.
        int sends = server.hits("/longnards/rest/chat/global/send");
        send(lobby, "");
        // Empty text shows no toast.
        assertEquals(0, ShadowToast.shownToastCount());
        send(lobby, "my first words");
        assertEquals(lobby.getString(R.string.web_chat_one_win_rule), ShadowToast.getTextOfLatestToast());
        // A short real pause and an idle give any request that was sent time to arrive before the
        // count is compared.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(sends, server.hits("/longnards/rest/chat/global/send"));
    }
}
