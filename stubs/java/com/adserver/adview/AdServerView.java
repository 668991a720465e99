// Stand-in for com.adserver.adview.AdServerView (the AdServer/mOcean banner SDK, jar-only): an
// empty banner view that fetches by itself once shown. It loads nothing: when attached to a
// window it reports error(...) on the main thread, through the download callback set at that
// time.
package com.adserver.adview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AdServerView extends AdServerViewCore {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnAdDownload onAdDownload;

    public AdServerView(Activity activity, Integer site, Integer zone) {
        super(activity);
    }

    public void setMinSizeX(Integer minSizeX) {
    }

    public void setMinSizeY(Integer minSizeY) {
    }

    public void setMaxSizeX(Integer maxSizeX) {
    }

    public void setMaxSizeY(Integer maxSizeY) {
    }

    public void setLocationDetection(boolean detect) {
    }

    public void setLatitude(String latitude) {
    }

    public void setLongitude(String longitude) {
    }

    public void setUpdateTime(Integer seconds) {
    }

    public void setTest(Boolean test) {
    }

    public void setOnAdDownload(OnAdDownload onAdDownload) {
        this.onAdDownload = onAdDownload;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnAdDownload current = onAdDownload;
                if (current != null) {
                    current.error(AdServerView.this, "no ad");
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        mainHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }
}
