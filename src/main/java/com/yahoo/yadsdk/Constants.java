/*
 * Holds the SDK's fixed values as public static fields grouped into nested classes by concern:
 * defaults, tuning parameters, request and event keys, error codes and messages, and URLs. There
 * is no mutable state, and the only method, getCurrentLogSensitivity, returns a fixed value. Other
 * code reads the values by qualified name. AdFetcher, for example, picks PROTOCOL.HTTP_PROTOCOL or
 * HTTPS_PROTOCOL for its scheme and logs under Util.LOG_TAG with LogSensitivity.YAHOO_SENSITIVE.
 * The String and primitive fields have constant initialisers, so Java inlines them into the
 * classes that use them, and a changed value reaches those classes only when they are recompiled.
 */
package com.yahoo.yadsdk;

/**
 * SDK Constants
 */

public class Constants {

	/**
	 * Constant variable to enable various levels of logging
	 *
	 */
	public enum LogSensitivity {
		/**
		 * AdFetcher tags each of its log calls with YAHOO_SENSITIVE, while the current level
		 * reported below is WHOLE_WORLD.
		 */
		WHOLE_WORLD, YAHOO_SENSITIVE;
		
		/**
		 * Returns WHOLE_WORLD unconditionally without reading any field or setting, so the result
		 * cannot change at run time.
		 */
		public static LogSensitivity getCurrentLogSensitivity() {
			return WHOLE_WORLD;
		}
	}

	/**
	 * Class to hold GLOBAL default values
	 *
	 */
	public static class Defaults {
		public static final int TIME_CAP_ON_REFRESH = 12000; //12 * 1000 milli Secs.

		public static final int REREGISTER_CHECK_TIMEOUT = 15; //minutes

		/**
		 * The refresh interval range is 30 to 300, and the default of 60 lies inside it. Changing
		 * a bound should keep the default within the range.
		 */
		public static final int AUTO_REFRESH_INTERVAL_MIN = 30;
		public static final int AUTO_REFRESH_INTERVAL_MAX = 300;
		public static final int DEFAULT_AUTO_REFRESH_INTERVAL = 60;
		
		/**
		 * The default of 15 equals the lower bound of the 15 to 60 range, so raising the minimum
		 * alone would put the default outside the range.
		 */
		public static final int AUTO_DISAPPEAR_INTERVAL_MIN = 15;
		public static final int AUTO_DISAPPEAR_INTERVAL_MAX = 60;
		public static final int DEFAULT_AUTO_DISAPPEAR_INTERVAL = 15;
		
		/**
		 * A float, unlike the int constants around it, so it can enter float arithmetic without a
		 * cast.
		 */
		public static final float AD_CLOSE_BUTTON_SIZE = 50f; // 50x50 Dipx Dipx
		public static final int ANIMATION_DURATION_MILLIS = 250; // Milli Seconds
		public static final String DEFAULT_AD_POSITION = "WP";
		public static final String DEFAULT_APPLY_OFFSET = "false";

		public static final String COOKIE_URL = "yahoo.com";
		public static final String AD_YIELDMANAGER_COOKIE_URL = "ad.yieldmanager.com";

		public static final int ONDRAW_CALL_THRESHOLD = 100;
		public static final int ONDRAW_POST_DELAYED_MILLIS = 500; // Milli Seconds
		public static final int PAGE_FINISHED_LOADING_POST_DELAYED_MILLIS = 2000; // Milli Seconds

		/**
		 * These ad-call defaults are Strings even when they hold numbers or booleans.
		 * DEFAULT_HEIGHT is "50", not 50, so a reader must parse the value before doing arithmetic
		 * or comparison.
		 */
		public static final String DEFAULT_HEIGHT = "50";
		public static final String DEFAULT_WIDTH = "300";
		public static final String DEFAULT_PARTNER_NAME = "";

		public static final String DEFAULT_PRE_LOADED = "false";

		/**
		 * Also a String, "true", rather than a boolean, in the same way as DEFAULT_PRE_LOADED and
		 * DEFAULT_APPLY_OFFSET.
		 */
		public static final String DEFAULT_INTERSTITIAL_CLOSE_BUTTON_REQUIRED = "true";

