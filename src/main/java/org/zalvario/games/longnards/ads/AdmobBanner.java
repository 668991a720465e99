/*
 * Wraps an Admob banner. attachAdView builds the view with an ad unit chosen by admobNo and starts
 * it hidden. requestAd loads an ad, and the listener forwards load results to the base class,
 * while the lifecycle methods pass pause, resume and destroy to the view.
 */
package org.zalvario.games.longnards.ads;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.zalvario.games.longnards.AppLog;

/**
 * Wrapper around Admob Banner ad
 */
public final class AdmobBanner extends AdNetwork {
     AdView adView;
    private int admobNo;


     /**
      * Only the failure and load callbacks act: a failure schedules the fallback, and a load tells
      * the fragment to show the current network.
      */
     AdListener adListener = new AdListener() {
        @Override
        public final void onAdLeftApplication() {
        }

        @Override
        public final void onAdClosed() {
        }

        @Override
        public final void onAdFailedToLoad(int errorCode) {
            onRequestFailed();
        }

        @Override
        public final void onAdLoaded() {
            if (DEBUG) {
                AppLog.d("AD Admob", "onAdLoaded");
            }
            onRequestSucceeded();
        }

        @Override
        public final void onAdOpened() {
        }
    };

    public AdmobBanner(Activity activity, Handler handler, int admobNum) {
        // 60 is the weight used until the server weights are applied.
        super(activity, handler, 60);
        admobNo = admobNum;
    }

    @Override
    public final void removeAdView(ViewGroup adViewGroup) {
        // The listener is detached before removal, so a load that finishes later no longer posts
        // messages.
        adView.setAdListener(null);
        adViewGroup.removeView(adView);
    }

    @Override
    public final void requestAd() {
        if (DEBUG) {
            Log.d("Admob", "requestForAd");
        }
        // adView is null if the activity was gone at attach time; the request then does nothing,
        // no callback fires and no fallback follows.
        if (adView != null) {
            adView.loadAd(new AdRequest.Builder().build());
        }
    }


    @Override
    public final String getTag() {
        return "Admob";
    }

    @Override
    public final void attachAdView(ViewGroup adViewGroup) {
        Activity owner = mActivityRef.get();
        if (owner == null) {
            return;
        }
        adView = new AdView(owner);
        adView.setAdSize(AdSize.BANNER);
        AppLog.d("Admob", "adNo = " + admobNo);
        // Any nonzero admobNo selects the second unit.
        if (admobNo == 0) {
            adView.setAdUnitId("ADMOB_BANNER_UNIT_ID_0");
        } else {
            adView.setAdUnitId("ADMOB_BANNER_UNIT_ID_1");
        }

        adView.setAdListener(adListener);
        // The view stays hidden until a successful load triggers MESSAGE_RESET.
        setVisibility(View.GONE);
    }

    @Override
    public final void onDestroy() {
        try {
            // The view is paused before it is destroyed, and anything thrown during release is
            // swallowed.
            if (adView != null) {
                adView.pause();
                adView.destroy();
            }
            adListener = null;
        } catch (Throwable t) {
            // failures while releasing the ad view are ignored
        }
    }

    @Override
    public final void onPause() {
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public final void onResume() {
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public final void setVisibility(int visibility) {
        if (adView != null) {
            adView.setVisibility(visibility);
        }
    }
}
