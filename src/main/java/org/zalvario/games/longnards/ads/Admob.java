/*
 * Adapts a Google Mobile Ads banner AdView to AbstractAdNetwork. onInflate builds a hidden
 * BANNER-size view with the fixed ad unit id and adMobListener, and requestForAd loads a fresh
 * AdRequest. The listener maps load success and failure to the base class's Handler messages and
 * logs an opened ad as a banner click. Every method except detach skips work when the view was
 * never created because the Activity was already gone.
 */
package org.zalvario.games.longnards.ads;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class Admob extends AbstractAdNetwork {
    AdView adAdMobView;
    public final static String TAG = "Admob";

    @Override
    public String getTag() {
        return TAG;
    }

    public Admob(Activity activity, Handler handler) {
        super(activity, handler);
    }

    public static final String AD_UNIT_ID = "YOUR_ADMOB_BANNER_UNIT_ID";
    AdListener adMobListener = new AdListener() {
        @Override
        public void onAdClosed() {
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            onErrorRecieveAd();
        }

        @Override
        public void onAdLeftApplication() {
        }

        @Override
        public void onAdOpened() {
            // The click event carries the activity name and provider tag from flurryMap.
            FlurryAgent.logEvent(FLURRY_BANNER_CLICKED, flurryMap);
        }

        @Override
        public void onAdLoaded() {
            onSuccessRecieveAd();
        }
    };

    @Override
    public void onInflate(ViewGroup container) {
        Activity activity = mActivityRef.get();
        if (activity != null) {
            adAdMobView = new AdView(activity);
            adAdMobView.setAdSize(AdSize.BANNER);
            adAdMobView.setAdUnitId(AD_UNIT_ID);
            adAdMobView.setAdListener(adMobListener);
            onVisibleChange(View.GONE);
            container.addView(adAdMobView);
        }
    }

    @Override
    public void onVisibleChange(int visibility) {
        if (adAdMobView != null) {
            adAdMobView.setVisibility(visibility);
        }
    }

    @Override
    public void detach(ViewGroup container) {
        // Clearing the listener before removal stops later SDK callbacks from posting to the
        // Handler for a view that is no longer shown.
        adAdMobView.setAdListener(null);
        container.removeView(adAdMobView);
    }

    @Override
    public void requestForAd() {
        if (LOG) {
            Log.d(TAG, "requestForAd");
        }
        //TODO: sort if need null check
        if (adAdMobView != null) {
            // A new request is built on each call, with no extra targeting added to the builder.
            AdRequest adRequest = new AdRequest.Builder().build();
            adAdMobView.loadAd(adRequest);
        }

    }

    @Override
    public void onDestroy() {
        try {
            if (adAdMobView != null) {
                // The view is paused before it is destroyed. Any Throwable during teardown is
                // swallowed, so onDestroy never throws.
                adAdMobView.pause();
                adAdMobView.destroy();
            }
            adMobListener = null;
        } catch (Throwable e) {
            //do nothing
        }
    }

    @Override
    public void onPause() {
        if (adAdMobView != null) {
            adAdMobView.pause();
        }

    }

    @Override
    public void onResume() {
        if (adAdMobView != null) {
            adAdMobView.resume();
        }
    }
}
