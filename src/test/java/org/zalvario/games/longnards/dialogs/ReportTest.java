/*
 * Drives the report flow from start to end under Robolectric. A game screen is built, and the
 * slide menu's report button opens a confirm dialog whose OK opens the log sender. Its send posts
 * to a local GameServer whose address reaches the app through a system property. The test then
 * checks the result toast, the route, tag, logs and screenshot the server recorded, and that a
 * second report right away is refused. One server serves the whole class: it is started before all
 * tests and stopped after them.
 */
package org.zalvario.games.longnards.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import longnards.server.GameServer;
import org.zalvario.games.longnards.AppLog;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.WAndroid;
import org.zalvario.games.longnards.grafics.GameSettings;

/** Reporting a problem from a game's slide menu: the report reaches the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    static GameServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the server take any free port, so the real address is only known from
        // baseUrl after start and is published afterwards.
        server = GameServer.start(0);
        System.setProperty("longnards.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    static Dialog dialog(WAndroid game, String tag) {
        // Dialog fragments are added through a posted transaction, so the main looper is run
        // first; without it the tag lookup may find nothing yet.
        ShadowLooper.idleMainLooper();
        return ((DialogFragment) game.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void reportFromTheSlideMenuReachesTheServerWithScreenshotAndLogs() throws Exception {
        // A device has been up for a while (the board's achievement timer counts from uptime 0);
        // the board is drawn on a Canvas, as the OpenGL board draws nothing in this host.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("opengl", false).commit();
        GameSettings.init(RuntimeEnvironment.getApplication());
        SendLogsDialog.lastSendTimeMillis = 0; // a new app process: no report sent yet
        ActivityController<WAndroid> screen = Robolectric.buildActivity(WAndroid.class).setup();
        WAndroid game = screen.get();
        game.getGameView().getSlideMenu().findViewById(R.id.slide_menu_button_report).performClick();
        dialog(game, "StyledAlertDialog").findViewById(R.id.aa_alert_button_ok).performClick();
        Dialog sender = dialog(game, "LogSenderDialog");
        ((EditText) sender.findViewById(R.id.send_log_dialog_comment_edit)).setText("dice stuck");
        // The log text is taken before sending, and its part up to the first "<br>" must appear in
        // the logs the server received.
        String logs = AppLog.getLogText();
        sender.findViewById(R.id.send_log_dialog_send_button).performClick();
        // The send completes off the main thread, so the test polls up to 200 times with 25 ms
        // sleeps (about 5 s) and runs the looper each time until a toast appears.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(game.getString(R.string.send_log_dialog_sent), ShadowToast.getTextOfLatestToast());
        GameServer.Report report = server.lastReport();
        assertEquals("addReport dice stuck", report.route() + " " + report.tag());
        assertTrue(report.logs().contains(logs.substring(0, logs.indexOf("<br>"))));
        assertEquals("screenshot.jpg", report.screenshotName());
        // Joins the first two bytes big-endian; masking each with 0xFF stops Java's signed bytes
        // from sign-extending, e.g. -1 and -40 give 0xFF and 0xD8, so 0xFFD8.
        assertEquals(0xFFD8, (report.screenshot()[0] & 0xFF) << 8 | report.screenshot()[1] & 0xFF);

        // One report per 5 minutes: a second one is refused with the minutes left.
        game.getGameView().getSlideMenu().findViewById(R.id.slide_menu_button_report).performClick();
        assertEquals(game.getString(R.string.send_logs_delay_error, "5"), ShadowToast.getTextOfLatestToast());
        // The refused second attempt never reached the server, so it still holds exactly one
        // report.
        assertEquals(1, server.reports().size());
        screen.pause().stop().destroy();
    }
}
