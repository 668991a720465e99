/*
 * Wraps the Appodeal SDK banner so it fits the app's AdNetwork contract. The constructor sets up
 * the SDK, and attachAdView puts the SDK's banner view into a container at a size taken from
 * dimension resources. requestAd asks the SDK to show the banner, and onResume installs callbacks
 * that report load success or failure back to the base class. attachAdView must run before any
 * hiding call, because setVisibility works on the view that attachAdView stores.
 */
package org.zalvario.games.longnards.ads;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerCallbacks;
import com.appodeal.ads.BannerView;

import org.zalvario.games.longnards.AppLog;
import org.zalvario.games.longnards.R;

public final class AppodealBanner extends AdNetwork {

	/**
	 * Set only by attachAdView and null until then; the hide path in setVisibility dereferences
	 * it.
	 */
	private BannerView bannerView;

	public AppodealBanner(Activity activity, Handler handler) {
		super(activity, handler, 40);
		initAppodeal(activity);
	}

	/**
	 * Static so it can run without an instance; a null activity skips all setup. The logged figure
	 * covers the network disabling, the banner setting and initialize together.
	 */
	public static void initAppodeal(Activity activity) {
		if (activity != null) {
			long time = SystemClock.uptimeMillis();
			Appodeal.disableNetwork(activity, "flurry");
			Appodeal.disableNetwork(activity, "inmobi");
			Appodeal.setSmartBanners(false);
			Appodeal.initialize(activity, "YOUR_APPODEAL_APP_KEY", 135);
			AppLog.d("Appodeal", "Appodeal init finished:" + (SystemClock.uptimeMillis() - time));
		}
	}

	
	@Override
    public final void removeAdView(final ViewGroup adContainer) {

	}

	@Override
    public final void requestAd() {
        // The activity reference can be cleared, so a null result means no request is made.
        if (mActivityRef.get() != null) {
        	Activity activity = mActivityRef.get();
        	Appodeal.show(activity, 64);
		}
    }

	@Override
    public final String getTag() {
	    return "appodeal";
    }

	@Override
    public final void attachAdView(final ViewGroup adContainer) {
        if (mActivityRef.get() != null) {
        	// The same resource id is put on the view and passed to setBannerViewId, and the view
        	// gets a fixed FrameLayout size before it is added to the container.
        	this.bannerView = Appodeal.getBannerView(mActivityRef.get());
        	// getDimension returns pixels as a float, and the int cast drops the fraction, so 50.7
        	// becomes 50.
        	Resources res = adContainer.getResources();
            int admobWidth = (int) res.getDimension(R.dimen.ad_width);
            int admobHeight = (int) res.getDimension(R.dimen.ad_height);
        	FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(admobWidth,  admobHeight);
        	bannerView.setLayoutParams(lp);
        	bannerView.setId(R.id.appodeal_banner_id);
        	Appodeal.setBannerViewId(R.id.appodeal_banner_id);
        	adContainer.addView(bannerView);
        }
    }

	@Override
    public final void onDestroy() {

	}

	@Override
    public final void onPause() {
		// Clearing the callbacks means load results are reported to the base class only between
		// onResume and onPause.
		Appodeal.setBannerCallbacks(null);
    }

	@Override
    public final void onResume() {
	    if (mActivityRef.get() != null) {
	    	Appodeal.onResume(mActivityRef.get(), 4);
		}
	    // Each resume installs a fresh callback object, which replaces the one cleared in onPause.
	    Appodeal.setBannerCallbacks(new BannerCallbacks() {
			
			@Override
			public final void onBannerShown() {
				if (DEBUG) {
					AppLog.d("AD appodeal", "onBannerShown");
				}
			}
			
			@Override
			public final void onBannerLoaded(int height, boolean isPrecache) {
				// Success is reported on every load, whether or not it is a precache; the log line
				// after the DEBUG block is written unconditionally.
				onRequestSucceeded();
				if (DEBUG) {
					AppLog.d("AD appodeal", "onAdLoaded");
				}
				AppLog.d("AD appodeal", "onBannerLoaded");
			}
			
			@Override
			public final void onBannerFailedToLoad() {
				// A failed load hides the banner before reporting the failure, so a failed network
				// leaves no empty view showing.
				setVisibility(View.GONE);
				onRequestFailed();
				if (DEBUG) {
					AppLog.d("AD appodeal", "onBannerFailedToLoad");
				}
			}
			
			@Override
			public final void onBannerClicked() {
				
			}
		});
    }

	@Override
    public final void setVisibility(final int visibility ) {
	    // only hiding is handled here
	    if (visibility != View.VISIBLE && mActivityRef.get() != null) {
	    	// Only non-VISIBLE values act; VISIBLE is ignored here. The view change is posted to
	    	// the UI thread, and the activity is read again when the runnable runs.
	    	mActivityRef.get().runOnUiThread(new Runnable() {
				
				@Override
                public final void run() {
					bannerView.setVisibility(visibility);
					Appodeal.hide(mActivityRef.get(), 4);
	            }
			});
	    }
    }

}
