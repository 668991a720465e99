/*
 * Classifies a raw RMX response text. Known error markers, blank text or an empty html/body page
 * yield "invalid". Otherwise "banner" maps to rmx_custom_banner and "interstitial" to
 * rmx_interstitial.
 */
package com.yahoo.yadsdk;

import com.yahoo.yadsdk.util.YAdLog;

public class RMXBasicAdResponseParser {
	public static final String getAdType (String adResponse, String adFormat) {
		String adType = "invalid";
		
		if (!(adResponse.contains("Invalid tag - code")) &&
			!(adResponse.contains("Invalid entity-site-section")) &&
			!(adResponse.contains("Invalid size")) &&
			!(adResponse.trim().equalsIgnoreCase("")) && 
			!(adResponse.trim().equalsIgnoreCase("<html><body></body></html>"))) 
		{
			// The format match is case-sensitive, so "Banner" stays invalid even though
			// RMXAdFetcher compares formats ignoring case.
			if (adFormat.equals("banner")) {
				adType = "rmx_custom_banner";
			} else if (adFormat.equals("interstitial")) {
				adType = "rmx_interstitial";
			}
		}
		
		YAdLog.v("yadsdk_log", "The passed adString is of type:" + adType, Constants.LogSensitivity.YAHOO_SENSITIVE);
		
		return adType;
	}
}
