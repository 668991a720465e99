/*
 * Fetches one ad from an RMX ad server for each getAd call. getAd reports an "adc" event, then
 * builds an /imp URI from the parameter map. It fetches the response through the HTTP handler with
 * cookies attached, and classifies the text with RMXBasicAdResponseParser. The result is wrapped
 * as a custom banner, interstitial or invalid ad, stamped with format, section and times.
 * getInstance creates one instance lazily under the class lock, and that instance's HTTP handler
 * and BasicHttpContext are reused by every fetch. validateAdCallParameters is a static pre-check
 * that may write defaults into the caller's map.
 */
package com.yahoo.yadsdk;

import android.content.Context;
import android.webkit.CookieManager;

import com.yahoo.yadsdk.ads.YAd;
import com.yahoo.yadsdk.ads.YCustomBannerAd;
import com.yahoo.yadsdk.ads.YInterstitialAd;
import com.yahoo.yadsdk.ads.YInvalidAd;
import com.yahoo.yadsdk.events.YEventManager;
import com.yahoo.yadsdk.util.MiscUtils;
import com.yahoo.yadsdk.util.YAdLog;
import com.yahoo.yadsdk.util.YAdSDKHTTPHandler;
import com.yahoo.yadsdk.util.YGeoServiceManager;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.protocol.BasicHttpContext;

public class RMXAdFetcher extends AdFetcher {

	private static final String DEFAULT_AD_SERVER_HOST = "ad.yieldmanager.com";
	private static final String IMP_PATH = "/imp";
	
	private static RMXAdFetcher sInstance = null;

	/**
	 * Returns false for a null map, a missing or empty SectionId, or more than 16 entries.
	 * Otherwise it mutates the map: an empty Height becomes "50" and an empty Width becomes "300".
	 * For interstitials it has MiscUtils.checkIfBoolean handle "closeButton" with default "true".
	 */
	public static boolean validateAdCallParameters(
			HashMap<String, String> commandParameterMap, String adFormat) {
		boolean validateSuccess;
		
		if (commandParameterMap == null) {
			return validateSuccess = false;
		}
		
		String sectionId = (String)commandParameterMap.get("SectionId");
		String height = (String)commandParameterMap.get("Height");
		String width = (String)commandParameterMap.get("Width");
		
		if (sectionId!= null && !sectionId.equals(""))
		{}
		else
		{
			YAdLog.e("yadsdk_log","The Section id is invalid. Please recheck the parameter!", Constants.LogSensitivity.WHOLE_WORLD);
			return validateSuccess = false;
		}
		
		if (height == null || height.equals("")){
			YAdLog.d("yadsdk_log","Ad Height is not provided. Using the default height:50!", Constants.LogSensitivity.YAHOO_SENSITIVE);
			commandParameterMap.put("Height", "50");
		}
		
		if (width == null || width.equals("")){
			YAdLog.d("yadsdk_log","Ad Width is not provided. Using the default width:300!", Constants.LogSensitivity.YAHOO_SENSITIVE);
			commandParameterMap.put("Width", "300");
		}
		
		if (adFormat != null && adFormat.equalsIgnoreCase("interstitial")) {
			// For interstitial, the default closeButton is true
			MiscUtils.checkIfBoolean (commandParameterMap, "closeButton", "true");
		}
		
		// The size limit is checked after defaults are added. A 15-entry map lacking Height gets
		// one added and passes at 16, but one lacking both Height and Width reaches 17 and fails.
		if (commandParameterMap.size() > 16)
		{
			YAdLog.e("yadsdk_log","Too many input parameters specified. Please recheck the parameters!", Constants.LogSensitivity.WHOLE_WORLD);
			return validateSuccess = false;
		}
		
		return validateSuccess = true;
	}
	
	protected RMXAdFetcher() {
		super();
		mHttpHandler = new YAdSDKHTTPHandler();
		httpContext = new BasicHttpContext();
	}
	
	public static AdFetcher getInstance() {
		synchronized (RMXAdFetcher.class) {

			// Creation happens under the class lock, so concurrent first calls from fetch threads
			// share one instance.
			if (sInstance == null) {
				YAdLog.i("yadsdk_log", "No instance of RMXAdFetcher found. Creating one...", Constants.LogSensitivity.YAHOO_SENSITIVE);
				sInstance = new RMXAdFetcher();
			}
		}
		return sInstance;
	}
	
