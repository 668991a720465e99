/*
 * Interstitial ad whose script is rendered in a YInterstitialWebView, with the secure flag fixed
 * to false. constructView builds the view first, then checks connectivity. When online, it
 * installs a chrome client, a download listener and a finished-loading callback. It then loads
 * getAdScript's page through addNecessaryTags with the ymraid.js asset in front, and reports the
 * view. When offline it reports null. Unlike the banner, it has no try/catch here, so exceptions
 * reach the caller.
 */
package com.yahoo.yadsdk.ads;

import android.content.Context;
import android.util.AttributeSet;

import com.yahoo.yadsdk.Constants.LogSensitivity;
import com.yahoo.yadsdk.util.MiscUtils;
import com.yahoo.yadsdk.util.VideoCapableWebChromeClient;
import com.yahoo.yadsdk.util.WebViewUtils;
import com.yahoo.yadsdk.util.YAdLog;
import com.yahoo.yadsdk.util.YNotificationReceiver;
import com.yahoo.yadsdk.view.YAdView;
import com.yahoo.yadsdk.view.YInterstitialWebView;

/**
 * This class represents a Custom Interstitial Ad entity...
 */

public class YInterstitialAd extends YCustomAd
{
	private static final long serialVersionUID = 105L;

	public YInterstitialAd(String script) 
	{
		super(script);
	}

	@Override
	public String getAdScript()
	{
		String tmpScript = 		"<html>" +
								"<body style=\"text-align:center;margin:0px;\">" +
								/*
								 * Route window.open calls through mraid.open...
								 */	
								"<script type='text/javascript'>window.open = function() { " +
								"if (arguments.length > 0) { var url = arguments[0]; return mraid.open(url); } " +
								"return nil; } " +
								"</script>" 
								+ mScript+ "</body></html>";
		return tmpScript;
	}

	
	@Override
	public void constructView(Context context, AttributeSet attrs, final YAdView.YAdViewReadyCallback adViewReadyCallback, boolean isInline) 
	{
		// Fixed to false, so every interstitial is built as non-secure.
		final boolean isSecureInterstitial = false; //Now by default...
		
		// Created before the network check, so it exists even when it is then dropped and null is
		// reported.
		final YInterstitialWebView interstitialWebView = new YInterstitialWebView(context, attrs, this, isInline, isSecureInterstitial);
		YNotificationReceiver receiver = new YNotificationReceiver("YInterstitialAdReceiver",context, null);
		if(receiver.isNetworkConnectionAvailableNow(context.getApplicationContext()))
		{			
			// The third argument is the negation of isInline, where the banner always passes
			// false.
			final VideoCapableWebChromeClient chromeClient = new VideoCapableWebChromeClient(interstitialWebView,null, (!isInline) );
			interstitialWebView.setWebChromeClient(chromeClient);
			interstitialWebView.setVideoCapableWebChromeClient(chromeClient);
			
			// The banner never sets a download listener; the interstitial does.
			WebViewUtils.setDownloadListener(interstitialWebView, context);
			
			/*
			 * When I/O done => we will be informed...
			 */
			interstitialWebView.setAdFinishedLoadingCallback(new YAdView.YAdViewFinishedLoading() 
			{
				@Override
				public void onPageFinishedLoading() 
				{
					adViewReadyCallback.onViewFinishedLoading(interstitialWebView, YInterstitialAd.this);
				}
			});
			
			// This calls the override above, so the window.open wrapper is already in the markup.
			String adScriptTmp = getAdScript();
			String mraidJS = MiscUtils.readFileAsString(context, "ymraid.js");
			String reqdScript = adScriptTmp;
			reqdScript=MiscUtils.addNecessaryTags(reqdScript);

			// A null or blank asset leaves the markup without the bridge script in front.
			if(mraidJS!=null && !mraidJS.trim().equalsIgnoreCase(""))
			{
				reqdScript = "<script>" + mraidJS + "</script>"+ reqdScript;
			}
			
			YAdLog.d("yadsdk_log", "YInterstitialAd: Original Ad Script Received: "+adScriptTmp,LogSensitivity.YAHOO_SENSITIVE);
			YAdLog.d("yadsdk_log", "YInterstitialAd: Final Ad Script to be embedded: "+reqdScript,LogSensitivity.YAHOO_SENSITIVE);
			
			// A null base URL means the content loads as about:blank.
			interstitialWebView.loadDataWithBaseURL(null, reqdScript, "text/html", "utf-8",null);
			
			// Reported right after loading starts; onViewFinishedLoading follows separately when
			// the page finishes.
			callAdViewReadySafely(adViewReadyCallback, interstitialWebView, this);
		}
		else
		{
			YAdLog.d("yadsdk_log", "YInterstitialAd: No internet connection. Can't load the Ad now!",LogSensitivity.YAHOO_SENSITIVE);
			// Offline, no markup is loaded, and the view built above is not passed on.
			callAdViewReadySafely(adViewReadyCallback, null, this);
		}
	}
}
