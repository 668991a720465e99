/*
 * Drives the Appodeal banner through AbstractAdNetwork. The constructor initializes the SDK with
 * the shared key. onInflate takes the SDK's BannerView, sizes it from dimension resources, gives
 * it a fixed id, hands that id to the SDK and adds the view to the container. requestForAd then
 * asks the SDK to show a BANNER_VIEW. Callbacks are set in onResume and cleared in onPause, so
 * load results reach the Handler only while resumed. detach and onDestroy do nothing.
 */
package org.zalvario.games.longnards.ads;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerCallbacks;
import com.appodeal.ads.BannerView;
import com.flurry.android.FlurryAgent;

import org.zalvario.games.longnards.L;
import org.zalvario.games.longnards.R;

public class AppodealAd extends AbstractAdNetwork {

    private BannerView mBannerView;

    public AppodealAd(Activity activity, Handler handler) {
        super(activity, handler);
        Appodeal.initialize(activity, InterstitialAdHelper.APPODEAL_KEY);
    }

    @Override
    public String getTag() {
        return "appodeal";
    }

    @Override
    public void onInflate(ViewGroup container) {
        if (mActivityRef.get() != null) {
            mBannerView = Appodeal.getBannerView(mActivityRef.get());
            Resources res = container.getResources();
            // getDimension returns pixels as a float, and the cast truncates, so 50.6 px becomes
            // 50.
            int width = (int) res.getDimension(R.dimen.ad_width);
            int height = (int) res.getDimension(R.dimen.ad_height);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            mBannerView.setLayoutParams(params);
            mBannerView.setId(R.id.appodeal_banner_id);
            // The same resource id is set on the view and passed to the SDK, so the two must stay
            // in step if either changes.
            Appodeal.setBannerViewId(R.id.appodeal_banner_id);
            container.addView(mBannerView);
        }
    }

    @Override
    public void onVisibleChange(int visibility) {
        mBannerView.setVisibility(visibility);

        // Any value other than VISIBLE, GONE or INVISIBLE alike, also asks the SDK to hide its
        // banner, not just the local view.
        if (visibility != View.VISIBLE && mActivityRef.get() != null) {
            Appodeal.hide(mActivityRef.get(), Appodeal.BANNER);
        }
    }

    @Override
    public void detach(ViewGroup container) {

    }

    @Override
    public void requestForAd() {
        if (mActivityRef.get() != null) {
            Appodeal.show(mActivityRef.get(), Appodeal.BANNER_VIEW);
        }
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onPause() {
        Appodeal.setBannerCallbacks(null);
    }

    @Override
    public void onResume() {
        if (mActivityRef.get() != null) {
            Appodeal.onResume(mActivityRef.get(), Appodeal.BANNER);
        }
        // A new callback object is registered on every resume, replacing whatever onPause cleared.
        Appodeal.setBannerCallbacks(new BannerCallbacks() {
            @Override
            public void onBannerLoaded() {
                onSuccessRecieveAd();
                L.d("AD", "onBannerLoaded");
            }

            @Override
            public void onBannerFailedToLoad() {
                // A failed load hides the banner before the error is posted, so an empty view is
                // not left on screen while the Handler reacts.
                onVisibleChange(View.GONE);
                onErrorRecieveAd();
                L.d("AD", "onBannerFailedToLoad");
            }

            @Override
            public void onBannerShown() {
                L.d("AD", "onBannerShown");
            }

            @Override
            public void onBannerClicked() {
                FlurryAgent.logEvent(FLURRY_BANNER_CLICKED, flurryMap);
            }
        });
    }
}
