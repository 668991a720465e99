/*
 * Handles the hybrid ad commands initAd, getAdTag, refreshAd and cleanupSlot for one request,
 * turning each into a YAdService call and reporting the outcome through
 * YAdServiceDispatcher.doneRequest. doService checks its arguments, copies the parameters into a
 * String map, validates them, then branches on the command. The init and get paths first consult
 * the EnableAds configuration value. They finish asynchronously: an inner YAdReadyCallback reads
 * the command and request id stored on this instance and posts SUCCESS or FAILURE when onAdReady
 * is called. Those fields must stay set until then, and destroy clears them once the dispatcher
 * has delivered the response.
 */
package com.yahoo.yadsdk;

import android.content.Context;

import com.yahoo.yadsdk.ads.YAd;
import com.yahoo.yadsdk.ads.YCustomBannerAd;
import com.yahoo.yadsdk.util.MiscUtils;
import com.yahoo.yadsdk.util.YAdLog;
import com.yahoo.yadsdk.util.YConfigurationManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The dispatcher creates a new instance by reflection for each dispatched request, so these fields
 * hold the state of that single request.
 */
public class YAdHybridService implements YAdServiceProvider {
    /**
     * Command and request id are saved here because the inner callbacks report with them later,
     * after doService has returned.
     */
    protected String mCommand;
    protected String mRequestId;
    /**
     * String copy of the incoming params, including the forced AdFormat entry; it is passed on to
     * validation and to YAdService.
     */
    protected HashMap<String, String> mAdCallParameters;
    protected YAdService mYAdService;
    protected YAdServiceDispatcher mServiceDispatcher;
    protected YConfigurationManager mConfigurationManager;

    /**
     * Processes a content-provider service request.
     *
     * @param context   the android application context.
     * @param command   the command specifying the service to be provided.
     * @param requestId request id associated with the command entry.
     * @param params    parameters associated with the command as a dictionary.
     * @return true, if service provider supports the requested service; false otherwise.
     */
    @Override
    public boolean doService(Context context, String command, String requestId, Map<String, Object> params) {
        // Stays true on the init and get paths when ads are enabled, since the real outcome
        // arrives later through a callback; on the other paths it takes the doneRequest return
        // value.
        boolean result = true;

        // Null or empty inputs are rejected without notifying the dispatcher, so no response is
        // posted for such a request.
        if (context == null || command == null || command.length() == 0 || requestId == null || requestId.length() == 0) {
            YAdLog.e("yadsdk_log", "YAdHybridService: Either the context or command or requestId is not provided for doService method!!!",
                    Constants.LogSensitivity.YAHOO_SENSITIVE);
            return false;
        }
        // Fetched lazily so that every later doneRequest call on this instance, including those
        // from the callbacks, has a dispatcher to use.
        if (mServiceDispatcher == null) {
            mServiceDispatcher = YAdServiceDispatcher.getInstance();
        }

        // Making "banner" as default ad-format for fetching the ads
        String adFormat = "banner";
        // Written into the caller's map before the copy, so AdFormat is always banner whatever the
        // caller sent; the map passed in must be mutable.
        params.put("AdFormat", adFormat);

        // SpaceId and SectionId give the same output, so SpaceId is kept when both are present
        if (params.get("SpaceId") != null && params.get("SectionId") != null) {
            params.remove("SectionId");
        }

        mCommand = command;
        mRequestId = requestId;
        mAdCallParameters = new HashMap<String, String>();

        // Every value must be a String: the cast throws ClassCastException for any other type, and
        // that exception leaves doService without notifying the dispatcher.
        for (Map.Entry<String, Object> e : params.entrySet()) {
            String paramName = e.getKey();
            String paramValue = (String) e.getValue();
            mAdCallParameters.put(paramName, paramValue);
        }

        // A validation failure is reported as FAILURE with code -201 and the Bad input
        // description, and no YAdService call is made.
        if (!MiscUtils.validateAdCallParameters(mAdCallParameters, adFormat)) {
            YAdLog.e("yadsdk_log",
                    "YAdHybridService: The params received is not proper. Not proceeding for command processing. Notifying Service Dispatcher...",
                    Constants.LogSensitivity.YAHOO_SENSITIVE);
            HashMap<String, Object> errorMap = new HashMap<String, Object>(2);
            errorMap.put("err_desc", "Unable to fetch ad - Bad input");
            errorMap.put("err_code", -201);
            result = mServiceDispatcher.doneRequest(mCommand, mRequestId, "FAILURE", errorMap);
        } else {
            // Both singletons are fetched only after validation passes; checkIfAdsAreEnabled reads
            // mConfigurationManager, so doInit and doGetAd must run after this block.
            if (mYAdService == null) {
                mYAdService = YAdService.getInstance();
            }
            if (mConfigurationManager == null) {
                mConfigurationManager = YConfigurationManager.getInstance();
            }

            // Matching here ignores case, but the dispatcher's map lookup is case-sensitive, so
            // through dispatchRequest only the exact registered spellings arrive.
            if (command.equalsIgnoreCase("initAd")) {
                result = doInit(context, mAdCallParameters, mCommand, mRequestId);
            } else if (command.equalsIgnoreCase("getAdTag") || command.equalsIgnoreCase("refreshAd")) {
                result = doGetAd(context, mAdCallParameters, mCommand, mRequestId);
            } else if (command.equalsIgnoreCase("cleanupSlot")) {
                // Cleanup completes synchronously, so SUCCESS is posted right away with no
                // payload.
                mYAdService.releaseAdContainer(mAdCallParameters, null);
                YAdLog.i("yadsdk_log", "YAdHybridService: Received clean up slot command. Release is done.. Notifying Service Dispatcher...",
                        Constants.LogSensitivity.YAHOO_SENSITIVE);
                result = mServiceDispatcher.doneRequest(mCommand, mRequestId, "SUCCESS", null);
            } else {
                YAdLog.e("yadsdk_log", "YAdHybridService: Unknown command received.. Notifying Service Dispatcher...",
                        Constants.LogSensitivity.YAHOO_SENSITIVE);
                HashMap<String, Object> errorMap = new HashMap<String, Object>(2);
                errorMap.put("err_desc", "Unable to perform operatioon - SDK Internal error");
                errorMap.put("err_code", -501);
                result = mServiceDispatcher.doneRequest(mCommand, mRequestId, "FAILURE", errorMap);
            }
        }

        return result;
    }


