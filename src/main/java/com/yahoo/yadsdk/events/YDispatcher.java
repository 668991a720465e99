package com.yahoo.yadsdk.events;

import android.content.Context;
import android.content.IntentFilter;

import com.yahoo.yadsdk.Constants;
import com.yahoo.yadsdk.YNotificationListener;
import com.yahoo.yadsdk.util.MiscUtils;
import com.yahoo.yadsdk.util.YAdLog;
import com.yahoo.yadsdk.util.YAdSDKHTTPHandler;
import com.yahoo.yadsdk.util.YAdSDKThreadFactory;
import com.yahoo.yadsdk.util.YConfigurationManager;
import com.yahoo.yadsdk.util.YNotificationReceiver;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

abstract public class YDispatcher {
	protected ScheduledExecutorService mExecutor = null;
	protected Context mApplicationContext = null;
	protected YNotificationReceiver mNotificationReceiver = null;
	protected YConfigurationManager mConfigurationManager = null;
	protected YEventManager mEventManager = null;
	protected boolean mIsInitialized;
	protected String mYAppId = null;
	protected String mDeviceIdHash = null;
	protected String mUserAgent = null;
	protected String mDispatcherName = null;
	protected YAdSDKHTTPHandler mHttpHandler = null;
	protected int mErrorCount = 0;
	
	// These members will used while delivering events...
	protected volatile ArrayList<YEventData> mCurrentEvents = null;
	protected volatile boolean mIsWaitingForNetwork = false;

	/**
	 * A simple class for submitting a Runnable task to the ExecutorService for
	 * sending the event and acknowledging the event-manager.
	 */
	class DeliveryTask implements Runnable {
		@Override
		public void run() {
			deliverEventAndAcknowledge();
		}
	}

	protected boolean initialize(Context context, String dispatcherName) {
		boolean toRet = false;
		mDispatcherName = dispatcherName;
		// Each collaborator is created only when still null, so calling initialize again after a
		// partial failure keeps what was already obtained.
		if (mNotificationReceiver == null) {
			mNotificationReceiver = new YNotificationReceiver(mDispatcherName
					+ "Notifier", context, new YNotificationListener() {
				@Override
				public void onPhoneLockStateChanged(boolean isLocked) {
					// Not using this notification for sending events
				}

				@Override
				public void onNetworkStateChanged(boolean isNetworkAvailable) {
					// Only a dispatch parked by notifyURL for lost connectivity is resumed; the
					// flag is cleared before resubmitting so a burst of connectivity broadcasts
					// queues the delivery task once.
					if (isNetworkAvailable && mIsWaitingForNetwork) {
						mIsWaitingForNetwork = false;
						// re-submit the current event to the dispatcher
						submitEventDispatchRunnable(false);
					}
				}
			});
			// registering for the network state changed notification
			context.registerReceiver(mNotificationReceiver, new IntentFilter(
					"android.net.conn.CONNECTIVITY_CHANGE"));
		}

		if (mEventManager == null) {
			mEventManager = YEventManager.getInstance();
		}

		if (mConfigurationManager == null) {
			mConfigurationManager = YConfigurationManager.getInstance();
		}

		if (mYAppId == null) {
			Object metaValue = MiscUtils.getStringFromManifestMetadata(context,
					"YAdSdkAppId");
			if (metaValue != null && !metaValue.equals("")) {
				mYAppId = metaValue.toString();

			} else {
				YAdLog.e("yadsdk_log", "No valid application Id found!",
						Constants.LogSensitivity.WHOLE_WORLD);
				// Returns false with no executor created; submitting a task before a later
				// successful initialize ends in the NullPointerException handler.
				return toRet;
			}
		}

		if (mYAppId == null || mYAppId.equals("")) {
			YAdLog.e("yadsdk_log", "No valid application Id found!",
					Constants.LogSensitivity.WHOLE_WORLD);
			return toRet;
		}

		if (mDeviceIdHash == null) {
			mDeviceIdHash = MiscUtils.getUniqueIdentifierForDevice(context);
		}

		if (mDeviceIdHash == null || mDeviceIdHash.equals("")) {
			YAdLog.e("yadsdk_log",
					"Unable to obtain a unique identifier for the device!",
					Constants.LogSensitivity.YAHOO_SENSITIVE);
			return toRet;
		}

		mApplicationContext = context;

		// A single thread keeps deliveries serial, so the shared current batch and error count are
		// touched by one task at a time. Each call creates a new pool.
		mExecutor = Executors
				.newScheduledThreadPool(1, new YAdSDKThreadFactory(
						mDispatcherName + "ScheduledThreadPool"));

		if (mUserAgent == null) {
			mUserAgent = MiscUtils.getUserAgentString(context);
		}
		if (mUserAgent == null || mUserAgent.equals("")) {
			YAdLog.e("yadsdk_log",
					"Unable to obtain a user agent from the device!",
					Constants.LogSensitivity.YAHOO_SENSITIVE);
			// The executor and receiver already exist at this point, yet false is returned.
			return toRet;
		}

		toRet = true;
		return toRet;
	}

