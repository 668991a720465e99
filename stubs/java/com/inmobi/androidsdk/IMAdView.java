// Stand-in for com.inmobi.androidsdk.IMAdView (the old InMobi SDK, jar-only): an empty banner
// view, made in code or declared in layouts. It loads nothing: every loadNewAd is answered with
// onAdRequestFailed(NO_FILL) on the main thread, through the listener set at that time.
package com.inmobi.androidsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class IMAdView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IMAdListener listener;
    private IMAdRequest request;

    public IMAdView(Activity activity, int adSize, String appId) {
        super(activity);
    }

    public IMAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIMAdListener(IMAdListener listener) {
        this.listener = listener;
    }

    public void setIMAdRequest(IMAdRequest request) {
        this.request = request;
    }

    public void setRefreshInterval(int interval) {
    }

    public void loadNewAd(IMAdRequest request) {
        this.request = request;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                IMAdListener current = listener;
                if (current != null) {
                    current.onAdRequestFailed(IMAdView.this, IMAdRequest.ErrorCode.NO_FILL);
                }
            }
        });
    }
}
