/*
 * Drives the settings screen and the screens beside it through Robolectric, then checks the shared
 * singletons the game reads. Those singletons are AppSettings, FishkaPrefs, BackgroundManager,
 * GameStats and the stored dice skin. Preferences are found by the text of their key resources,
 * and dialogs are reached through ShadowAlertDialog's latest dialog. Values written by one step,
 * such as hit-preference counters or a chosen skin, stay in storage for the checks that follow
 * within the same test.
 */
package org.zalvario.games.longnards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayout;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import app.settings.DiceSettings;
import org.zalvario.games.longnards.achieve.AchieveManager;
import org.zalvario.games.longnards.engine.GameStats;
import org.zalvario.games.longnards.grafics.BackgroundManager;
import org.zalvario.games.longnards.grafics.openGL.AssetMesh;
import org.zalvario.games.longnards.settings.AppSettings;
import org.zalvario.games.longnards.settings.FishkaPrefs;

/** Settings, dice skins, statistics, achievements and rules. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * A null extra starts the screen with no flag at all. A named extra is put in as true, which
     * is how the main menu and the web screens open it.
     */
    private static SettingsActivity openSettings(String extra) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class);
        if (extra != null) {
            intent.putExtra(extra, true);
        }
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /**
     * Settings are looked up by the resolved string of the key resource, the same text the
     * preference XML uses as its key.
     */
    private static Preference pref(SettingsActivity settings, int keyRes) {
        return settings.findPreference(settings.getString(keyRes));
    }

    @Test
    public void gameSettingsAreLockedOutsideMainMenuAndWeb() {
        SettingsActivity settings = openSettings(null);
        assertFalse(pref(settings, R.string.settings_background_key).isEnabled());
        assertFalse(pref(settings, R.string.settings_lang_key).isEnabled());
        assertFalse(pref(settings, R.string.settings_difficulty_key).isEnabled());
        assertFalse(pref(settings, R.string.settings_block_rule_key).isEnabled());
        assertFalse(pref(settings, R.string.settings_player_color_key).isEnabled());
        // This preference is keyed by a literal rather than by a string resource.
        assertFalse(settings.findPreference("opengl").isEnabled());
        // What a game in progress may change stays open.
        assertTrue(pref(settings, R.string.settings_fishkas_key).isEnabled());
        assertTrue(pref(settings, R.string.settings_chat_background_key).isEnabled());
        assertTrue(pref(settings, R.string.settings_font_size_key).isEnabled());
        // Without the ad-free subscription the status switch stays off.
        assertFalse(pref(settings, R.string.settings_status_visibility_key).isEnabled());

        // Each flag gets a screen of its own, so the two entry points are checked apart from each
        // other.
        for (String extra : new String[]{"fromMainMenu", "fromWeb"}) {
            SettingsActivity open = openSettings(extra);
            assertTrue(pref(open, R.string.settings_background_key).isEnabled());
            assertTrue(pref(open, R.string.settings_lang_key).isEnabled());
            assertTrue(pref(open, R.string.settings_difficulty_key).isEnabled());
            assertTrue(pref(open, R.string.settings_block_rule_key).isEnabled());
            assertTrue(pref(open, R.string.settings_player_color_key).isEnabled());
            assertTrue(open.findPreference("opengl").isEnabled());
        }
    }

    @Test
    public void changedSettingsReachTheGame() {
        SettingsActivity settings = openSettings("fromMainMenu");

        // Checkers: the chooser dialog stores the set the game's boards draw with.
        Preference fishka = pref(settings, R.string.settings_fishkas_key);
        // The click listener is called directly, which opens the chooser without clicking any list
        // row.
        fishka.getOnPreferenceClickListener().onPreferenceClick(fishka);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.fishka_selected_wood).performClick();
        // The wood button stands for index 2, and the game's current piece ids then come from row
        // 2 of glPieceIds.
        assertEquals(2, FishkaPrefs.getSelectedIndex());
        assertEquals(FishkaPrefs.glPieceIds[2][0], FishkaPrefs.getGlPieceIds()[0]);

        // Board background: the chooser lists a preview per background; Save stores the ticked one.
        Preference background = pref(settings, R.string.settings_background_key);
        background.getOnPreferenceClickListener().onPreferenceClick(background);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Lets the chooser finish work it posted to the main looper before its preview views are
        // searched.
        ShadowLooper.idleMainLooper();
        // Picks whichever of the first two backgrounds is not active, so the test always makes a
        // real change. If names[1] is current it picks names[0], otherwise names[1].
        String other = BackgroundManager.BACKGROUND_NAMES[1].equals(BackgroundManager.getInstance().getBackgroundName())
                ? BackgroundManager.BACKGROUND_NAMES[0] : BackgroundManager.BACKGROUND_NAMES[1];
        // The previews carry their background name as a tag, so the name finds the view to tick.
        chooser.getWindow().getDecorView().findViewWithTag(other).performClick();
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work Save posted before both the manager and the stored preference are checked.
        ShadowLooper.idleMainLooper();
        assertEquals(other, BackgroundManager.getInstance().getBackgroundName());
        assertEquals(other, PreferenceManager.getDefaultSharedPreferences(settings)
                .getString(settings.getString(R.string.settings_background_key), null));

        ((ListPreference) pref(settings, R.string.settings_difficulty_key)).setValue("2");
        // The list value "2" set just above is read back by AppSettings as Hard at once, with no
        // restart of the screen.
        assertEquals(AppSettings.Difficulty.Hard, AppSettings.getInstance().getDifficulty());
        ((CheckBoxPreference) pref(settings, R.string.settings_block_rule_key)).setChecked(false);
        assertFalse(AppSettings.getInstance().isBlockRule());

        // The version row shows the app's version.
        assertTrue(settings.findPreference(settings.getString(R.string.settings_version_key)).getTitle().toString()
                .startsWith(settings.getString(R.string.settings_version)));
    }

    @Test
    public void diceSkinIsChosenAndLockedSkinsStayLocked() {
        DiceSelectActivity select = Robolectric.buildActivity(DiceSelectActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        GridLayout grid = select.findViewById(R.id.dice_select_grid_layout);
        // The grid holds 16 skins, and each child carries its DiceStyle as the tag.
        assertEquals(16, grid.getChildCount());
        DiceSettings.DiceStyle first = (DiceSettings.DiceStyle) grid.getChildAt(0).getTag();
        assertTrue(grid.getChildAt(0).isSelected());
        // On first open the first skin is selected, and it matches what DiceSettings reads from
        // storage.
        assertEquals(first.styleName, new DiceSettings(select).getSelected().styleName);

        // A free skin (no achievement) is taken and is what the game's dice read.
        DiceSettings.DiceStyle corner = (DiceSettings.DiceStyle) grid.getChildAt(8).getTag();
        assertTrue(corner.owned);
        grid.getChildAt(8).performClick();
        assertTrue(grid.getChildAt(8).isSelected());
        // A fresh DiceSettings reads the stored choice, so this proves the click was persisted and
        // not only highlighted.
        assertEquals("dice_corner_white", new DiceSettings(select).getSelected().styleName);
        PlayMenuActivity menu = Robolectric.buildActivity(PlayMenuActivity.class).setup().get();
        // Reflection reads the private field mRenderer of the GL view, then that renderer's field
        // theme. A mesh with indices shows the dice were built from the chosen skin.
        AssetMesh dice = ReflectionHelpers.getField(ReflectionHelpers.getField(menu.findViewById(R.id.gl), "mRenderer"), "theme");
        assertTrue("the play menu's dice have a mesh", dice.getIndexCount() > 0);

        // A skin an achievement unlocks is refused until then.
        DiceSettings.DiceStyle locked = (DiceSettings.DiceStyle) grid.getChildAt(1).getTag();
        assertFalse(locked.owned);
        // A click on a skin that is not owned neither selects it nor changes the stored choice.
        grid.getChildAt(1).performClick();
        assertFalse(grid.getChildAt(1).isSelected());
        assertEquals("dice_corner_white", new DiceSettings(select).getSelected().styleName);

        // Unlocking its achievement (as AchieveManager stores it) opens the skin.
        AppSettings.getInstance().getHitablePreferences().edit()
                .putLong(select.getString(locked.unlockItem.getKeyRes()), System.currentTimeMillis()).commit();
        // Building DiceSettings again is what recomputes owned. The style taken from the grid
        // earlier turns true, so the grid and DiceSettings share the same style objects.
        new DiceSettings(select);
        assertTrue(locked.owned);
    }

    @Test
    public void statisticsAfterGamesAndAfterClearing() {
        GameStats stats = GameStats.getInstance();
        // GameStats is a singleton, so it is reset first and the counts start from zero whatever
        // ran before.
        stats.reset();
        stats.recordWin(1);
        stats.recordLoss(false);
        GameStatActivity screen = Robolectric.buildActivity(GameStatActivity.class).setup().get();
        TextView total = screen.findViewById(R.id.edTotal);
        // One win and one loss make 2 games, and 1 of 2 gives 50.0%.
        assertEquals(screen.getString(R.string.statistic_total_games) + " 2", total.getText().toString());
        assertEquals(screen.getString(R.string.statistic_win_percent) + " 50.0%",
                ((TextView) screen.findViewById(R.id.edWinPercent)).getText().toString());

        screen.findViewById(R.id.stat_clear_stat).performClick();
        // Clearing needs a confirmation; the positive button confirms, and idling lets the screen
        // refresh its totals.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(screen.getString(R.string.statistic_total_games) + " 0", total.getText().toString());

        screen.findViewById(R.id.stat_dice_stat).performClick();
        assertEquals(DiceStat.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        SharedPreferences hits = AppSettings.getInstance().getHitablePreferences();
        // Counters d1 to d6 hold how often each face fell. Three ones and three sixes make 6
        // throws.
        hits.edit().putLong("d1", 3).putLong("d2", 0).putLong("d3", 0).putLong("d4", 0).putLong("d5", 0)
                .putLong("d6", 3).commit();
        DiceStat dice = Robolectric.buildActivity(DiceStat.class).setup().get();
        // Face 1 shows 3 of 6, that is 50.00%.
        assertEquals(" : 3  50.00%", ((TextView) dice.findViewById(R.id.ed1)).getText().toString());
        // A zero share is printed as ".00%": the format puts no digit before the point.
        assertEquals(" : 0  .00%", ((TextView) dice.findViewById(R.id.ed2)).getText().toString());
    }

    @Test
    public void achievementsListShowsWhatIsUnlocked() {
        // The list gets one row per achievement, and the title ends with the count of unlocked
        // achievements out of all of them.
        int all = AchieveManager.getAll().size();
        BotAchieveActivity screen = Robolectric.buildActivity(BotAchieveActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.bot_achieves_list);
        assertEquals(all, list.getAdapter().getCount());
        String title = ((TextView) screen.findViewById(R.id.bot_achieves_title)).getText().toString();
        assertTrue(title, title.endsWith("(0/" + all + ")"));

        // An achievement counts as unlocked once a long is stored under its key in the hit
        // preferences. A new screen is then built to read that.
        AppSettings.getInstance().getHitablePreferences().edit()
                .putLong(screen.getString(R.string.achieve_first_game_key), 1000L).commit();
        BotAchieveActivity again = Robolectric.buildActivity(BotAchieveActivity.class).setup().get();
        title = ((TextView) again.findViewById(R.id.bot_achieves_title)).getText().toString();
        assertTrue(title, title.endsWith("(1/" + all + ")"));
    }

    @Test
    public void rulesAndExceptionPagesShowTheirHtml() {
        GameRulesActivity rules = Robolectric.buildActivity(GameRulesActivity.class).setup().get();
        WebView page = rules.findViewById(R.id.webView1);
        // The rules page is loaded as data with a base URL, so the shadow's last loaded data holds
        // the HTML itself.
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertNotNull(html);
        assertTrue(html.contains("Long Nards"));

        // The page takes its HTML from the extra named html and shows it as given.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExceptionActivity.class)
                .putExtra("html", "<p>trace</p>");
        ExceptionActivity exception = Robolectric.buildActivity(ExceptionActivity.class, intent).setup().get();
        WebView view = exception.findViewById(R.id.activity_exception_webview);
        assertEquals("<p>trace</p>", shadowOf(view).getLastLoadDataWithBaseURL().data);
    }
}