		// Event file names
		public static final String EVENTS_FILE_NAME = "YEventsData.dat";
		public static final String FIRST_LAUNCH_PREF_FILE_NAME = "YFirstLaunch.dat";

		// Google Play URLs
		public static final String MARKET_PLACE_APP_URL = "market://";
		public static final String MARKET_PLACE_HTTP_URL = "http://market.android.com/";
		public static final String MARKET_APP_ID_URL = "market://details?id=";
		public static final String MARKET_HTTP_ID_URL = "http://market.android.com/details?id=";

		/**
		 * These are the HTTPS forms of the two market URLs above and differ from them only in the
		 * scheme.
		 */
		public static final String MARKET_PLACE_HTTPS_URL = "https://market.android.com/";
		public static final String MARKET_HTTPS_ID_URL = "https://market.android.com/details?id=";
		
		/**
		 * The Play base URLs have no trailing slash, unlike the market base URLs, so a path
		 * appended to them needs its own leading slash.
		 */
		public static final String PLAY_HTTP_URL = "http://play.google.com";
		public static final String PLAY_HTTP_ID_URL = "http://play.google.com/store/apps/details?id=";
		public static final String PLAY_HTTPS_URL = "https://play.google.com";
		public static final String PLAY_HTTPS_ID_URL = "https://play.google.com/store/apps/details?id=";
		
		public static final int RMX_MAX_INPUT_PARAMS = 16;
	}
	

	// ADServingBrokeringLayer configuration parameters
	public static class ConfigurationParams {
		/**
		 * Evaluates to 1500, the product 25 * 60.
		 */
		public static final long EXPIRY_TIME_FOR_ADS = 25 * 60;
		public static final int MAX_COUNT_FOR_ADS = 1;
		public static final int FREQUENCY_FOR_ADS = 1;
		public static final int AD_SERVING_NUM_IMPRESSIONS = 1;

		public static final int PRE_LOAD_AD_ASSET_COUNT = 2;
		public static final int SLEEP_DURATION_FOR_EVENT_SEND_RETRY = 15; // seconds
		public static final int RETRY_COUNT_FOR_EVENT_SEND = 2;
		public static final int SLEEP_DURATION_FOR_ADFETCHER_RETRY = 3; // seconds
		public static final int EVENT_DISPATCH_TRIGGER_TIMEOUT = 300; // seconds

		/**
		 * 60 * 1000 is 60000 milliseconds, which is one minute.
		 */
		public static final int HTTP_TIMEOUT = 60 * 1000; // milli seconds
		/**
		 * 300000 milliseconds is five minutes, and the distance below, 10 * 1000, is 10000 meters,
		 * which is ten kilometres.
		 */
		public static final int MIN_TIME_FOR_GEO_UPDATES = 5 * 60 * 1000; // milli seconds
		public static final int MIN_DISTANCE_FOR_GEO_UPDATES = 10 * 1000; // meters

		/**
		 * 10 * 60 is 600 seconds, which is ten minutes.
		 */
		public static final long EXPIRY_THREAD_SLEEP_DURATION = 10 * 60; // seconds
		public static final int YEVENTDISPATCHER_THREADPOOL_SIZE = 1;
		/**
		 * Event dispatch runs on a pool of one thread, while ad fetching gets three.
		 */
		public static final int YADFETCHER_THREADPOOL_SIZE = 3;
				
		// Consolidation logic sequence
		public static final int EVENT_CACHE_MAX_COUNT = 30;
		public static final int CONSOLIDATIBLE_EVENT_DISPATCH_COUNT = 10;
		public static final int NON_CONSOLIDATIBLE_EVENT_DISPATCH_COUNT = 1;
		
		// Napmon limitation
		public static final int BEAP_EVENT_MAX_SIZE = 2000;
		public static final int MAX_AD_FETCH_FAILURE_COUNT = 2;
		/**
		 * 255 is the largest value that fits in one unsigned 8-bit byte.
		 */
		public static final int MAX_YADANALYTICS_EVENT_ID = 255;
		
