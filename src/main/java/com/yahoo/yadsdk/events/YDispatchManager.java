/*
 * Routes an event list to one of two dispatcher singletons, chosen by the type of its first event:
 * "beacon" goes to the beacon dispatcher, and any other non-null type goes to the Beap dispatcher.
 * initialize stores the application context that sendEvent passes on to the dispatcher.
 * isEventDispatchable reads the enable switch in configuration for each kind of event. shutdown
 * stops whichever dispatchers have been fetched so far.
 */
package com.yahoo.yadsdk.events;

import android.content.Context;

import com.yahoo.yadsdk.Constants;
import com.yahoo.yadsdk.util.YAdLog;
import com.yahoo.yadsdk.util.YConfigurationManager;

import java.util.ArrayList;

public class YDispatchManager {
	private static YDispatchManager dispatchManagerInstance = null;
	protected Context mApplicationContext;
	protected YBeaconDispatcher mBeaconDispatcher;
	protected YBeapDispatcher mBeapDispatcher;
	protected YConfigurationManager mConfigurationManager;
	protected YDispatchManager() {
	}

	protected static YDispatchManager getInstance() {
		synchronized (YDispatchManager.class) {
			if (dispatchManagerInstance == null) {
				YAdLog.i("yadsdk_log", "No instance of YDispatchManager found. Creating one...", Constants.LogSensitivity.YAHOO_SENSITIVE);
				dispatchManagerInstance = new YDispatchManager();
			}
		}
		return dispatchManagerInstance;
	}
	/**
	 * The context is stored in every case; the result is true only when a configuration manager
	 * could be obtained.
	 */
	protected synchronized boolean initialize(Context context) {
		boolean result = false;
		mApplicationContext = context;
		if (mConfigurationManager == null) {
			mConfigurationManager = YConfigurationManager.getInstance();
		}
		if (mConfigurationManager != null) {
			result = true;
		}
		return result;
	}
	protected boolean sendEvent(ArrayList<YEventData> eventDataList) {
		boolean isSuccess = false;
		if ((eventDataList != null) && (eventDataList.size() > 0)) {
			// The whole list goes to the dispatcher picked by its first event, so events of other
			// types in the same list follow that choice. The result is false for a null or empty
			// list or a null first type, and otherwise is whatever the dispatcher's sendEvent
			// returns.
			YDispatcher dispatcher = getDispatcher(eventDataList.get(0).getEventType());
			if (dispatcher != null) {
				isSuccess = dispatcher.sendEvent(mApplicationContext, eventDataList);
			} else {
				YAdLog.i("yadsdk_log", "YDispatchManager: Not able to get the dispatcher instance for sending events...", Constants.LogSensitivity.YAHOO_SENSITIVE);
			}
		} else {
			YAdLog.i("yadsdk_log", "YDispatchManager: The eventDataList passed doesn't contain any event...", Constants.LogSensitivity.YAHOO_SENSITIVE);
		}
		return isSuccess;
	}
	/**
	 * A null type yields null. Each dispatcher is fetched once and cached in a field, and shutdown
	 * relies on those fields.
	 */
	protected YDispatcher getDispatcher(String eventType) {
		YDispatcher dispatcher = null;
		if (eventType == null){
			return dispatcher;
		} else if ("beacon".equals(eventType)) {
			if (mBeaconDispatcher == null) {
				mBeaconDispatcher = YBeaconDispatcher.getInstance();
			}
			dispatcher = mBeaconDispatcher;
		} else {
			if (mBeapDispatcher == null) {
				mBeapDispatcher = YBeapDispatcher.getInstance();
			}
			dispatcher = mBeapDispatcher;
		}
		return dispatcher;
	}
	protected boolean isEventDispatchable(String eventType) {
		if (mConfigurationManager == null) {
			mConfigurationManager = YConfigurationManager.getInstance();
		}
		// True only when the value is exactly "true", compared case-sensitively; "beacon" reads
		// EnableBeaconEvents, and every other type reads EnableNapmonBeapEvents.
		return "beacon".equals(eventType) ? mConfigurationManager.getConfigurationValue("EnableBeaconEvents").equals("true")
				: mConfigurationManager.getConfigurationValue("EnableNapmonBeapEvents").equals("true");
	}
	/**
	 * Only dispatchers already cached by getDispatcher are shut down, the Beap one first; any
	 * exception is logged and not rethrown.
	 */
	protected void shutdown() {
		try {
			if (mBeapDispatcher != null) {
				mBeapDispatcher.shutdown();
			}
			if (mBeaconDispatcher != null) {
				mBeaconDispatcher.shutdown();
			}
		} catch (Exception exception) {
			YAdLog.i("yadsdk_log", "YDispatchManager: Some problem occured while shutting down event dispatchers!!!", Constants.LogSensitivity.YAHOO_SENSITIVE, exception);
		}
	}	
}
