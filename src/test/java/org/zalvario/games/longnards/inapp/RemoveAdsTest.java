/*
 * Covers the ad-removal subscription and the game screen's ads. A local GameServer is started once
 * in a static block, and before each test the billing bind intent is pointed at a fresh
 * IInAppBillingService.Stub whose purchases, SKU details and buy intent each test sets. The tests
 * cover the start-up check, the purchase screen's price, failed, cancelled and unverified answers,
 * and whether the game screen requests banners and an interstitial. Asynchronous work is awaited
 * by polling the main looper.
 */
package org.zalvario.games.longnards.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.appodeal.ads.Appodeal;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.function.BooleanSupplier;

import longnards.server.GameServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.WAndroid;
import org.zalvario.games.longnards.ads.AdConfig;
import org.zalvario.games.longnards.ads.AdFragment;
import org.zalvario.games.longnards.ez_main;
import org.zalvario.games.longnards.inapp.billing.Purchase;
import org.zalvario.games.longnards.settings.AppSettings;

/** The remove-ads subscription (Play billing through its stand-in) and the game screen's ads. */
@RunWith(RobolectricTestRunner.class)
public class RemoveAdsTest {
    /**
     * This purchase data for the monthly ad-removal product is used both for purchases the store
     * reports and for subscriptions the tests set directly.
     */
    static final String JSON = "{\"productId\":\"ad_remove_month\",\"packageName\":\"org.zalvario.games.longnards\",\"purchaseToken\":\"t\"}";
    static final GameServer server;