	protected abstract void deliverEventAndAcknowledge();

	protected abstract boolean sendEvent(Context context,
			ArrayList<YEventData> events);

	protected abstract void acknowledge(int numberOfEvents);

	/**
	 * Submits the delivery task to the executor. If delay is set, the task is
	 * scheduled again after 15 seconds, unless the retries are exhausted, in
	 * which case the current events are dropped.
	 */
	protected void submitEventDispatchRunnable(boolean delay) {
		try {
			// We will retry the event only twice.
			if(delay && mErrorCount < 2) {
				long retryDelay = 15L;
				YAdLog.i(
						"yadsdk_log",
						"YDispatcher: Would retry after "
								+ retryDelay + " seconds!!!",
						Constants.LogSensitivity.YAHOO_SENSITIVE);
				
				// retry without networkchange notification
				mExecutor.schedule(
						new DeliveryTask(),
						retryDelay,
						TimeUnit.SECONDS);
			} else if(delay && mErrorCount >= 2) {
				YAdLog.w("yadsdk_log", "YDispatcher: All the retries have been exhausted for the event, dropping the event!", Constants.LogSensitivity.YAHOO_SENSITIVE);
				// Dropping is done by acknowledging the pending batch, so the event manager
				// discards it just as if it had been delivered; this needs mCurrentEvents to be
				// set.
				mErrorCount = 0;
				acknowledge(mCurrentEvents.size());
			}
			else {
				// Without delay the task runs as soon as the single worker thread is free, so
				// deliveries never overlap.
				mExecutor.submit(new DeliveryTask());
			}
		} catch (RejectedExecutionException e) {
			// If the runnable task does not get accepted for excecution by the
			// thread-pool, just log the exception.
			YAdLog.e("yadsdk_log",
					"Unable to submit to the dispatcher! " + e.getMessage(),
					Constants.LogSensitivity.YAHOO_SENSITIVE, e);
		} catch (NullPointerException e) {
			YAdLog.e("yadsdk_log", 
					"Null task passed to the dispatcher!", 
					Constants.LogSensitivity.YAHOO_SENSITIVE, e);
		}
	}

	protected void shutdown() {
		if (mIsInitialized) {
			if (mExecutor != null) {
				// Interrupts a running delivery; notifyURL checks that flag before acting on the
				// response.
				mExecutor.shutdownNow();
			}
			if (mApplicationContext != null && mNotificationReceiver != null) {
				// Unregistered only while the context is held, because the receiver was registered
				// on that same context.
				mApplicationContext.unregisterReceiver(mNotificationReceiver);
			}
			mApplicationContext = null;
			mExecutor = null;
			mNotificationReceiver = null;
			mErrorCount = 0;
			mIsInitialized = false;
		}
	}

