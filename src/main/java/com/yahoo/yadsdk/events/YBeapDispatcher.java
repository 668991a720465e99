/*
 * Turns batches of events into Beap request URLs and fires them. sendEvent initializes on first
 * use (lookup maps, device name, OS release, app version code), stores the batch and hands off to
 * the base class's dispatch runnable. deliverEventAndAcknowledge then has prepareEventURLs build
 * the URLs through createEventURL and appendInitialURLAndEncodeURL, halving the batch while a URL
 * is over 2000 characters. It fires the URLs in order. mEventPendingIndex records how far a partly
 * delivered batch got between runs, and the batch is acknowledged and cleared only once every URL
 * is done.
 */
package com.yahoo.yadsdk.events;

import android.content.Context;

import com.yahoo.yadsdk.Constants;
import com.yahoo.yadsdk.util.Base64;
import com.yahoo.yadsdk.util.MiscUtils;
import com.yahoo.yadsdk.util.YAdLog;
import com.yahoo.yadsdk.util.YConfigurationManager;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class YBeapDispatcher extends YDispatcher {
	private static YBeapDispatcher beapDispatcherInstance = null;
	private static final String COMMA = ",";
	private static final String DOLLAR = "$";
	private static final String EQUALS = "=";
	private static final String AMPERSAND = "&";
	private static final String DASH = "-";
	private static final String SLASH = "/";
	private static final String OPEN_PAREN = "(";
	private static final String CLOSE_PAREN = ")";
	private static final String BV_PARAM = "bv";
	private static final String UTF8_CHARSET = "UTF-8";
	protected String mDeviceName = "";
	protected String mAndroidReleaseVersion = "";
	protected String mAppVersionCode = "";
	/**
	 * Position, in the URL list rebuilt on each run, of the first URL not yet fired; reset to 0
	 * once a batch is fully sent.
	 */
	protected int mEventPendingIndex = 0;
	/**
	 * Maps an event type code to the component name written into the URL; built once by
	 * initialize, and types missing from it are written unchanged.
	 */
	HashMap<String, String> eventTypeToBeapEventMap = null; 
	/**
	 * Maps an event data key to the key name written into the URL; keys missing from it are
	 * written as they are.
	 */
	HashMap<String, String> genericToBeapKeyMap = null;
	protected YBeapDispatcher() {
	}
	protected static YBeapDispatcher getInstance() {
		synchronized (YBeapDispatcher.class) {
			if (beapDispatcherInstance == null) {
				YAdLog.i("yadsdk_log", "No instance of YBeapDispatcher found. Creating one...", Constants.LogSensitivity.YAHOO_SENSITIVE);
				beapDispatcherInstance = new YBeapDispatcher();
			}
		}
		return beapDispatcherInstance;
	}
	@Override
	protected boolean initialize(Context applicationContext, String classTag) {
		boolean isSuccess = true;
		isSuccess = super.initialize(applicationContext, classTag);
		if (!isSuccess) {
			return false;
		}
		if (eventTypeToBeapEventMap == null) {
			createEventTypeToBeapEventMap();
		}
		if (genericToBeapKeyMap == null) {
			createGenericToBeapKeyMap();
		}
		// Device details are looked up only while still empty, so repeated initialize calls keep
		// the first values found.
		if ((mDeviceName == null) || (mDeviceName.equals(""))) {
			mDeviceName = MiscUtils.getDeviceName();
		}
		if ((mAndroidReleaseVersion == null) || (mAndroidReleaseVersion.equals(""))) {
			mAndroidReleaseVersion = MiscUtils.getAndroidReleaseVersion();
		}
		if ((mAppVersionCode == null) || (mAppVersionCode.equals(""))) {
			mAppVersionCode = MiscUtils.getAppVersionCode(mApplicationContext);
		}
		mIsInitialized = true;
		return isSuccess;
	}
	protected void createGenericToBeapKeyMap() {
		genericToBeapKeyMap = new HashMap<String, String>();
		genericToBeapKeyMap.put("dts", "time");
		genericToBeapKeyMap.put("srcId", "value");
		genericToBeapKeyMap.put("tarId", "label");
		genericToBeapKeyMap.put("adType", "type");
		genericToBeapKeyMap.put("pdEvId", "seq");
	}
	protected void createEventTypeToBeapEventMap() {
		eventTypeToBeapEventMap = new HashMap<String, String>();
		eventTypeToBeapEventMap.put("adc", "adCall");
		eventTypeToBeapEventMap.put("ade", "adError");
		eventTypeToBeapEventMap.put("adi", "adImpression");
		eventTypeToBeapEventMap.put("adexp", "adExpand");
		eventTypeToBeapEventMap.put("adlp", "adLandingPage");
		eventTypeToBeapEventMap.put("apd", "appDownload");
		eventTypeToBeapEventMap.put("apf", "firstLaunch");
		eventTypeToBeapEventMap.put("appd", "appEvent");
	}
	/**
	 * Builds "<host>/<plugin>/" from the NapmonBeapHost and NapmonBeapPlugin configuration values.
	 * Returns null when the host is empty or does not start with "http", or when the plugin is
	 * empty.
	 */
	protected String getInitialBeapUrl() {
		String initialBeapUrl = null;
		if (mConfigurationManager == null) {
			mConfigurationManager = YConfigurationManager.getInstance();
		}
		String beapHost = mConfigurationManager.getConfigurationValue("NapmonBeapHost");
		String beapPlugin = mConfigurationManager.getConfigurationValue("NapmonBeapPlugin");
		StringBuilder initialBeapUrlBuilder = new StringBuilder();
		if ((beapHost == null) || (beapHost.equalsIgnoreCase("")) || (!beapHost.startsWith("http"))) {
			YAdLog.e("yadsdk_log", "YBeapDispatcher: The Beap Host doesn't seem to be a valid one...", Constants.LogSensitivity.YAHOO_SENSITIVE);
		} else {
			initialBeapUrlBuilder.append(beapHost).append(SLASH);
			if ((beapPlugin == null) || (beapPlugin.equalsIgnoreCase(""))) {
				YAdLog.e("yadsdk_log", "YBeapDispatcher: The Beap Plugin name doesn't seem to be a valid one...", Constants.LogSensitivity.YAHOO_SENSITIVE);
			} else {
				initialBeapUrlBuilder.append(beapPlugin).append(SLASH);
				initialBeapUrl = initialBeapUrlBuilder.toString();
			}
		}
		return initialBeapUrl;
	}
	@Override
	protected boolean sendEvent(Context applicationContext , ArrayList<YEventData> eventDataList){
		boolean isSuccess = false;
		// The result reflects initialization only; the outcome of delivery is never returned to
		// the caller.
		if (mIsInitialized || initialize(applicationContext, "YBeapDispatcher")) {
			isSuccess = true;
		}
		if (isSuccess) {
			YAdLog.v("yadsdk_log", "YBeapDispatcher: Received a request for dispatching a Beap event!", Constants.LogSensitivity.YAHOO_SENSITIVE);
			// Replaces any batch held from an earlier call with the caller's own list, which
			// acknowledge later clears.
			mCurrentEvents = eventDataList;
			submitEventDispatchRunnable(false);
		}
		return isSuccess;
	}
	/**
	 * URL-encodes as UTF-8; if that charset is reported unsupported, the input is returned
	 * unencoded.
	 */
	protected String encodeValue( String valueToBeEncoded ) {
		String encodedValue = valueToBeEncoded;
		try {
			encodedValue = URLEncoder.encode(valueToBeEncoded, UTF8_CHARSET);
		} catch (UnsupportedEncodingException exception) {
			YAdLog.w("yadsdk_log", "YBeapDispatcher: Unable to encode the value : " + valueToBeEncoded, Constants.LogSensitivity.YAHOO_SENSITIVE, exception);
		}
		return encodedValue;
	}
	@Override
	protected synchronized void deliverEventAndAcknowledge() {
		try{
			if (mCurrentEvents != null) {
				boolean acknowledgementFlag = false;
				if ((mNotificationReceiver != null) && (mNotificationReceiver.isNetworkConnectionAvailableNow(mApplicationContext))) {
					ArrayList<String> eventURLs = new ArrayList<String>();
					// The URL list is rebuilt from the whole batch on every run, and firing starts
					// at mEventPendingIndex so that URLs fired in an earlier run are skipped.
					eventURLs = prepareEventURLs(mCurrentEvents, 0, mCurrentEvents.size(), eventURLs);
					int firedSuccessfullyCount = mEventPendingIndex;
					// Example: three URLs where the first two fire and the third returns false.
					// The loop breaks with the count at 2, so mEventPendingIndex becomes 2 and
					// nothing is acknowledged. The next run starts at the third URL.
					while (firedSuccessfullyCount < eventURLs.size()) {
						YAdLog.v("yadsdk_log", "YBeapDispatcher: Event URL to be notified: " + eventURLs.get(firedSuccessfullyCount), Constants.LogSensitivity.YAHOO_SENSITIVE);
						try {
							boolean isNotified = notifyURL(eventURLs.get(firedSuccessfullyCount));
							if (isNotified) {
								firedSuccessfullyCount ++;
							} else {
								break;
							}
						} catch (URISyntaxException exception) {
							YAdLog.w("yadsdk_log"  , "YBeapDispatcher: Not able to create Beap URL to fire! Dropping the event!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
							// A URL that cannot be parsed is counted as sent, so it is dropped and
							// does not hold back the URLs after it.
							firedSuccessfullyCount ++ ;
						}
					}
					if (firedSuccessfullyCount == eventURLs.size()) {
						mEventPendingIndex = 0;
						acknowledgementFlag = true;
					}
					else {
						mEventPendingIndex = firedSuccessfullyCount;
						acknowledgementFlag = false;
					}
				} else {
					// No receiver or no connection: sets the base class's waiting flag and keeps
					// both the batch and mEventPendingIndex unchanged.
					mIsWaitingForNetwork = true;
				}
				if (acknowledgementFlag) {
					acknowledge(mCurrentEvents.size());
				}
			} else {
				YAdLog.v("yadsdk_log", "YBeapDispatcher: No events found to be sent!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
			}
		} catch(Exception exception) {
			YAdLog.v("yadsdk_log", "YBeapDispatcher: Some problem occured while delivering events!!!", Constants.LogSensitivity.YAHOO_SENSITIVE, exception);
		}
	}
	/**
	 * Builds one URL for events [startIndex, endIndex) and checks the length of the final URL,
	 * including the host prefix and the Base64 text. Over 2000 characters with two or more events,
	 * it recurses on each half at the midpoint, left half first, so the order of events is kept.
	 * Example: 8 events that are too long become [0,4) and [4,8), each checked again. A single
	 * event still over the limit is dropped. A null or empty URL adds nothing, while an empty
	 * range still yields a URL carrying kid$0.
	 */
	protected ArrayList<String> prepareEventURLs(ArrayList<YEventData> eventDataList, int startIndex, int endIndex, ArrayList<String> eventURLs) throws Exception{
		String eventURLToBeSent = appendInitialURLAndEncodeURL(createEventURL(eventDataList, startIndex, endIndex));
		if ((eventURLToBeSent == null) || (eventURLToBeSent.length() == 0)) {
			YAdLog.v("yadsdk_log", "YBeapDispatcher: Beap URL created doesn't seem to be valid!", Constants.LogSensitivity.YAHOO_SENSITIVE);
		} else {
			if (eventURLToBeSent.length() > 2000) {
				if ((endIndex - startIndex) > 1) {
					YAdLog.v("yadsdk_log", "YBeapDispatcher: Final event URL has excceded the size what Beap can handle, hence splitting it!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
					eventURLs = prepareEventURLs(eventDataList, startIndex , startIndex + (endIndex - startIndex)/2, eventURLs);
					eventURLs = prepareEventURLs(eventDataList, startIndex + (endIndex - startIndex)/2 , endIndex, eventURLs);
				} else {
					YAdLog.v("yadsdk_log", "YBeapDispatcher: Current event seems to be created a longer URL than what beap can handle, let's drop it!", Constants.LogSensitivity.YAHOO_SENSITIVE);
				}
			} else {
				eventURLs.add(eventURLToBeSent);
			}
		}
		return eventURLs;
	}
	@Override
	protected void acknowledge(int size) {
		YAdLog.i("yadsdk_log", "YBeapDispatcher: Clearing the current events!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
		// Clears the batch first, then reports the count passed in under the "Consolidatible"
		// category; the event manager is fetched lazily if not yet held.
		mCurrentEvents.clear();
		if (mEventManager == null) {
			mEventManager = YEventManager.getInstance();
		}
		if (mEventManager != null) {
			mEventManager.acknowledgeEvent("Consolidatible", size);
		}
	}
	/**
	 * Produces
	 * bv=<version>&al=(aid$napmon/<release>/<device>,dt(ci(pid$<appId>/<versionCode>,cid$<hash>,cmpid$2.9,kid$<count>),cd(component$<name>,<key>$<value>...)(...))),
	 * with one parenthesized group per event. Returns null when the list is null, when endIndex is
	 * below startIndex, or when NapmonBeapVersion is empty.
	 */
	protected String createEventURL(ArrayList<YEventData> eventDataList, int startIndex, int endIndex) throws Exception {
		String eventURLToBeSubmitted = null;
		if (( eventDataList != null ) && (endIndex >= startIndex) ) {	
			StringBuilder eventUrlBuilder = new StringBuilder();
			if (mConfigurationManager == null) {
				mConfigurationManager = YConfigurationManager.getInstance();
			}
			String yadsdkVersion = mConfigurationManager.getConfigurationValue("NapmonBeapVersion");
			if ((yadsdkVersion == null) || (yadsdkVersion.length() == 0)) {
				YAdLog.v("yadsdk_log", "YBeapDispatcher: Beap Version seems to be invalid!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
			} else {
				eventUrlBuilder.append(BV_PARAM).append(EQUALS).append(yadsdkVersion).append(AMPERSAND).append("al").append(EQUALS).append(OPEN_PAREN);
				eventUrlBuilder.append("aid").append(DOLLAR).append("napmon").append(SLASH).append(mAndroidReleaseVersion);
				eventUrlBuilder.append(SLASH).append(mDeviceName).append(COMMA).append("dt").append(OPEN_PAREN);
				eventUrlBuilder.append("ci").append(OPEN_PAREN);
				eventUrlBuilder.append("pid").append(DOLLAR).append(mYAppId).append(SLASH).append(mAppVersionCode);
				eventUrlBuilder.append(COMMA).append("cid").append(DOLLAR).append(mDeviceIdHash);
				eventUrlBuilder.append(COMMA).append("cmpid").append(DOLLAR).append("2.9");
				// kid carries the number of events in this range, for example 4 for [4,8).
				eventUrlBuilder.append(COMMA).append("kid").append(DOLLAR).append(endIndex - startIndex);
				eventUrlBuilder.append(CLOSE_PAREN).append(COMMA).append("cd");
				for (int eventCounter = startIndex;eventCounter < endIndex; eventCounter++) {
					YEventData templateEvent = eventDataList.get(eventCounter);
					String beapEventName = "";
					eventUrlBuilder.append(OPEN_PAREN);
					beapEventName = templateEvent.getEventType();
					if (eventTypeToBeapEventMap != null) {
						// A type found in the map is replaced by its component name; otherwise the
						// raw type is written.
						if (eventTypeToBeapEventMap.get(beapEventName) != null ) {
							beapEventName = eventTypeToBeapEventMap.get(beapEventName);
						}
					}
					eventUrlBuilder.append("component").append(DOLLAR).append(beapEventName);
					Iterator<Map.Entry<String, String>> iterator = templateEvent.getEventDataHashMap().entrySet().iterator();
					while (iterator.hasNext()) {
						Map.Entry<String, String> pairs = iterator.next();
						String currentKey = pairs.getKey();
						String currentValue = pairs.getValue();
						String beapKeyName = null;
						if (genericToBeapKeyMap != null) {
							beapKeyName = genericToBeapKeyMap.get(currentKey);
						}
						if (beapKeyName != null) {
							currentKey = beapKeyName;
						}
						eventUrlBuilder.append(COMMA).append(encodeValue(currentKey)).append(DOLLAR);
						// The check runs on the translated key, so srcId and tarId values, and any
						// key already named value or label, are Base64-encoded with each '='
						// turned into '-'. Other values are appended as they are, while every key
						// goes through encodeValue.
						if (currentKey.equals("value") || currentKey.equals("label")){
							eventUrlBuilder.append(Base64.encode(currentValue).replaceAll(EQUALS, DASH));
						} else {
							eventUrlBuilder.append(currentValue);
						}
					}
					eventUrlBuilder.append(CLOSE_PAREN);
				}
				// Closes the dt group and then the al group opened at the start.
				eventUrlBuilder.append(CLOSE_PAREN).append(CLOSE_PAREN);
				YAdLog.v("yadsdk_log", "YBeapDispatcher: Event URL Before Base 64 encoding: " + eventUrlBuilder.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE);
				eventURLToBeSubmitted = eventUrlBuilder.toString();
			}
		}
		return eventURLToBeSubmitted;
	}
	/**
	 * Base64-encodes the raw query, appends "/<count of stripped padding>", and prefixes the
	 * result of getInitialBeapUrl. Returns null for null or empty input, or when there is no
	 * initial URL; the suffix is logged even then.
	 */
	protected String appendInitialURLAndEncodeURL(String rawEventUrl) throws Exception{
		String finalEventUrlString = null;
		if ((rawEventUrl != null) && (rawEventUrl.length() != 0)) {
			StringBuilder eventUrlBuilder = new StringBuilder(rawEventUrl);
			String base64EncodedEventUrl = "";
			base64EncodedEventUrl = base64Encode(eventUrlBuilder.toString());
			// Strip the Base64 padding and append how many characters were removed
			short paddingRemoved = 0;
			while (base64EncodedEventUrl.endsWith(EQUALS)) {
				base64EncodedEventUrl = base64EncodedEventUrl.substring(0, base64EncodedEventUrl.length() - 1);
				paddingRemoved++;
			}
			// Example: encoded text ending in "==" loses both characters and gets "/2" appended;
			// text with no padding gets "/0".
			String finalEventUrlSuffix = base64EncodedEventUrl.concat(SLASH).concat(Short.toString(paddingRemoved));
			String initialBeapUrl = getInitialBeapUrl();
			if ((initialBeapUrl == null) || (initialBeapUrl.length() == 0)) {
				YAdLog.w("yadsdk_log", "YBeapDispatcher: The initial Beap URL doesn't seem to be a valid one...", Constants.LogSensitivity.YAHOO_SENSITIVE);
			} else {
				finalEventUrlString = initialBeapUrl.concat(finalEventUrlSuffix);
			}
			YAdLog.v("yadsdk_log", "YBeapDispatcher: Event URL After Base 64 encoding: " + finalEventUrlSuffix, Constants.LogSensitivity.YAHOO_SENSITIVE);
		} else {
			YAdLog.v("yadsdk_log", "YBeapDispatcher: Can't encode a NULL or empty URL!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
		}
		return finalEventUrlString;
	}

	private static String base64Encode(String value) throws Exception {
		return Base64.encode(value);
	}
}
