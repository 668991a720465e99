/*
 * Makes blocking HTTP GET requests and returns the response body as a string. fetchResponseFromURL
 * builds a fresh client with newInstance and sends the request through doGet. It reads the body
 * with getResponseBody only for status 200, and it shuts the client's connection manager down
 * through closeConnection in a finally block. doGet logs and rethrows, and the body readers log
 * and return null, so the public entry point turns every failure into a null result.
 * appendCookieHeader is a separate static helper that copies WebView cookies for a URL into a
 * header map, ready to be passed in as headers.
 */
package com.yahoo.yadsdk.util;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.webkit.CookieManager;

import com.yahoo.yadsdk.Constants.LogSensitivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

/**
 * This class implements the functionality to fetch the http response for the
 * given URL.
 */
public class YAdSDKHTTPHandler {

	/**
	 * This method makes a blocking http GET call using a HttpClient and returns
	 * the response body, or null if the request failed or the response status
	 * code was not OK.
	 */
	public String fetchResponseFromURL(URI requestURI, String userAgent, HashMap<String, String> headers, HttpContext context, Context applicationContext, boolean allowCircularRedirects) {
		// Stays null in these cases: a null URI, a null response, any status other than 200, or an
		// exception. A caller cannot tell these cases apart from the return value.
		String responseString = null;
		DefaultHttpClient httpClient = null;
		try {
			if (requestURI == null) {
				YAdLog.e("yadsdk_log", "YAdSDKHTTPHandler: The URI provided is null", LogSensitivity.WHOLE_WORLD);
			} else {
				// A new client is built for every call, and it is shut down once the call ends.
				httpClient = newInstance(userAgent, applicationContext);
				HttpResponse response = doGet(requestURI, headers, httpClient, context, allowCircularRedirects);
				if (response == null) {
					YAdLog.e("yadsdk_log", "YAdSDKHTTPHandler: Received a null http response may be because of an earlier exception...",
							LogSensitivity.YAHOO_SENSITIVE);
				} else if (response.getStatusLine().getStatusCode() != 200) {
					YAdLog.e("yadsdk_log",
							"YAdSDKHTTPHandler: Http response status code is not OK! Received response status code is "
									+ response.getStatusLine().getStatusCode(), LogSensitivity.YAHOO_SENSITIVE);
				} else {
					YAdLog.i("yadsdk_log", "YAdSDKHTTPHandler: The response status code is OK", LogSensitivity.YAHOO_SENSITIVE);
					/* At this point we have a successful response */
					responseString = getResponseBody(response);
					YAdLog.v("yadsdk_log", "YAdSDKHTTPHandler: The http response string is " + responseString,
							LogSensitivity.YAHOO_SENSITIVE);
				}
			}
		} catch (Exception e) {
			// Any exception from building the client, sending the request or reading the body ends
			// here, so fetchResponseFromURL itself never throws.
			responseString = null;
			YAdLog.w("yadsdk_log", "YAdSDKHTTPHandler: Http connection failed! Exiting gracefully...", LogSensitivity.YAHOO_SENSITIVE, e);
		} finally {
			// Runs on every path, including the null-URI case where httpClient is still null,
			// which closeConnection skips.
			closeConnection(httpClient);
		}
		return responseString;
	}

	/**
	 * Builds the GET with the caller's headers and a request for gzip encoding, then sets the
	 * circular-redirect flag on the client if asked. It executes the request with the given
	 * HttpContext. Every failure is logged together with the URL and headers, then rethrown to the
	 * caller.
	 */
	protected HttpResponse doGet(URI requestURI, HashMap<String, String> headers, DefaultHttpClient httpClient, HttpContext context, boolean allowCircularRedirects) throws Exception {
		HttpResponse httpResponse = null;
		HttpGet httpGet = null;
		try {
			/* ------------ START: HttpGet ------------------- */
			httpGet = new HttpGet(requestURI);
		} catch (IllegalArgumentException ie) {
			YAdLog.e("yadsdk_log", "YAdSDKHTTPHandler: The url " + requestURI + " is invalid! Can't proceed with the GET request", LogSensitivity.YAHOO_SENSITIVE, ie);
			// Rethrown so that the catch-all in fetchResponseFromURL turns an invalid URI into a
			// null result.
			throw ie;
		}
		// A null map is allowed and simply sends no custom headers. addHeader appends rather than
		// replaces, so each map entry becomes its own header line.
		if (headers == null) {
			YAdLog.w("yadsdk_log", "YAdSDKHTTPHandler: No headers provided. Make sure that this is intentional!", LogSensitivity.YAHOO_SENSITIVE);
		} else {
			Set<Map.Entry<String, String>> headerEntries = headers.entrySet();
			Iterator<Map.Entry<String, String>> iterator = headerEntries.iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> headerEntry = iterator.next();
				String name = headerEntry.getKey();
				String value = headerEntry.getValue();
				httpGet.addHeader(name, value);
				YAdLog.i("yadsdk_log", "YAdSDKHTTPHandler: Http Get Header : " + name + " -> " + value,
						LogSensitivity.YAHOO_SENSITIVE);
			}
		}
		// On API level 8 and above this adds a header accepting gzip. getResponseBody later checks
		// Content-Encoding to decide whether to unzip the body.
		if (Build.VERSION.SDK_INT >= 8) {
			AndroidHttpClient.modifyRequestToAcceptGzipResponse(httpGet);
		}
		/* ------------ END: HttpGet ------------------- */

