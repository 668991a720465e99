/*
 * Receives a parsed ad, a failure code, or an ad whose image has loaded.
 */
package org.zalvario.ads;

public interface AdListener2 { 
	void onImageLoaded(Ad ad);
	
	void onAdFailed(AdFetcher.ErrorCode error);
	
	void onAdFailed(Ad ad); 
}
