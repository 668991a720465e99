// Stand-in for com.sec.android.ad.AdHubView (Samsung AdHub SDK, jar-only): an empty banner view,
// made in code or declared in layouts. It loads nothing: every startAd is answered with
// onAdFailed on the main thread, through the listener set at that time.
package com.sec.android.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.sec.android.ad.info.AdSize;

public class AdHubView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdNotificationListener listener;

    public AdHubView(Activity activity, String appId, AdSize adSize) {
        super(activity);
    }

    public AdHubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(Activity activity, String appId, AdSize adSize) {
    }

    public void setListener(AdNotificationListener listener) {
        this.listener = listener;
    }

    public void startAd() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AdNotificationListener current = listener;
                if (current != null) {
                    current.onAdFailed(AdHubView.this, new Exception("no ad"));
                }
            }
        });
    }

    public void stopAd() {
        mainHandler.removeCallbacksAndMessages(null);
    }
}
