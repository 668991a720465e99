/*
 * Shows a 320x50 dp gray banner that loads and displays an ad. loadAd gathers a coarse last-known
 * location and the Android ID, then starts an AdFetcher with this view as its listener. The parsed
 * ad starts an ImageLoader, and the loaded bitmap becomes the background of an inner view that
 * then opens the destination URL when clicked. Callbacks are moved onto the UI thread through the
 * Activity and forwarded to the optional outer listener. destroy detaches the fetcher and clears
 * the Activity, so later callbacks are dropped.
 */
package org.zalvario.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class AdView extends FrameLayout implements AdListener2 {

	/**
	 * Set only once its image is shown; the click handler reads it.
	 */
	Ad ad;
	
	private Activity mActivity;
	
	private View mView;
	
	private AdListener2 listener;
	
	private AdFetcher fetcher;
	
	private String appId;
	
	private ImageLoader imageLoader;
	
	/**
	 * Opens destinationUrl with a VIEW intent, then requests impressionUrl on a background thread,
	 * because Android forbids network calls on the UI thread. Failures of that request are only
	 * printed.
	 */
	OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(ad != null){
		        Intent intent = new Intent();  
                intent.setAction("android.intent.action.VIEW");    
                Uri content_url = Uri.parse(ad.destinationUrl);   
                intent.setData(content_url);  
                getContext().startActivity(intent); 
                
                //Send confirm
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						HttpClient httpClient = AdFetcher.createHttpClient();
						
						try{
							Log.e("Confirm", ad.impressionUrl);
							HttpGet httpGet = new HttpGet(ad.impressionUrl);
						    httpClient.execute(httpGet);
						}catch(Exception ex){
							ex.printStackTrace();
						}
					}
				}).start();
			}
		}
	};
	
	public AdView(Activity context, String appId) {
		super(context); 
		
		this.mActivity = context;
		this.appId = appId; 
		
		mView = new View(context); 
		
		// Converts dp to pixels; for example, at density 2.0 the view is 640x100 px.
		float scale = getResources().getDisplayMetrics().density;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				(int)(320 * scale), 
				(int)(50 * scale)
				);
		
		mView.setLayoutParams(params);	
		addView(mView); 
		
		setBackgroundColor(Color.GRAY);
	} 
	
	/**
	 * Returns "lat,lon" from the last fix of the best enabled free coarse provider, or "0.0,0.0"
	 * when there is no fix. An IllegalArgumentException from the lookup is treated as no fix.
	 */
	private String getLocation(){
		LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
		
		  Criteria criteria = new Criteria();
		  criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		  criteria.setCostAllowed(false);
		  String providerName = locationManager.getBestProvider(criteria, true);
		  
		  Location location = null;
		  try{
			  location = locationManager.getLastKnownLocation(providerName);
		  }catch(IllegalArgumentException e){
		  }
		
		String result = "0.0,0.0";
		
		if(location != null){
			StringBuilder builder = new StringBuilder();
			builder.append(location.getLatitude()).append(",").append(location.getLongitude());
			result = builder.toString();
		}
		
		return result;
	}
	
	public final void loadAd(){
	    // attempt to get the current location
	    String location = getLocation();
	 
	    // get the Android ID for this device
	    String androidId = Settings.Secure.getString(getContext().getContentResolver(),
	            Settings.Secure.ANDROID_ID);
	    // the Android ID can be null on certain versions of Android
	    if (androidId == null) {
	        // An empty string is used because AdFetcher rejects a null Android ID.
	        androidId = "";
	    }
	    
		// Each call creates and starts a new fetcher thread and overwrites the previous fetcher
		// field, since a Thread can be started only once.
		fetcher = new AdFetcher(appId, location, androidId);
		fetcher.setListener(this);
		fetcher.start();
	}

	@Override
	public final void onImageLoaded(final Ad ad) {
		// A null Activity means destroy has run, so the result is dropped.
		if(mActivity != null){ 
			mActivity.runOnUiThread(new Runnable() { 
				@Override 
				public void run() {  
	                Drawable drawable = new BitmapDrawable(getContext().getResources(), ad.image);  
	                mView.setBackgroundDrawable(drawable);
	                // The ad is stored and the click handler attached only after the image
	                // arrives, so clicks before then do nothing.
	                AdView.this.ad = ad;
	                mView.setOnClickListener(clickListener);
	                
	                if(listener != null){
	                	listener.onImageLoaded(ad);
	                }
				}
			});
		}	
	}

	@Override
	public final void onAdFailed(final Ad ad) {
		if(mActivity != null){ 
			mActivity.runOnUiThread(new Runnable() { 
				@Override 
				public void run() {
					if(listener != null){
	                	listener.onAdFailed(ad);
	                }
					
					// download the ad image
					imageLoader = new ImageLoader(ad, AdView.this);
					imageLoader.start();
				}
			});
		}	
	}
	
	@Override
	public final void onAdFailed(final AdFetcher.ErrorCode error) {
		if(mActivity != null){ 
			mActivity.runOnUiThread(new Runnable() { 
				@Override 
				public void run() {
					if(listener != null){
	                	listener.onAdFailed(error);
	                }
				}
			});
		}		
	}
	
	public void setListener(AdListener2 listener) {
		this.listener = listener;
	} 

	/**
	 * Stops a running request or banner download; nothing is reported after this.
	 */
	public final void destroy() {
		// Clearing the listener first means a fetcher already past its interrupt checks finds no
		// one to report to.
		if (fetcher != null) {
			fetcher.setListener(null);
			fetcher.interrupt();
		}
		// The loader still has this view as its listener, but any report it makes is dropped by
		// the null Activity set below.
		if (imageLoader != null) {
			imageLoader.interrupt();
		}
		mActivity = null;
	}
}