    /**
     * Processes the 'initAd' command.
     */
    protected boolean doInit(Context context, HashMap<String, String> adCallParams, final String command, final String requestId) {
        // Returns true after starting initialization; the real SUCCESS or FAILURE is posted later
        // by YAdRequestHybridInitialize. Only the disabled case posts a FAILURE, with code -302,
        // immediately.
        boolean result = true;

        if (!checkIfAdsAreEnabled()) {
            YAdLog.i("yadsdk_log", "YAdHybridService: Ads are not enabled for this application! Notifying Service Dispatcher...",
                    Constants.LogSensitivity.YAHOO_SENSITIVE);

            HashMap<String, Object> errorMap = new HashMap<String, Object>(2);
            errorMap.put("err_desc", "Unable to fetch ad - Ads disabled for the app");
            errorMap.put("err_code", -302);
            result = mServiceDispatcher.doneRequest(command, requestId, "FAILURE", errorMap);
        } else {
            YAdLog.i("yadsdk_log", "YAdHybridService: Ads are enabled. Proceeding further with initialization...",
                    Constants.LogSensitivity.YAHOO_SENSITIVE);

            // Built with adRequired false, unlike the getAd path.
            YAdReadyCallback callBack = new YAdRequestHybridInitialize(false);
            if (mYAdService == null) {
                mYAdService = YAdService.getInstance();
            }
            mYAdService.initializeAdContainer(adCallParams, context, callBack);
        }

        return result;
    }


    /**
     * Processes the 'getAdTag' and 'refreshAd' commands.
     */
    protected boolean doGetAd(Context context, HashMap<String, String> adCallParams, final String command, final String requestId) {
        // Same shape as doInit: when ads are enabled it returns true at once, and
        // YAdRequestHybridSubsequent posts the result once YAdService calls back.
        boolean result = true;

        if (!checkIfAdsAreEnabled()) {
            YAdLog.i("yadsdk_log", "YAdHybridService: Ads are not enabled for this application! Notifying Service Dispatcher...",
                    Constants.LogSensitivity.YAHOO_SENSITIVE);

            HashMap<String, Object> errorMap = new HashMap<String, Object>(2);
            errorMap.put("err_desc", "Unable to fetch ad - Ads disabled for the app");
            errorMap.put("err_code", -302);
            result = mServiceDispatcher.doneRequest(command, requestId, "FAILURE", errorMap);
        } else {
            YAdLog.i("yadsdk_log", "YAdHybridService: Ads are enabled. Proceeding further with getting an ad...",
                    Constants.LogSensitivity.YAHOO_SENSITIVE);

            // Built with adRequired true; its onAdReady treats a null ad as a failure.
            YAdReadyCallback callBack = new YAdRequestHybridSubsequent(true);
            if (mYAdService == null) {
                mYAdService = YAdService.getInstance();
            }
            mYAdService.getAd(adCallParams, callBack, context);
        }

        return result;
    }


    /**
     * Returns true only when EnableAds equals true ignoring case, e.g. TRUE or True; any other
     * text gives false. Requires mConfigurationManager to be set, which doService does before
     * calling doInit or doGetAd.
     */
    protected boolean checkIfAdsAreEnabled() {
        String tempString = mConfigurationManager.getConfigurationValue("EnableAds");
        if (tempString.equalsIgnoreCase("true")) {
            return true;
        }
        return false;
    }


