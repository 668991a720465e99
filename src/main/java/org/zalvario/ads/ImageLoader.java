/*
 * Downloads an ad's image on its own thread, stores the decoded bitmap in the Ad, and reports it
 * through onImageLoaded. An I/O or bad-URL failure reports NETWORK_ERROR instead.
 */
package org.zalvario.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public final class ImageLoader extends Thread {
	
	private Ad ad;
	
	private AdListener2 listener;
	
	public ImageLoader(Ad ad, AdListener2 listener) {
		this.ad = ad;
		this.listener = listener;
	}

	@Override
	public final void run() {
		HttpClient httpClient = AdFetcher.createHttpClient();
		
		Log.e("DOWNLOAD ", ad.imageUrl);
		
		try {
			HttpGet get = new HttpGet(ad.imageUrl);
			
			HttpResponse response = httpClient.execute(get);
			
			InputStream inputStream = response.getEntity().getContent();
		    // decodeStream returns null for data it cannot decode, and that null is still stored
		    // and reported.
		    Bitmap bitmap = BitmapFactory.decodeStream(inputStream); 
		    
		    // interrupted() clears the flag; an interrupt set by the time decoding ends skips both
		    // the store and the report.
		    if(!interrupted()){
		    	ad.image = bitmap; 
		    	
		    	if(listener != null){
					listener.onImageLoaded(ad);
				}
		    }
			
		}catch (IOException | IllegalArgumentException e) {
			AdFetcher.ErrorCode code = AdFetcher.ErrorCode.NETWORK_ERROR;
			if(listener != null){
				listener.onAdFailed(code);
			} 
			
			e.printStackTrace();
		} 
	} 
}
