/*
 * Delivers results to JavaScript running in a WebView by loading a "javascript:" URL. The script
 * looks up a callback on window.YAdsBridge by transaction id and calls it with the URL-encoded
 * JSON text of a status and a response. toJsStringLiteral quotes the id for the script. If
 * building the first script fails, sendAdTag sends a second, FAILURE payload carrying the error
 * text. sendResponse has no such fallback.
 */
package com.yahoo.yadsdk;

import android.webkit.WebView;

import com.yahoo.yadsdk.util.YAdLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class JSResponder {
	
	public JSResponder() {
	}
	
	private static String toJsStringLiteral(final String value) {
		final String text = String.valueOf(value);
		final StringBuilder literal = new StringBuilder("\"");
		for (int i = 0; i < text.length(); i++) {
			final char c = text.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_') {
				literal.append(c);
			} else {
				literal.append(String.format("\\u%04x", (int) c));
			}
		}
		return literal.append("\"").toString();
	}
	
	public boolean sendAdTag(final WebView webView, final String txnId,
			final String status, final String adTag) {

		// Collects the text of whichever exception stops the first attempt, so the failure payload
		// below can report it.
		StringBuilder errorStringBuilder = new StringBuilder();
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("status", status);
			jsonObject.put("response", adTag);

			StringBuilder sb = new StringBuilder();
			sb.append("javascript:");

			sb.append("var txnid=" + toJsStringLiteral(txnId) + ";");
			sb.append("var cb = window.YAdsBridge.getCallback(txnid);");

			sb.append("cb.call(window.YAdsBridge,\"");
			// URLEncoder form-encodes the JSON (quotes become %22 and spaces become '+'), so the
			// JSON's own quotes cannot end the surrounding JS string. The callback receives this
			// encoded text, not raw JSON.
			sb.append(URLEncoder.encode(jsonObject.toString(), "utf-8"));
			sb.append("\");");

			webView.loadUrl(sb.toString());
			YAdLog.d("yadsdk_log","JSResponder: sendAdTag response: " + sb.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE);
			// true only means the script was handed to loadUrl, not that the page's callback ran.
			return true;
		} catch (final JSONException e) {
			YAdLog.w("yadsdk_log","JSResponder: Received JSONException while sending adTag by loading URL...", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
			errorStringBuilder.append("error converting adtag to json [" + e.toString() + "];");
		} catch (final UnsupportedEncodingException e) {
			YAdLog.w("yadsdk_log","JSResponder: Received UnsupportedEncodingException while sending adTag by loading URL...", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
			errorStringBuilder.append("error encoding json string using utf-8 [" + e.toString() + "];");
		} catch (final Exception e) {
			YAdLog.w("yadsdk_log","JSResponder: Received Exception while sending adTag by loading URL...", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
			errorStringBuilder.append("error encoding json string using utf-8 [" + e.toString() + "];");
		}
		
		// if we got here an error occurred while sending the ad tag, so pass
		// it back to the creative as a failure
		try {
			// Second attempt using the same script shape with status FAILURE. Any exception here
			// is only logged, and the method returns false whether or not this reached the page.
			final JSONObject jsonObject = new JSONObject();
			jsonObject.put("status", "FAILURE");
			jsonObject.put("response", errorStringBuilder.toString());

			final StringBuilder sb = new StringBuilder();
			sb.append("javascript:");

			sb.append("var txnid=" + toJsStringLiteral(txnId) + ";");
			sb.append("var cb = window.YAdsBridge.getCallback(txnid);");

			sb.append("cb.call(window.YAdsBridge,\"");
			sb.append(URLEncoder.encode(jsonObject.toString(), "utf-8"));
			sb.append("\");");

			webView.loadUrl(sb.toString());

		} catch (final JSONException e) {
			YAdLog.w("yadsdk_log","JSResponder: Received JSONException while sending failure message adTag by loading URL...", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
		} catch (final UnsupportedEncodingException e) {
			YAdLog.w("yadsdk_log","JSResponder: Received UnsupportedEncodingException while sending failure message adTag by loading URL...", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
		} catch (final Exception e) {
			YAdLog.w("yadsdk_log","JSResponder: Received Exception while sending failure message by adTag by loading URL...", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
		}

		return false;
	}
	
	/**
	 * Same script as sendAdTag but keyed by callbackId. Any exception is logged and yields false,
	 * with nothing sent back to the page.
	 */
	public boolean sendResponse(final WebView webView, final String callbackId,
			final String status, final String response) {

		try {
			final JSONObject jsonObject = new JSONObject();
			jsonObject.put("status", status);
			jsonObject.put("response", response);

			final StringBuilder sb = new StringBuilder();

			sb.append("javascript:");
			sb.append("var txnid=" + toJsStringLiteral(callbackId) + ";");
			sb.append("var cb = window.YAdsBridge.getCallback(txnid);");
			sb.append("cb.call(window.YAdsBridge,\"");
			sb.append(URLEncoder.encode(jsonObject.toString(), "utf-8"));
			sb.append("\");");
			
			YAdLog.i("yadsdk_log","JSResponder: Sending response by loading URL: " + sb.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE);
			webView.loadUrl(sb.toString());
			return true;
		} catch (final JSONException e) {
			YAdLog.w("yadsdk_log","JSResponder: Received JSONException while sending response by loading URL...", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
		} catch (final UnsupportedEncodingException e) {
			YAdLog.w("yadsdk_log","JSResponder: Received UnsupportedEncodingException while sending response by loading URL...", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
		} catch (final Exception e) {
			YAdLog.w("yadsdk_log","JSResponder: Received Exception while sending response by loading URL...", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
		}
		return false;
	}

}
