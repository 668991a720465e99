/*
 * Fetches one ad on its own thread: run builds a GET URL from the app id, device id and optional
 * geo value, reads the whole response body as text, and parses it into an Ad. Results go to the
 * optional listener: an empty body gives NO_FILL, any exception while fetching gives
 * NETWORK_ERROR, and a JSON parse failure gives INTERNAL_ERROR. Callbacks run on this worker
 * thread, and the listener should be set before start() so run sees it.
 */
package org.zalvario.ads;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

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
import org.json.JSONException;

public class AdRequest extends Thread {

	/**
	 * When true, each step logs at error level, including the full URL and the response body.
	 */
	public static final boolean LOG = true;

	public static final String URL = "http://ads.example/ad/get_ad.aspx";

	private String appId;

	private String androidId;

	private String geoLocation;

	private AdListener adListener;

	/**
	 * appID and androidID are required and throw NullPointerException when null; a null geo leaves
	 * geoLocation null.
	 */
	public AdRequest(String appID, String geo, String androidID) {
		if (appID == null) {
			throw new NullPointerException("App ID required!It cant be null! ");
		}
		if (androidID == null) {
			throw new NullPointerException(
					"Android ID required!It cant be null! ");
		}
		appId = appID;
		androidId = androidID;
		if (geo != null) {
			geoLocation = geo;
		}
	}

	/**
	 * Builds a new client on every call; DownloadBanner uses it too.
	 */
	public static HttpClient getHttpClient() {
		return getTreadSafeHttpClient();
	}

	private static HttpClient getTreadSafeHttpClient() {

		BasicHttpParams params = new BasicHttpParams();
		// Connecting times out after 5 seconds and each socket read after 10 seconds.
		HttpConnectionParams.setConnectionTimeout(params, 5 * 1000);
		HttpConnectionParams.setSoTimeout(params, 10 * 1000);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
		schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
		ClientConnectionManager cm = new ThreadSafeClientConnManager(params,
				schemeRegistry);
		return new DefaultHttpClient(cm, params);
	}

	public String getUrl() {
		// Values are appended as given; appId "7", androidId "abc" and a null geo give
		// "?a=7&d=abc&g=null" after the base address.
		StringBuilder builder = new StringBuilder(org.zalvario.games.longnards.rest.ServerConfig.resource(URL));
		builder.append("?a=").append(appId).append("&d=").append(androidId)
				.append("&g=").append(geoLocation);
		return builder.toString();
	}

	@Override
	public void run() {
		String content = null;
		try {
			 // Any exception here, not only IOException, is reported as NETWORK_ERROR and ends the
			 // run.
			 content = getAdInputStream();
			if(LOG)Log.e("content ","c="+content);
			// interrupted() clears the flag; an interrupted request returns without any callback,
			// discarding whatever was read.
			if (interrupted()) {
				return;
			}
		} catch (Exception  e) {
			e.printStackTrace();
			errorOccur(ErrorCode.NETWORK_ERROR);	
			if (LOG)Log.e("ERROR", e.toString());
			return;
		}
		// content is non-null here because getAdInputStream either returns a string or throws.
		if (content.length()==0){
			errorOccur(ErrorCode.NO_FILL);
			if (LOG)Log.e("ERROR", "NOFILL");
		}else {
			try {
				Ad ad = Ad.fromJson(content);
				onAdReceive(ad);
			}
			catch (JSONException e) {
				e.printStackTrace();
				errorOccur(ErrorCode.INTERNAL_ERROR);
				if (LOG)Log.e("ERROR",e.toString());
			}
		}
	}

	/**
	 * The status code is only logged, so a non-success response body is still returned and parsed
	 * like any other. Text is decoded with the platform default charset.
	 */
	private String getAdInputStream() throws IOException, IllegalStateException {
		if (LOG)Log.e("send GET",getUrl());
		HttpGet httpGet = new HttpGet(getUrl());
		if (LOG)Log.e("GET execute"," before exec ");
		HttpClient httpclient = getHttpClient();
		HttpResponse response =httpclient.execute(httpGet);
		if (LOG)Log.e("GET execute"," after exec ");
		InputStream is = response.getEntity().getContent();
		if (LOG)Log.e("GET response","  "+response.getStatusLine().getStatusCode());
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		int n;
		char[] mData = new char[1024];
		StringBuilder builder = new StringBuilder();
		// read returns -1 at end of stream; isInterrupted does not clear the flag, so run still
		// sees an interrupt that stopped this loop.
		while ((n = reader.read(mData)) >= 0 && !isInterrupted()){
			if(n>0){
	            String str=String.valueOf(mData).substring(0,n);
	            builder.append(str);                
	        }
		}
		reader.close();
		if (LOG)Log.e("send GET", builder.toString());
		return builder.toString();
	}

	/**
	 * With no listener set, the parsed ad is silently dropped.
	 */
	private void onAdReceive(Ad ad) {
		if (adListener != null) {
			adListener.onRecieveAd(ad);
		}
	}

	/**
	 * With no listener set, the error is silently dropped.
	 */
	private void errorOccur(ErrorCode code) {
		if (adListener != null) {
			adListener.onError(code);
		}
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public enum ErrorCode {
		INVALID_REQUEST, NETWORK_ERROR, INTERNAL_ERROR,NO_FILL;
	}
}
