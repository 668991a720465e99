/*
 * Wires the behaviour of an ad WebView. One part is a WebViewClient that sends each tapped link to
 * an external video player, to the app market, or back into the same WebView. Another is a
 * DownloadListener that passes downloads to an activity by MIME type. The last is a key listener
 * that removes the WebView from its parent when back is released. Each method installs one
 * listener, and they share no state, so they can be called in any order. Each call replaces the
 * listener of the same kind that was set earlier.
 */
package com.yahoo.yadsdk.util;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yahoo.yadsdk.Constants.LogSensitivity;
import com.yahoo.yadsdk.ads.YAd;

/**
 * This class holds all the Web View related utility functions.
 */
public class WebViewUtils {
	public static void setWebViewClient(final WebView webView, final Context context, final YAd ad) {
		webView.setWebViewClient(new WebViewClient() {

			// Created lazily on the first intercepted URL and then reused by this client for every
			// later tap. It is built from the application context of the context passed to
			// setWebViewClient.
			private YNotificationReceiver notificationReceiver = null;

			@Override
			public void onLoadResource(WebView view, String url) {
				YAdLog.log_share(null, "Landing Page: Loading Resource: " + url);
				super.onLoadResource(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
				// Every path returns true, so the WebView never navigates on its own. Plain links
				// are loaded explicitly through view.loadUrl, and taps made while
				// isNetworkConnectionAvailableNow returns false are logged and dropped.
				YAdLog.log_share(null, "WebViewUtils: Received Click URL: " + urlString);
				YAdLog.i("yadsdk_log", "WebViewUtils: Received Click URL: " + urlString,
						LogSensitivity.YAHOO_SENSITIVE);
				if (notificationReceiver == null) {
					notificationReceiver = new YNotificationReceiver("WebViewUtils", context.getApplicationContext(), null);
				}
				if (notificationReceiver.isNetworkConnectionAvailableNow(view.getContext().getApplicationContext())) {
					if (MiscUtils.isUrlAVideoFileLink(urlString)) {
						MiscUtils.sendEventBasedOnType(context.getApplicationContext(), "adlp", ad, null);
						MiscUtils.startActivity(urlString, "video/*", context);
						YAdLog.i("yadsdk_log", "WebViewUtils: Playing video which is part of the Ad Creative...",
								LogSensitivity.WHOLE_WORLD);
					} else {
						// A non-null app id marks a market link. Both "adlp" and "apd" events are
						// sent, the second carrying the id, and then the rewritten market URL is
						// launched. Any other URL stays inside this WebView.
						String appId = MiscUtils.getAppIdIfMarketURL(urlString);
						if (appId != null) {
							MiscUtils.sendEventBasedOnType(context.getApplicationContext(), "adlp", ad, null);
							MiscUtils.sendEventBasedOnType(context.getApplicationContext(), "apd", ad, appId);
							MiscUtils.startActivity(MiscUtils.updateURLToMarketURL(urlString), null, context);
						} else {
							view.loadUrl(urlString);
						}
					}
				} else {
					YAdLog.w("yadsdk_log", "WebViewUtils: the network is not connected. Not honouring the tap!!!",
							LogSensitivity.YAHOO_SENSITIVE);
				}
				return true;
			}
		});
	}

	public static void setDownloadListener(final WebView webView, final Context context) {
		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				if (mimetype.contains("video")) {
					// playing the video using the default app
					YAdLog.i("yadsdk_log", "WebViewUtils: Got mime type as video for the object...", LogSensitivity.YAHOO_SENSITIVE);
					MiscUtils.startActivity(url, "video/*", context);
				} else {
					YAdLog.i("yadsdk_log", "WebViewUtils: Mime type of the object:" + mimetype, LogSensitivity.YAHOO_SENSITIVE);
					MiscUtils.startActivity(url, mimetype, context);
				}
			}
		});
	}

	public static void trapOnBack(final WebView webView) {
		webView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
				boolean result = false;
				// Both the down and up events of the back key are consumed, so the key never
				// reaches other handlers. Only the up event detaches the WebView, which requires
				// the WebView's parent to be a ViewGroup at that moment.
				if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
					((ViewGroup) webView.getParent()).removeView(webView);
					YAdLog.v("yadsdk_log", "WebViewUtils: Handled back key press on Display adview's target URL view!",
							LogSensitivity.YAHOO_SENSITIVE);
					result = true;
				} else if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
					YAdLog.v("yadsdk_log", "WebViewUtils: Handling back key press on Display adview's target URL view!",
							LogSensitivity.YAHOO_SENSITIVE);
					result = true;
				}
				return result;
			}
		});
	}
}
