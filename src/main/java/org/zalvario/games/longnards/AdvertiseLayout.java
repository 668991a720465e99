/*
 * Shows one banner at a time from four ad views in the inflated ad_layout, and falls back from one
 * network to the next when a load fails. Construction starts the AdServerView. Its error callback
 * starts the AdHubView, a failed AdHubView loads the AdView, and a failed AdView starts the
 * IMAdView. Each listener records its outcome in a ready flag, and the error paths use those flags
 * to pick an already loaded banner to show. To show a banner, its container gets wrap-content
 * height, the other containers get height zero and the AdView is set GONE, or the reverse when the
 * AdView is the one shown.
 */
package org.zalvario.games.longnards;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.adserver.adview.AdServerView;
import com.adserver.adview.AdServerViewCore;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.inmobi.androidsdk.IMAdListener;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;
import com.sec.android.ad.AdHubView;
import com.sec.android.ad.AdNotificationListener;
import com.sec.android.ad.info.AdSize;

public class AdvertiseLayout extends LinearLayout {
	private IMAdView mIMAdView;
	private IMAdRequest mAdRequest;
	private Context mcontext;
	private AdServerView adServerView = null;
	private AdHubView adSumsungView = null;
	private AdView adAdMobView = null;
	/**
	 * These containers from ad_layout hold the banners, and they are shown or hidden by setting
	 * their height to wrap-content or zero rather than through visibility.
	 */
	LinearLayout adInmobiLayout, adOceanLayout, adSumsungLayout,mainLayout;
	/**
	 * Each ready flag is set true by its network's success callback and false by its failure
	 * callback; the error handlers read the AdHub, IMAdView and AdView flags to choose a fallback
	 * banner.
	 */
	private boolean adServerADready = false;
	private boolean adInmobiADready= false;
	private boolean adSumsungADready = false;
	private boolean adGoogleADready = false;
	/**
	 * The context must be an Activity, because this constructor and the show methods cast it to
	 * inflate the layout and to post to the UI thread; inflation has to come before the
	 * findViewById lookups, since those views live in ad_layout attached to this view.
	 */
	public AdvertiseLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		((Activity) getContext()).getLayoutInflater().inflate(
				R.layout.ad_layout, this, true);
		mcontext = context;
		adInmobiLayout = (LinearLayout) findViewById(R.id.adInmobiLayout);
		adOceanLayout = (LinearLayout) findViewById(R.id.adOceanLayout);
		adSumsungLayout = (LinearLayout) findViewById(R.id.adSumsungLayout);
		adAdMobView = (AdView) findViewById(R.id.admob);
		adAdOcean();
		
	}


	/**
	 * The null check means the AdServerView is created only once; it is added to its container
	 * with adDownload as listener, and then every container is collapsed so nothing shows until a
	 * callback picks a banner.
	 */
	private void adAdOcean() {
		
		if (adServerView == null) {
			adServerView = new AdServerView((Activity) mcontext,
					Integer.valueOf(19495), Integer.valueOf(87489));
			adServerView.setId(1);
			adServerView.setMinSizeX(320);
			adServerView.setLocationDetection(false);
			adServerView.setLatitude("");
			adServerView.setLongitude("");
			adServerView.setMinSizeY(50);
			adServerView.setMaxSizeX(320);
			adServerView.setMaxSizeY(50);
			adServerView.setUpdateTime(60);
			adServerView.setTest(false);

			// This converts the 50 dp banner height to pixels and rounds to the nearest pixel: at
			// density 1.33 the value is 66.5 + 0.5, which truncates to 67.
			final float scale = getResources().getDisplayMetrics().density;
			adServerView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, (int) (50 * scale + 0.5f)));
			adOceanLayout.addView(adServerView);
			
			adServerView.setOnAdDownload(adDownload);
		}
		setAllAdInVisible();
	}

   
	/**
	 * This is the start of the fallback chain: end shows this banner, and error starts the
	 * AdHubView and then shows whichever of the AdHub, IMAdView and AdView banners last reported
	 * success.
	 */
	AdServerViewCore.OnAdDownload adDownload = new AdServerViewCore.OnAdDownload() {

		@Override
		public void error(AdServerView serverview, String response) {			
			adServerADready = false;
			// startSumsung loads asynchronously, so on the first error the AdHub flag checked
			// below is still false and the choice falls to the IMAdView or AdView flag; when no
			// flag is set, the layout stays as it was.
			startSumsung();
			if(adSumsungADready){	
				setSumsungAdVisible();
			}else if(adInmobiADready ){
				setInMobiAdVisible();
			}else if(adGoogleADready){
				setGoogleAdVisible();
			}
		}

		@Override
		public void end(AdServerView serverview) {
			adServerADready = true;
			setServerAdVisible();
		}

		@Override
		public void begin(AdServerView serverview) {
		}
	};
	/**
	 * The AdHubView is bound and started only on the first call; later calls, such as repeated
	 * AdServerView errors, find it already set and do nothing, and the running banner keeps
	 * reporting through sumsungAdListener.
	 */
	public void startSumsung() {
		// Here we are beginning to load a banner
		if (adSumsungView == null) {
			adSumsungView = (AdHubView) findViewById(R.id.sumsungAd);
			final Activity activity = ((Activity) mcontext);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					//
					// The smallest screen dimension is compared with the
					// banner size scaled by the screen density.
					//

					DisplayMetrics disp = getResources().getDisplayMetrics();
					int screenWidth = disp.widthPixels;
					int screenHeight = disp.heightPixels;
					int smallestDimension = screenWidth < screenHeight ? screenWidth
							: screenHeight;
					// This is the banner size in pixels with a 20% margin: at density 2, a banner
					// width w becomes w * 2 * 1.2 = 2.4w.
					int resizeWidth = (int) (AdSize.BANNER.getWidth()
							* disp.density * 1.2);
					int resizeHeight = (int) (AdSize.BANNER.getHeight()
							* disp.density * 1.2);

					// Shrink the banner size if it is wider than the
					// smallest dimension of the screen; the result is
					// not applied to the banner.
					if (resizeWidth > smallestDimension) {
						// For example, a smallest side of 480 and a resizeWidth of 600 give a
						// ratio of 0.8, so the width becomes 480 and the height shrinks by the
						// same 0.8 to keep the aspect ratio.
						float ratio = smallestDimension / (float) resizeWidth;
						resizeWidth = (int) (resizeWidth * ratio);
						resizeHeight = (int) (resizeHeight * ratio);
					}

					// Initialize and start the banner
					adSumsungView.init((Activity) mcontext,
							"YOUR_ADHUB_APP_ID", AdSize.BANNER);
					adSumsungView
							.setListener(sumsungAdListener);
					adSumsungView.startAd();
				}
			});
		}
	}
	
	/**
	 * A received AdHub banner is shown, and a failure passes the chain on to loadAdMob.
	 */
	AdNotificationListener sumsungAdListener =  new AdNotificationListener() {

        @Override
        public void onAdReceived(AdHubView adHubview) {
        	adSumsungADready = true;
        	
        	setSumsungAdVisible();			
        }

        @Override
        public void onAdFailed(AdHubView adHubView, Exception e){
        	adSumsungADready = false;
        	loadAdMob();
        	
        }
        
	};
	
	

	/**
	 * The IMAdView is configured with a fresh request and the listener, and all banners are then
	 * collapsed; results arrive through mIMAdListener, which shows this banner or a ready
	 * fallback.
	 */
	public void startInmobi() {
		mIMAdView = (IMAdView) findViewById(R.id.imAdview);
		mAdRequest = new IMAdRequest();
		mAdRequest.setTestMode(false);
		mIMAdView.setIMAdRequest(mAdRequest);
		// Refresh period in seconds
		mIMAdView.setRefreshInterval(120);
		mIMAdView.setIMAdListener(mIMAdListener);
		
		setAllAdInVisible();
	}

	// Admob implementation
	AdListener adMobListener =  new AdListener() {

		@Override
		public void onDismissScreen(Ad arg0) {

		}

		@Override
		public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
			// A failure hands the chain to the IMAdView and hides every banner until some listener
			// reports success.
			Log.e("ADMOB", "onFailedToReceiveAd " + arg1.toString());
			adGoogleADready = false;
			startInmobi();
			setAllAdInVisible();

		}

		@Override
		public void onLeaveApplication(Ad arg0) {

		}

		@Override
		public void onPresentScreen(Ad arg0) {

		}

		@Override
		public void onReceiveAd(Ad admob) {
			// The AdView is marked ready here, and this flag is what the AdServerView and IMAdView
			// error paths fall back to last.
			adGoogleADready = true;
			setGoogleAdVisible();
		}

	};	
	
	/**
	 * Nothing happens if ad_layout has no admob view; otherwise each call sends a new AdRequest
	 * and hides all banners until adMobListener reports.
	 */
	public void loadAdMob() {
		if (adAdMobView != null) {
			adAdMobView.setAdListener(adMobListener);
			AdRequest request = new AdRequest();
			adAdMobView.loadAd(request);
			setAllAdInVisible();
		}
	}
	
	/**
	 * The three containers are collapsed to height zero and the AdView is set GONE; the ad views
	 * inside the containers stay attached.
	 */
	public void setAllAdInVisible(){
		adSumsungLayout.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 0));
		adInmobiLayout.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 0));
		adOceanLayout.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 0));
		adAdMobView.setVisibility(View.GONE);
	}
	private IMAdListener mIMAdListener = new IMAdListener() {

		@Override
		public void onShowAdScreen(IMAdView adViewInMobi) {
		}

		@Override
		public void onDismissAdScreen(IMAdView adViewInMobi) {
		}

		// The fallback goes to the AdHub banner, then to the AdView, and collapses everything when
		// neither is ready.
		@Override
		public void onAdRequestFailed(IMAdView adViewInMobi,
				IMAdRequest.ErrorCode errorCode) {
			adInmobiADready = false;
			if(adSumsungADready){
				setSumsungAdVisible();				
			}else if(adSumsungADready){
				setSumsungAdVisible();				
			} else if(adGoogleADready){
				setGoogleAdVisible();	
			}else{
				setAllAdInVisible();
			}

		}
		
		@Override
        public void onAdRequestCompleted(IMAdView adViewInMobi) {
			adInmobiADready = true;
            setInMobiAdVisible();
        }

		@Override
		public void onLeaveApplication(IMAdView arg0) {
			
		}
	};
	
	/**
	 * Each show method posts its change with runOnUiThread so it can be called from SDK callbacks;
	 * it expands its own banner and collapses the other three, so one banner is on screen
	 * afterwards.
	 */
	public void setInMobiAdVisible(){		
		final Activity activity = ((Activity) mcontext);
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				adInmobiLayout.setLayoutParams(new FrameLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));				
				adOceanLayout.setLayoutParams(new FrameLayout.LayoutParams(
						LayoutParams.FILL_PARENT, 0));
				adSumsungLayout.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 0));
				adAdMobView.setVisibility(View.GONE);

			}
		});
	}
	
	public void setServerAdVisible(){		
		final Activity activity = ((Activity) mcontext);
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				adInmobiLayout.setLayoutParams(new FrameLayout.LayoutParams(
						LayoutParams.FILL_PARENT, 0));				
				adOceanLayout.setLayoutParams(new FrameLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				adSumsungLayout.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 0));
				adAdMobView.setVisibility(View.GONE);

			}
		});
		
	}
	
	public void setSumsungAdVisible(){		
		final Activity activity = ((Activity) mcontext);
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				adInmobiLayout.setLayoutParams(new FrameLayout.LayoutParams(
						LayoutParams.FILL_PARENT, 0));			
				
				adOceanLayout.setLayoutParams(new FrameLayout.LayoutParams(
						LayoutParams.FILL_PARENT, 0));
				adSumsungLayout.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				adAdMobView.setVisibility(View.GONE);
			}
		});
		
	}
	
	private void setGoogleAdVisible(){		
		final Activity activity = ((Activity) mcontext);
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				adInmobiLayout.setLayoutParams(new FrameLayout.LayoutParams(
						LayoutParams.FILL_PARENT, 0));
				adOceanLayout.setLayoutParams(new FrameLayout.LayoutParams(
						LayoutParams.FILL_PARENT, 0));
				adSumsungLayout.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 0));
				adAdMobView.setVisibility(View.VISIBLE);
			}
		});
		
	}
		
}
