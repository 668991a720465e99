/*
 * Banner ad whose script is rendered in a YMRAIDWebView. constructView checks connectivity, then
 * installs a video-capable chrome client. It wraps the script with getAdScript, passes it through
 * addNecessaryTags and prepends the ymraid.js asset, then loads it. It hands the view to
 * callAdViewReadySafely right away and again to onViewFinishedLoading when the page finishes. If
 * there is no network or construction throws, it reports a null view instead. getHybridScript
 * builds a separate standalone page instead, from the MRAIDHybrid.js asset and the webview and
 * slot ids in the config map.
 */
package com.yahoo.yadsdk.ads;

import android.content.Context;
import android.util.AttributeSet;

import com.yahoo.yadsdk.Constants.LogSensitivity;
import com.yahoo.yadsdk.util.MiscUtils;
import com.yahoo.yadsdk.util.VideoCapableWebChromeClient;
import com.yahoo.yadsdk.util.YAdLog;
import com.yahoo.yadsdk.util.YNotificationReceiver;
import com.yahoo.yadsdk.view.YAdView;
import com.yahoo.yadsdk.view.YMRAIDWebView;

import java.util.Map;

/**
 * This class represents a Custom Banner Ad entity...
 */

public class YCustomBannerAd extends YCustomAd 
{
	private static final long serialVersionUID = 103L;

	public YCustomBannerAd(String script)
	{
		super(script);
	}
	
	public YCustomBannerAd(String imageUrl, String clickThruUrl) 
	{
		super(imageUrl,clickThruUrl);
	}
	
	@Override
	public void constructView(Context context, AttributeSet attrs, final YAdView.YAdViewReadyCallback adViewReadyCallback, boolean isInline) 
	{
		final YMRAIDWebView webView;
		String scriptHtml = null;
		try 
		{
			// Built inside the try, so a failure in the constructor also ends in the catch and a
			// null view being reported.
			webView = new YMRAIDWebView(context, attrs, this, isInline);
			// The receiver is used here only for its one-off connectivity check.
			YNotificationReceiver receiver = new YNotificationReceiver("YCustomAdReceiver",context, null);
			if(receiver.isNetworkConnectionAvailableNow(context.getApplicationContext()))
			{			
				final VideoCapableWebChromeClient chromeClient = new VideoCapableWebChromeClient(webView,null, false);
				webView.setWebChromeClient(chromeClient);
				webView.setVideoCapableWebChromeClient(chromeClient);
				
				String adScriptTmp = getAdScript();
				String mraidJS = MiscUtils.readFileAsString(context, "ymraid.js");
				String reqdScript = adScriptTmp;
				reqdScript=MiscUtils.addNecessaryTags(reqdScript);

				// When the asset read gives null or only whitespace, the markup loads without the
				// bridge script in front of it.
				if(mraidJS!=null && !mraidJS.trim().equalsIgnoreCase(""))
				{
					reqdScript = "<script>" + mraidJS + "</script>"+reqdScript;
				}

				scriptHtml = reqdScript;

				YAdLog.d("yadsdk_log", "YCustomBannerAd: Original Ad Script Received: "+adScriptTmp,LogSensitivity.YAHOO_SENSITIVE);
				YAdLog.d("yadsdk_log", "YCustomBannerAd: Final Ad Script to be embedded: "+scriptHtml,LogSensitivity.YAHOO_SENSITIVE);
				
				/*
				 * When I/O done => we will be informed...
				 */
				webView.setAdFinishedLoadingCallback(new YAdView.YAdViewFinishedLoading()
				{
					@Override
					public void onPageFinishedLoading() 
					{
						// Runs only after the WebView reports that the page has finished, which is
						// later than the direct callAdViewReadySafely call below.
						adViewReadyCallback.onViewFinishedLoading(webView, YCustomBannerAd.this);
					}
				});
				
				// With a null base URL the WebView loads the markup as about:blank, in UTF-8.
				webView.loadDataWithBaseURL(null, scriptHtml, "text/html", "utf-8",null);
				
				// Called as soon as loading starts, apart from the finished-loading callback
				// above. So the caller gets the view before the page has finished.
				callAdViewReadySafely(adViewReadyCallback, webView, this);
			}
			else
			{
				YAdLog.d("yadsdk_log", "YCustomBannerAd: No internet connection. Can't load the Ad now!",LogSensitivity.YAHOO_SENSITIVE);
				
				callAdViewReadySafely(adViewReadyCallback, null, this);
			}
		} 
		catch (Exception e) 
		{
			// e.getCause() may print as null. The exception itself is passed along to the log too.
			YAdLog.e("yadsdk_log", "YCustomBannerAd: Problem constructing WebView: "+e.getCause(),LogSensitivity.YAHOO_SENSITIVE, e);
			callAdViewReadySafely(adViewReadyCallback, null, this);
		}
	}
	
	
	@Override
	public String getAdScript() 
	{
		// Wraps the raw mScript in a centred, margin-free body; constructView loads the result.
		String tmpScript = "<html><body style=\"text-align:center;margin:0px;\">"+mScript+"</body></html>";
		return tmpScript;
	}

	@Override
	public String getHybridScript(Context context, Map<String, String> additionalConfigData) 
	{	
		String adScript = mScript;
		String mraidString = MiscUtils.readFileAsString(context, "MRAIDHybrid.js");
		
		// additionalConfigData must not be null. A missing key gives null, which ends up in the
		// JavaScript as the text "null". For example, webviewId w1 yields
		// mraid.setWebviewId("w1");.
		String hybridWebViewUniqueId = additionalConfigData.get("webviewId");
		String slotId = additionalConfigData.get("slotId");
		
		StringBuilder mraidScript = new StringBuilder();

		// With no usable asset, the head holds only the meta tag.
		if(mraidString!=null && !mraidString.trim().equalsIgnoreCase(""))
		{
			mraidScript.append("<script>" + mraidString + "mraid.setWebviewId(\""+hybridWebViewUniqueId+"\");" +
					"mraid.setSlotId(\"" + slotId +"\");" + "</script>");
		}
		
		YAdLog.d("yadsdk_log", "YCustomBannerAd: Original Ad Script Received: "+adScript,LogSensitivity.YAHOO_SENSITIVE);

		String tmpScript = 		"<!DOCTYPE html >\n" +
					"<html>" +
					"<head>"+
					"<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/> "+
					mraidScript.toString() +
					"</head>" +
					"<body style='margin:0px' >" +
					/*
					 * Route window.open calls through mraid.open...
					 */
					"<script type='text/javascript'>window.open = function() { " +
					"if (arguments.length > 0) { var url = arguments[0]; return mraid.open(url); } " +
					"return nil; } " +
					"</script>" + adScript+
					/*
					 * Resize the ad once the page has finished loading...
					 */
					"<script> function onloaded() { mraid.resize();}; var win = window; if (win.addEventListener) win.addEventListener('load', onloaded, false); </script>" +
					"</body>" +
					"</html>";
		
		YAdLog.d("yadsdk_log", "YCustomBannerAd: Final Ad Script to be embedded: "+tmpScript,LogSensitivity.YAHOO_SENSITIVE);
		return tmpScript;
	}

}
