/*
 * Static helpers for the ad SDK: reading app and device facts, rewriting app-store links, wrapping
 * HTML, building user-agent strings and dispatching analytics events. Each method reads only its
 * arguments, the passed Context, Build fields or system services, so calls share no state apart
 * from the first-launch preferences file. Several methods catch exceptions, log through YAdLog and
 * return a fallback such as null, "", 0 or a random id instead of throwing. Events flow from
 * sendEventBasedOnType or sendFirstLaunchEvent into _sendEventBasedOnType, which fills a parameter
 * map per event type and hands it to an event manager. Ad call parameters are checked by the
 * fetcher-specific validator that YAdFetcher.getAdFetcherType selects.
 */
package com.yahoo.yadsdk.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;

import com.yahoo.yadsdk.Constants.AdFetcherType;
import com.yahoo.yadsdk.Constants.LogSensitivity;
import com.yahoo.yadsdk.RMXAdFetcher;
import com.yahoo.yadsdk.YAdFetcher;
import com.yahoo.yadsdk.YqlAdFetcher;
import com.yahoo.yadsdk.activity.YAdLandingPage;
import com.yahoo.yadsdk.ads.YAd;
import com.yahoo.yadsdk.events.YEventManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Has no fields and only static methods; the one synchronized method locks on this class.
 */
public class MiscUtils {

