/*
 * Fetches one display ad by building a YQL query URI and request headers from the caller's ad
 * parameters, sending the request through the HTTP handler, and turning the XML reply into a YAd.
 * getAd drives the flow: fetchAdResponseString combines createPostMethodHeaderMap, constructYqlURL
 * and the cookie store calls around the request, then constructAdObjectFromAdResponseString parses
 * the reply in two passes. The parsing first reads the envelope tags, then the tags inside the
 * content block. Every failure path yields a YInvalidAd, whose flag marks the error as transient
 * (retry) or not. One lazily created instance shares its HTTP handler and HTTP context across all
 * fetches.
 */
package com.yahoo.yadsdk;

import android.content.Context;
import android.location.Address;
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
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.CookieStore;
import org.apache.http.protocol.BasicHttpContext;

public class YqlAdFetcher extends AdFetcher {
	/**
	 * Single shared fetcher, created on first getInstance call under the class lock.
	 */
	private static AdFetcher instance = null;

	/**
	 * Header names, host and path used to build the request; the host and path are combined with
	 * getScheme() into the query URI.
	 */
	private final String headerMasParameters = "X-Mas-Parameters";
	private final String headerClientInfo = "X-Client-Info";
	private final String headerGeoLocation = "X-Geo-Location";
	private final String masQueryHost = "mas.query.yahoo.com";
	private final String yqlPath = "/v1/public/yql";

	/**
	 * Tag names passed to YSimpleXMLParser and used as keys into its result map; the first group
	 * is read from the whole response, the second from the content block.
	 */
	private final String contentTag = "content";
	private final String urlTag = "url";
	private final String imageTag = "image";
	private final String customTag = "custom";
	private final String pixelTrackTag = "pixel_track";
	private final String beaconTag = "beacon";
	private final String masErrorTag = "masyqlerror";
	private final String envelopeTag = "envelope";
	private final String adIdTag = "adid";
	private final String matchIdTag = "matchid";
	private final String adsTag = "ads";

	/**
	 * Checks and normalizes the request map in place, so callers should pass the same map on to
	 * getAd. It returns false for a null map, a blank SpaceId or PropertyId, or a tsrc that is
	 * present but blank or contains a space; a missing tsrc is accepted. AdPosition and
	 * PartnerName defaults are written before the tsrc check, so even a rejected map may come back
	 * modified.
	 */
	public static boolean validateAdCallParameters(HashMap<String, String> adRequestParams, String aAdType) {
		boolean valid = false;

		if (adRequestParams == null) {
			return valid;
		} else {
			String spaceId = adRequestParams.get("SpaceId");
			String propertyId = adRequestParams.get("PropertyId");
			String adPosition = adRequestParams.get("AdPosition");
			String partnerName = adRequestParams.get("PartnerName");
			String tsrc = adRequestParams.get("tsrc");

			if (spaceId == null || spaceId.trim().length() == 0 || propertyId == null || propertyId.trim().length() == 0) {
				YAdLog.e("yadsdk_log", "One of space id or property id is invalid. Please recheck these parameters!", Constants.LogSensitivity.WHOLE_WORLD);
				return false;
			}

			if (adPosition == null || adPosition.trim().length() == 0) {
				YAdLog.d("yadsdk_log", "Ad Position is not provided. Using the default position!", Constants.LogSensitivity.YAHOO_SENSITIVE);
				// A missing or blank position becomes "WP", which constructYqlURL later puts into
				// the l clause.
				adRequestParams.put("AdPosition", "WP");
			}

			if (partnerName == null || partnerName.trim().length() == 0) {
				YAdLog.w("yadsdk_log",
						"PartnerName key is missing in the passed Ad call parameters. " + "This could be problematic in getting the relevant Ads & revenue attribution.",
						Constants.LogSensitivity.WHOLE_WORLD);
				// An empty string rather than null keeps the pn clause of the query as pn=''
				// instead of pn='null'.
				adRequestParams.put("PartnerName", "");
			}

			// Each call passes a key and a fallback value, so a missing boolean parameter gets
			// that default.
			MiscUtils.checkIfBoolean(adRequestParams, "PreLoaded", "false");
			MiscUtils.checkIfBoolean(adRequestParams, "ApplyOffset", "false");

			if (aAdType != null && aAdType.equalsIgnoreCase("interstitial")) {
				// If this is an interstitial then check the close button parameter
				// if one is not given by the partner then assign a default value to it
				MiscUtils.checkIfBoolean(adRequestParams, "closeButton", "true");
			}

			// Only checked when tsrc is present, because constructYqlURL omits the affil clause
			// for a null or blank tsrc.
			if (tsrc != null) {
				if ("".equals(tsrc.trim())) {
					YAdLog.w("yadsdk_log", "tsrc key is missing in the passed Ad call parameters.", Constants.LogSensitivity.WHOLE_WORLD);
					return false;
				} else {
					if (tsrc.indexOf(" ") != -1) {
						YAdLog.w("yadsdk_log", "tsrc key cannot contains spaces.", Constants.LogSensitivity.WHOLE_WORLD);
						return false;
					}
				}
			}
			valid = true;
		}
		return valid;
	}