		public static final int RMX_MAX_AD_FETCH_TRIES = 1;
		public static final int YADSERVICE_THREADPOOL_SIZE = 3;
		public static final int YADSERVICEDISPATCHER_THREADPOOL_SIZE = 2;
		/**
		 * No unit is stated, unlike most neighbouring durations.
		 */
		public static final long WAITING_TIME_FOR_THREAD_POOLS_SHUTDOWN = 15;
		
		// This defines the number of times we would ask Configuration Manager to fetch configuration values before falling back to cache
		public static final int CONFIG_MANAGER_FETCH_TRIES = 2;
	}

	// Constants for resources (Images, HTML files...etc)
	public static class Resources {
		public static final String CLOSE_BUTTON_IMAGE_LOC = "/closebutton.png";
		public static final String MRAID_FILE_LOC = "/js/mraid.js";
	}

	/**
	 * Ad Type Constants
	 *
	 */
	public static class AdFormat {
		public static final String BANNER_AD = "banner";
		public static final String INTERSTITIAL_AD = "interstitial";

		/**
		 * DEFAULT refers to BANNER_AD, so its value is "banner" and it follows any edit to
		 * BANNER_AD in the same compilation.
		 */
		public static final String DEFAULT = BANNER_AD;
	}
	
	public static class AdType {
		public static final String MAS_AD = "MAS";
		public static final String RMX_AD = "RMX";
		public final static String UNKNOWN_AD = "UNKNOWN";
	}
	
	public static class AdAcceptType {
		public static final String DISPLAY_AD = "display";
		public static final String CUSTOM_AD = "custom";
	}
	
	public static class AdSubType {
		public static final String IMAGE_BANNER_AD = "image_banner";
		public static final String CUSTOM_BANNER_AD = "custom_banner";
		/**
		 * This holds the same text, "interstitial", as AdFormat.INTERSTITIAL_AD, so comparing
		 * strings alone cannot tell a format from a subtype.
		 */
		public static final String INTERSTITIAL_AD = "interstitial";
		public static final String RMX_CUSTOM_BANNER_AD = "rmx_custom_banner";
		public static final String RMX_INTERSTITIAL_AD = "rmx_interstitial";
		/**
		 * "invalid" matches the literal that AdFetcher.constructAdObjectFromAdResponseString
		 * writes into mActualAdType.
		 */
		public final static String INVALID_AD = "invalid";
	}

	/**
	 * Ad Call API Constants
	 *
	 */
	public static class AdCallParameterName {
		/**
		 * The keys are case-sensitive strings that mix capitalised names with the lower-case
		 * "closeButton" and "tsrc", so they must be used exactly as written.
		 */
		public static final String HEIGHT = "Height";
		public static final String WIDTH = "Width";
		public static final String PRE_LOADED = "PreLoaded";
		public static final String INTERSTITIAL_CLOSE_BUTTON_REQUIRED = "closeButton";
		public static final String AD_FORMAT = "AdFormat";
		public static final String AD_POSITION = "AdPosition";
		public static final String APPLY_OFFSET = "ApplyOffset";
		public static final String PARTNER_NAME = "PartnerName";
		public static final String SPACE_ID = "SpaceId";
		public static final String PROPERTY_ID = "PropertyId";
		public static final String SECTION_ID = "SectionId";
		public static final String AFFILIATE_PARTNER = "tsrc";
	}

	/**
	 * Event Tracking related Constants
	 *
	 */
	/**
	 * Valid values of consolidation sequence.
	 *
	 */
	public static class EventConsolidatibleState {
		public static final String CONSOLIDATIBLE = "Consolidatible";
		public static final String NON_CONSOLIDATIBLE = "Non-Consolidatible";
	}
	public static class EventType {
		/**
		 * BeapDispatcher.EventType carries the same eleven field names with longer values. For
		 * example, AD_CALL is "adc" here and "adCall" there, so code must pick the class that
		 * matches its output format.
		 */
		public final static String AD_CALL = "adc";
		public final static String AD_IMPRESSION = "adi";
		public final static String AD_EXPAND = "adexp";
		public final static String AD_LANDING_PAGE = "adlp";
		public final static String AD_ERROR = "ade";
		public final static String APP_DOWNLOAD = "apd";
		public final static String APP_FIRST_LAUNCH = "apf";
		public final static String APP_USAGE = "apu";
		public final static String BEACON_EVENT = "beacon";
		public final static String INTERNAL = "internal";
		public final static String APP_EVENT = "appd";
	}

