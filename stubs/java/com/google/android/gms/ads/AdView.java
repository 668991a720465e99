// Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads SDK): an empty banner view.
// It loads nothing: every loadAd is answered with onAdFailedToLoad(ERROR_CODE_NO_FILL) on the main
// thread, through the listener set at that time. testLoadCount() lets a test see that loads were
// asked for; no app code calls it.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {
    private static int loadCount;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Test hook: how many banner loads the app has asked for in this process. */
    public static synchronized int testLoadCount() {
        return loadCount;
    }

    public void loadAd(AdRequest request) {
        synchronized (AdView.class) {
            loadCount++;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = adListener;
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        mainHandler.removeCallbacksAndMessages(null);
        adListener = null;
    }
}
