// Stand-in for com.google.android.gms.ads.InterstitialAd (Google Mobile Ads SDK): it never holds a
// loaded ad, so the app never gets to show one. No listener is set by the app, so a load reports
// nothing. testLoadCount() lets a test see that loads were asked for; no app code calls it.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private static int loadCount;
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    /** Test hook: how many interstitial loads the app has asked for in this process. */
    public static synchronized int testLoadCount() {
        return loadCount;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        synchronized (InterstitialAd.class) {
            loadCount++;
        }
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