	/**
	 * Returns the raw meta-data value, so its runtime type follows how the manifest declared it (a
	 * numeric value comes back as an Integer, not a String). Returns null when context is null,
	 * the key is absent, or the lookup fails.
	 */
	public static Object getStringFromManifestMetadata(Context context,
			String key) {
		YAdLog.d("yadsdk_log", "MiscUtils: Getting Key from manifest file "
				+ key, LogSensitivity.YAHOO_SENSITIVE);

		Object value = null;
		if (context != null) {
			try {
				// GET_META_DATA must be passed, or ApplicationInfo.metaData is left null and every
				// lookup fails.
				ApplicationInfo ai = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(),
								PackageManager.GET_META_DATA);
				Bundle bundle = ai.metaData;
				value = bundle.get(key);
			} catch (NameNotFoundException e) {
				YAdLog.e("yadsdk_log", "MiscUtils: Key '" + key
						+ "' is not found in the application's manifest file!",
						LogSensitivity.WHOLE_WORLD, e);
			} catch (Exception exception) {
				// Also catches the NullPointerException thrown when the application declares no
				// meta-data at all and the bundle is null.
				YAdLog.w(
						"yadsdk_log",
						"MiscUtils: No metadata information is available in the manifest file!",
						LogSensitivity.WHOLE_WORLD);
			}
		}
		return value;
	}

	/**
	 * Multiplies by the display density and adds 0.5 before truncating, which rounds non-negative
	 * results to the nearest pixel: 50 dip at density 1.5 gives 75.5 and then 75, and at 1.33
	 * gives 67.0 and then 67. A null context is caught and yields 0.
	 */
	public static int convertDipToPixels(int width, Context context) {
		int result = 0;
		try {
			float scale = context.getResources().getDisplayMetrics().density;
			result = (int) (width * scale + 0.5f);
		} catch (Exception e) {
			YAdLog.e("yadsdk_log",
					"MiscUtils: Some problem occured while converting dips to Pixel!",
					LogSensitivity.YAHOO_SENSITIVE, e);
		}
		return result;
	}

	/**
	 * Builds a name-based UUID from ANDROID_ID, or from the telephony device id when ANDROID_ID is
	 * unusable, so the same source id always maps to the same UUID string. A random UUID is used
	 * only when neither id produced one; it is not stored, so it differs on every such call.
	 * Returns null only for a null context.
	 */
	public static String getUniqueIdentifierForDevice(Context context) {
		UUID uniqueID = null;
		String uniqueIDString = null;
		if (context != null) {
			try {
				String androidId = Secure.getString(
						context.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);

				/*
				 * Use the telephony device ID when ANDROID_ID is missing or
				 * equals a value known to be shared by many devices.
				 */
				if (androidId == null
						|| "9774d56d682e549c".equals(androidId)) {
					TelephonyManager telephonyManager = (TelephonyManager) context
							.getSystemService(Context.TELEPHONY_SERVICE);
					// Any exception here, for example from a missing telephony service or
					// permission, is caught below and ends in the random fallback.
					String deviceId = telephonyManager.getDeviceId();
					if (deviceId != null)
						uniqueID = UUID.nameUUIDFromBytes(deviceId
								.getBytes("utf8"));
				} else {
					uniqueID = UUID.nameUUIDFromBytes(androidId
							.getBytes("utf8"));
				}
			} catch (UnsupportedEncodingException e1) {
				YAdLog.e("yadsdk_log",
						"MiscUtils: The encoding is not supported while getting UUID!!!",
						LogSensitivity.YAHOO_SENSITIVE, e1);
			} catch (Exception e2) {
				YAdLog.e("yadsdk_log",
						"MiscUtils: Some problem occured while getting UUID!!!",
						LogSensitivity.YAHOO_SENSITIVE, e2);
			}

			// fall back to a random number, as a last resort
			if (uniqueID == null || uniqueID.toString().length() == 0) {
				uniqueID = UUID.randomUUID();
			}

			uniqueIDString = uniqueID != null ? uniqueID.toString() : null;
		}
		return uniqueIDString;
	}

	public static String getAppIdIfMarketURL(String marketURL) {
		String toAppId = null;
		if (marketURL.startsWith("market://")
				|| marketURL
						.startsWith("http://market.android.com/")
				|| marketURL.startsWith("https://market.android.com/")
				|| marketURL.startsWith("https://play.google.com")
				|| marketURL.startsWith("http://play.google.com")) {
			YAdLog.i("yadsdk_log",
					"MiscUtils: Detected a market place URL: " + marketURL,
					LogSensitivity.YAHOO_SENSITIVE);
			if (marketURL.startsWith("market://details?id=")) {
				toAppId = marketURL.substring("market://details?id="
						.length());
				YAdLog.i("yadsdk_log",
						"MiscUtils: The market place URL is for the application: "
								+ toAppId, LogSensitivity.YAHOO_SENSITIVE);
			} else if (marketURL
					.startsWith("http://market.android.com/details?id=")) {
				toAppId = marketURL
						.substring("http://market.android.com/details?id="
								.length());
				YAdLog.i("yadsdk_log",
						"MiscUtils: The market place URL is for the application: "
								+ toAppId, LogSensitivity.YAHOO_SENSITIVE);
			} else if (marketURL.startsWith("https://market.android.com/details?id=")) {
				toAppId = marketURL.substring("https://market.android.com/details?id="
						.length());
				YAdLog.i("yadsdk_log",
						"MiscUtils: The market place URL is for the application: "
								+ toAppId, LogSensitivity.YAHOO_SENSITIVE);
			} else if (marketURL.startsWith("http://play.google.com/store/apps/details?id=")) {
				toAppId = marketURL.substring("http://play.google.com/store/apps/details?id="
						.length());
				YAdLog.i("yadsdk_log",
						"MiscUtils: The market place URL is for the application: "
								+ toAppId, LogSensitivity.YAHOO_SENSITIVE);
			} else if (marketURL
					.startsWith("https://play.google.com/store/apps/details?id=")) {
				toAppId = marketURL
						.substring("https://play.google.com/store/apps/details?id="
								.length());
				YAdLog.i("yadsdk_log",
						"MiscUtils: The market place URL is for the application: "
								+ toAppId, LogSensitivity.YAHOO_SENSITIVE);
			}
		} else {
			YAdLog.i("yadsdk_log",
					"MiscUtils: Doesn't seem a market place URL: " + marketURL,
					LogSensitivity.YAHOO_SENSITIVE);
		}
		return toAppId;
	}

	public static String updateURLToMarketURL(String marketURL) {
		String result = "";
		if (marketURL != null) {
			if (!marketURL.startsWith("market://details?id=")) {
				if (marketURL
						.startsWith("http://market.android.com/details?id=")) {
					marketURL = marketURL
							.replace(
									"http://market.android.com/details?id=",
									"market://details?id=");
				} else if (marketURL
						.startsWith("https://market.android.com/details?id=")) {
					marketURL = marketURL.replace(
							"https://market.android.com/details?id=",
							"market://details?id=");
				} else if (marketURL.startsWith("http://play.google.com/store/apps/details?id=")) {
					marketURL = marketURL.replace(
							"http://play.google.com/store/apps/details?id=",
							"market://details?id=");
				} else if (marketURL
						.startsWith("https://play.google.com/store/apps/details?id=")) {
					marketURL = marketURL
							.replace(
									"https://play.google.com/store/apps/details?id=",
									"market://details?id=");
				} else {
					marketURL = "";
				}
			}
			YAdLog.i("yadsdk_log",
					"MiscUtils: The market place URL is for the application: "
							+ marketURL, LogSensitivity.YAHOO_SENSITIVE);
			result = marketURL;
		}
		return result;
	}

	/**
	 * Compares the suffix case-insensitively, so "CLIP.MP4" matches. A URL with text after the
	 * extension, such as "a.mp4?x=1", returns false.
	 */
	public static boolean isUrlAVideoFileLink(String url) {
		return url != null
				&& !url.equalsIgnoreCase("")
				&& (url.toLowerCase().endsWith(".mp4")
						|| url.toLowerCase().endsWith(".m4v") || url
							.toLowerCase().endsWith(".3gp"));
	}

	/**
	 * Opens the URL with whatever app handles ACTION_VIEW. Failures are only logged, so the caller
	 * gets no signal that nothing opened.
	 */
	public static void startActivity(String url, String mimeType, Context context) {
		YAdLog.i("yadsdk_log",
				"MiscUtils: Trying to open the default viewer for the given url: "
						+ url, LogSensitivity.YAHOO_SENSITIVE);

		Intent toOpenUrl = new Intent(Intent.ACTION_VIEW);
		// A new-task flag is required when the context is not an Activity; without it,
		// startActivity throws from a service or application context.
		toOpenUrl.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// setData and setType each clear the other field, so setDataAndType is the only way to
		// keep both the URI and the MIME type.
		if (mimeType != null) {
			toOpenUrl.setDataAndType(Uri.parse(url), mimeType);
		} else {
			toOpenUrl.setData(Uri.parse(url));
		}

		try {
			context.startActivity(toOpenUrl);
		} catch (ActivityNotFoundException ex) {
			YAdLog.w(
					"yadsdk_log",
					"MiscUtils: There's no default matching activity for viewing the given URL!!!",
					LogSensitivity.YAHOO_SENSITIVE, ex);
		} catch (Exception e) {
			YAdLog.w(
					"yadsdk_log",
					"MiscUtils: Some problem occured while starting activity!!!",
					LogSensitivity.YAHOO_SENSITIVE, e);
		}
	}

	/**
	 * Delegates to the landing page singleton and returns false when no instance exists.
	 */
	public static boolean startYAdActivity(String url, YAd yAd, Context context) {
		YAdLandingPage landingPage = YAdLandingPage.getInstance();
		if (landingPage != null) {
			return landingPage.open(url, yAd, context);
		} else {
			return false;
		}
	}

	/**
	 * Starts with an empty parameter map and passes a null manager, so the shared YEventManager
	 * instance is used.
	 */
	public static void sendEventBasedOnType(Context context, String eventType,
			YAd yAd, String adType) {
		HashMap<String, String> eventParams = new HashMap<String, String>();
		if (eventParams != null) {
			_sendEventBasedOnType(context, eventType, yAd, adType, null,
					eventParams);
		}
	}

	/**
	 * Sends the given event type through the given event manager, or through
	 * the shared one when none is passed.
	 */
	public static void _sendEventBasedOnType(Context context, String eventType,
			YAd yAd, String adType, YEventManager eventManager,
			HashMap<String, String> eventParams) {
		// Fills eventParams, which it mutates in place, according to eventType: "apf" sets tarId
		// to the package name, "internal" sets usage=rel, and every ad event sets adType from the
		// ad. "apd" also adds srcId and tarId. Ad events need a non-null yAd, otherwise they fall
		// through to the final warning. Any exception, including one from a null eventType,
		// context or map, is logged and swallowed.
		try {
			if (eventManager == null) {
				eventManager = YEventManager.getInstance();
			}
			// The first-launch event ignores yAd and adType; sendFirstLaunchEvent sends it with
			// both null.
			if (eventType.equals("apf")) {
				String packageName = context.getPackageName();
				if (packageName != null
						&& !packageName.equalsIgnoreCase("")) {
					YAdLog.i("yadsdk_log", "MiscUtils: App name : "
							+ packageName, LogSensitivity.YAHOO_SENSITIVE);
					eventParams.put("tarId", packageName);
					eventManager.sendEvent(context, null, eventType,
							eventParams);
				} else {
					YAdLog.w(
							"yadsdk_log",
							"MiscUtils: Unable to send first launch event because not able to extract package name\t!!!",
							LogSensitivity.YAHOO_SENSITIVE);
				}
			} else if (eventType.equals("internal")) {
				eventParams.put("usage", "rel");
				eventManager.sendEvent(context, null, eventType, eventParams);
			} else if (eventType.equals("ade")
					&& yAd != null) {
				eventParams.put("adType", yAd.getAdTypeUniqueId());
				eventManager.sendEvent(context, null, eventType, eventParams);
			} else if (eventType.equals("adi")
					&& yAd != null) {
				eventParams.put("adType", yAd.getAdTypeUniqueId());
				eventManager.sendEvent(context, null, eventType, eventParams);
			} else if (eventType.equals("adc")
					&& yAd != null) {
				eventParams.put("adType", yAd.getAdTypeUniqueId());
				eventManager.sendEvent(context, null, eventType, eventParams);
			} else if (eventType
					.equals("apd")
					&& yAd != null) {
				eventParams.put("adType", yAd.getAdTypeUniqueId());
				eventParams.put("srcId", context.getPackageName());
				// This is the only branch that reads the adType argument, storing it as the target
				// id rather than as an ad type.
				eventParams.put("tarId", adType);
				eventManager.sendEvent(context, null, eventType, eventParams);
			} else if (eventType.equals("adlp")
					&& yAd != null) {
				eventParams.put("adType", yAd.getAdTypeUniqueId());
				eventManager.sendEvent(context, null, eventType, eventParams);
			} else if (eventType.equals("beacon")
					&& yAd != null) {
				// A beacon can produce zero, one or two sends, one for each non-empty URL on the
				// ad.
				if (yAd.mPixelTrackURL != null
						&& !yAd.mPixelTrackURL.equals("")) {
					eventParams.put("url", yAd.mPixelTrackURL);
					eventManager.sendEvent(context, null, eventType,
							eventParams);
				}
				if (yAd.mCscBeaconURL != null && !yAd.mCscBeaconURL.equals("")) {
					// When the pixel URL was already sent, a fresh map is used, so the map already
					// handed to the manager is not overwritten. The second send then carries only
					// the url entry, not the caller's other parameters.
					if (eventParams.containsKey("url")) {
						eventParams = new HashMap<String, String>();
					}
					eventParams.put("url", yAd.mCscBeaconURL);
					eventManager.sendEvent(context, null, eventType,
							eventParams);
				}
			} else {
				YAdLog.w(
						"yadsdk_log",
						"MiscUtils: Unable to send the current event due to unknown event type or passed yAd is null!!!",
						LogSensitivity.YAHOO_SENSITIVE);
			}
		} catch (Exception e) {
			YAdLog.w(
					"yadsdk_log",
					"MiscUtils: Unable to send the current event to the event manager!",
					LogSensitivity.YAHOO_SENSITIVE, e);
		}
	}

	/**
	 * Builds "<first 3 chars of AdFormat>-MAS-<SpaceId>", falling back to "-RMX-<SectionId>" and
	 * then "-UNKNOWN", with SpaceId taking priority. For AdFormat "banner" and SpaceId "123" the
	 * result is "ban-MAS-123". With only SectionId "9" it is "ban-RMX-9". Without AdFormat the
	 * prefix is empty, giving "-MAS-123".
	 */
	public static String getAdTypeUniqueId(HashMap<String, String> params) {
		String adFormat = params.get("AdFormat");
		String format = "";
		if (adFormat != null && adFormat.length() > 0) {
			format = adFormat.substring(0, 3);
		}

		String property = "";
		if ((params.get("SpaceId") != null)
				&& !params.get("SpaceId")
						.equalsIgnoreCase("")) {
			property = format
					+ "-MAS-"
					+ params.get("SpaceId");
		} else if ((params.get("SectionId") != null)
				&& !params.get("SectionId")
						.equalsIgnoreCase("")) {
			property = format
					+ "-RMX-"
					+ params.get("SectionId");
		} else {
			property = format + "-UNKNOWN";
		}

		return property;
	}

	/**
	 * Reads a file from the app's private files directory; openFileInput takes a plain file name,
	 * not a path. Each line gets the platform line separator appended, so the text ends with a
	 * separator even if the file did not. Returns null only for a null context or empty name.
	 */
	public static String readFileAsString(Context context, String filePath) {
		String jsonString = null;
		if (context != null && filePath != null && filePath.length() != 0) {
			StringBuilder stringBuilder = new StringBuilder();
			FileInputStream fileInputStream = null;
			BufferedReader reader = null;

			try {
				fileInputStream = context.openFileInput(filePath);
				reader = new BufferedReader(new InputStreamReader(
						fileInputStream, "UTF-8"));
				String line = null;
				while ((line = reader.readLine()) != null) {
					stringBuilder.append(line).append(
							System.getProperty("line.separator"));
				}
			} catch (FileNotFoundException e) {
				YAdLog.e("yadsdk_log", "MiscUtils: The given file "
						+ filePath + " is not present!",
						LogSensitivity.YAHOO_SENSITIVE, e);
			} catch (UnsupportedEncodingException e) {
				YAdLog.e("yadsdk_log", "MiscUtils: The given file "
						+ filePath + " is not properly encoded!",
						LogSensitivity.YAHOO_SENSITIVE, e);
			} catch (IOException e) {
				YAdLog.e("yadsdk_log", "MiscUtils: The given file "
						+ filePath + " reading encountered an IO excpetion!",
						LogSensitivity.YAHOO_SENSITIVE, e);
			} catch (Exception e) {
				YAdLog.e("yadsdk_log", "MiscUtils: The given file "
						+ filePath + " reading encountered an excpetion!",
						LogSensitivity.YAHOO_SENSITIVE, e);
			} finally {
				// Closing the reader also closes the stream beneath it. The separate stream close
				// still matters when the reader was never built, for example when the
				// InputStreamReader constructor failed.
				try {
					if (reader != null) {
						reader.close();
					}
				} catch (IOException e1) {
					YAdLog.w(
							"yadsdk_log",
							"MiscUtils: Encountered an IOException while closing the buffered reader connection",
							LogSensitivity.YAHOO_SENSITIVE, e1);
				}
				try {
					if (fileInputStream != null) {
						fileInputStream.close();
					}
				} catch (IOException e2) {
					YAdLog.w(
							"yadsdk_log",
							"MiscUtils: Encountered an IOException while closing the file input stream connection",
							LogSensitivity.YAHOO_SENSITIVE, e2);
				}
			}

			// Runs after failures too, so the caller receives whatever lines were read before an
			// error, or "" when the file is missing.
			jsonString = stringBuilder.toString();
		}
		return jsonString;
	}

	/**
	 * Returns null for a null stream. The stream is not closed here, so the caller still owns it.
	 */
	public static Drawable loadImageFromInputStream(InputStream inputStream) {
		return (inputStream == null) ? null : Drawable.createFromStream(
				inputStream, "xyz");
	}

	/**
	 * Builds a segment such as "4.1.2; en-us; ACME X1 Build/ABC123" and formats it into the
	 * platform's web_user_agent string template. A locale with an empty country still appends the
	 * dash, giving "en-". If the template lookup or formatting throws, a hand-built string is
	 * returned that uses the SDK codename in place of Build.ID.
	 */
	public static String getUserAgentString(Context context) {
		String userAgentString;
		try {
			Locale locale = Locale.getDefault();
			StringBuffer buffer = new StringBuffer();
			// Add version
			final String version = Build.VERSION.RELEASE;
			if (version.length() > 0) {
				buffer.append(version);
			} else {
				// default to "1.0"
				buffer.append("1.0");
			}
			buffer.append("; ");

			final String language = locale.getLanguage();
			if (language != null) {
				buffer.append(language.toLowerCase());
				final String country = locale.getCountry();
				if (country != null) {
					buffer.append("-");
					buffer.append(country.toLowerCase());
				}
			} else {
				// default to "en"
				buffer.append("en");
			}
			// add the model for the release build
			if ("REL".equals(Build.VERSION.CODENAME)) {
				final String model = getDeviceName();
				if (model.length() > 0) {
					buffer.append("; ");
					buffer.append(model);
				}
			}
			// The build id is appended only when non-empty, so the segment may end right after the
			// locale or model.
			final String id = Build.ID;
			if (id.length() > 0) {
				buffer.append(" Build/");
				buffer.append(id);
			}

			// getIdentifier returns 0 when the resource does not exist, and getString(0) then
			// throws into the catch block below.
			int resId = Resources.getSystem().getIdentifier("web_user_agent",
					"string", "android");
			return userAgentString = String.format(Resources.getSystem()
					.getString(resId), buffer);
		} catch (Exception e) {
			String deviceName = getDeviceName();
			userAgentString = "Mozilla/5.0(YAdSDK; 2.9); (Linux; U; Android "
					+ getAndroidReleaseVersion() + "; " + deviceName
					+ " Build/" + versionCodeForSDK(Build.VERSION.SDK_INT)
					+ ");";
			YAdLog.v("yadsdk_log",
					"MiscUtils: Constructed User Agent:" + userAgentString,
					LogSensitivity.YAHOO_SENSITIVE);
			return userAgentString;
		}
	}

	/**
	 * Maps an API level to its Build.VERSION_CODES constant name: 16 gives "JELLY_BEAN", while 17
	 * or any other value without a case gives "Unknown". The case labels are compile-time
	 * constants, so this builds against an SDK that defines all of them.
	 */
	public static String versionCodeForSDK(int sdk) {
		String version = "Unknown";
		switch (sdk) {
		case Build.VERSION_CODES.BASE:
			version = "BASE";
			break;
		case Build.VERSION_CODES.BASE_1_1:
			version = "BASE_1_1";
			break;
		case Build.VERSION_CODES.CUPCAKE:
			version = "CUPCAKE";
			break;
		case Build.VERSION_CODES.CUR_DEVELOPMENT:
			version = "CUR_DEVELOPMENT";
			break;
		case Build.VERSION_CODES.DONUT:
			version = "DONUT";
			break;
		case Build.VERSION_CODES.ECLAIR:
			version = "ECLAIR";
			break;
		case Build.VERSION_CODES.ECLAIR_0_1:
			version = "ECLAIR_0_1";
			break;
		case Build.VERSION_CODES.ECLAIR_MR1:
			version = "ECLAIR_MR1";
			break;
		case Build.VERSION_CODES.FROYO:
			version = "FROYO";
			break;
		case Build.VERSION_CODES.GINGERBREAD:
			version = "GINGERBREAD";
			break;
		case Build.VERSION_CODES.GINGERBREAD_MR1:
			version = "GINGERBREAD_MR1";
			break;
		case Build.VERSION_CODES.HONEYCOMB:
			version = "HONEYCOMB";
			break;
		case Build.VERSION_CODES.HONEYCOMB_MR1:
			version = "HONEYCOMB_MR1";
			break;
		case Build.VERSION_CODES.HONEYCOMB_MR2:
			version = "HONEYCOMB_MR2";
			break;
		case Build.VERSION_CODES.ICE_CREAM_SANDWICH:
			version = "ICE_CREAM_SANDWICH";
			break;
		case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
			version = "ICE_CREAM_SANDWICH_MR1";
			break;
		case Build.VERSION_CODES.JELLY_BEAN:
			version = "JELLY_BEAN";
			break;
		}
		return version;
	}

	/**
	 * True only when the active network is WiMAX and the trimmed operator name equals the fixed
	 * string, ignoring case. The context must be non-null, because isWimaxActive dereferences it
	 * first.
	 */
	public static boolean isVerizon4gLTE(Context context) {
		return (isWimaxActive(context) && "Verizon Wireless"
				.equalsIgnoreCase(getOperatorName(context).trim()));
	}

	/**
	 * Returns false when there is no connectivity service or no active network. A null context
	 * throws NullPointerException.
	 */
	public static boolean isWimaxActive(Context context) {
		boolean result = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null) {
				result = (info.getType() == ConnectivityManager.TYPE_WIMAX);
			}
		}
		return result;
	}

	/**
	 * Returns "" for a null context or when no telephony service is available.
	 */
	public static String getOperatorName(Context context) {
		String operatorName = "";
		if (context != null) {
			TelephonyManager telMan = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (telMan != null)
				operatorName = telMan.getNetworkOperatorName();
		}
		return operatorName;
	}

	/**
	 * Returns the package's versionName string, while versionCode only appears in the log. Returns
	 * "" when the package info cannot be read.
	 */
	public static String getAppVersionCode(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			if (packageInfo != null) {
				YAdLog.v("yadsdk_log",
						"MiscUtils: PackageName = " + packageInfo.packageName
								+ " VersionCode = " + packageInfo.versionCode
								+ "\nVersionName = " + packageInfo.versionName,
						LogSensitivity.YAHOO_SENSITIVE);
				return packageInfo.versionName;
			}
		} catch (NameNotFoundException e) {
			YAdLog.e("yadsdk_log",
					"MiscUtils: The package info is not retrievable!!!",
					LogSensitivity.YAHOO_SENSITIVE, e);
		} catch (Exception e) {
			YAdLog.e("yadsdk_log",
					"MiscUtils: The package info is not retrievable!!!",
					LogSensitivity.YAHOO_SENSITIVE, e);
		}
		return "";
	}

	public static String getAndroidReleaseVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Prefixes the model with the upper-cased manufacturer: manufacturer "acme" and model "X1"
	 * give "ACME X1". Only when MANUFACTURER is null is the bare model returned.
	 */
	public static String getDeviceName() {
		String model = Build.MODEL;
		if (Build.MANUFACTURER != null)
			model = Build.MANUFACTURER.toUpperCase() + " " + Build.MODEL;
		return model;
	}

	/**
	 * Blank or null input gives "". A fragment like "<p>hi</p>" becomes "<html><body
	 * style=\"margin:0px\"><p>hi</p></body></html>". Input that starts or ends with a body tag,
	 * such as "<body>x</body>", only gets the html wrapper. Input starting with "<html>" or ending
	 * with "</html>" is returned as is. The checks are case-sensitive and run on the untrimmed
	 * string, so leading spaces or "<html lang=…>" cause full wrapping.
	 */
	public static String addNecessaryTags(String htmlString) {
		if (htmlString == null || htmlString.trim().equalsIgnoreCase("")) {
			htmlString = "";
		} else {
			if (!(htmlString.startsWith("<html>") || htmlString
					.endsWith("</html>"))) {
				if (!(htmlString.startsWith("<body") || htmlString
						.endsWith("</body>"))) {
					htmlString = "<html><body style=\"margin:0px\">"
							+ htmlString + "</body></html>";
				} else {
					htmlString = "<html>" + htmlString + "</html>";
				}
			}
		}
		return htmlString;
	}

	/**
	 * Lets YAdFetcher pick the fetcher type from the parameters, then defers to that fetcher's own
	 * validator. Any other type is rejected with a log message. getAdFetcherType must not return
	 * null, because equals is called on its result.
	 */
	public static boolean validateAdCallParameters(
			HashMap<String, String> adCallParams, String adType) {
		boolean result = false;
		AdFetcherType adFetcherType;

		adFetcherType = YAdFetcher.getAdFetcherType(adCallParams);
		if (adFetcherType.equals(AdFetcherType.THROUGH_YQL)) {
			result = YqlAdFetcher.validateAdCallParameters(adCallParams,
					adType);
			if (!result) {
				YAdLog.e(
						"yadsdk_log",
						"MiscUtils: The set of Ad call parameters passed is not valid! The YAdView cannot be initialized using these values.",
						LogSensitivity.WHOLE_WORLD);
				return result;
			}
		} else if (adFetcherType.equals(AdFetcherType.THROUGH_RMX)) {
			result = RMXAdFetcher.validateAdCallParameters(adCallParams, adType);
			if (!result) {
				YAdLog.e(
						"yadsdk_log",
						"MiscUtils: The set of Ad call parameters passed is not valid! The YAdView cannot be initialized using these values.",
						LogSensitivity.WHOLE_WORLD);
				return result;
			}
		} else {
			YAdLog.e(
					"yadsdk_log",
					"MiscUtils: Neither the spaceid nor sectionid is present in the request. The YAdView cannot be initialized.",
					LogSensitivity.WHOLE_WORLD);
			return result;
		}
		// Reached only after the selected validator has accepted the parameters.
		result = true;
		return result;
	}

	/**
	 * Synchronized on the class, so two concurrent callers cannot both read the old stored version
	 * and both send the event. The event fires whenever the stored version differs from the
	 * current versionName. For example, with stored "1.0" and current "1.1" it sends and stores
	 * "1.1", and later calls skip. A fresh install reads the default "" and always sends.
	 */
	public synchronized static void sendFirstLaunchEvent(Context context) {
		if (context == null) {
			YAdLog.i("yadsdk_log",
					"MiscUtils: Context referene is not provided. Not sending the App first launch event.",
					LogSensitivity.YAHOO_SENSITIVE);
		} else {
			String versionNumber = null;

			SharedPreferences preferences = context.getSharedPreferences(
					"YFirstLaunch.dat",
					Context.MODE_PRIVATE);

			try {
				PackageInfo packageInfo = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0);

				versionNumber = packageInfo.versionName;
				YAdLog.i("yadsdk_log",
						"MiscUtils: App version number : " + versionNumber,
						LogSensitivity.YAHOO_SENSITIVE);
			} catch (NameNotFoundException e) {
				YAdLog.e(
						"yadsdk_log",
						"MiscUtils: No package information available for app: "
								+ context.getPackageName()
								+ " . Not able to send first launch event!",
						LogSensitivity.YAHOO_SENSITIVE, e);
			}

			try {
				if (!preferences.getString(
						"YAppVersionNumber",
						"").equalsIgnoreCase(versionNumber)) {

					YAdLog.i("yadsdk_log",
							"MiscUtils: Sending app first launch event...",
							LogSensitivity.YAHOO_SENSITIVE);
					// The event is dispatched before the version is stored. Because
					// _sendEventBasedOnType logs and swallows its own failures, the version is
					// recorded whether or not the send succeeded.
					sendEventBasedOnType(context,
							"apf", null, null);

					Editor editor = preferences.edit();
					editor.putString(
							"YAppVersionNumber",
							versionNumber);
					// commit() writes synchronously, so the new version is on disk before the lock
					// is released.
					editor.commit();
				} else {
					YAdLog.i("yadsdk_log",
							"MiscUtils: App first launch event is already recorded! Skipping it now.",
							LogSensitivity.YAHOO_SENSITIVE);
				}
			} catch (Exception e) {
				YAdLog.e(
						"yadsdk_log",
						"MiscUtils: Some problem occured while sending first launch event...",
						LogSensitivity.YAHOO_SENSITIVE, e);
			}
		}
	}

	/**
	 * Normalizes a boolean-like parameter in place. A missing or blank value is replaced by
	 * defaultValue exactly as given. A value equal to "true" after trimming, in any case, becomes
	 * "true". Any other value, such as "yes" or "1", becomes "false". Nothing changes when params,
	 * key or defaultValue is null or empty.
	 */
	public static void checkIfBoolean(HashMap<String, String> params,
			String key, String defaultValue) {
		if (params != null && key != null && key.length() != 0
				&& defaultValue != null && defaultValue.length() != 0) {
			String value = params.get(key);
			if (value == null || value.trim().length() == 0) {
				YAdLog.d("yadsdk_log", key + " key is missing in the "
						+ "passed Ad call parameters. Setting it to "
						+ defaultValue + "!", LogSensitivity.YAHOO_SENSITIVE);
				params.put(key, defaultValue);
			} else {
				if ((value.trim()).equalsIgnoreCase("true")) {
					params.put(key, "true");
				} else {
					params.put(key, "false");
				}
			}
		}
	}

	public static boolean isURLRedirectToMarketStore(String clickUrl) {
		Pattern compiledPattern = Pattern
				.compile("\\S*(\\/\\*)(http|https)\\://(market\\.android|play\\.google).com(/\\S*)?$");
		Matcher matcher = compiledPattern.matcher(clickUrl);
		return matcher.matches();
	}

	/**
	 * Reads the YAdSdkAppId meta-data and returns null when it is absent or an empty string. A
	 * numeric value such as Integer 42 is turned into "42" by toString.
	 */
	public static String getAppId(Context context) {
		String appID = null;
		Object manifestData = MiscUtils.getStringFromManifestMetadata(context,
				"YAdSdkAppId");
		if (manifestData == null || manifestData.equals("")) {
			YAdLog.i("yadsdk_log",
					"MiscUtils: No valid application Id found!",
					LogSensitivity.WHOLE_WORLD);
		} else {
			appID = manifestData.toString();
		}
		return appID;
	}
}
