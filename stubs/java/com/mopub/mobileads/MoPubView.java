// Stand-in for com.mopub.mobileads.MoPubView (MoPub SDK): an empty banner view. It loads nothing:
// every loadAd is answered with onBannerFailed(NO_FILL) on the main thread, through the listener
// set at that time.
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BannerAdListener bannerAdListener;
    private String adUnitId;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.bannerAdListener = listener;
    }

    public void setAutorefreshEnabled(boolean enabled) {
    }

    public void setTimeout(int milliseconds) {
    }

    public void loadAd() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                BannerAdListener listener = bannerAdListener;
                if (listener != null) {
                    listener.onBannerFailed(MoPubView.this, MoPubErrorCode.NO_FILL);
                }
            }
        });
    }

    public void destroy() {
        mainHandler.removeCallbacksAndMessages(null);
        bannerAdListener = null;
    }

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }
}
