/*
 * Wraps an AdHubView banner as one AbstractAdNetwork. onInflate builds the view hidden and adds it
 * to the container, requestForAd shows it and starts loading, and the listener reports the outcome
 * to the base class through onSuccessRecieveAd or onErrorRecieveAd. After either outcome the
 * view's ad cycle is stopped, so each requestForAd yields one result.
 */
package org.zalvario.games.longnards.ads;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.sec.android.ad.AdHubView;
import com.sec.android.ad.AdNotificationListener;
import com.sec.android.ad.info.AdSize;

public class AdSamsung extends AbstractAdNetwork{
	
	public static final String TAG="SamsungAd";
	
	public AdSamsung(Activity context, Handler handler) {
		super(context, handler);
	}

	AdHubView adSumsungView;
	
	/**
	 * Both callbacks stop the view right after reporting, so a new ad comes only from another
	 * requestForAd.
	 */
	AdNotificationListener sumsungAdListener=new AdNotificationListener() {
		
		@Override
		public void onAdReceived(AdHubView arg0) {
			onSuccessRecieveAd();
			adSumsungView.stopAd();
		}
		
		@Override
		public void onAdFailed(AdHubView arg0, Exception arg1) {
			onErrorRecieveAd();
			adSumsungView.stopAd();
		}
	};
	
	
	@Override
	public void onInflate(ViewGroup container) {
		Activity act=mActivityRef.get();
		if (act!=null){
	    	// The view is built with the activity and an id, then init is given the same activity,
	    	// id and size.
	    	adSumsungView = new AdHubView(act, "YOUR_SAMSUNG_AD_ID", AdSize.BANNER);
			adSumsungView.init(act,"YOUR_SAMSUNG_AD_ID",AdSize.BANNER);
			// The view starts hidden; requestForAd makes it visible.
			onVisibleChange(View.GONE);
			adSumsungView.setListener(sumsungAdListener);
			container.addView(adSumsungView);
		}
	}

	@Override
	public void onVisibleChange(int visiblity) {
		if (adSumsungView!=null){
			adSumsungView.setVisibility(visiblity);
		}
	}

	@Override
	public void detach(ViewGroup container) {
		container.removeView(adSumsungView);
	}

	@Override
	public void requestForAd() {
		if (LOG) Log.d("Ad network"+TAG,"requestForAd");
		try{
			onVisibleChange(View.VISIBLE);
			adSumsungView.startAd();
		}
		catch(Exception e){
			// Any exception from showing or starting the view is reported as a failed receive
			// instead of propagating to the caller.
			onErrorRecieveAd();
		}
	}

	@Override
	public void onDestroy() {
		if (adSumsungView!=null){
			adSumsungView.stopAd();
		}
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
