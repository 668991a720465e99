/*
 * Loads the remote settings for one app ID and keeps them fresh. initialize either reuses a
 * persisted copy or starts a fetch, and it calls receivers back at once or records them with
 * addReceiver. fetchConfiguration queues the fetch on a single background thread. There,
 * fetchConfig checks network and lock state, downloads and parses the settings over HTTPS,
 * persists them and, when ads are enabled, downloads extra script files. When a fetch cannot run,
 * waiting flags are set, and the broadcast listener registered in initialize retries once the
 * condition clears. startRefreshTimer schedules repeat fetches on the main looper, and shutdown
 * stops the background thread.
 */
package com.yahoo.yadsdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.yahoo.yadsdk.Constants;
import com.yahoo.yadsdk.YNotificationListener;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class MASConfigurationManager extends YConfigurationManager {
	
	private static final String host = "config.example";
	private static final String basePath = "/yadsdk";
	private static final String apiVersion = "/v1";
	private static final String platformPath = "/android";
	private static final String settingsFileName = "Settings.xml";
	/**
	 * These script files are fetched only when the settings enable both ads and hybrid mode, and
	 * each is stored under its own name.
	 */
	private static final String mraidHybridFileName = "MRAIDHybrid.js";
    private static final String adsBridgeFileName = "YAdsBridge.js";
    private static final String adApiFileName = "YAdAPI.js";

	/**
	 * fetchConfiguration creates this single-thread pool lazily, so fetches run one at a time in
	 * submission order. shutdown stops it and resets it to null so a later fetch can build a new
	 * one.
	 */
	private ExecutorService fetchExecutor = null;

	/**
	 * Acts on the current state. INVALID returns false and drops the receiver. INITIALIZED calls
	 * the receiver back with true. INITIALIZING only records the receiver. NOT_INITIALIZED stores
	 * the app ID and context, starts the work and returns true. Because the method is
	 * synchronized, two concurrent calls cannot both start initialization.
	 */
	@Override
	public synchronized boolean initialize(String mAppId, Context mContext,
			ConfigurationReadyReceiver receiver) {

		boolean returnStatus = false;
		
		// At this log sensitivity the refresh interval drops to 5*60*1000 = 300000 ms. The check
		// runs before the state check, so it applies on every call.
		if (Constants.LogSensitivity.getCurrentLogSensitivity().equals(Constants.LogSensitivity.YAHOO_SENSITIVE)) {
			YAdLog.d("yadsdk_log", "MASConfigurationManager: Debug Mode - Setting update interval to 5 minutes", Constants.LogSensitivity.YAHOO_SENSITIVE);
			CONFIGURATION_UPDATE_INTERVAL = 5*60*1000L;
		}
		
		if (mInitializationState == configManagerState.INVALID) {
			YAdLog.d("yadsdk_log",
					"MASConfigurationManager: Currently in an INVALID state. Please check all the parameters again before retrying...", Constants.LogSensitivity.YAHOO_SENSITIVE);
		} else if (mInitializationState == configManagerState.INITIALIZED) {
			YAdLog.d("yadsdk_log",
					"MASConfigurationManager: Initialized & in ready to use state! Notifying the callbacks...",
					Constants.LogSensitivity.YAHOO_SENSITIVE);
			if (receiver != null) {
				receiver.onConfigurationManagerInitialized(true);
			}
			returnStatus = true;
		} else if (mInitializationState == configManagerState.INITIALIZING) {
			YAdLog.d("yadsdk_log",
					"MASConfigurationManager: Already started an initialization process. Recording the receiver for notification",
					Constants.LogSensitivity.YAHOO_SENSITIVE);
			if (receiver != null) {
				addReceiver(receiver);
			}
			returnStatus = true;
		} else if (mInitializationState == configManagerState.NOT_INITIALIZED) {
			YAdLog.d("yadsdk_log",
					"MASConfigurationManager: Not initialized. Triggering an initialization & recording the receiver for notification",
					Constants.LogSensitivity.YAHOO_SENSITIVE);
			this.mYAppId = mAppId;
			this.mApplicationContext = mContext;
			// The state changes before any work starts, so calls made while the background fetch
			// is running take the INITIALIZING branch and only record their receivers.
			mInitializationState = configManagerState.INITIALIZING;
			YAdLog.d("yadsdk_log", "MASConfigurationManager: Current state: " 
					+ mInitializationState, Constants.LogSensitivity.YAHOO_SENSITIVE); 
			
			YAdSettings.getInstance().initialize(mApplicationContext);

			// The listener is created and registered only once. Each callback retries a fetch only
			// if fetchConfig set the matching waiting flag, and it clears that flag first so one
			// event causes one retry.
			if (mNotificationReceiver == null) {
				mNotificationReceiver = new YNotificationReceiver("YConfigurationManagerReceiver", mApplicationContext, new YNotificationListener() {

												@Override
												public void onPhoneLockStateChanged(boolean isPhoneLocked) {
													if (isPhoneLocked == false
															&& mIsWaitingForPhoneUnlock) {
														mIsWaitingForPhoneUnlock = false;
														fetchConfiguration();
													}
												}
		
												@Override
												public void onNetworkStateChanged(
														boolean isNetworkConnected) {
													if (isNetworkConnected
															&& mIsWaitingForNetwork) {
														mIsWaitingForNetwork = false;
														fetchConfiguration();
													}
												}
						
											});
				// One receiver gets the connectivity, screen off, screen on and user present
				// broadcasts, which drive the two callbacks above.
				mApplicationContext.registerReceiver(mNotificationReceiver,
						new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
				mApplicationContext.registerReceiver(mNotificationReceiver,
						new IntentFilter(Intent.ACTION_SCREEN_OFF));
				mApplicationContext.registerReceiver(mNotificationReceiver,
						new IntentFilter(Intent.ACTION_SCREEN_ON));
				mApplicationContext.registerReceiver(mNotificationReceiver,
						new IntentFilter(Intent.ACTION_USER_PRESENT));
			}

			// With a persisted copy the manager becomes ready without a network request. Otherwise
			// the receiver waits for the outcome of the fetch.
			if (isPersistedConfigurationAvailable()) {
				YAdLog.d("yadsdk_log",
						"MASConfigurationManager: A persisted copy exists. Reusing the same...", Constants.LogSensitivity.YAHOO_SENSITIVE);
				readPersistedConfiguration();
				mInitializationState = configManagerState.INITIALIZED;
				YAdLog.d("yadsdk_log", "MASConfigurationManager: Current state: " + mInitializationState,
						Constants.LogSensitivity.YAHOO_SENSITIVE);
				if (receiver != null) {
					receiver.onConfigurationManagerInitialized(true);
				}
			} else {
				YAdLog.d("yadsdk_log",
						"MASConfigurationManager: No persisted copy exists. Fetching a new configuration...", Constants.LogSensitivity.YAHOO_SENSITIVE);
				if (receiver != null)
					addReceiver(receiver);
	
				fetchConfiguration();
			}
			returnStatus = true;
		}

		return returnStatus;
	}

	/**
	 * Picks the delay before the next fetch. If updatedOn is stored and the refresh is not forced,
	 * the delay is the interval minus the copy's age, or 0 once the copy is older than the
	 * interval. Otherwise it is the full interval. Example: with a 300000 ms interval and a copy
	 * saved 120000 ms ago, the delay is 180000 ms.
	 */
	@Override
	protected synchronized void startRefreshTimer(boolean forceFutureRefresh) {
		if (mUiHandler == null) {
			mUiHandler = new Handler(Looper.getMainLooper());
		}

		long timeDelayToUse;
		if (mConfiguration != null
				&& mConfiguration.get("updatedOn") != null
				&& !forceFutureRefresh) {
			// updatedOn must be stored as a Long, or this cast throws ClassCastException.
			long persistedTimeStamp = (Long) mConfiguration.get("updatedOn");
			long diffInLastPersistedInMilliSecs = System
					.currentTimeMillis() - persistedTimeStamp;
			if (diffInLastPersistedInMilliSecs > CONFIGURATION_UPDATE_INTERVAL) {
				YAdLog.v("yadsdk_log",
						"MASConfigurationManager: The persisted configuration is stale! "
								+ "Will post a task for immediate refresh",
						Constants.LogSensitivity.YAHOO_SENSITIVE);
				timeDelayToUse = 0L;
			} else {
				timeDelayToUse = CONFIGURATION_UPDATE_INTERVAL
						- diffInLastPersistedInMilliSecs;
				YAdLog.v("yadsdk_log",
						"MASConfigurationManager: The persisted configuration is still usable! "
								+ "Will post a task for refresh after "
								+ timeDelayToUse + " milliseconds!",
						Constants.LogSensitivity.YAHOO_SENSITIVE);
			}
		} else {
			YAdLog.v("yadsdk_log",
					"MASConfigurationManager: First time persistence. So, post a default refresh interval task...",
					Constants.LogSensitivity.YAHOO_SENSITIVE);
			timeDelayToUse = CONFIGURATION_UPDATE_INTERVAL;
		}

		// Removing the earlier task leaves at most one pending refresh, so repeated calls do not
		// pile up fetches.
		if (mRefreshTask != null)
			mUiHandler.removeCallbacks(mRefreshTask);

		mRefreshTask = new Runnable() {
			@Override
			public void run() {
				fetchConfiguration();
			}
		};

		mUiHandler.postDelayed(mRefreshTask, timeDelayToUse);
	}

	/**
	 * Only queues the work, so callers on the main thread return quickly. Submission errors are
	 * logged, not thrown.
	 */
	protected synchronized void fetchConfiguration() {

		if (fetchExecutor == null) {
			fetchExecutor = Executors.newFixedThreadPool(1,
					new YAdSDKThreadFactory("YConfigurationManagerThreadPool"));
		}

		try {
			fetchExecutor.submit(new FetchConfigTask());
		} catch (RejectedExecutionException e) {
			YAdLog.e("yadsdk_log",
					"MASConfigurationManager: Unable to submit config fetch task!!! "
							+ e.getMessage(), Constants.LogSensitivity.YAHOO_SENSITIVE, e);
		} catch (NullPointerException e) {
			YAdLog.e("yadsdk_log",
					"MASConfigurationManager: Null task passed to fetch config!!!",
					Constants.LogSensitivity.YAHOO_SENSITIVE, e);
		} catch (Exception e) {
			YAdLog.e("yadsdk_log",
					"MASConfigurationManager: Some problem occured while submitting config fetch task!!!",
					Constants.LogSensitivity.YAHOO_SENSITIVE, e);
		}

	}

	/**
	 * Runs fetchConfig on the pool thread.
	 */
	class FetchConfigTask implements Runnable {

		@Override
		public void run() {
			fetchConfig();
		}

	}

	/**
	 * Runs on the pool thread without holding the object's lock. With no network or a locked phone
	 * it sets the matching waiting flag and returns, leaving the broadcast listener to retry.
	 * Otherwise it builds the settings URI, fetches and parses it, persists it on success, and
	 * then decides on the extra downloads.
	 */
	protected void fetchConfig() {

		if (mNotificationReceiver.isNetworkConnectionAvailableNow(mApplicationContext) == false) {
			YAdLog.i("yadsdk_log",
					"MASConfigurationManager: Not fetching anything because of no network. Will retry once network is back...", Constants.LogSensitivity.YAHOO_SENSITIVE);
			mIsWaitingForNetwork = true;
			return;
		} else if (mNotificationReceiver.isPhoneLocked()) {
			YAdLog.i("yadsdk_log",
					"MASConfigurationManager: Not fetching anything because phone is locked. Will retry once phone is unlocked...", Constants.LogSensitivity.YAHOO_SENSITIVE);
			mIsWaitingForPhoneUnlock = true;
			return;
		}
		
		URI url;
		try {

			// The multi-argument URI constructor quotes illegal path characters. A
			// URISyntaxException ends initialization with false.
			url = new URI("https", host, basePath + apiVersion + platformPath + '/' + mYAppId + '/' + settingsFileName, null, null);

			YAdLog.v("yadsdk_log",
					"MASConfigurationManager: Hitting the url " + url.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE);

		} catch (URISyntaxException e) {
			YAdLog.e("yadsdk_log",
					"MASConfigurationManager: Unable to construct the URI for getting global configurations!",
					Constants.LogSensitivity.YAHOO_SENSITIVE, e);
			completeInitialization(false);
			return;
		}

		if (queryUrlAndParseResponse(url) == true) {
			// shutdownNow interrupts this thread, and this check keeps a shut-down manager from
			// persisting the response it just fetched.
			if (Thread.currentThread().isInterrupted()) {
				YAdLog.w("yadsdk_log",
						"MASConfigurationManager: The fetcher thread is interrupted by a shutdown while fetching configurations. Exiting gracefully...", Constants.LogSensitivity.YAHOO_SENSITIVE);
				return;
			}

			persistConfigurations();
			// A successful fetch moves the manager out of INVALID, so the ads check below runs.
			if (mInitializationState == configManagerState.INVALID) {
				mInitializationState = configManagerState.INITIALIZING;
			}
		} else {
			// If the network has dropped, it waits for reconnection. With the network up, it
			// schedules a forced full-interval retry and completes initialization with false.
			if (mNotificationReceiver
					.isNetworkConnectionAvailableNow(mApplicationContext) == false) {
				YAdLog.i("yadsdk_log",
						"MASConfigurationManager: Unable to fetch the configuration instance right now because of network unavailability. "
								+ "Will retry once network is back...", Constants.LogSensitivity.YAHOO_SENSITIVE);
				mIsWaitingForNetwork = true;
				return;
			} else {

				startRefreshTimer(true);

				completeInitialization(false);
			}
		}

		// Extra files are fetched only when EnableAds is "true" in any letter case. The hybrid
		// scripts also need HybridApp to be "true". Both branches complete initialization with
		// true.
		if (mInitializationState != configManagerState.INVALID) {
			final String appAdsEnabled = getConfigurationValue("EnableAds");
			if ("true".equalsIgnoreCase(appAdsEnabled)) {
				YAdLog.i("yadsdk_log", "MASConfigurationManager: The ADs are enabled, let's pull more configs!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
				// mraid.js is stored as ymraid.js, while the hybrid scripts keep their own names.
				fetchAndStoreFile("mraid.js",
						"ymraid.js");
				
				final String appIsHybrid = getConfigurationValue("HybridApp");
				if ("true".equalsIgnoreCase(appIsHybrid)) {
					
					fetchAndStoreFile(adsBridgeFileName,
							adsBridgeFileName);
					fetchAndStoreFile(adApiFileName,
							adApiFileName);
					fetchAndStoreFile(mraidHybridFileName,
							mraidHybridFileName);
						
				}
				
				completeInitialization(true);
			} else {
				YAdLog.i("yadsdk_log",
						"MASConfigurationManager: The ADs are disabled, would not pull more configs!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
				completeInitialization(true);
			}
		} else {
			YAdLog.w("yadsdk_log",
					"MASConfigurationManager: The configuration manager is in INVALID state, would not pull more configs!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
			// An INVALID manager gets a forced retry after a full interval instead of completing
			// initialization.
			startRefreshTimer(true);
		}
	}

	/**
	 * Returns null for a null name. Otherwise it builds an https URL under the platform path with
	 * a fixed /2.9/ segment and no apiVersion.
	 */
	@Override
	protected String getDownloadURL(String fileName) {
		String url;
		if (fileName == null) {
			url = null;
		} else {
			url = "https://" + host + basePath + platformPath + "/2.9/" + fileName;
			YAdLog.i("yadsdk_log",
					"MASConfigurationManager: Hitting the url: " + url, Constants.LogSensitivity.YAHOO_SENSITIVE);
		}
		return url;
	}

	/**
	 * Makes at most two attempts. The second runs only if the first returned null and the network
	 * is still up. For example, null then a response returns that response, and null twice returns
	 * null. The HTTP handler is created lazily and reused.
	 */
	@Override
	protected String fetchResponseFromURI(URI uri) {
		if (mHttpHandler == null) {
			mHttpHandler = new YAdSDKHTTPHandler();
		}

		String response = null;
		int retryCount = 0;

		do {
			response = mHttpHandler.fetchResponseFromURL(uri, null, null, null,
					mApplicationContext, false);
			retryCount += 1;
		} while (response == null && retryCount < 2
				&& mNotificationReceiver.isNetworkConnectionAvailableNow(mApplicationContext));

		return response;
	}

	/**
	 * Returns true only if a response arrived and parseConfiguration accepted it. A null response
	 * returns false without parsing.
	 */
	protected boolean queryUrlAndParseResponse(URI uri) {
		boolean returnStatus = false;

		String response = fetchResponseFromURI(uri);

		if (response == null) {
			YAdLog.i("yadsdk_log",
					"MASConfigurationManager: Unable to get the valid response from the configuration URL even after retries!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
		} else {
			returnStatus = parseConfiguration(response);
		}

		return returnStatus;
	}

	/**
	 * shutdownNow interrupts a running fetch, which fetchConfig checks after its download.
	 * Clearing the field before super.shutdown() lets a later fetchConfiguration build a fresh
	 * pool.
	 */
	@Override
	public synchronized void shutdown() {
		if (fetchExecutor != null) {
			fetchExecutor.shutdownNow();
		}
		fetchExecutor = null;
		super.shutdown();

	}

}