	public static class EventParameter {
		/**
		 * The same field name maps to different text in BeapDispatcher.EventParams. For example,
		 * KEY_SOURCE_APP_MARKET_ID is "srcId" here and "value" there.
		 */
		public final static String KEY_BEACON_URL = "url";
		public final static String KEY_AUTHORING_TOOL = "auth";
		public final static String KEY_SOURCE_APP_MARKET_ID = "srcId";
		public final static String KEY_TARGET_APP_MARKET_ID = "tarId";
		public final static String KEY_USAGE_ACTION = "usage";
		public final static String KEY_AD_TYPE = "adType";
		public final static String KEY_DEVICE_TIMESTAMP = "dts";
		public final static String KEY_SCREEN_ORIENTATION = "ori";

		public final static String KEY_POST_DOWNLOAD_EVENT_ID = "pdEvId";
	}

	public static class Util {
		/**
		 * AdFetcher passes LOG_TAG to each of its YAdLog calls, whether verbose, warning or info.
		 */
		public static final String LOG_TAG = "yadsdk_log";
		public static final String LOG_TAG_SHARE = "yadsdk_share_log";
		public static final String AD_TAG = "YAd";
		public static final String YADSDK_EVENT = "ad";
		public static final String APPLICATION_EVENT = "app";
		public static final String FOREGROUND = "fgd";
		public static final String BACKGROUND = "bgd";
		public static final String AD_RELEASE = "rel";

		public static final String AD_INTERAX_IDENTIFIER = "http://mi.adinterax.com";
		/**
		 * 8 * 1024 is 8192 bytes.
		 */
		public static final int VERIZON_4G_SOCKET_BUFFER_SIZE = 8 * 1024; //8kb buffer size
		
		public static final String VERIZON_WIRELESS_CARRIER = "Verizon Wireless";
		public static final String AD_VERIFIER_APP_ID = "YAdVerifierApp";
	}

	/**
	 * BEAP related Constants
	 *
	 */
	public static class BeapDispatcher {
		public static class EventType {
			public static final String APP_FIRST_LAUNCH = "firstLaunch";
			public static final String INTERNAL = "internal";
			public static final String BEACON_EVENT = "beacon";
			public static final String APP_USAGE = "appUsage";
			public static final String AD_IMPRESSION = "adImpression";
			public static final String AD_EXPAND = "adExpand";
			public static final String AD_LANDING_PAGE = "adLandingPage";
			public static final String AD_ERROR = "adError";
			public static final String AD_CALL = "adCall";
			public static final String APP_EVENT = "appEvent";
			public static final String APP_DOWNLOAD = "appDownload";
		}

		public static class EventParams {
			/**
			 * Besides the keys that mirror EventParameter, this class adds version, app id, event
			 * name, device hash, event count and a fixed identifier value.
			 */
			public static final String KEY_SDK_VERSION = "cmpid";
			public static final String KEY_YADSDK_APP_ID = "pid";
			public static final String KEY_EVENT_NAME = "component";
			public static final String KEY_SOURCE_APP_MARKET_ID = "value";
			public static final String KEY_TARGET_APP_MARKET_ID = "label";
			public static final String KEY_AD_TYPE = "type";
			public static final String KEY_DEVICE_HASH = "cid";
			public static final String KEY_DEVICE_TIMESTAMP = "time";
			public static final String KEY_EVENT_COUNT = "kid";
			public static final String KEY_POST_DOWNLOAD_EVENT_ID = "seq";
			public static final String NAPMON_IDENTIFIER = "aid$napmon";
		}
	}

