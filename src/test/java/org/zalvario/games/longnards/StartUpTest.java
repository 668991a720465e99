/*
 * Checks the state LongNardsApplication leaves after onCreate, then clicks each menu entry and
 * reads the intent Robolectric records instead of starting it. Plain starts are read with
 * getNextStartedActivity and starts for a result with getNextStartedActivityForResult, and each
 * read takes that intent off the queue.
 */
package org.zalvario.games.longnards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import org.zalvario.games.longnards.grafics.BoardRenderer;
import org.zalvario.games.longnards.inapp.InAppActivity;
import org.zalvario.games.longnards.rest.ui.LoginActivity;
import org.zalvario.games.longnards.settings.AppSettings;
import org.zalvario.games.longnards.settings.FontManager;

/** The app's start: the Application's state after onCreate, the main menu and the play menu. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Test
    public void applicationStartsWhole() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof LongNardsApplication);
        // Runs work the application posted during onCreate before its static fields are checked.
        ShadowLooper.idleMainLooper();
        // Keys are read through KeyFileManager from the R.array.a/b/c paths.
        for (String key : LongNardsApplication.resourceStrings) {
            assertNotNull(key);
        }
        // The board font and the Olympia typeface must both be loaded once startup is done.
        assertNotNull(BoardRenderer.fontTypeface);
        assertNotNull(FontManager.getInstance().getTypeface("Olympia"));
        // The billing stand-in answers unpaid: no premium flag.
        assertFalse(AppSettings.getInstance().isDumpStored());
        // The advertising-id stand-in has none.
        assertNull(LongNardsApplication.advertisingId);
    }

    /**
     * Clicks the view and returns the intent its click started, or null if it started none.
     */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void mainMenuOpensItsScreens() {
        ez_main menu = Robolectric.buildActivity(ez_main.class).setup().get();
        assertEquals(PlayMenuActivity.class.getName(), click(menu, R.id.main_menu_play).getComponent().getClassName());
        Intent settings = click(menu, R.id.main_menu_settings);
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // Only an opening from the main menu carries fromMainMenu, which in the settings tests
        // unlocks the game settings.
        assertTrue(settings.getBooleanExtra("fromMainMenu", false));
        assertEquals(GameStatActivity.class.getName(), click(menu, R.id.main_menu_stats).getComponent().getClassName());
        assertEquals(BotAchieveActivity.class.getName(), click(menu, R.id.main_menu_achievements).getComponent().getClassName());
        assertEquals(InAppActivity.class.getName(), click(menu, R.id.main_menu_remove_ads).getComponent().getClassName());
        assertEquals(GameRulesActivity.class.getName(), click(menu, R.id.main_menu_rules).getComponent().getClassName());
    }

    @Test
    public void playMenuOpensEachMode() {
        PlayMenuActivity menu = Robolectric.buildActivity(PlayMenuActivity.class).setup().get();
        assertTrue(((TextView) menu.findViewById(R.id.start_activity_new_server_test)).getText().toString()
                .contains(menu.getString(R.string.start_activity_new_server)));
        menu.findViewById(R.id.start_activity_w_bot_text).performClick();
        ShadowActivity.IntentForResult bot = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(WAndroid.class.getName(), bot.intent.getComponent().getClassName());
        // Bot games are started for a result with request code 100, and two-player games with 101.
        assertEquals(100, bot.requestCode);
        menu.findViewById(R.id.start_activity_w_human_text).performClick();
        ShadowActivity.IntentForResult human = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(WHuman.class.getName(), human.intent.getComponent().getClassName());
        assertEquals(101, human.requestCode);
        // Clears the recorded starts so the next click helper reads only what its own tap started.
        shadowOf(menu).clearNextStartedActivities();
        assertEquals(BlueToothActivity.class.getName(), click(menu, R.id.start_activity_bt_text).getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), click(menu, R.id.start_activity_new_server_test).getComponent().getClassName());
    }
}
