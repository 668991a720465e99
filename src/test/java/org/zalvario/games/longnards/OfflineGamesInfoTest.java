/*
 * Seeds stored offline progress, builds the offline score screen and reads its text by row and
 * column. Profile 1 is given level 4 and health 2. An easy-game score of 500 and one achievement
 * key are stored, and then the labelled cells are checked against those values.
 */
package org.zalvario.games.longnards;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.settings.PreferenceUtils;
import org.zalvario.games.longnards.achieve.AchieveManager;
import org.zalvario.games.longnards.settings.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class OfflineGamesInfoTest {

    /** The offline score page binds the stored profiles, level scores and unlocked achievements. */
    @Test
    public void showsOfflineScores() {
        Context app = RuntimeEnvironment.getApplication();
        // PreferenceUtils must be created with the application before getInstance can hand out
        // profiles.
        PreferenceUtils.create(app);
        PreferenceUtils.getInstance().getProfile(1).health = 2;
        PreferenceUtils.getInstance().getProfile(1).level = 4;
        // The achievement key is the string resource of the first achievement in AchieveManager's
        // list, stored as a long.
        AppSettings.getInstance().getHitablePreferences().edit().putInt("offline score 1", 500)
                .putLong(app.getString(AchieveManager.getAll().get(0).getKeyRes()), 1000L).commit();

        OfflineGamesInfoActivity activity = Robolectric.buildActivity(OfflineGamesInfoActivity.class).setup().get();
        // Runs work the activity posted to the main looper during setup, so the cells are filled
        // before they are read.
        ShadowLooper.idleMainLooper();
        // The content frame's first child is the layout the activity set as its content, and its
        // children are the table rows.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Total score: 2500", cell(root, 0, 0));
        assertEquals("Achievements: 2000", cell(root, 0, 1));
        assertEquals("4", cell(root, 5, 0));       // easy games: level
        assertEquals("2", cell(root, 5, 4));       // easy games: health
        assertEquals("600.0", cell(root, 6, 3));   // 2 x easy multiplier 1 x price 300
        assertEquals("500", cell(root, 6, 4));     // easy score
        assertEquals("0.0", cell(root, 4, 3));     // medium: no games
    }

    /**
     * Both levels are read as ViewGroups and the cell must be a TextView, or the cast fails and so
     * does the test.
     */
    private static String cell(ViewGroup root, int row, int column) {
        return ((TextView) ((ViewGroup) root.getChildAt(row)).getChildAt(column)).getText().toString();
    }
}
