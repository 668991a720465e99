/*
 * Drives the login, registration and lobby screens under Robolectric against a GameServer started
 * once for the class, whose base URL reaches the app through the "longnards.server" system
 * property. Helpers open the login screen from the play menu, type credentials and wait for the
 * next started activity. Meanwhile the server records logins, chat joins and endpoint hits, which
 * the tests check. Server answers are handled on the main looper, so every wait polls a condition
 * and idles the looper between tries.
 */
package org.zalvario.games.longnards.rest.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import longnards.server.GameServer;
import org.zalvario.games.longnards.PlayMenuActivity;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.SettingsActivity;
import org.zalvario.games.longnards.view.TabsLayoutView;

/** Log in, register and the lobby, through the screens, against the game-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Created before any test runs and shared by all of them, so the users added in startServer,
     * and any a test registers, stay for the rest of the class.
     */
    static GameServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = GameServer.start(0);
        // Set before any activity is built, so the screens under test send their requests to this
        // server.
        System.setProperty("longnards.server", server.baseUrl());
        server.addUser("Player1", "secret7");
        // The tests expect this user's password to bring up the warning dialog in
        // weakPasswordWarnsBeforeLobby.
        server.addUser("Weakling", "nardyy");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Checks up to 200 times, sleeping 25 ms and idling the main looper after each failed check,
     * which is about 5 s in all. The assignment inside the loop condition keeps the latest result
     * in met. For example, a condition that first holds on the third check exits after two sleeps.
     * After the 200th failed check the loop ends without checking again, and the assert fails.
     */
    static void await(BooleanSupplier cond) throws InterruptedException {
        boolean met = false;
        for (int i = 0; i < 200 && !(met = cond.getAsBoolean()); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(met);
    }

    /** The play menu's online entry. */
    static LoginActivity openLogin() {
        // setup takes the activity through create, start and resume. The click records the intent
        // for the login screen, and LoginActivity is then built from that same intent so it gets
        // the menu's extras.
        PlayMenuActivity menu = Robolectric.buildActivity(PlayMenuActivity.class).setup().get();
        menu.findViewById(R.id.start_activity_new_server_test).performClick();
        return Robolectric.buildActivity(LoginActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
    }

    /** The name and password typed and "enter" clicked. */
    static LoginActivity logIn(String name, String password) {
        LoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.editLogin)).setText(name);
        ((EditText) login.findViewById(R.id.editPassword)).setText(password);
        login.findViewById(R.id.idEnterButton).performClick();
        return login;
    }

    static java.util.Map<String, String> lastLogin() {
        // Returns the form fields of the most recent login the server received. With no login
        // recorded the index is -1, and the call fails.
        return server.logins().get(server.logins().size() - 1);
    }

    /**
     * Waits because the lobby is started only after the login answer comes back. The one-element
     * array lets the lambda hand the intent out. Each getNextStartedActivity call takes the intent
     * off the queue, so a later call sees the next one.
     */
    static Intent started(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void logInOpensLobbyWithItsTabs() throws Exception {
        Intent lobby = started(logIn("Player1", "secret7"));
        assertEquals(WebActivity.class.getName(), lobby.getComponent().getClassName());
        // The password travels in the j_password form field.
        assertEquals("secret7", lastLogin().get("j_password"));
        WebActivity web = Robolectric.buildActivity(WebActivity.class, lobby).setup().get();
        TabsLayoutView tabs = web.findViewById(R.id.web_activity_tabs);
        assertEquals(9, tabs.getChildCount()); // five titles between four dividers
        assertEquals(web.getString(R.string.web_tab_chat), ((android.widget.TextView) tabs.getChildAt(0)).getText().toString());
        // The chat page joins the chat with the session cookie of the login.
        await(() -> server.chatUsers().contains("Player1"));
        // Options-menu item 5 must start SettingsActivity with fromWeb set to true.
        shadowOf(web).clickMenuItem(5);
        Intent settings = shadowOf(web).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        assertTrue(settings.getBooleanExtra("fromWeb", false));
    }

    @Test
    public void wrongPasswordStaysOnLogin() throws Exception {
        LoginActivity login = logIn("Player1", "wrong77");
        // The toast appears only once the server has refused the password, hence the wait.
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(login.getString(R.string.alertloginerror), ShadowToast.getTextOfLatestToast());
        // With no started activity, the lobby was never opened.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void weakPasswordWarnsBeforeLobby() throws Exception {
        LoginActivity login = logIn("Weakling", "nardyy");
        await(() -> login.getSupportFragmentManager().findFragmentByTag("DontShowAgainDialog") != null);
        assertNull(shadowOf(login).getNextStartedActivity());
        DialogFragment warning = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("DontShowAgainDialog");
        warning.getView().findViewById(R.id.aa_button_ok).performClick();
        // No wait here: pressing OK on the warning starts the lobby at once.
        assertEquals(WebActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerRefusesShortAndTakenNamesThenLogsIn() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.idSignUpButton).performClick();
        // The sign-up screen is started for a result. Its intent is kept as form so the result can
        // later be handed back with receiveResult. Clearing the queue keeps started() from
        // returning this intent.
        Intent form = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).clearNextStartedActivities();
        RegistrationActivity reg = Robolectric.buildActivity(RegistrationActivity.class, form).setup().get();
        ((EditText) reg.findViewById(R.id.sign_up_login)).setText("Neo");
        ((EditText) reg.findViewById(R.id.sign_up_pass)).setText("matrix7");
        ((EditText) reg.findViewById(R.id.sign_up_re_pass)).setText("matrix7");
        reg.findViewById(R.id.idSignUpButton).performClick();
        // "Neo" is refused on the device: the toast shows and no registration request is sent,
        // since hits stays 0.
        assertEquals(reg.getString(R.string.loginalert), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.hits("/longnards/registration"));
        ((EditText) reg.findViewById(R.id.sign_up_login)).setText("Player1");
        reg.findViewById(R.id.idSignUpButton).performClick();
        // "Player1" already exists, so the refusal comes from the server and needs a wait.
        await(() -> reg.getString(R.string.reg_user_already_exists).equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) reg.findViewById(R.id.sign_up_login)).setText("Neo_1");
        reg.findViewById(R.id.idSignUpButton).performClick();
        // A successful sign-up finishes the screen with RESULT_OK.
        await(reg::isFinishing);
        assertTrue(server.hasUser("Neo_1"));
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        // Delivers the sign-up result to the login screen as the system would. The login screen
        // then logs in as Neo_1 and opens the lobby.
        shadowOf(login).receiveResult(form, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
        assertEquals(WebActivity.class.getName(), started(login).getComponent().getClassName());
        assertEquals("Neo_1", lastLogin().get("j_username"));
    }
}
