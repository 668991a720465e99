/*
 * Parses an ad server JSON reply into an Ad, reading keys b, u and c as the image, destination and
 * impression URLs.
 */
package org.zalvario.ads;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

public final class Ad {
	public Bitmap image; 
	public String imageUrl, destinationUrl, impressionUrl;
	
	public static Ad fromJson(String string) throws JSONException {
        JSONObject root = new JSONObject(string);   
        
        Ad result = new Ad();

        result.imageUrl = ensureHttpPrefix( root.getString("b") ); 
        result.destinationUrl = ensureHttpPrefix( root.getString("u") ); 
        result.impressionUrl = ensureHttpPrefix( root.getString("c") );  
        
        return result;
    }
	
	private static String ensureHttpPrefix(String url) {
		String part = url.substring(0, Math.min(4, url.length()));
        if (!part.equalsIgnoreCase("http")) {
            url = "http://" + url;
        }
        
        return url;
    }
}
