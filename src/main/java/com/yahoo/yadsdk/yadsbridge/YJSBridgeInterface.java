/*
 * Handles calls coming from page JavaScript. It URL-decodes strings, parses a request URL into a
 * URI and hands it to the YAdsBridge singleton, and forwards a webview id reported by the script.
 * Errors in process are logged with the offending URL and rethrown.
 */
package com.yahoo.yadsdk.yadsbridge;

import com.yahoo.yadsdk.Constants;
import com.yahoo.yadsdk.util.YAdLog;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;

public class YJSBridgeInterface
{
	public YJSBridgeInterface()
	{
		YAdLog.i("yadsdk_log", "Creating YJSBridgeInterface instance...", Constants.LogSensitivity.YAHOO_SENSITIVE);
	}

	/**
	 * Returns null for null input, or if UTF-8 is reported unsupported. URLDecoder turns "+" into
	 * a space and %XX escapes into bytes, and throws IllegalArgumentException on a malformed
	 * escape, which is not caught here.
	 */
	public String decodeString(String encodedString)
	{
		String decodedString = null;

		try
		{
			if (encodedString != null)
			{
				YAdLog.d("yadsdk_log", "YJSBridgeInterface: Received string to decode: " + encodedString, Constants.LogSensitivity.YAHOO_SENSITIVE);
				decodedString = URLDecoder.decode(encodedString, "UTF-8");
			}	
		}
		catch (UnsupportedEncodingException e)
		{
			YAdLog.e("yadsdk_log", "YJSBridgeInterface: UnsupportedEncodingException decoding string [" + encodedString + "]", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
		}

		return decodedString;
	}

	public void process(String inputURL) throws URISyntaxException, Exception
	{
		YAdLog.i("yadsdk_log", "YJSBridgeInterface: Received request URL: " + inputURL, Constants.LogSensitivity.YAHOO_SENSITIVE);

		try
		{
			URI inputRequest = new URI(inputURL);
			YAdsBridge.getInstance().processUrlRequest(inputRequest);
		}
		catch (URISyntaxException use)
		{
			YAdLog.e("yadsdk_log", "YJSBridgeInterface: URISyntaxException for URL: [" + inputURL + "]", Constants.LogSensitivity.YAHOO_SENSITIVE, use);
			throw use;
		}
		catch (Exception e)
		{
			YAdLog.e("yadsdk_log", "YJSBridgeInterface: Exception for URL: [" + inputURL + "]", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
			throw e;
		}
	}

	/**
	 * Returns nothing; it passes the id to onJsAlreadyRegistered on the bridge singleton.
	 */
	public void getWebViewId(String webViewId)
	{
		YAdLog.i("yadsdk_log", "YJSBridgeInterface: Received WebView id: " + webViewId, Constants.LogSensitivity.YAHOO_SENSITIVE);
		YAdsBridge.getInstance().onJsAlreadyRegistered(webViewId);
	}
}
