/*
 * Drives the legacy offer-wall screen in one Robolectric test. It builds the activity, then clicks
 * the first child of the root layout to start a coin request that no server answers, and checks
 * the error alert that follows. It then stops and restarts the screen to show that the coin count
 * in AppUtils.mUnits is written to preferences and read back from them.
 */
package org.zalvario.games.longnards.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import org.zalvario.games.longnards.Ad_Remove;
import org.zalvario.games.longnards.AppUtils;
import org.zalvario.games.longnards.R;

/** The legacy offer-wall screen: opens, reports the coin server's error, keeps the balance. */
@RunWith(RobolectricTestRunner.class)
public class AdRemoveTest {

    @Test
    public void opensReportsCoinErrorAndKeepsBalance() {
        ActivityController<Ad_Remove> c = Robolectric.buildActivity(Ad_Remove.class).setup();
        Ad_Remove screen = c.get();
        ViewGroup root = (ViewGroup) screen.findViewById(R.id.ad_remove);
        assertNotNull(root.getBackground());

        root.getChildAt(0).performClick(); // "Coins": no currency server answers
        // Idling the main looper runs the posted callbacks of the failed request, so the alert
        // exists before it is fetched.
        ShadowLooper.idleMainLooper();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ошибка запроса", shadowOf(alert).getTitle().toString());
        assertNotNull(((TextView) alert.findViewById(android.R.id.message)).getText());

        // Setting 7 before stop and zeroing it before restart proves that the 7 seen on resume
        // came from the stored CURRENCY_BALANCE, not from the static.
        AppUtils.mUnits = 7;
        c.pause().stop();
        assertEquals(7f, screen.getSharedPreferences("SponsorPayAdvertiserState", Context.MODE_PRIVATE)
                .getFloat("CURRENCY_BALANCE", 0), 0f);
        AppUtils.mUnits = 0;
        c.restart().resume();
        assertEquals(7f, AppUtils.mUnits, 0f);
    }
}
