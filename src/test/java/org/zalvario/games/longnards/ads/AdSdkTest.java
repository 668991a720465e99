/*
 * Runs the ad SDK screens against one GameServer started for the whole class and read through the
 * system property longnards.server. The server keeps request counters and a fill switch across
 * tests, so each test sets the switch and compares counts with values taken at its start. Network
 * answers arrive on other threads, so await keeps idling the main looper until a condition holds.
 */
package org.zalvario.games.longnards.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yahoo.yadsdk.YAdError;
import com.yahoo.yadsdk.YAdViewListener;
import com.yahoo.yadsdk.activity.YAdActivity;
import com.yahoo.yadsdk.view.YAdView;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import longnards.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.zalvario.ads.Ad;
import org.zalvario.ads.AdFetcher;
import org.zalvario.ads.AdListener2;
import org.zalvario.ads.AdView;
import org.zalvario.ads.MainActivity;

/** The in-tree ad SDKs (org.zalvario.ads, com.yahoo.yadsdk) against the game-server stand-in's ad servers. */
@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {
    static final GameServer server;

    static {
        try {
            server = GameServer.start(0);
        } catch (Exception e) {
            // A failure to start is rethrown unchecked, so class setup fails and every test in the
            // class errors out.
            throw new IllegalStateException(e);
        }
        // The server's address is published only after it has started, and the SDK code reads it
        // from this property.
        System.setProperty("longnards.server", server.baseUrl());
    }

    static void await(BooleanSupplier ok) throws Exception {
        // Polls up to 400 times with 25 ms sleeps, about ten seconds. Each round runs posted
        // main-looper tasks, so callbacks from worker threads can land.
        for (int i = 0; i < 400 && !ok.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue("timed out", ok.getAsBoolean());
    }

    /**
     * Walks down from the content frame by child index. For example, (0, 0, 0) is the first child
     * of the first child of the root layout.
     */
    static View child(Activity a, int... path) {
        View v = a.findViewById(android.R.id.content);
        for (int i : path) v = ((ViewGroup) v).getChildAt(i);
        return v;
    }

    /** The house SDK's screen: the ad is fetched and shown, a click opens its page and is reported, the button asks again. */
    @Test
    public void houseAdShowsAndReportsClick() throws Exception {
        server.setAdFill(true);
        // Baselines, because earlier tests have already hit the shared server.
        int asked = server.hits("/longnards/ad/get_ad.aspx"), clicks = server.hits("/ad/impression/house/");
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        View banner = child(screen, 0, 0, 0);
        // The banner counts as shown once its background has become a bitmap.
        await(() -> banner.getBackground() instanceof BitmapDrawable);
        assertEquals(320, ((BitmapDrawable) banner.getBackground()).getBitmap().getWidth());
        banner.performClick();
        assertTrue(shadowOf(screen).getNextStartedActivity().getDataString().contains("/ad/click/house/"));
        // The click is counted on the server under the impression path for house ads.
        await(() -> server.hits("/ad/impression/house/") == clicks + 1);
        child(screen, 0, 1).performClick();
        // Two requests since the baseline: the first load when the screen opened and the one the
        // button asked for.
        await(() -> server.hits("/longnards/ad/get_ad.aspx") == asked + 2);
    }

    @Test
    public void houseAdNoFill() throws Exception {
        server.setAdFill(false);
        // Listener callbacks may arrive on other threads, so the list is a thread-safe one.
        List<Object> failed = new CopyOnWriteArrayList<>();
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((AdView) child(screen, 0, 0)).setListener(new AdListener2() {
            public void onImageLoaded(Ad ad) { failed.add("shown"); }
            public void onAdFailed(AdFetcher.ErrorCode e) { failed.add(e); }
            public void onAdFailed(Ad ad) { failed.add("received"); }
        });
        // The listener is attached after setup, so the button's request is the one whose outcome
        // is recorded.
        child(screen, 0, 1).performClick();
        await(() -> !failed.isEmpty());
        assertEquals(AdFetcher.ErrorCode.NO_FILL, failed.get(0));
    }

    /** An ad whose click address is empty is still read. */
    @Test
    public void houseAdWithoutLink() throws Exception {
        String banner = server.rootUrl() + "ad/banner/1.png", seen = server.rootUrl() + "ad/impression/house/1";
        // The ad JSON uses short keys b, u and c; u is given as empty.
        Ad ad = Ad.fromJson(GameServer.toJson(GameServer.obj("b", banner, "u", "", "c", seen)));
        assertEquals(banner, ad.imageUrl);
        assertEquals(seen, ad.impressionUrl);
    }

    static YAdView yahooAd(Activity act, String section, List<String> events) {
        YAdView v = new YAdView(act);
        act.setContentView(v);
        HashMap<String, String> p = new HashMap<>();
        p.put("SectionId", section); // the SDK's services live for the JVM: one section per test
        p.put("AdFormat", "banner");
        // Only failures are recorded, as texts such as "na " followed by the error code, or "rf".
        v.initAndShowAd(p, act, new YAdViewListener() {
            public void onAdNotAvailable(YAdView a, YAdError e) { events.add("na " + e.getErrorCode()); }
            public void onAdRefreshFailed(YAdView a, YAdError e) { events.add("rf"); }
            public void onAdRefreshSuccessful(YAdView a) { }
            public void onAdRendered(YAdView a) { }
            public void onViewDismissed(YAdView a, YAdViewListener.ReturnCode c) { }
            public void onViewReadyToSurface(YAdView a) { }
        });
        return v;
    }

    /** YAdView through YAdService: the /imp answer is shown in the ad's web view; a tap on it opens YAdActivity on the click address. */
    @Test
    public void yahooAdShowsAndOpensClick() throws Exception {
        server.setAdFill(true);
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        YAdView v = yahooAd(act, "1001", new CopyOnWriteArrayList<>());
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 50, Bitmap.Config.ARGB_8888));
        v.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 320, 50);
        // Each round draws the view at banner size while waiting for its first child to be a
        // WebView.
        await(() -> { v.draw(canvas); return v.getChildCount() > 0 && v.getChildAt(0) instanceof WebView; });
        WebView w = (WebView) v.getChildAt(0);
        String html = shadowOf(w).getLastLoadDataWithBaseURL().data;
        // The greedy (?s).* makes the capture the href of the last anchor in the page. If there is
        // no anchor, the whole HTML comes back and the assertion below fails.
        String click = html.replaceAll("(?s).*<a href=\"([^\"]+)\".*", "$1");
        assertTrue(html, click.contains("/ad/click/rmx/") && html.contains("/ad/banner/"));
        WebViewClient client = shadowOf(w).getWebViewClient();
        client.onPageFinished(w, null);
        // true means the SDK handles the address itself instead of letting the WebView follow it.
        assertTrue(client.shouldOverrideUrlLoading(w, click));
        // The landing screen is started from the application context, so it is read from the
        // application's queue.
        Intent landing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(YAdActivity.class.getName(), landing.getComponent().getClassName());
        YAdActivity page = Robolectric.buildActivity(YAdActivity.class, landing).setup().get();
        // The landing activity loads the click address into the WebView that is its first content
        // child.
        assertEquals(click, shadowOf((WebView) child(page, 0)).getLastLoadedUrl());
    }

    /** No ad: the SDK asks three times, then reports onAdNotAvailable(-601). */
    @Test
    public void yahooNoAd() throws Exception {
        server.setAdFill(false);
        int asked = server.hits("/longnards/imp");
        List<String> events = new CopyOnWriteArrayList<>();
        yahooAd(Robolectric.buildActivity(Activity.class).setup().get(), "1002", events);
        await(() -> !events.isEmpty());
        assertEquals("na -601", events.get(0));
        // Three requests since the baseline before the SDK gives up and reports -601.
        assertEquals(asked + 3, server.hits("/longnards/imp"));
    }
}
