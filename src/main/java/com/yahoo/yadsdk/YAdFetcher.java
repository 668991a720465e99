package com.yahoo.yadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.yahoo.yadsdk.ads.YAd;
import com.yahoo.yadsdk.util.MiscUtils;
import com.yahoo.yadsdk.util.YAdLog;
import com.yahoo.yadsdk.util.YAdSDKThreadFactory;
import com.yahoo.yadsdk.util.YGeoServiceManager;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This class dispatches ad requests to the YQL or RMX ad fetcher on a background thread pool and hands
 * the resulting ad to the YAdService.
 */
public class YAdFetcher {
	protected ExecutorService mExecutor = null;
	protected YAdService mYAdService = null;
	private static YAdFetcher sInstance = null;
	protected String mUserAgentString;
	private YGeoServiceManager geoServiceManager;
	private String adServer = null;
	private String rmxAdServer = null;
	private CookieSyncManager cookieSyncManager;
	private CookieManager cookieManager;
	
	protected RMXAdFetcher mRMXAdFetcher = null;
	
	protected YAdFetcher() {
		mRMXAdFetcher = null;
		mYAdService = null;
		mUserAgentString = null;
		cookieSyncManager = null;
		cookieManager = null;
		geoServiceManager = null;
	}
	
	/**
	 * Returns a reference to an instance of this class. Only one instance is allowed for the entire ads SDK at any given point of time. 
	 * @return instance of the YAdFetcher object.
	 */
	public static YAdFetcher getInstance() {

		synchronized (YAdFetcher.class) {

			if (sInstance == null) {
				YAdLog.i("yadsdk_log", "No instance of YAdFetcher found. Creating one...", Constants.LogSensitivity.YAHOO_SENSITIVE);
				// The executor is created inside the class lock, so callers never see an instance
				// without a pool.
				sInstance = new YAdFetcher();
				sInstance.initExecutor();
				YAdLog.i("yadsdk_log", "YAdFetcher: An instance has been created & initialized...", Constants.LogSensitivity.YAHOO_SENSITIVE);
			}
		}

		return sInstance;
	}
	
	private synchronized void initExecutor() {
		mExecutor = Executors.newFixedThreadPool(3, new YAdSDKThreadFactory("YAdFetcherThreadPool"));
	}

	/**
	 * Shuts down the thread pool used to fetch ads and drops the shared instance.
	 */
	public synchronized void shutdown() {
		// After shutdown the next getInstance builds a new instance and pool. Tasks already queued
		// still run.
		if (mExecutor != null) {
			mExecutor.shutdown();
		}
		sInstance = null;
	}

