/*
 * Delivers beacon events one request at a time. sendEvent initializes on first use, stores the
 * given list as the current batch and hands off to the base class's dispatch runnable.
 * deliverEventAndAcknowledge later fires the URL held under the single event's "url" key. The
 * batch is acknowledged and cleared when that URL fires, cannot be built, or is blank. A failed
 * fire or a missing network leaves it in place.
 */
package com.yahoo.yadsdk.events;

import android.content.Context;

import com.yahoo.yadsdk.Constants;
import com.yahoo.yadsdk.util.YAdLog;

import java.net.URISyntaxException;
import java.util.ArrayList;

public class YBeaconDispatcher extends YDispatcher {
	private static YBeaconDispatcher beaconDispatcherInstance = null;
	protected YBeaconDispatcher() {
	}
	/**
	 * Creates the one instance lazily under the class lock, so concurrent first calls get the same
	 * object.
	 */
	protected static YBeaconDispatcher getInstance() {
		synchronized (YBeaconDispatcher.class) {
			if (beaconDispatcherInstance == null) {
				YAdLog.i("yadsdk_log", "No instance of YBeaconDispatcher found. Creating one...", Constants.LogSensitivity.YAHOO_SENSITIVE);
				beaconDispatcherInstance = new YBeaconDispatcher();
			}
		}
		return beaconDispatcherInstance;
	}
	@Override
	protected boolean initialize(Context applicationContext, String classTag) {
		boolean isSuccess = true;
		isSuccess = super.initialize(applicationContext, classTag);
		if (!isSuccess) {
			return false;
		}
		mIsInitialized = true;
		return isSuccess;
	}
	@Override
	protected boolean sendEvent(Context applicationContext , ArrayList<YEventData> eventDataList){
		boolean isSuccess = false;
		// The result reports only whether the dispatcher is initialized, not whether the beacon
		// was delivered; delivery happens later on the dispatch runnable.
		if (mIsInitialized || initialize(applicationContext, "YBeaconDispatcher")) {
			isSuccess = true;
		}
		if (isSuccess) {
			YAdLog.v("yadsdk_log", "YBeaconDispatcher: Received a request for dispatching a Beap event!", Constants.LogSensitivity.YAHOO_SENSITIVE);
			// Keeps the caller's own list, so the clear() in acknowledge also empties that list;
			// any batch held from an earlier call is replaced.
			mCurrentEvents = eventDataList;
			submitEventDispatchRunnable(false);
		}
		return isSuccess;
	}
	@Override
	protected synchronized void deliverEventAndAcknowledge() {
		try { 
			// Handles only a batch of exactly one event that has a data map; anything else,
			// including an empty list, is only logged.
			if ((mCurrentEvents != null) && (mCurrentEvents.size() == 1) && (mCurrentEvents.get(0).getEventDataHashMap() != null)) {
				boolean acknowledgementFlag = false;
				if ((mNotificationReceiver != null) && (mNotificationReceiver.isNetworkConnectionAvailableNow(mApplicationContext))) {
					String beaconURL = mCurrentEvents.get(0).getEventDataHashMap().get("url");
					if ((beaconURL != null) && (beaconURL.length() > 0)) {
						YAdLog.v("yadsdk_log", "YBeaconDispatcher: Event URL to be notified: " + beaconURL, Constants.LogSensitivity.YAHOO_SENSITIVE);
						try {
							boolean isNotified = notifyURL(beaconURL);
							// A false result from notifyURL leaves the flag unset, so the batch
							// stays held and is not acknowledged.
							if (isNotified) {
								acknowledgementFlag = true;
							}
						} catch (URISyntaxException exception) {
							YAdLog.w("yadsdk_log", "YBeaconDispatcher: Not able to create Beacon URL to fire! Dropping the event!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
							// A URL that cannot be parsed is acknowledged anyway, so the event is
							// dropped rather than kept for another attempt.
							acknowledgementFlag = true;
						}
					} else {
						YAdLog.w("yadsdk_log", "YBeaconDispatcher: Beacon URL embedded is either null or empty!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
						acknowledgementFlag = true;
					}
				} else {
					// No receiver or no connection: sets the base class's waiting flag and leaves
					// the batch unacknowledged.
					mIsWaitingForNetwork = true;
				}
				if (acknowledgementFlag) {
					acknowledge(mCurrentEvents.size());
				}
			} else {
				YAdLog.v("yadsdk_log", "YBeaconDispatcher: No events found to be sent!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
			}
		} catch (Exception exception) {
			YAdLog.v("yadsdk_log", "YBeaconDispatcher: Some problem occured while delivering events!!!", Constants.LogSensitivity.YAHOO_SENSITIVE, exception);
		}
	}
	@Override
	protected void acknowledge(int size) {
		YAdLog.i("yadsdk_log", "YBeaconDispatcher: Clearing the current events!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
		// Clears the batch first, then reports the count passed in under the "Non-Consolidatible"
		// category; the event manager is fetched lazily if not yet held.
		mCurrentEvents.clear();
		if (mEventManager == null) {
			mEventManager = YEventManager.getInstance();
		}
		if (mEventManager != null) {
			mEventManager.acknowledgeEvent("Non-Consolidatible", size);
		}
	}
}