	public static class ServiceProviderCommand {
		public static class HybridService {
			/**
			 * Command strings are grouped per service. Most are camelCase, but "loadjsfile" is all
			 * lower case, so each must be matched exactly.
			 */
			public static final String INIT = "initAd";
			public static final String GETAD = "getAdTag";
			public static final String REFRESHAD = "refreshAd";
			public static final String CLEANUP_SLOT = "cleanupSlot";
			public static final String LOADERFILECONTENT = "loaderFileContent";
			public static final String LOADJSFILE = "loadjsfile";
		}

		public static class MRAIDService {
			public static final String EXPAND = "expand";
			public static final String OPEN = "open";
		}
	}

	public static class ServiceDispatcherResultStatus {
		public static final String SUCCESS = "SUCCESS";
		public static final String FAILURE = "FAILURE";
	}

	public static class HashKeys {
		/**
		 * "yad" is also the value of YAdsBridgeSchemes.YAD. The two fields are independent, so
		 * changing one leaves the other untouched.
		 */
		public static final String YAD = "yad";
		public static final String ERROR_CODE = "err_code";
		public static final String ERROR_DESC = "err_desc";
		public static final String URL = "url";
	}

	public static class YAdsBridgeSchemes {
		public static final String YAD = "yad";
		public static final String YMRAID = "ymraid";
	}

	public static class AndroidConstants {
		/**
		 * 14 is the same API level that AdFetcher.updateCookieStore compares against, as a
		 * literal, when it strips a cookie domain's leading dot.
		 */
		public static final int ICS_CODE = 14;
		public static final int HONEYCOMB = 11;
		/**
		 * 0x01000000 is the single bit 1 << 24, so it is combined with other flags by bitwise OR
		 * and tested with AND.
		 */
		public static final int FLAG_HARDWARE_ACCELERATED = 0x01000000; 
	}

	
	/**
	 * Error Codes and their corresponding messages
	 *
	 */
	public static class ErrorCodes {
		/**
		 * All codes are negative and fall in bands by hundreds: -100 and -101, -200 to -202, -301
		 * and -302, -501, and -601.
		 */
		public static final int AD_NOT_AVAILABLE_NETWORK = -100;
		public static final int AD_NOT_AVAILABLE_NETWORK_HYBRID = -101;
		public static final int AD_NOT_AVAILABLE_REFRESH_FAILED = -200;
		public static final int AD_NOT_AVAILABLE_BAD_INPUT = -201;
		public static final int AD_NOT_AVAILABLE_BAD_ASSET = -202;
		public static final int AD_NOT_AVAILABLE_NO_CONFIGS = -301;
		public static final int AD_NOT_AVAILABLE_NO_ADS_CONFIGURED = -302;
		public static final int AD_NOT_AVAILABLE_NO_ADS = -601;
		public static final int INTERNAL_SDK_ERROR = -501;
	}
	
	public static class ErrorDescriptions {
		/**
		 * Each description has the same field name as a code in ErrorCodes, so the two classes
		 * pair up by name. A new code needs a description with the matching name.
		 */
		public static final String AD_NOT_AVAILABLE_NETWORK = "No internet connectivity - " +
				"Unable to fetch ad, will retry when the network is available";
		public static final String AD_NOT_AVAILABLE_NETWORK_HYBRID = "No internet connectivity - " +
				"Unable to perform operation";
		public static final String AD_NOT_AVAILABLE_REFRESH_FAILED = "Unable to refresh ad";
		public static final String AD_NOT_AVAILABLE_BAD_INPUT = "Unable to fetch ad - Bad input";
		public static final String AD_NOT_AVAILABLE_BAD_ASSET = "Unable to fetch ad - Bad ad assets";
		public static final String AD_NOT_AVAILABLE_NO_CONFIGS = "Unable to fetch ad - " +
				"Configurations not available for the app";
		public static final String AD_NOT_AVAILABLE_NO_ADS_CONFIGURED = "Unable to fetch ad - " +
				"Ads disabled for the app";
		public static final String AD_NOT_AVAILABLE_NO_ADS = "Unable to fetch ad - No Ads scheduled";
		public static final String INTERNAL_SDK_ERROR = "Unable to perform operatioon - " +
				"SDK Internal error";
	}

