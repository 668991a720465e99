/*
 * Wraps a YAdView banner as an AbstractAdNetwork. The constructor fills mCallParams with the
 * section id and the banner format, and onInflate creates the view hidden with auto refresh off.
 * The first requestForAd initializes the view with those params and the listener; later calls only
 * refresh it. The listener shows the view on a successful refresh, hides it when no ad is
 * available, and reports each result to the base class.
 */
package org.zalvario.games.longnards.ads;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.yahoo.yadsdk.YAdError;
import com.yahoo.yadsdk.YAdViewListener;
import com.yahoo.yadsdk.view.YAdView;

import java.util.HashMap;

public class RightAd extends AbstractAdNetwork{

	public static final String SECTION_ID = "YOUR_YAHOO_SECTION_ID";
	public static final String TAG="RightAd";
	
	public RightAd(Activity context, Handler handler) {
		super(context, handler);
		// Field initializers run before this body, so mCallParams already exists when these
		// entries are put.
		mCallParams.put("SectionId", SECTION_ID);
		mCallParams.put("AdFormat", "banner");
	}
	
	YAdView mAdView;
	/**
	 * Holds the result of initAndShowAd; while it is false, each request tries initialization
	 * again instead of refreshing.
	 */
	boolean isInited=false;
	YAdViewListener listener=new YAdViewListener() {

		@Override
		public void onAdNotAvailable(YAdView adView, YAdError arg1) {
			onVisibleChange(View.GONE);
			onErrorRecieveAd();
		}

		// A failed refresh reports an error but, unlike onAdNotAvailable, leaves the view visible.
		@Override
		public void onAdRefreshFailed(YAdView adView, YAdError arg1) {
			onErrorRecieveAd();
		}

		@Override
		public void onAdRefreshSuccessful(YAdView adView) {
			// The view is shown after a successful refresh.
			onVisibleChange(View.VISIBLE);
			onSuccessRecieveAd();
		}

		@Override
		public void onAdRendered(YAdView arg0) {
		}

		@Override
		public void onViewDismissed(YAdView arg0, YAdViewListener.ReturnCode arg1) {
		}

		@Override
		public void onViewReadyToSurface(YAdView arg0) {
		}
	};
	HashMap<String, String> mCallParams = new HashMap<String, String>();
	@Override
	public void onInflate(ViewGroup container) {
		if (mActivityRef.get()!=null){
			mAdView=new YAdView(mActivityRef.get());
			onVisibleChange(View.GONE);
			container.addView(mAdView);
			mAdView.disableAutoRefresh();
		}
	}

	@Override
	public void onVisibleChange(int visiblity) {
		if (mAdView!=null){
			mAdView.setVisibility(visiblity);
		}
	}

	@Override
	public void detach(ViewGroup container) {
		container.removeView(mAdView);
	}

	@Override
	public void requestForAd() {
		if (LOG) Log.e(TAG,"requestForAd "+(isInited?"isInited":"not isInited"));
		if (mAdView!=null){
			Activity act=mActivityRef.get();
			if (act!=null){
				try {
					// The view is shown before init or refresh and stays visible until
					// onAdNotAvailable hides it.
					onVisibleChange(View.VISIBLE);
					if (isInited) mAdView.refreshAd();
					else isInited=mAdView.initAndShowAd(mCallParams, act, listener);
				} catch (Exception e) {
					// Exceptions are only printed, with no error reported to the base class; if
					// init throws, isInited stays false and the next call retries init.
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		// Release happens only if onInflate created the view.
		if (mAdView!=null) mAdView.release();
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public String getTag() {
		return TAG;
	}

}