	/**
	 * Sets the inherited handler and context once; the same BasicHttpContext is reused by every
	 * later request from this singleton.
	 */
	protected YqlAdFetcher() {
		super();
		mHttpHandler = new YAdSDKHTTPHandler();
		httpContext = new BasicHttpContext();
	}

	public static AdFetcher getInstance() {
		// Creation happens inside the lock so concurrent first callers cannot build two instances.
		synchronized (YqlAdFetcher.class) {
			if (instance == null) {
				YAdLog.i("yadsdk_log", "No instance of YqlAdFetcher found. Creating one...", Constants.LogSensitivity.YAHOO_SENSITIVE);
				instance = new YqlAdFetcher();
			}
		}
		return instance;
	}

	/**
	 * Builds the query string, for example with SpaceId 123 and PropertyId p1: "q=select * from
	 * mas.yql where adtype = 'display' and f='123' and mrkup='xml' and pn='' and propid='p1' and
	 * l='WP'". A masserver clause is added only for a non-empty server, and an affil clause only
	 * for a non-blank tsrc. Returns null when the URI cannot be formed.
	 */
	protected URI constructYqlURL(HashMap<String, String> aAdRequestParams, String masServer) {
		URI yqlMasQueryURI = null;
		String spaceId = aAdRequestParams.get("SpaceId");
		String propertyId = aAdRequestParams.get("PropertyId");
		String adPosition = aAdRequestParams.get("AdPosition");
		String partnerName = aAdRequestParams.get("PartnerName");
		String tsrc = aAdRequestParams.get("tsrc");

		// Construct the YQL Query
		StringBuilder queryString = new StringBuilder("q=select * from mas.yql where adtype = '" + "display" + "'");
		queryString.append(" and f='" + spaceId + "'" + " and mrkup='xml' and pn='" + partnerName + "'");
		queryString.append(" and propid='" + propertyId + "' and l='" + adPosition + "'");
		if (masServer != null && masServer.length() > 0) {
			queryString.append(" and masserver='" + masServer + "'");
		}
		if (tsrc != null && !"".equals(tsrc.trim())) {
			queryString.append(" and affil='" + tsrc.trim() + "'");
		}
		try {
			// The multi-argument URI constructor quotes characters that are illegal in a query,
			// such as the spaces and '=' signs in the string.
			yqlMasQueryURI = new URI(getScheme(), masQueryHost, yqlPath, queryString.toString(), null);
			// When ServerConfig.base() is non-null, the URI is rebuilt from ServerConfig.resource
			// applied to the full URI string, with the original raw query appended after '?'.
			if (org.zalvario.games.longnards.rest.ServerConfig.base() != null) yqlMasQueryURI = new URI(org.zalvario.games.longnards.rest.ServerConfig.resource(yqlMasQueryURI.toString()) + "?" + yqlMasQueryURI.getRawQuery());
		} catch (URISyntaxException e) {
			YAdLog.e("yadsdk_log", "YqlAdFetcher: Unable to create a well-formed URI for the YQL Mas Query using the given parameters!", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
			return null;
		}

		YAdLog.v("yadsdk_log", "YqlAdFetcher: The YQL Url used is " + yqlMasQueryURI.toASCIIString(), Constants.LogSensitivity.YAHOO_SENSITIVE);

		return yqlMasQueryURI;
	}

	/**
	 * Returns null when no URI can be built. Otherwise it returns whatever the handler gives back,
	 * which getAd treats as a connection failure if null or empty.
	 */
	protected String fetchAdResponseString(HashMap<String, String> aAdRequestParams, String userAgentString, String masServer, YGeoServiceManager aGeoManager,
			Context context) {
		String responseString = null;

		// First construct the headers that would be used to get the Ad Response String
		HashMap<String, String> postMethodHeaders = createPostMethodHeaderMap(aAdRequestParams, userAgentString, aGeoManager);

		// Construct the YQL Mas Query URL
		URI yqlMasQueryURI = constructYqlURL(aAdRequestParams, masServer);
		// The return happens before any cookie handling, so a bad URI leaves the cookie store
		// untouched.
		if (yqlMasQueryURI == null) {
			return responseString;
		}

		// The store obtained here is handed back to updateCookieStore only after the request, so
		// the two calls must stay paired around fetchResponseFromURL.
		CookieStore tempStore = initializeCookieStore(context);
		postMethodHeaders = YAdSDKHTTPHandler.appendCookieHeader(postMethodHeaders, "yahoo.com");

		// Get the Ad Response String from the YQL query
		responseString = mHttpHandler.fetchResponseFromURL(yqlMasQueryURI, userAgentString, postMethodHeaders, httpContext, context, false);

		updateCookieStore(tempStore);

		YAdLog.v("yadsdk_log", "YqlAdFetcher: The ad string response is:" + responseString, Constants.LogSensitivity.YAHOO_SENSITIVE);

		return responseString;
	}

	/**
	 * AdFormat must be present in the map, because it is compared without a null check. For
	 * ApplyOffset "TRUE" and AdFormat "banner", X-Mas-Parameters becomes
	 * "apply_offset=true;ad_sdk=2.9;pixeltrack=true;accept_adtype=display,custom;" followed by the
	 * vendor list. An interstitial accepts only custom, and any other format sends an empty
	 * accept_adtype.
	 */
	protected HashMap<String, String> createPostMethodHeaderMap(HashMap<String, String> aAdRequestParams, String userAgentString, YGeoServiceManager aGeoManager) {
		HashMap<String, String> postMethodHeaders = new HashMap<String, String>();

		postMethodHeaders.put("User-Agent", userAgentString);
		postMethodHeaders.put(headerClientInfo, "vendor='Yahoo!'; model='Web'; version='1.0';channel='android'");

		// Construct the X-Mas-Parameters string
		String applyOffset = aAdRequestParams.get("ApplyOffset");
		String adFormat = aAdRequestParams.get("AdFormat");
		// Any value other than a case-insensitive "true", including null, yields
		// apply_offset=false.
		String masParams = applyOffset != null && applyOffset.equalsIgnoreCase("true") ? "apply_offset=" + "true" : "apply_offset=" + "false";
		masParams += ";ad_sdk=2.9;pixeltrack=true";
		if (adFormat.equalsIgnoreCase("banner")) {
			masParams += ";accept_adtype=" + "display" + "," + "custom";
		} else {
			if (adFormat.equalsIgnoreCase("interstitial")) {
				masParams += ";accept_adtype=" + "custom";
			} else {
				masParams += ";accept_adtype=";
			}
		}
		masParams += ";ad_vendor=yahoo,adinterax";
		postMethodHeaders.put(headerMasParameters, masParams);

		// The geo header is sent only when both a manager and a current address exist.
		if (aGeoManager != null) {
			YAdLog.v("yadsdk_log", "YqlAdFetcher: Using GeoServiceManager utility now...", Constants.LogSensitivity.YAHOO_SENSITIVE);
			Address address = aGeoManager.getCurrentAddress();
			String xGeoLocation = null;
			if (address != null) {
				String latitude = Double.valueOf(address.getLatitude()).toString();
				String longitude = Double.valueOf(address.getLongitude()).toString();
				// Produces for example "lat=37.4; long=-122.1; country=US; state=CA;
				// city=Springfield". Country, state and city are appended in that order, and each
				// is skipped when null or empty.
				xGeoLocation = "lat=" + latitude + "; long=" + longitude;
				String country = address.getCountryCode();
				String city = address.getLocality();
				String state = address.getAdminArea();
				if (country != null && !country.equals("")) {
					xGeoLocation = xGeoLocation + "; country=" + country;
				}
				if (state != null && !state.equals("")) {
					xGeoLocation = xGeoLocation + "; state=" + state;
				}
				if (city != null && !city.equals("")) {
					xGeoLocation = xGeoLocation + "; city=" + city;
				}
				postMethodHeaders.put(headerGeoLocation, xGeoLocation);
			}
		}
		return postMethodHeaders;
	}

	/**
	 * Parses in two passes: the first reads the envelope, content, beacon, MAS error and ads tags
	 * from the whole response, and the second reads url, image, custom and pixel_track from the
	 * content block. A MAS error takes priority over content. Parser exceptions or a non-numeric
	 * ads count propagate to getAd, which turns them into a transient invalid ad.
	 */
	protected YAd constructAdObjectFromAdResponseString(String adResponseString, String adFormat) throws Exception {
		YAd adObj = null;
		Set<String> envelopeTagSet = new HashSet<String>();
		envelopeTagSet.add(envelopeTag);
		envelopeTagSet.add(contentTag);
		envelopeTagSet.add(beaconTag);
		envelopeTagSet.add(masErrorTag);
		envelopeTagSet.add(adsTag);
		YSimpleXMLParser simpleXMLParser = new YSimpleXMLParser(envelopeTagSet);
		Map<String, String> envelopeResponse = simpleXMLParser.parse(adResponseString);
		String envelopeInfo = envelopeResponse.get(envelopeTag);
		String beaconURL = envelopeResponse.get(beaconTag);
		String contentInfo = envelopeResponse.get(contentTag);
		String masError = envelopeResponse.get(masErrorTag);
		String adsTagInfo = envelopeResponse.get(adsTag);

		if (contentInfo != null && contentInfo.length() > 0) {
			// Append the XML Version string at the front of the extracted content string, if it is not empty
			String xmlVersionString = "<?xml version=\"1.0\" encoding=\"UTF-8\"?> \n";
			// The content block is parsed as its own document, so it gets an XML declaration in
			// front.
			contentInfo = xmlVersionString + contentInfo;
		}

		// Check for null to prevent NPE
		if (masError != null && masError.length() > 0) {
			// Only codes 601, 602 and 604 are non-transient. Any other code leaves adObj null,
			// which the null check below turns into a transient YInvalidAd(true).
			if (masError.equals("604") || masError.equals("602") || masError.equals("601")) {
				YAdLog.w("yadsdk_log", "YMASInvalidAdParser: Received a MAS error code, which makes the error as non-transient, hence no retry would happen!!!",
						Constants.LogSensitivity.WHOLE_WORLD);
				adObj = new YInvalidAd(false);
				adObj.mCscBeaconURL = beaconURL;
			} else {
				YAdLog.w("yadsdk_log", "YMASInvalidAdParser: Received a MAS error code(which is not marked as FATAL), which makes the error as transient, hence retry would happen!!!",
						Constants.LogSensitivity.YAHOO_SENSITIVE);
			}
		} else {
			// Check for null to prevent the NPE
			if (contentInfo != null && contentInfo.length() > 0) {
				Set<String> contentTagSet = new HashSet<String>();
				contentTagSet.add(urlTag);
				contentTagSet.add(imageTag);
				contentTagSet.add(customTag);
				contentTagSet.add(pixelTrackTag);
				YSimpleXMLParser imageXMLParser = new YSimpleXMLParser(contentTagSet);
				Map<String, String> imageResponse = imageXMLParser.parse(contentInfo);
				String urlInfo = imageResponse.get(urlTag);
				String imageInfo = imageResponse.get(imageTag);
				String customInfo = imageResponse.get(customTag);
				String pixeltrackInfo = imageResponse.get(pixelTrackTag);

				// For a banner, an image plus a click URL takes priority, and only that branch
				// copies the pixel-track URL. The custom tag is the fallback; if both are missing,
				// adObj stays null and the result is transient.
				if (adFormat.equalsIgnoreCase("banner")) {
					if (urlInfo != null && urlInfo.length() > 0 && imageInfo != null && imageInfo.length() > 0) {
						// It's a custom banner Ad
						adObj = new YCustomBannerAd(imageInfo, urlInfo);
						adObj.mActualAdType = "custom_banner";
						adObj.mPixelTrackURL = pixeltrackInfo;
						adObj.mCscBeaconURL = beaconURL;
					} else {
						if (customInfo != null && customInfo.length() > 0) {
							// Banner built from the custom tag
							adObj = new YCustomBannerAd(customInfo);
							adObj.mActualAdType = "custom_banner";
							adObj.mCscBeaconURL = beaconURL;
						} else {
							YAdLog.e("yadsdk_log", "YqlAdFetcher: The ad tag doesn't contain neither image URL nor custom tag!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
						}
					}
				} else {
					if (adFormat.equalsIgnoreCase("interstitial")) {
						if (customInfo != null && customInfo.length() > 0) {
							adObj = new YInterstitialAd(customInfo);
							adObj.mActualAdType = "interstitial";
							adObj.mCscBeaconURL = beaconURL;
						} else {
							YAdLog.e("yadsdk_log", "YqlAdFetcher: The ad tag doesn't contain neither image URL nor custom tag!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
						}
					} else {
						YAdLog.e("yadsdk_log", "YqlAdFetcher: Invalid AdFormat Provided! Please check input parameters!", Constants.LogSensitivity.WHOLE_WORLD);
						// An unknown format is non-transient, since retrying the same parameters
						// cannot help.
						adObj = new YInvalidAd(false);
					}
				}
			} else {
				if (adsTagInfo != null && adsTagInfo.trim().length() != 0) {
					// Takes the text between the first '=' and the last character; for "n=12;"
					// that is "12". A count of zero is non-transient, while a positive count with
					// no content leaves adObj null and becomes transient.
					int adsCount = Integer.parseInt(adsTagInfo.substring(adsTagInfo.indexOf("=") + 1, adsTagInfo.length() - 1));
					if (adsCount == 0) {
						YAdLog.w("yadsdk_log", "YqlAdFetcher: No Ads returned from MAS, which makes the error as non-transient, hence no retry would happen!!!",
								Constants.LogSensitivity.YAHOO_SENSITIVE);
						adObj = new YInvalidAd(false);
						adObj.mCscBeaconURL = beaconURL;
					}
				} else {
					YAdLog.w("yadsdk_log", "YqlAdFetcher: Ad count string is not present, which makes the error as non-transient, hence no retry would happen!!!",
							Constants.LogSensitivity.YAHOO_SENSITIVE);
					adObj = new YInvalidAd(false);
					adObj.mCscBeaconURL = beaconURL;
				}
			}
		}

		// Catches every path that produced no ad object, including non-fatal MAS errors and
		// unrenderable ads.
		if (adObj == null) {
			YAdLog.w("yadsdk_log", "YqlAdFetcher: Ads are returned from MAS, probably it can not be rendered, marking this error as transient, hence retry would happen!!!",
					Constants.LogSensitivity.YAHOO_SENSITIVE);
			adObj = new YInvalidAd(true);
		}

		// Proceed only if the envelope object didn't turn out to be null
		if (envelopeInfo != null && envelopeInfo.length() > 0) {
			// For "adid=42;matchid=abc", mAdId becomes "42" and mMatchId becomes "abc". Pairs with
			// no '=' or with '=' first are skipped, and a value keeps everything after its first
			// '='.
			String[] envelopeInfoPair = envelopeInfo.split(";");
			if (envelopeInfoPair.length > 0) {
				for (String infoPair : envelopeInfoPair) {
					if (infoPair.indexOf('=') > 0) {
						String key = infoPair.substring(0, infoPair.indexOf('='));
						String value = infoPair.substring(infoPair.indexOf('=') + 1);
						if (adIdTag.equals(key)) {
							adObj.mAdId = value;
						}
						if (matchIdTag.equals(key)) {
							adObj.mMatchId = value;
						}
					}
				}
				YAdLog.i("yadsdk_log", "YqlAdFetcher: Ad id = " + adObj.mAdId + " & MatchId = " + adObj.mMatchId, Constants.LogSensitivity.YAHOO_SENSITIVE);
			}
		}

		return adObj;
	}

	/**
	 * Sends an "adc" event before fetching. An empty response or an exception during construction
	 * is treated as transient. Invalid ads trigger a beacon event and an "ade" event. Every
	 * returned ad carries the format, the space id and times in seconds.
	 */
	@Override
	public YAd getAd(Context context, HashMap<String, String> aAdRequestParams, String userAgentString, String aMasServer, CookieManager aCookieManager,
			YGeoServiceManager aGeoManager) {
		YAd adObj = null;
		String adFormat = aAdRequestParams.get("AdFormat");
		HashMap<String, String> params = new HashMap<String, String>();
		String adType = MiscUtils.getAdTypeUniqueId(aAdRequestParams);
		params.put("adType", adType);
		YEventManager.getInstance().sendEvent(context, null, "adc", params);

		YAdLog.v("yadsdk_log", "YqlAdFetcher: Attempting to fetch an Ad!", Constants.LogSensitivity.WHOLE_WORLD);

		// Fetch the Ad Response String
		String adResponseString = fetchAdResponseString(aAdRequestParams, userAgentString, aMasServer, aGeoManager, context);

		// A null or empty string covers both an unbuildable URI and a failed request.
		if (adResponseString != null && adResponseString.length() > 0) {
			// Construct an Ad object from the Ad Response String
			try {
				adObj = constructAdObjectFromAdResponseString(adResponseString, adFormat);
			} catch (Exception e) {
				YAdLog.w("yadsdk_log", "YqlAdFetcher: Something wrong with Ad object construction! Exiting gracefully...", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
				// Mark it as transient error to make sure retry will happen
				adObj = new YInvalidAd(true);
			}
		} else {
			YAdLog.w("yadsdk_log", "YqlAdFetcher: Not able to get a valid response from MAS. May be a connection problem...", Constants.LogSensitivity.YAHOO_SENSITIVE);
			// Mark it as transient error to make sure retry will happen
			adObj = new YInvalidAd(true);
		}

		// Invalid ads are recognized by their mActualAdType string, so every YAd reaching this
		// point must have that field set.
		if (adObj.mActualAdType.equalsIgnoreCase("invalid")) {
			YAdLog.w("yadsdk_log", "YqlAdFetcher: Not able to get a valid Ad!", Constants.LogSensitivity.WHOLE_WORLD);
			MiscUtils.sendEventBasedOnType(context, "beacon", adObj, null);
			params = new HashMap<String, String>();
			adType = MiscUtils.getAdTypeUniqueId(aAdRequestParams);
			params.put("adType", adType);
			YEventManager.getInstance().sendEvent(context, null, "ade", params);
		} else {
			YAdLog.i("yadsdk_log", "YqlAdFetcher: Got a valid Ad!", Constants.LogSensitivity.WHOLE_WORLD);
		}

		adObj.mFormat = adFormat;
		adObj.mSpaceId = aAdRequestParams.get("SpaceId");
		// Set the insertion & expiry times
		adObj.mInsertionTime = System.currentTimeMillis() / 1000L;
		adObj.mExpiryTime = (System.currentTimeMillis() / 1000L) + 1500L;

		return adObj;
	}

}
