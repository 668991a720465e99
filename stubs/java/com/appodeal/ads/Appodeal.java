// Stand-in for com.appodeal.ads.Appodeal (Appodeal SDK, not on Maven Central). It loads no ad:
// showing a banner is answered with onBannerFailedToLoad on the main thread, through the banner
// callbacks registered at that time, and nothing is ever loaded. testShowCount() lets a test see
// that banners were asked for; no app code calls it.
package com.appodeal.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Appodeal {
    public static final int BANNER = 4;
    public static final int BANNER_VIEW = 64;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static volatile BannerCallbacks bannerCallbacks;
    private static int bannerShowCount;

    /** Test hook: how many banner shows (loads) the app has asked for in this process. */
    public static synchronized int testShowCount() {
        return bannerShowCount;
    }

    public static void initialize(Activity activity, String appKey) {
    }

    public static void initialize(Activity activity, String appKey, int adTypes) {
    }

    public static void disableNetwork(Activity activity, String network) {
    }

    public static void setSmartBanners(boolean enabled) {
    }

    public static BannerView getBannerView(Activity activity) {
        return new BannerView(activity);
    }

    public static void setBannerViewId(int id) {
    }

    public static void setBannerCallbacks(BannerCallbacks callbacks) {
        bannerCallbacks = callbacks;
    }

    public static boolean show(Activity activity, int adTypes) {
        if ((adTypes & (BANNER | BANNER_VIEW)) != 0) {
            synchronized (Appodeal.class) {
                bannerShowCount++;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    BannerCallbacks callbacks = bannerCallbacks;
                    if (callbacks != null) {
                        callbacks.onBannerFailedToLoad();
                    }
                }
            });
        }
        // This is always false, since nothing is shown; the SDK returns true when it shows an ad.
        return false;
    }

    public static void hide(Activity activity, int adTypes) {
    }

    public static void onResume(Activity activity, int adTypes) {
    }

    public static boolean isLoaded(int adTypes) {
        return false;
    }
}