	/**
	 * Returns false for a null or empty URL, on interruption, and on any failure; a retry or wait
	 * is already arranged before returning.
	 */
	protected boolean notifyURL(String urlString) throws URISyntaxException {
		boolean didSendingEventSucceed = false;
		if (urlString != null && urlString.length() != 0) {
			URI eventBeaconURI = null;
			/*
			 * Step 3: Parse the url and send the event to YahooEventServer
			 */
			eventBeaconURI = new URI(urlString);

			/*
			 * Step 3.1 : Fill the necessary headers and add a cookie to it.
			 */
			YAdLog.i(
					"yadsdk_log",
					"YDispatcher: Dispatching the event : "
							+ eventBeaconURI.toASCIIString()
							+ " at time:" + (System.currentTimeMillis() / 1000),
					Constants.LogSensitivity.YAHOO_SENSITIVE);
			HashMap<String, String> httpheaders = new HashMap<String, String>();
			httpheaders.put("User-Agent", mUserAgent);
			// The map is replaced by the returned one, so headers added here must go in before
			// this call.
			httpheaders = YAdSDKHTTPHandler.appendCookieHeader(httpheaders,
					eventBeaconURI.getHost());

			/*
			 * Step 3.2: Now pass the headers to the HTTPHandler, which sends
			 * the event to the server.
			 */
			if (mHttpHandler == null) {
				mHttpHandler = new YAdSDKHTTPHandler();
			}
			String response = mHttpHandler.fetchResponseFromURL(
					eventBeaconURI, mUserAgent, httpheaders, null,
					mApplicationContext, false);

			/*
			 * Step 3.3 : Depending on the response, send an acknowledgement to
			 * the event-manager, or retry sending that event again, or wait
			 * (for connection to come back)
			 */
			YAdLog.v("yadsdk_log",
					"YDispatcher: Http response received at time:"
							+ (System.currentTimeMillis() / 1000)
							+ " and the interrupted status of current thread is: "
							+ Thread.currentThread().isInterrupted(),
					Constants.LogSensitivity.YAHOO_SENSITIVE);
			// shutdownNow interrupts the worker, so a reply arriving after shutdown neither
			// changes the error count nor triggers a retry.
			if (!Thread.currentThread().isInterrupted()) {
				// A missing response while the device reports no connection is not counted as an
				// error; the event waits for the network broadcast instead of the timed retry.
				if (response == null && mNotificationReceiver != null && !mNotificationReceiver.isNetworkConnectionAvailableNow(mApplicationContext)) {
					YAdLog.w("yadsdk_log",
							"YDispatcher: Unable to send the current event! May be connection is lost. Would retry when the network is available...",
							Constants.LogSensitivity.YAHOO_SENSITIVE);
					
					mIsWaitingForNetwork = true;
				} else if (response == null) {
					// Only failures with a connection present use up the retry budget.
					mErrorCount ++; // Increasing the error count only if the response is null and its absolutely not because of the network error
					YAdLog.e(
							"yadsdk_log",
							"YDispatcher: Unable to send the current event because of an unknown issue. Error Count: "+mErrorCount,
							Constants.LogSensitivity.YAHOO_SENSITIVE);
					 // re-submit the current event to the dispatcher
					submitEventDispatchRunnable(true);
				} else {
					// Any non-null response, even an empty one, counts as delivered and resets the
					// retry budget for the next event.
					mErrorCount = 0;
					YAdLog.i("yadsdk_log",
							"YDispatcher: Event sent with a response:"
									+ response,
							Constants.LogSensitivity.YAHOO_SENSITIVE);
					YAdLog.i(
							"yadsdk_log",
							"YDispatcher: Current event is sent successfully! Sending an event acknowledgement to EventManager...",
							Constants.LogSensitivity.YAHOO_SENSITIVE);
					
					didSendingEventSucceed = true;
				} 
			} else {
				YAdLog.i("yadsdk_log",
						"YDispatcher: The last thread for the Dispatcher was interuppted...Exiting Gracefully...",
						Constants.LogSensitivity.YAHOO_SENSITIVE);
			}
		}

		return didSendingEventSucceed;
	}

}