	/* Android manifest about YADSDK */
	public static class ManifestEntries {
		/**
		 * Each key string begins with "YAdSdk" and must match the manifest entry text exactly.
		 */
		public static final String APP_ID = "YAdSdkAppId";
		public static final String PROJECT_ID = "YAdSdkProjectId";
		public static final String EVENT_TRACKING_ENABLED = "YAdSdkEventTrackingEnabled";
		public static final String GEO_TRACKING_ENABLED = "YAdSdkGeoTrackingEnabled";
	}

	/* Version */
	public static class Version {
		public static final String SDK_VERSION = "2.9";
	}

	/* Configuration Entries obtained from configuration Server Response */
	public static class ConfigurationEntries {
		/**
		 * Some field names differ from their key text. LOW_WATER_MARK holds "NumAdsToPrefetch" and
		 * ENABLE_PRE_RENDER_ADS holds "EnabledPreLoadedViews", so searching by the key text can
		 * miss the field.
		 */
		public static final String ENABLE_ADS = "EnableAds";
		public static final String ENABLE_BEACON_EVENTS = "EnableBeaconEvents";
		public static final String BEAP_PLUGIN = "BeapPlugin";
		public static final String BEAP_VERSION = "BeapVersion";
		public static final String BEAP_HOST = "BeapHost";
		public static final String BEAP_SIGNATURE = "BeapSignature";
		public static final String ENABLE_NAPMON_BEAP_EVENTS = "EnableNapmonBeapEvents";
		public static final String NAPMON_BEAP_PLUGIN = "NapmonBeapPlugin";
		public static final String NAPMON_BEAP_VERSION = "NapmonBeapVersion";
		public static final String NAPMON_BEAP_HOST = "NapmonBeapHost";
		public static final String YWA_APP_PROJECT_ID = "YWAAppProjectId";
		public static final String YWA_COMMON_PROJECT_ID = "YWACommonProjectId";
		public static final String LOW_WATER_MARK = "NumAdsToPrefetch";
		public static final String HYBRID_APP = "HybridApp";
		public static final String ENABLE_CSC_ADS = "EnableCSCAds";
		public static final String ENABLE_PRE_RENDER_ADS = "EnabledPreLoadedViews";
		public static final String MAS_SDK_VERSION = "MASSDKVersion";
		public static final String ENABLE_EVENTS = "EnableEvents";
	}


	// Provider related information
	public static class Provider {
		public static final String CONTENT_URI =
				"content://com.yahoo.provider.tamperapp/settings";
		public static final String COLUMN_SPACEID = "spaceid";
		public static final String COLUMN_LOGLEVEL = "loglevel";
	}

	public static class PROTOCOL {
		/**
		 * These are the standard default ports. AdFetcher.getScheme returns HTTPS_PROTOCOL when
		 * the configuration manager reports SSL enabled, and HTTP_PROTOCOL otherwise.
		 */
		public static final int HTTP_PORT = 80;
		public static final int HTTPS_PORT = 443;
		public static final String HTTP_PROTOCOL = "http";
		public static final String HTTPS_PROTOCOL = "https";
	}

	public static class SDKSETTINGS {
		public static final String SETTINGS_SSL_KEY = "enableSSL";
	}

	/* Constants related to YAds Bridge */
	/*Note: initAd, getAd, ...etc. are defined in ServiceProviderCommand */ 
	public static class JSNameSpace {
		/**
		 * These are full JavaScript expressions naming global objects on window, not bare names.
		 */
		public static final String YADSBRIDGE = "window.YAdsBridge";
		public static final String YAdAPI = "window.YAdAPI";
	}

	public static class JSAPIs {
		public static class YAdsBridgeAPIs {
			public static final String RESIZE_FRAME = "resizeFrame";
		}
	}

	/**
	 * Ad Fetcher enum representing types of Ads that could be fetched
	 */
	public enum AdFetcherType {
		/**
		 * Java assigns ordinal() in declaration order, so reordering these four values changes
		 * every ordinal.
		 */
		DIRECT_FROM_MAS, THROUGH_YQL, THROUGH_RMX, UNKNOWN;
	}
}