    static {
        try {
            server = GameServer.start(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("longnards.server", server.baseUrl());
    }

    /**
     * Polls up to 300 times, running the looper and sleeping 10 ms each time (at least about 3 s),
     * then asserts once more so a timeout fails as "timed out".
     */
    static void await(BooleanSupplier ok) throws Exception {
        for (int i = 0; i < 300 && !ok.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("timed out", ok.getAsBoolean());
    }

    @Before
    public void bindStore() {
        // Resets the Stub's static test data left by earlier tests, then makes the billing bind
        // intent resolve to a new Stub, so each test starts from an empty store.
        IInAppBillingService.Stub.testReset();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "InAppBillingService"), new IInAppBillingService.Stub());
    }

    /** The start-up check: a purchase the store reports with a signature that fails is refused, and a held flag is dropped. */
    @Test
    public void startUpCheckRefusesBadSignature() throws Exception {
        // The same purchase is both reported by the store and already held locally, so the check
        // has a stored flag it can drop.
        IInAppBillingService.Stub.testAddPurchase("subs", "ad_remove_month", JSON, "AAAA");
        AppSettings.getInstance().setSubscription(new Purchase("subs", JSON, "AAAA"));
        Robolectric.buildActivity(ez_main.class).setup();
        // The start-up check counts as answered once the manager's listeners are empty and
        // last_checked has been written.
        await(() -> InAppPurchaseManager.getInstance().listeners.isEmpty()
                && AppSettings.getInstance().getPreferences().getLong("last_checked", 0) > 0);
        assertFalse(AppSettings.getInstance().isDumpStored());
    }

    /**
     * The purchase screen: prices, a buy the store can't sell, a cancelled buy, and the store's OK answer
     * whose signature fails (no test can sign for the key in the code, so the accepted branch is out of reach).
     */
    @Test
    public void purchaseFlow() throws Exception {
        IInAppBillingService.Stub.testAddSkuDetails("{\"productId\":\"ad_remove_month\",\"price\":\"1 €\"}");
        Robolectric.buildActivity(ez_main.class).setup();
        // the start-up check is done before the screen opens: its answer clears the manager's listeners
        await(() -> InAppPurchaseManager.getInstance().listeners.isEmpty()
                && AppSettings.getInstance().getPreferences().getLong("last_checked", 0) > 0);
        InAppActivity screen = Robolectric.buildActivity(InAppActivity.class).setup().get();
        // The prices panel becomes visible only after the SKU details arrive, and the month text
        // then shows the price given above.
        await(() -> screen.findViewById(R.id.prices_panel).getVisibility() == View.VISIBLE);
        assertEquals(screen.getString(R.string.month_price_in, "1 €"), ((TextView) screen.findViewById(R.id.buy_month_text)).getText().toString());

        // No buy intent has been set yet, so this first buy ends in the billing-unavailable toast.
        screen.findViewById(R.id.buy_button_month).performClick();
        await(() -> screen.getString(R.string.billing_unavailable).equals(ShadowToast.getTextOfLatestToast()));

        IInAppBillingService.Stub.testSetBuyIntent(PendingIntent.getActivity(screen, 0, new Intent("test.BUY"), PendingIntent.FLAG_IMMUTABLE));
        screen.findViewById(R.id.buy_button_month).performClick();
        await(() -> shadowOf(screen).getLastIntentSenderRequest() != null);
        // The screen must launch the buy with request code 1001, the same code passed to
        // onActivityResult below.
        assertEquals(1001, shadowOf(screen).getLastIntentSenderRequest().requestCode);
        screen.onActivityResult(1001, Activity.RESULT_CANCELED, null);
        assertFalse(AppSettings.getInstance().isDumpStored());

        // Resetting the toasts means the null check below sees only toasts raised by this result.
        ShadowToast.reset();
        screen.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", JSON).putExtra("INAPP_DATA_SIGNATURE", "AAAA"));
        // The signature fails, so no subscription is stored, the purchase status stays GONE, and
        // no toast is shown.
        assertFalse(AppSettings.getInstance().isDumpStored());
        assertEquals(View.GONE, screen.findViewById(R.id.purchase_status).getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** Unpaid: the game screen holds the banner fragment, and asks the SDKs (stand-ins) for banners and an interstitial. */
    @Test
    public void unpaidGameScreenAsksForAds() throws Exception {
        // The ad configuration loads asynchronously; the test waits for it and expects a weight of
        // 50 for admob.
        await(() -> AdConfig.getInstance().isLoaded());
        assertEquals(50, (int) AdConfig.getInstance().getWeights().get("admob"));
        // Counters are read before the screen is built, so only the requests it makes are counted;
        // banners are the sum of both SDKs' banner counters.
        int banners = AdView.testLoadCount() + Appodeal.testShowCount(), interstitials = InterstitialAd.testLoadCount();
        ActivityController<WAndroid> game = Robolectric.buildActivity(WAndroid.class).setup();
        assertTrue(game.get().getSupportFragmentManager().findFragmentById(R.id.ad_fragment) instanceof AdFragment);
        // Building the screen requests exactly one interstitial.
        assertEquals(interstitials + 1, InterstitialAd.testLoadCount());
        await(() -> AdView.testLoadCount() + Appodeal.testShowCount() > banners);
        game.pause().stop().destroy();
    }

    /** A purchase (set by the test itself: none can be signed here): no ad fragment, no ad request. */
    @Test
    public void premiumGameScreenHasNoAds() throws Exception {
        // Setting the subscription directly makes the screen treat the user as paid.
        AppSettings.getInstance().setSubscription(new Purchase("subs", JSON, "sig"));
        int banners = AdView.testLoadCount() + Appodeal.testShowCount(), interstitials = InterstitialAd.testLoadCount();
        ActivityController<WAndroid> game = Robolectric.buildActivity(WAndroid.class).setup();
        assertNull(game.get().findViewById(R.id.ad_frame_layout));
        assertNotNull(game.get().findViewById(R.id.score_lay));
        // Waiting 200 ms and running the looper lets any ad request the screen posts happen before
        // the counts are compared.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(banners, AdView.testLoadCount() + Appodeal.testShowCount());
        assertEquals(interstitials, InterstitialAd.testLoadCount());
        game.pause().stop().destroy();
    }
}