	/**
	 * The below function submits a task to a thread pool for obtaining an ad from the ad server. Using a separate thread helps ensure
	 * that the main thread on android is not responsible for fetching the ad and hogging the resources.
	 * @param commandParameterMap the map of ad parameters
	 * @param context Is the context of the app. It can be the application context or the activity context where the ad 
	 * needs to be displayed.
	 */
	public synchronized void fetchAd(HashMap<String, String> commandParameterMap, Context context) {

		// The user agent is computed once and reused for every later request.
		if (mUserAgentString == null && context != null) {
			mUserAgentString = MiscUtils.getUserAgentString(context);
		}
		
		Constants.AdFetcherType adFetcherType = getAdFetcherType (commandParameterMap);
		YAdLog.v("yadsdk_log","YAdFetcher: Placing a request to fetch an Ad!", Constants.LogSensitivity.YAHOO_SENSITIVE);
		
		if (adFetcherType.equals(Constants.AdFetcherType.THROUGH_YQL)) {
			if (geoServiceManager == null) {
		
				// Fetch the 'YAdSdkGeoTrackingEnabled' meta data
				Object geoTrackingEnabledMeta = MiscUtils.getStringFromManifestMetadata(context, "YAdSdkGeoTrackingEnabled");
		
				// YGeoServiceManager is built on the main looper, so geoServiceManager stays null
				// until that post runs; fetches queued before then pass null.
				if (geoTrackingEnabledMeta != null && geoTrackingEnabledMeta.toString().equalsIgnoreCase("true"))
				{
					Handler handler =  new Handler(Looper.getMainLooper());
					handler.post(new Runnable(){
						public void run()
						{     
							// geo tracking is enabled in the manifest
							geoServiceManager = new YGeoServiceManager(context); 	
						}
					});
				}
			}
		
			// Finding the YAd Server specified in the manifest file. Otherwise using the default server
			if (adServer == null && context != null) {
				// Fetch the 'YAdSdkAdServer' meta data
				Object adServerMeta = MiscUtils.getStringFromManifestMetadata(context, "YAdSdkAdServer");
		
				if (adServerMeta != null) {
					adServer = adServerMeta.toString();
					YAdLog.v("yadsdk_log", "YAdFetcher: Using the Ad server " + adServer, Constants.LogSensitivity.YAHOO_SENSITIVE);
				} 
				else {
					adServer = "";
				}
			}
		} else if (adFetcherType.equals(Constants.AdFetcherType.THROUGH_RMX)) {
			// RMX requests never use geo data, and clearing the field here also drops a manager
			// made for YQL.
			geoServiceManager = null;
			
			// Finding the YAd Server specified in the manifest file. Otherwise using the default server
			if (rmxAdServer == null && context != null) {
				// Fetch the 'RMXAdServer' meta data
				Object adServerMeta = MiscUtils.getStringFromManifestMetadata(context, "RMXAdServer");
		
				if (adServerMeta != null) {
					rmxAdServer = adServerMeta.toString();
					YAdLog.i("yadsdk_log", "YAdFetcher: Using the RMX Ad server " + rmxAdServer, Constants.LogSensitivity.YAHOO_SENSITIVE);
				} 
				else {
					rmxAdServer = "";
				}
			}
		} else if (adFetcherType.equals(Constants.AdFetcherType.UNKNOWN)) {
			YAdLog.w("yadsdk_log", "YAdFetcher: Not able to fetch ad: Unknown Ad Type!!!", Constants.LogSensitivity.WHOLE_WORLD);
			return;
		}
		
		// CookieSyncManager.getInstance throws until createInstance has been called, so the catch
		// creates it on first use.
		if (cookieSyncManager == null || cookieManager == null) {
			try {
				cookieSyncManager = CookieSyncManager.getInstance();
			} catch (Exception e) {
				YAdLog.w("yadsdk_log", "YAdFetcher: No existing instance of cookie sync manager exists. creating one!", Constants.LogSensitivity.YAHOO_SENSITIVE);
				cookieSyncManager = CookieSyncManager.createInstance(context);
			}
			cookieManager = CookieManager.getInstance();

		}

		// Sync the cookie manager with other copies
		if (cookieSyncManager != null)
			cookieSyncManager.sync();

		// Runs on the pool. The UNKNOWN type has already returned above, so fetcherType is set
		// here in practice.
		Runnable fetchTaskForYAdFetcher = new Runnable() {

			public void run() {
				YAd ad = null;
				AdFetcher fetcherType = null;
				
				if (adFetcherType.equals(Constants.AdFetcherType.THROUGH_YQL)) {
					fetcherType = YqlAdFetcher.getInstance();
				} else if (adFetcherType.equals(Constants.AdFetcherType.THROUGH_RMX)) {
					fetcherType = RMXAdFetcher.getInstance();
				}
				
				if (fetcherType != null) {
					ad = fetcherType.getAd(context, commandParameterMap, mUserAgentString, adFetcherType.equals(Constants.AdFetcherType.THROUGH_RMX) ? rmxAdServer : adServer, cookieManager, geoServiceManager);
					YAdService.getInstance(). adReadyHandler(commandParameterMap, ad);
				}
			}
		};
		
		YAdLog.i("yadsdk_log","YAdFetcher: Initiating a request to fetch an Ad from ad server...", Constants.LogSensitivity.YAHOO_SENSITIVE);
		
		try {
			// A shut-down executor rejects the task; this is only logged, and no ad is delivered
			// for the request.
			mExecutor.submit(fetchTaskForYAdFetcher);
		} catch (Exception e) {
			YAdLog.e("yadsdk_log","YAdFetcher: Not able to submit a request to fetch an ad from Ad Server!!!", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
		}	
	}
	
	/**
	 * Determines which ad fetcher should serve the request from the input parameters.
	 * @param commandParameterMap a hash map list of all the input parameters by which a query to the ad server is to be made.
	 * @return whether the ad request needs to go through YQL or RMX.
	 */
	public static Constants.AdFetcherType getAdFetcherType (HashMap<String, String> commandParameterMap) {
		// SpaceId takes priority: a map with both SpaceId and SectionId goes to YQL. Blank values
		// count as absent.
		if (commandParameterMap.get("SpaceId") != null && !commandParameterMap.get("SpaceId").trim().equalsIgnoreCase("")) {
			return Constants.AdFetcherType.THROUGH_YQL;
		} else if (commandParameterMap.get("SectionId") != null && !commandParameterMap.get("SectionId").trim().equalsIgnoreCase("")) {
			return Constants.AdFetcherType.THROUGH_RMX;
		}
		
		return Constants.AdFetcherType.UNKNOWN;
	}
}
