/*
 * Wraps an IMAdView banner as an AbstractAdNetwork. onInflate creates the view and one reusable
 * IMAdRequest, hides the view and attaches it. requestForAd hands that request to the view and
 * loads an ad, and the listener turns completed or failed requests into onSuccessRecieveAd or
 * onErrorRecieveAd. Nothing in this class makes the view visible again after onInflate hides it,
 * so callers must do that through onVisibleChange.
 */
package org.zalvario.games.longnards.ads;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.inmobi.androidsdk.IMAdListener;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;

public class Inmobi extends AbstractAdNetwork{

	public Inmobi(Activity context, Handler handler) {
		super(context, handler);
	}

	public static final String APP_ID = "YOUR_INMOBI_APP_ID";
	public static final String TAG="Inmobi";
	
	private IMAdView mIMAdView;
    private IMAdRequest mAdRequest;
    
    /**
     * Only the two request callbacks act; the show, dismiss and leave-application events are
     * ignored.
     */
    private IMAdListener mIMAdListener = new IMAdListener() {
		@Override
		public void onShowAdScreen(IMAdView adViewInMobi) {
		}
		@Override
		public void onDismissAdScreen(IMAdView adViewInMobi) {
		}
		@Override
		public void onAdRequestFailed(IMAdView adViewInMobi, IMAdRequest.ErrorCode arg1) {
			// This failure log is written whether or not LOG is on.
			Log.d("Ad network"+TAG,"error recieve ad "+arg1.toString());
			onErrorRecieveAd();
		}
		@Override
		public void onAdRequestCompleted(IMAdView adViewInMobi) {
			onSuccessRecieveAd();
		}
		@Override
		public void onLeaveApplication(IMAdView adViewInMobi) {
		}
	};
	
	@Override
	public void onInflate(ViewGroup container) {
		Activity act=mActivityRef.get();
		if (act!=null){
			mIMAdView = new IMAdView(act,15,APP_ID);
			// One IMAdRequest is made here and reused by every later requestForAd.
			mAdRequest = new IMAdRequest();
			mIMAdView.setRefreshInterval(150000);
	 	    mIMAdView.setIMAdListener(mIMAdListener);
	 	    onVisibleChange(View.GONE);
	 	    container.addView(mIMAdView);
		}
	}

	@Override
	public void onVisibleChange(int visiblity) {
		if (mIMAdView!=null){mIMAdView.setVisibility(visiblity);}		
	}

	@Override
	public void detach(ViewGroup container) {
		container.removeView(mIMAdView);
	}

	@Override
	public void requestForAd() {
		if (LOG) Log.d("Ad network"+TAG,"requestForAd");
		// requestForAd needs onInflate to have run with a live activity, since mIMAdView and
		// mAdRequest are only assigned there.
		mIMAdView.setIMAdRequest(mAdRequest);
		mIMAdView.loadNewAd(mAdRequest);		
	}

	@Override
	public void onDestroy() {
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
