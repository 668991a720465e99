/*
 * Wraps the org.zalvario.ads AdView as an AbstractAdNetwork. onInflate creates the view hidden,
 * attaches the listener and adds it to the container, and requestForAd starts a load. The listener
 * turns image-loaded and fetch-error callbacks into the base class's success and error messages.
 * Every other method dereferences mAdView, so onInflate must have run first while the Activity was
 * alive. After onDestroy, the view and listener are cleared and no method that uses them should be
 * called.
 */
package org.zalvario.games.longnards.ads;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import org.zalvario.ads.Ad;
import org.zalvario.ads.AdListener2;
import org.zalvario.ads.AdRequest;
import org.zalvario.ads.AdView;

public class AdZalvaRio extends AbstractAdNetwork {
    public static final String TAG = "ZalvaRio";
    public final static String APP_ID = "YOUR_APP_ID";
    AdView mAdView;

    @Override
    public String getTag() {
        return TAG;
    }

    public AdZalvaRio(Activity activity, Handler handler) {
        super(activity, handler);
    }

    @Override
    public void onInflate(ViewGroup container) {
        Activity activity = mActivityRef.get();
        if (activity != null) {
            mAdView = new AdView(activity, APP_ID);
            mAdView.setListener(listener);
            // The view starts as View.GONE, so it takes no space in the container until
            // onVisibleChange is called with another value.
            onVisibleChange(View.GONE);
            container.addView(mAdView);
        }
    }

    @Override
    public void onVisibleChange(int visibility) {
        mAdView.setVisibility(visibility);
    }

    @Override
    public void detach(ViewGroup container) {
        container.removeView(mAdView);

    }

    @Override
    public void requestForAd() {
        mAdView.loadAd();
    }

    @Override
    public void onDestroy() {
        mAdView.destroy();
        // Detaching the listener before dropping the view keeps late callbacks from posting
        // messages for a destroyed view.
        mAdView.setListener(null);
        mAdView = null;
        listener = null;
    }

    @Override
    public void onPause() {
        // nothing to do;
    }

    @Override
    public void onResume() {
        //nothing to do;
    }

    /**
     * Success is reported once the ad's image is loaded and failure from onAdFailed(ErrorCode);
     * onAdFailed(Ad) only says the ad was fetched and its image is still loading.
     */
    AdListener2 listener = new AdListener2() {

        @Override
        public void onAdFailed(Ad ad) {
            //does nothing;

        }

        @Override
        public void onAdFailed(org.zalvario.ads.AdFetcher.ErrorCode errorCode) {
            onErrorRecieveAd();
        }

        @Override
        public void onImageLoaded(Ad ad) {
            onSuccessRecieveAd();
        }
    };


}
