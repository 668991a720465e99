package com.yahoo.yadsdk;

import com.yahoo.yadsdk.ads.YAd;

/**
 * YAdReadyCallback provides an interface for caller to take an action when a
 * request to download ad resources is complete.
 */
public abstract class YAdReadyCallback {
	
	/**
	 * Tells the ad service whether the caller needs an ad object or only a readiness status.
	 */
	boolean adRequired;
	
	public YAdReadyCallback(boolean adRequired){
		this.adRequired = adRequired;
	}
	
	public boolean isAdRequired(){
		return adRequired;
	}
	
	/**
	 * Called when Ad and banner resources have been downloaded.
	 * 
	 * @param readyStatus
	 *            Returns true if all required resources were successfully
	 *            downloaded.
	 * @param ad
	 *            Downloaded Ad object
	 */
	public abstract void onAdReady(boolean readyStatus, YAd ad);
}
