package com.yahoo.yadsdk;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.yahoo.yadsdk.ads.YAd;
import com.yahoo.yadsdk.ads.YInvalidAd;
import com.yahoo.yadsdk.util.YAdLog;
import com.yahoo.yadsdk.util.YAdSDKHTTPHandler;
import com.yahoo.yadsdk.util.YConfigurationManager;
import com.yahoo.yadsdk.util.YGeoServiceManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.protocol.HttpContext;

/**
 * Abstract class to be inherited for fetching Ads
 */
public abstract class AdFetcher {
	protected static final String mUserAgentParam = "User-Agent";

	protected HttpContext httpContext;
	protected CookieSyncManager cookieSyncMgr = null;
	protected YAdSDKHTTPHandler mHttpHandler = null;

	/**
	 * Method to get the scheme to be used based on whether SSL is enabled in configurations
	 * 
	 * @return the protocol identifier
	 */
	protected String getScheme() {
		// get ssl enabled flag from configuration manager
		boolean isSSLEnabled = YConfigurationManager.getInstance().isSSLEnabled();
		// Returns only the bare scheme name with no "://", so callers must add the separator when
		// building a URL. The flag is read on every call, so a configuration change applies to the
		// next request.
		return isSSLEnabled ? Constants.PROTOCOL.HTTPS_PROTOCOL : Constants.PROTOCOL.HTTP_PROTOCOL;
	}
	
	
	/**
	 * Download the cookies from HTTP Store to Web Store.
	 */
	protected void updateCookieStore(CookieStore httpCookieStore) {
		
		// Requires initializeCookieStore to have run first, since cookieSyncMgr starts as null and
		// only that method assigns it. Stopping and then forcing a sync flushes pending WebView
		// cookies before the HTTP cookies are copied over.
		cookieSyncMgr.stopSync();
		cookieSyncMgr.sync();

		List<Cookie> apacheCookieList = httpCookieStore.getCookies();
		// The pattern produces the Netscape style expiry, for example "Mon, 05-Mar-2012 10:00:00
		// GMT". It uses English names and the GMT time zone.
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss z", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		for(Cookie c : apacheCookieList) {
			// Retrieve cookie information
			String domain = c.getDomain();
			// Cookies with a null or blank domain are skipped, because CookieManager.setCookie
			// needs a host to file the cookie under.
			if(domain != null) {
				domain = domain.trim();
				if(domain.length() == 0) {
					continue;
				}
			} else {
				// Null domain name is not allowed!
				continue;
			}
			
			// Porting cookie to Web CookieManager due to Java>Android API difference
			// All cookies with dot in the front will be rejected directly for Android versions below API level 14 (Ice Cream Sandwich)
			if(Build.VERSION.SDK_INT < 14) {
				// On older WebViews a domain such as ".example.com" becomes "example.com", so the
				// cookie is stored instead of being rejected.
				if(domain.startsWith(".")) {
					domain = domain.substring(1);
				}
			}
			
			String cookieDescription = c.getName() + "=" + c.getValue() + "; domain=" + domain;
			// Cookies with no expiry date get no expires attribute, so WebView treats them as
			// session cookies.
			if(c.getExpiryDate() != null) {
				String exp = format.format(c.getExpiryDate());
				YAdLog.v(Constants.Util.LOG_TAG, "AdFetcher: Cookie =" + c.getName() + ", domain = " + domain 
							+ "expires on = " + exp, Constants.LogSensitivity.YAHOO_SENSITIVE);
				cookieDescription += "; expires=" + exp;
			}
			CookieManager.getInstance().setCookie(domain, cookieDescription);
		}
	}
	
	/**
	 * This method intializes the CookieStore and the CookieSyncManager
	 * @param context
	 */
	protected CookieStore initializeCookieStore(Context context) {
		try {
			// getInstance throws when no instance exists yet, and the catch then creates one. The
			// context is only used on that first creation.
			cookieSyncMgr = CookieSyncManager.getInstance();
		} catch(Exception ex) {
			YAdLog.w(Constants.Util.LOG_TAG, "AdFetcher: No existing instance of cookie sync manager exists. creating one!", Constants.LogSensitivity.YAHOO_SENSITIVE);
			// Create a CookieSyncMangager object
			cookieSyncMgr = CookieSyncManager.createInstance(context);		
		}
		cookieSyncMgr.startSync();
		
		// A fresh store is created on every call, so cookies from earlier fetches are not carried
		// over. The clearExpired call below therefore acts on an empty store.
		CookieStore cookieStore = new BasicCookieStore();
		YAdLog.i(Constants.Util.LOG_TAG, "AdFetcher: removing expired cookie ", Constants.LogSensitivity.YAHOO_SENSITIVE);

		// Remove expired cookies from the http Cookie Store
		cookieStore.clearExpired(new Date(System.currentTimeMillis()));
		// httpContext is never assigned here, so a subclass must set it before this call. The
		// store is attached to the context so that HTTP responses made with it collect cookies
		// that updateCookieStore can copy later.
		httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
		CookieManager.getInstance().removeExpiredCookie();
		
		return cookieStore;
	}

	/**
	 * Builds the request headers of an ad call: the User-Agent.
	 */
	protected HashMap<String, String> createPostMethodHeaderMap(HashMap<String, String> commandParameterMap, String userAgent) {
		HashMap<String, String> headerMap = new HashMap<String, String>();
		headerMap.put(mUserAgentParam, userAgent);
		return headerMap;
	}

	/**
	 * Builds the ad object for the ad server's response string; a fetcher that does not know the
	 * response's type gets an invalid ad.
	 */
	protected YAd constructAdObjectFromAdResponseString(String adString, String adFormat, String actualAdType) {
		YAd ad = new YInvalidAd(true);
		ad.mActualAdType = "invalid";
		return ad;
	}

	/**
	 * Method to get the Ad as per the parameters provided.
	 * 
	 * @param context - the application context
	 * @param paramsHM - the Hashmap of request parameters to be used for ad call
	 * @param sSpaceID - the Space ID of the ad format in request
	 * @param targetedAdTypes - the desired ad types in the response as a comma seperated string
	 * @param cookieManager 
	 * @param geoServiceManager 
	 * @return the fetched ad
	 */
	public abstract YAd getAd(Context context, HashMap<String, String> paramsHM, String sSpaceID, String targetedAdTypes,
			CookieManager cookieManager, YGeoServiceManager geoServiceManager);

}