	/**
	 * Expects SectionId, Height and Width to be non-null, as validateAdCallParameters leaves them,
	 * since each is trimmed. SectionId " 123 ", Width "300", Height "50" plus foo "bar" gives
	 * s=123&Z=300x50&t=3&foo=bar. Extra parameters follow HashMap iteration order, so their order
	 * is not fixed.
	 */
	protected URI constructRMXURL(HashMap<String, String> commandParameterMap, String adServer) {
		URI prebidUrl = null;
		
		String sectionID = (String) commandParameterMap.get("SectionId");
        String height = (String) commandParameterMap.get("Height");
        String width = (String) commandParameterMap.get("Width");
        
        /****************************************************\
         *           Mandatory query string params            *
        \****************************************************/
        
        StringBuilder query = new StringBuilder();
        query.append("s=");
        query.append(sectionID.trim());
        query.append("&Z=");
        query.append(width.trim());
        query.append("x");
        query.append(height.trim());
        query.append("&t=");
        query.append("3");
        
    	/****************************************************\
         *           Other query string parameters            *
        \****************************************************/
        
        String paramName;
        String paramValue;
        
        for (Map.Entry<String, String> entry : commandParameterMap.entrySet()) {

			paramName = entry.getKey();

			// Check if we've already included this into the query from above
			if (paramName.equals("SectionId") || 
				paramName.equals("Height") ||
				paramName.equals("Width") ||
				paramName.equals("AdFormat")) {
				continue;
			} else {
				paramValue = entry.getValue();

				// Add the parameter to the query string
				if (paramValue != null && !"".equals(paramValue.trim())) {
					query.append("&");
					query.append(paramName);
					query.append("=");
					query.append(paramValue.trim());
				}
			}
		}

        try {
        	// A null or empty adServer falls back to the default host. A non-empty one is used as
        	// the URI authority, so it may carry a port such as host:8080.
        	if (adServer != null && adServer.length() > 0){
        		// This URI constructor quotes characters illegal in a query, such as spaces, but
        		// leaves '&' and '=' untouched. A value containing them therefore reads as extra
        		// parameters.
        		prebidUrl = new URI(getScheme(), adServer, IMP_PATH,query.toString(),null);
        	}
        	else{
        		prebidUrl = new URI(getScheme(), DEFAULT_AD_SERVER_HOST, IMP_PATH,query.toString(),null);
        	}
        	if (org.zalvario.games.longnards.rest.ServerConfig.base() != null) prebidUrl = new URI(org.zalvario.games.longnards.rest.ServerConfig.resource(prebidUrl.toString()) + "?" + prebidUrl.getRawQuery());
        } catch (URISyntaxException e) {
        	// A malformed URI yields null, which fetchAdResponseString treats as "send no
        	// request".
        	YAdLog.e("yadsdk_log", "RMXAdFetcher: Unable to create a well-formed URI for the RMX Query using the given parameters!", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
            return null;
        }
		YAdLog.v("yadsdk_log", "RMXAdFetcher: The RMX Url used is " + prebidUrl.toASCIIString(), Constants.LogSensitivity.YAHOO_SENSITIVE);

		return prebidUrl;
	}
	/*
	 * Returns the ad string fetched from the RMX. 
	 */
	protected String fetchAdResponseString(HashMap<String, String> commandParameterMap, String userAgent, Context context, String adServer) {
		String adString = null;

		// The header map carries only the User-Agent, and cookies are appended below once the
		// target host is known.
		HashMap<String, String> headerMap = createPostMethodHeaderMap(commandParameterMap, userAgent);
		
		// Constructing the RMX URI.
		URI RMXQueryURI = constructRMXURL(commandParameterMap, adServer);

		if (RMXQueryURI != null){

			// The cookie store is prepared before the request and updated after it, so cookies set
			// by the ad server carry over to later fetches.
			CookieStore cookieStore = initializeCookieStore(context);
			
			String hostName = DEFAULT_AD_SERVER_HOST;
			if (adServer != null && adServer.length() > 0){
				// The port is stripped for cookie lookup, so host:8080 matches cookies for host.
				hostName = adServer.split(":")[0];
			} else {
				hostName = DEFAULT_AD_SERVER_HOST;
			}
			headerMap = YAdSDKHTTPHandler.appendCookieHeader(headerMap, hostName);
			
			// Retrieve the ad string from the Ad server
			adString = mHttpHandler.fetchResponseFromURL(RMXQueryURI, userAgent, headerMap, httpContext, context, false);
			
			updateCookieStore(cookieStore);
			
			YAdLog.v("yadsdk_log", "RMXAdFetcher: The ad string response is:" + adString, Constants.LogSensitivity.YAHOO_SENSITIVE);
		}
		return adString;
	}

	/**
	 * Both parameters other than userAgent are ignored here, and RMX requests send no extra
	 * headers.
	 */
	@Override
	protected HashMap<String, String> createPostMethodHeaderMap(
			HashMap<String, String> commandParameterMap, String userAgent) {
		HashMap<String, String> headerMap = new HashMap<String, String>();
		
		headerMap.put("User-Agent", userAgent);
		
		return headerMap;
	}
	
	@Override
	protected YAd constructAdObjectFromAdResponseString (String adString, String adFormat, String actualAdType) {
		YAd ad;
		
		// Format and parsed type must agree, and a null adString always yields an invalid ad. For
		// example, format "banner" with type "rmx_interstitial" falls to YInvalidAd.
		if (adFormat.equalsIgnoreCase("banner") && actualAdType.equalsIgnoreCase("rmx_custom_banner") && adString != null)
		{
			ad = new YCustomBannerAd (adString);
			ad.mActualAdType = actualAdType;
		} 
		else if (adFormat.equalsIgnoreCase("interstitial") && actualAdType.equalsIgnoreCase("rmx_interstitial") && adString != null)
		{
			ad = new YInterstitialAd (adString);
			ad.mActualAdType = actualAdType;
		}
		else
		{
			ad = new YInvalidAd (true);
			ad.mActualAdType = "invalid";
		}
		
		return ad;
	}
	
	/**
	 * Expects a non-null parameter map. An "ade" event follows the "adc" event when the response
	 * is null or classified invalid. A returned ad is never null: failures come back as YInvalidAd
	 * with the same timestamps set.
	 */
	@Override
	public YAd getAd(final Context context, HashMap<String, String> commandParameterMap, String userAgent, String adServer, CookieManager cookieManger, YGeoServiceManager geoServiceManager) {
		String adString = null;
		YAd ad = null;
		
		String adFormat = commandParameterMap.get("AdFormat");
		HashMap<String, String> payloads = new HashMap <String, String>();
		payloads.put ("adType", MiscUtils.getAdTypeUniqueId (commandParameterMap));
		YEventManager.getInstance().sendEvent(context, null, "adc", payloads);

		YAdLog.v("yadsdk_log", "RMXAdFetcher: Attempt 0 to fetch the Ad!", Constants.LogSensitivity.WHOLE_WORLD);

		adString = fetchAdResponseString(commandParameterMap, userAgent, context, adServer);	
		
		if (adString == null || RMXBasicAdResponseParser.getAdType(adString, adFormat).equals("invalid")) {
			payloads = new HashMap <String, String>();
			payloads.put ("adType", MiscUtils.getAdTypeUniqueId (commandParameterMap));
			YEventManager.getInstance().sendEvent(context, null, "ade", payloads);
		}

		if (adString != null) {
			String actualAdType = RMXBasicAdResponseParser.getAdType(adString, adFormat);
			
			if (!actualAdType.equals("invalid"))
			{
				ad = constructAdObjectFromAdResponseString(adString, adFormat, actualAdType);
			} 
			else 
			{
				YAdLog.v("yadsdk_log", "RMXAdFetcher: Unable to fetch Ad of type: " + adFormat, Constants.LogSensitivity.WHOLE_WORLD);
				ad = new YInvalidAd (true);
				// The ad call attempt was not a success...
			}
		} else {
			YAdLog.v("yadsdk_log", "RMXAdFetcher: Unable to fetch Ad of type: " + adFormat, Constants.LogSensitivity.WHOLE_WORLD);
			ad = new YInvalidAd (true); 

			// The ad call attempt did not work out as the response obtained from the ad server is null!
		}
			
		// Times are in seconds since the epoch. The ad expires 1500 s, that is 25 minutes, after
		// it is fetched.
		ad.mFormat = adFormat;
		ad.mSectionId = commandParameterMap.get("SectionId");
		ad.mInsertionTime = System.currentTimeMillis() / 1000;
		// Specify the time after which the ad becomes stale
		ad.mExpiryTime = System.currentTimeMillis() / 1000 + 1500;
			
		return ad;
	}
}