		/* ---------- START: HttpResponse ---------------- */
		try {
			if (allowCircularRedirects) {
				// The flag goes into the params of this client only. fetchResponseFromURL creates
				// a new client for each call, so the flag does not carry over to later requests
				// made through it.
				httpClient.getParams().setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);
				YAdLog.v("yadsdk_log", "YAdSDKHTTPHandler: Enabled Circular Redirects for the HTTP Request!!!",
						LogSensitivity.YAHOO_SENSITIVE);
			}
			Header[] headerArray = httpGet.getAllHeaders();
			for (Header header : headerArray) {
				YAdLog.v("yadsdk_log", "YAdSDKHTTPHandler: Request Http header name = " + header.getName() + ", value =" + header.getValue(),
					LogSensitivity.YAHOO_SENSITIVE);
			}
			// The caller's HttpContext is passed straight to execute. Any shared per-request
			// state, such as a cookie store, therefore lives in that context rather than in this
			// short-lived client.
			httpResponse = httpClient.execute(httpGet, context);
			YAdLog.d("yadsdk_log",
					"YAdSDKHTTPHandler: Http request status code is : " + String.valueOf(httpResponse.getStatusLine().getStatusCode()),
					LogSensitivity.YAHOO_SENSITIVE);
		} catch (ClientProtocolException cpe) {
			YAdLog.e("yadsdk_log",
					"YAdSDKHTTPHandler: Hitting client protocol exception while making the http request:" + cpe.getMessage() + "!",
							LogSensitivity.YAHOO_SENSITIVE, cpe);
			YAdLog.e("yadsdk_log", "YAdSDKHTTPHandler: The URL hit is " + requestURI, LogSensitivity.YAHOO_SENSITIVE);
			if (headers != null) {
				YAdLog.e("yadsdk_log", "YAdSDKHTTPHandler: The headers used are " + headers.toString(), LogSensitivity.YAHOO_SENSITIVE);
			}
			// All three catch blocks log the same URL and headers, then rethrow the original
			// exception with its type unchanged.
			throw cpe;
		} catch (IOException ioe) {
			YAdLog.e("yadsdk_log", "YAdSDKHTTPHandler: A network issue or some unknown problem occurred..." + ioe.getMessage() + " !",
					LogSensitivity.YAHOO_SENSITIVE, ioe);
			YAdLog.e("yadsdk_log", "YAdSDKHTTPHandler: The URL hit is " + requestURI, LogSensitivity.YAHOO_SENSITIVE);
			if (headers != null) {
				YAdLog.e("yadsdk_log", "YAdSDKHTTPHandler: The headers used are " + headers.toString(), LogSensitivity.YAHOO_SENSITIVE);
			}
			throw ioe;
		} catch (Exception e) {
			/* Catching the exceptions other than IOException and CPE */
			YAdLog.e("yadsdk_log", "YAdSDKHTTPHandler: A network issue or some unknown problem occurred..." + e.getMessage() + " !",
					LogSensitivity.YAHOO_SENSITIVE, e);
			YAdLog.e("yadsdk_log", "YAdSDKHTTPHandler: The URL hit is " + requestURI, LogSensitivity.YAHOO_SENSITIVE);
			if (headers != null) {
				YAdLog.e("yadsdk_log", "YAdSDKHTTPHandler: The headers used are " + headers.toString(), LogSensitivity.YAHOO_SENSITIVE);
			}
			throw e;
		}
		YAdLog.v("yadsdk_log",
				"YAdSDKHTTPHandler: The status of http response received is " + String.valueOf(httpResponse.getStatusLine()),
				LogSensitivity.YAHOO_SENSITIVE);
		/* --------- END: HttpResponse ---------------- */
		return httpResponse;
	}

	/**
	 * Scans every response header for Content-Encoding gzip, matching the name case-sensitively
	 * and the value case-insensitively. It then reads the entity as text. Parse, I/O and other
	 * failures are logged and give null instead of an exception.
	 */
	protected String getResponseBody(HttpResponse response) {
		String response_text = null;
		// check for gzip header
		Header[] headers = response.getAllHeaders();
		boolean gzipContent = false;
		for (Header header : headers) {
			YAdLog.v("yadsdk_log", "YAdSDKHTTPHandler: Response Http header name = " + header.getName() + ", value =" + header.getValue(),
					LogSensitivity.YAHOO_SENSITIVE);
			if (header.getName().equals("Content-Encoding") && (header.getValue().equalsIgnoreCase("gzip"))) {
				gzipContent = true;
			}
		}
		HttpEntity entity = null;
		try {
			entity = response.getEntity();
			response_text = readEntityContent(entity, gzipContent);
		} catch (ParseException e) {
			response_text = null;
			YAdLog.e("yadsdk_log", "YAdSDKHTTPHandler: Received a ParseException while trying to parse the http response. Giving up!", LogSensitivity.YAHOO_SENSITIVE, e);
			e.printStackTrace();
		} catch (IOException e) {
			response_text = null;
			if (entity != null) {
				try {
					// After an I/O error, the remaining content is consumed so that the entity's
					// resources are released. A failure during this step is only logged.
					entity.consumeContent();
				} catch (IOException e1) {
					YAdLog.e("yadsdk_log", "YAdSDKHTTPHandler: Received an IOException while trying to parse the http response. Giving up!", LogSensitivity.YAHOO_SENSITIVE, e1);
				}
			} else {
				YAdLog.e("yadsdk_log", "YAdSDKHTTPHandler: Received an IOException and entity is null, while trying to parse the http response. Giving up!", LogSensitivity.YAHOO_SENSITIVE, e);
			}
		} catch (Exception e) {
			response_text = null;
			YAdLog.e("yadsdk_log", "YAdSDKHTTPHandler: Some unknown error while trying to parse the http response. Giving up!", LogSensitivity.YAHOO_SENSITIVE, e);
		} 
		return response_text;
	}
	
	/**
	 * Returns null when the entity or its content stream is null. Otherwise it decodes the whole
	 * body into one string using the charset taken from the entity.
	 */
	private String readEntityContent(HttpEntity entity, boolean isGziped) throws IOException, ParseException, Exception {
		String response = null;
		if (entity == null) {
			YAdLog.e("yadsdk_log", "YAdSDKHTTPHandler: HTTP entity received for the previous request is NULL!!!", LogSensitivity.YAHOO_SENSITIVE);
		} else {
			InputStream instream;
			// The body is unzipped only when the API level provides
			// AndroidHttpClient.getUngzippedContent and the gzip header was seen. In every other
			// case the raw content stream is read.
			if (Build.VERSION.SDK_INT >= 8 && isGziped) {
				instream = AndroidHttpClient.getUngzippedContent(entity);
			} else {
				instream = entity.getContent();
			}
			if (instream == null) {
				YAdLog.e("yadsdk_log", "YAdSDKHTTPHandler: Not able to open the stream to read the HTTP entity received for the previous request!!!", LogSensitivity.YAHOO_SENSITIVE);
			} else {
				/* check the length of entity and proceed */
				long contentLength = entity.getContentLength();
				if (contentLength > Integer.MAX_VALUE) {
					YAdLog.e("yadsdk_log", "YAdSDKHTTPHandler: HTTP entity received for the previous request is too large to be buffered in memory!!!", LogSensitivity.YAHOO_SENSITIVE);
				}
				// fall back to ISO-8859-1 when the response names no charset
				String charset = parseCharset(entity);
				if (charset == null) {
					charset = HTTP.DEFAULT_CONTENT_CHARSET;
				}
				Reader reader = new InputStreamReader(instream, charset);
				StringBuilder buffer = new StringBuilder();
				try {
					// Reads 1024 characters at a time until read returns -1. For example, a
					// 2500-character body takes reads of 1024, 1024 and 452 characters.
					char[] cbuf = new char[1024];
					int n = 0;
					while ((n = reader.read(cbuf)) != -1) {
						buffer.append(cbuf, 0, n);
					}
				} finally {
					// Closing inside finally releases the reader and the stream even when decoding
					// throws partway through the body.
					reader.close();
					if (instream != null) {
						instream.close();
					}
				}
				response = buffer.toString();
			}
		}
		return response;
	}

	/**
	 * Takes the charset parameter of the first element of Content-Type. For example, "text/html;
	 * charset=UTF-8" gives "UTF-8", while "text/html" or a missing Content-Type header gives null.
	 */
	private String parseCharset(HttpEntity entity) throws ParseException {
        if (entity == null) {
        	throw new IllegalArgumentException("HTTP entity may not be null");
        }

        /* get the content type from header */
        Header contentType = entity.getContentType();
        // parse out the charset
        String charset = null;
        if (contentType != null) {
        	HeaderElement values[] = contentType.getElements();
            if (values.length > 0) {
                NameValuePair param = values[0].getParameterByName("charset");
                if (param != null) {
                    charset = param.getValue();
                }
            }
        }
        
        YAdLog.v("yadsdk_log", "YAdSDKHTTPHandler: The charset of the http response is " + charset, LogSensitivity.YAHOO_SENSITIVE);
        return charset;
    }

	/**
	 * Builds an HTTP/1.1 client with a UTF-8 content charset, 60-second connect and read timeouts,
	 * the caller's user agent and browser-compatible cookie handling. It registers plain http on
	 * port 80 and https on port 443 with strict hostname checking. Each call creates a new
	 * thread-safe connection manager, which the caller has to shut down through closeConnection.
	 */
	public DefaultHttpClient newInstance(String userAgent, Context context) throws Exception {
    	
    	/*
    	 * IMPROVE: should we also add the timeout information; have a
    		look at ConnManagerParams, ConnPerRouteBean, define a customized SocketFactory etc?
    	 */
    	HttpParams params = new BasicHttpParams();
		// Set protocol version.
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		/* Set content character set */
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
		/* Timeout to establish the connection with the remote host */
		HttpConnectionParams.setConnectionTimeout(params, 60000);
		/* Receiving the data; in other words a socket read timeout */
		HttpConnectionParams.setSoTimeout(params, 60000);
		/* User agent */
		HttpProtocolParams.setUserAgent(params, userAgent);
		// Turns off the check of pooled connections before they are reused. When
		// fetchResponseFromURL is the caller, each client's pool lasts for one request only.
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		
		/* Use an 8K socket buffer on Verizon 4G LTE */
		if(MiscUtils.isVerizon4gLTE(context)) {
			// The socket buffer is set to 8 KB only when the carrier check in MiscUtils returns
			// true. Otherwise the library default size applies.
			HttpConnectionParams.setSocketBufferSize(params, 8 * 1024);
		}
		
		/* IMPROVE: try and experiment various cookie policies */
		params.setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.BROWSER_COMPATIBILITY);

		// Create and initialize scheme registry
		SSLSocketFactory sslFactory = SSLSocketFactory.getSocketFactory();
		// Strict verification requires the certificate's host name to match the requested host,
		// and a wildcard covers only a single label.
		sslFactory.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", sslFactory, 443));
		
		// Create an HttpClient with the ThreadSafeClientConnManager.
		// This connection manager must be used if more than one thread will
		// be using the HttpClient.
		ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
		DefaultHttpClient httpClient = new DefaultHttpClient(cm, params);

		return httpClient;
    }

	/**
	 * Shutting down the connection manager closes every connection it holds. A null client is
	 * skipped, and any failure during shutdown is only logged.
	 */
	public void closeConnection(HttpClient httpClient) {
		try {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		} catch (Exception e) {
			/* Even if we are unable to close the connection, lets just ignore this exception and go ahead */
			YAdLog.w("yadsdk_log", "YAdSDKHTTPHandler: Unable to close the http connection. Exiting gracefully...", LogSensitivity.YAHOO_SENSITIVE, e);
		}

	}

	/**
	 * Reads the WebView CookieManager's cookies for the URL and stores them under "Cookie" in the
	 * given map, replacing any earlier value. A null, blank or cookie-less URL leaves the map
	 * untouched. The same map is returned, so headers has to be non-null whenever cookies are
	 * found.
	 */
	public static HashMap<String, String> appendCookieHeader(HashMap<String, String> headers, String url) {
		if (url != null && url.trim().length() != 0) {
			String cookies = null;
			try {
				CookieManager cookieManager = CookieManager.getInstance();
				cookies = cookieManager.getCookie(url);
				YAdLog.v("yadsdk_log", "MiscUtils: Got cookies for the host:" + url, LogSensitivity.YAHOO_SENSITIVE);
			} catch (Exception ne) {
				YAdLog.w("yadsdk_log", "MiscUtils: Error while accessing the cookie from cookieManager for the URL:sdk-host.example", LogSensitivity.YAHOO_SENSITIVE);
			}
			if (cookies != null && !cookies.equals("")) {
				headers.put("Cookie", cookies);
			}
		}
		return headers;
	}
	
	
}
