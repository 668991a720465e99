/*
 * Fetches one ad on its own thread. The run method builds a GET URL from the app ID, Android ID
 * and location, then reads the whole response body as text. It parses that text with Ad.fromJson
 * and hands the result, or an ErrorCode, to the listener given through setListener. Network or I/O
 * failures report NETWORK_ERROR, an empty body reports NO_FILL, and JSON that fails to parse
 * reports INTERNAL_ERROR. Interrupting the thread while it reads ends the run without any report.
 */
package org.zalvario.ads;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;

public final class AdFetcher extends Thread {

	/**
	 * Failure kinds passed to AdListener2.onAdFailed(ErrorCode).
	 */
	public enum ErrorCode {
		/** Invalid request */
		INVALID_REQUEST,

		/** Network error */
		NETWORK_ERROR,

		/** Internal error */
		INTERNAL_ERROR,

		/** No Ads */
		NO_FILL
	}
	
	private AdListener2 listener;
	
	private String appId, location, androidId;
	
	/**
	 * The app ID and Android ID must be non-null. A null location is allowed and leaves the field
	 * null, which getUrl then appends as the text "null".
	 */
	public AdFetcher(String id, String g, String d) {
		if (id == null) {
			throw new NullPointerException("App ID required!It cant be null! ");
		}
		
		if(d == null){
			throw new NullPointerException("Android ID required!It cant be null! ");
		}
		
		this.appId = id;
		this.androidId = d;
		
		if(g != null){
			this.location = g;
		}
	}
	
	/**
	 * Does nothing when no listener is set, which is how AdView.destroy silences a fetch after
	 * clearing the listener.
	 */
	private void reportError(ErrorCode code) {
		if (listener != null) {
			listener.onAdFailed(code);
		}
	}
	
	/**
	 * Builds a new client with a 5 s connect timeout, a 10 s read timeout, and a thread-safe
	 * connection manager for http on port 80 and https on port 443. ImageLoader and AdView's click
	 * handler also use it.
	 */
	public static HttpClient createHttpClient(){
    	HttpParams params = new BasicHttpParams();
    	
    	HttpConnectionParams.setConnectionTimeout(params, 5000); //5 Seconds Timeout
    	HttpConnectionParams.setSoTimeout(params, 10000);
    	
    	SchemeRegistry registry = new SchemeRegistry();
    	registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
    	SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
    	registry.register(new Scheme("https", sslSocketFactory, 443));
    	
    	ClientConnectionManager threadManager = new ThreadSafeClientConnManager(params, registry);
    	
    	return new DefaultHttpClient(threadManager, params);
    }
	
	/**
	 * Values go into the query without URL encoding, giving for example a=ID&d=DEVICE&g=12.5,45.1.
	 */
	private String getUrl(){
		StringBuilder builder = new StringBuilder(org.zalvario.games.longnards.rest.ServerConfig.resource("http://adserver.example/ad/get_ad.aspx"));
		builder.append("?a=")
		.append(appId)
		.append("&d=")
		.append(androidId)
		.append("&g=")
		.append(location);
		
		return builder.toString();
	}
	
	public final void setListener(AdListener2 listener){
		this.listener = listener;
	}

	@Override
	public final void run() {
		// Assigned only inside the try, but every catch path returns, so c is set whenever the
		// parsing block runs.
		String c;
		try {
			Log.e("send GET",  getUrl());
	    	HttpGet httpGet = new HttpGet( getUrl() );
	    	
	    	Log.e("GET execute", " before exec ");
	    	
	    	HttpClient httpClient = createHttpClient();
	    	HttpResponse response = httpClient.execute(httpGet);
	    	
	    	Log.e("GET execute", " after exec ");
	    	
	    	HttpEntity entity = response.getEntity();
	    	
	    	InputStream is = entity.getContent();
	    	
	    	Log.e("GET response", "  " + response.getStatusLine().getStatusCode());
	    	
	    	BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	        char[] buf = new char[1024];
	        StringBuilder content = new StringBuilder();

	        // Reads in chunks of 1024 chars until end of stream. isInterrupted leaves the flag
	        // set, so the check after the loop still sees an interrupt.
	        do {
	            int len = reader.read(buf);

	            if (len < 0 || isInterrupted()) {
	                break;
	            }

	            if (len > 0) {
	                // Only the first len chars of buf are valid; the rest may hold data from an
	                // earlier read.
	                content.append(String.valueOf(buf).substring(0, len));
	            }
	        } while (true);
	        
	        reader.close();
	        
	        Log.e("send GET", content.toString());
	        
	        c = content.toString();
	        
	        Log.e("content ", "c="+c);

	        // interrupted() also clears the thread's interrupt flag.
	        if (interrupted()) {
	            return;
	        }
		}catch (Exception ex) {
			ex.printStackTrace();
			reportError(ErrorCode.NETWORK_ERROR);
			Log.e("ERROR", ex.toString());
			return;
		} 
	        
        try {  
            // An empty body is reported as NO_FILL rather than being passed to the JSON parser.
            if (c.length() == 0) { 
                reportError(ErrorCode.NO_FILL);
                Log.e("ERROR", "NOFILL");
                return;
            }
               
            // A parsed ad is delivered through onAdFailed(Ad), which AdView answers by starting
            // the image download.
            Ad ad = Ad.fromJson(c);
            if (listener != null) {
            	listener.onAdFailed(ad);
            }                
        } catch (JSONException je) {
        	je.printStackTrace();
            reportError(ErrorCode.INTERNAL_ERROR);
            Log.e("ERROR", je.toString());
        } 
	}
}