    /**
     * Creates a dictionary out of the YAd object.
     *
     * @param ad returned YAd object from YAd service
     * @return a map containing the YAd object
     */
    protected HashMap<String, Object> generateMapFromYAd(YAd ad) {
        // The preloaded view is removed before the ad goes into the payload under the single key
        // yad; a null ad is still stored under that key.
        HashMap<String, Object> map = new HashMap<String, Object>();

        //Remove the preloaded view if present
        if (ad != null) {
            ad.removePreLoadedView();
        }
        map.put("yad", ad);

        return map;
    }


    /**
     * Callback class for Subsequent requests that a hybrid service can make
     */
    public class YAdRequestHybridSubsequent extends YAdReadyCallback {
        /**
         * Callback for getAdTag and refreshAd; it reads mCommand and mRequestId from the enclosing
         * service when onAdReady fires, so those fields must not be cleared before then.
         */
        public YAdRequestHybridSubsequent(boolean adRequired) {
            super(adRequired);
        }

        @Override
        public void onAdReady(boolean readyStatus, YAd loadedAd) {
            // Checked because destroy on the enclosing service sets mServiceDispatcher to null; in
            // that case the result is only logged.
            if (mServiceDispatcher != null) {
                if (readyStatus && (loadedAd != null)) {
                    YAdLog.i("yadsdk_log", "YAdHybridService: Got an ad with details:\n" + loadedAd.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE);
                    YAd tempAd = loadedAd;
                    // Only a YCustomBannerAd counts as success; any other ad type gets FAILURE
                    // with the same -601 code as a missing ad.
                    if (tempAd instanceof YCustomBannerAd) {
                        YAdLog.i("yadsdk_log", "YAdHybridService: A valid custom banner ad received... Notifying Service Dispatcher...",
                                Constants.LogSensitivity.YAHOO_SENSITIVE);
                        // The success payload comes from generateMapFromYAd, which also strips the
                        // preloaded view.
                        mServiceDispatcher.doneRequest(mCommand, mRequestId, "SUCCESS", generateMapFromYAd(tempAd));
                    } else {
                        YAdLog.w("yadsdk_log", "YAdHybridService: Unknown ad received... Notifying Service Dispatcher...",
                                Constants.LogSensitivity.YAHOO_SENSITIVE);
                        HashMap<String, Object> errorMap = new HashMap<String, Object>(2);
                        errorMap.put("err_desc", "Unable to fetch ad - No Ads scheduled");
                        errorMap.put("err_code", -601);
                        mServiceDispatcher.doneRequest(mCommand, mRequestId, "FAILURE", errorMap);
                    }
                } else {
                    YAdLog.i("yadsdk_log", "YAdHybridService: Ads are not available... Notifying Service Dispatcher...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                    HashMap<String, Object> errorMap = new HashMap<String, Object>(2);
                    errorMap.put("err_desc", "Unable to fetch ad - No Ads scheduled");
                    errorMap.put("err_code", -601);
                    mServiceDispatcher.doneRequest(mCommand, mRequestId, "FAILURE", errorMap);
                }
            } else {
                YAdLog.w("yadsdk_log", "YAdHybridService: Service Dispatcher instance is not present. Nothing to notify...",
                        Constants.LogSensitivity.YAHOO_SENSITIVE);
            }
        }
    }

    /**
     * Callback class for initAd requests that a hybrid service can make
     */
    public class YAdRequestHybridInitialize extends YAdReadyCallback {
        /**
         * Callback for initAd; success depends only on readyStatus, and loadedAd is never read.
         */
        public YAdRequestHybridInitialize(boolean adRequired) {
            super(adRequired);
        }

        @Override
        public void onAdReady(boolean readyStatus, YAd loadedAd) {
            if (mServiceDispatcher != null) {
                if (readyStatus) {
                    YAdLog.i("yadsdk_log", "YAdHybridService: Ads are available in the store. Notifying Service Dispatcher...",
                            Constants.LogSensitivity.YAHOO_SENSITIVE);
                    // Init success carries no payload.
                    mServiceDispatcher.doneRequest(mCommand, mRequestId, "SUCCESS", null);
                } else {
                    YAdLog.i("yadsdk_log", "YAdHybridService: Ads are not available in the store. Notifying Service Dispatcher...",
                            Constants.LogSensitivity.YAHOO_SENSITIVE);
                    HashMap<String, Object> errorMap = new HashMap<String, Object>(2);
                    errorMap.put("err_desc", "Unable to fetch ad - No Ads scheduled");
                    errorMap.put("err_code", -601);
                    mServiceDispatcher.doneRequest(mCommand, mRequestId, "FAILURE", errorMap);
                }
            } else {
                YAdLog.w("yadsdk_log", "YAdHybridService: Service Dispatcher instance is not present. Nothing to notify...",
                        Constants.LogSensitivity.YAHOO_SENSITIVE);
            }
        }
    }

    /**
     * The dispatcher calls this right after posting this request's response; afterwards any late
     * callback on this instance finds a null dispatcher and only logs.
     */
    @Override
    public void destroy() {
        mConfigurationManager = null;
        mServiceDispatcher = null;
        mYAdService = null;
        mCommand = null;
        mRequestId = null;
        mAdCallParameters = null;
    }
}
