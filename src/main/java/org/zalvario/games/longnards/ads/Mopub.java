/*
 * Wraps a MoPubView banner as an AbstractAdNetwork. onInflate creates the view, attaches it and
 * sets its unit id, listener, auto refresh off and a load timeout; requestForAd then loads one ad
 * per call. The listener shows the view on success and hides it on failure before reporting to the
 * base class, so visibility follows the last load result. The methods after onInflate use
 * mMoPubView without a null check, so onInflate must have run with a live activity first.
 */
package org.zalvario.games.longnards.ads;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

public class Mopub extends AbstractAdNetwork {
	public static final String AD_UNIT_ID = "YOUR_MOPUB_AD_UNIT_ID";
	public static final String TAG="MoPub";

	public Mopub(Activity context, Handler handler) {
		super(context, handler);
	}

	@Override
	public String getTag() {
		return TAG;
	}

	MoPubView mMoPubView;
	/**
	 * Visibility is changed before the base class is told, so it sees the view already shown or
	 * hidden.
	 */
	MoPubView.BannerAdListener listener=new MoPubView.BannerAdListener() {
		
		@Override
		public void onBannerLoaded(MoPubView banner) {
			mMoPubView.setVisibility(View.VISIBLE);
			onSuccessRecieveAd();
		}
		
		@Override
		public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
			if (LOG) Log.e("MoPub","BannerFailed "+errorCode.toString());
			mMoPubView.setVisibility(View.GONE);
			onErrorRecieveAd();
		}
		
		@Override
		public void onBannerExpanded(MoPubView banner) {
		}
		
		@Override
		public void onBannerCollapsed(MoPubView banner) {
		}
		
		@Override
		public void onBannerClicked(MoPubView banner) {
		}
	};

	@Override
	public void onInflate(ViewGroup viewGroup) {
		Activity act=mActivityRef.get();
		if (act!=null){
			mMoPubView = new MoPubView(act);
	        // The banner fills its container in both directions.
	        FrameLayout.LayoutParams prms=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	        mMoPubView.setLayoutParams(prms);
	        viewGroup.addView(mMoPubView);
	        mMoPubView.setAdUnitId(AD_UNIT_ID);
	        mMoPubView.setBannerAdListener(listener);
	        // With auto refresh off, a new ad loads only when requestForAd calls loadAd.
	        mMoPubView.setAutorefreshEnabled(false);
	        mMoPubView.setTimeout(5000);
		}
	}

	@Override
	public void onVisibleChange(int visiblity) {
		mMoPubView.setVisibility(visiblity);
	}

	@Override
	public void detach(ViewGroup container) {
		container.removeView(mMoPubView);
	}

	@Override
	public void requestForAd() {
		mMoPubView.loadAd();
	}

	@Override
	public void onDestroy() {
		// destroy releases the view but does not take it out of its container; detach does that.
		mMoPubView.destroy();
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

}
