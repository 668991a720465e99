package com.yahoo.yadsdk.yadsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.yahoo.yadsdk.Constants;
import com.yahoo.yadsdk.JSResponder;
import com.yahoo.yadsdk.YAdServiceDispatcher;
import com.yahoo.yadsdk.YAdServiceRequestor;
import com.yahoo.yadsdk.ads.YAd;
import com.yahoo.yadsdk.ads.YCustomBannerAd;
import com.yahoo.yadsdk.util.MiscUtils;
import com.yahoo.yadsdk.util.YAdLog;
import com.yahoo.yadsdk.util.YConfigurationManager;
import com.yahoo.yadsdk.util.YNotificationReceiver;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that is also the dispatcher's requestor, so the result of every command it dispatches
 * comes back through sendResponseToCommand on this object.
 */
public class YAdsBridge implements YAdServiceRequestor {
    /**
     * Created lazily by the synchronized getInstance; the configuration callback in
     * initializeConfiguration reaches injectBridge through it.
     */
    private static YAdsBridge instance = null;

    /**
     * Query strings are split on this first and then each piece on keyValueSeparator; both are
     * passed to String.split as regular expressions, where '&' and '=' match themselves.
     */
    private static String paramSeparator = "&";

    private static String keyValueSeparator = "=";

    /**
     * Joins wvId, slotId and txnId into request ids such as "123-slot1-7"; parseRequestId splits
     * on it again, so the round trip gives back three ids only when none of them contains '-'.
     */
    private static String requestIdSeparator = "-";

    /**
     * Scheme whose commands dispatchCommand handles natively instead of sending them to the
     * service dispatcher.
     */
    private static String bridgeScheme = "yadsbridge";

    private static String fireBeaconCommand = "fireBeacon";

    /**
     * Prefix for the third request-id token of the cleanup requests sent by deregisterWebview,
     * e.g. "NATIVE0"; sendResponseToCommand drops replies whose last token starts with it.
     */
    private static String nativeMarker = "NATIVE";
    
    /**
     * This command, expandCommand, fireBeaconCommand and cleanupSlot are the only ones
     * processUrlRequest still accepts when no network connection is reported.
     */
    private static String resizeFrameCommand = "resizeFrame";

    private static String expandCommand = "expand";

    /**
     * Shared registry of webviews, slots, cached ads, query params and transactions; register and
     * deregister fetch it again if it is null.
     */
    private YAdsBridgeState bridgeState = null;

    /**
     * Built on first need, then shut down and set back to null when the last webview is
     * deregistered, so the next registration builds it again.
     */
    private YConfigurationManager configManager = null;

    /**
     * The check thread started by registerWebview for an already registered webview; it is
     * non-null while that thread runs and the thread clears it on exit, so registerWebview starts
     * at most one at a time.
     */
    private Thread reregisterThread = null;

    /**
     * Set by onJsAlreadyRegistered or deregisterWebview just before they interrupt the check
     * thread, and read by that thread after it wakes; volatile because writer and reader are
     * different threads. The thread resets it to false when it ends.
     */
    private volatile boolean jsResponded = false;

    /**
     * Set by the check thread before it reinitializes, so injectBridge injects the scripts even
     * when bridgeState.registerWebView returns false; injectBridge clears it only in the branch
     * that skips injection.
     */
    private volatile boolean reinitializing = false;

    /**
     * Created lazily from an application context; processUrlRequest and deliverResponse treat a
     * missing receiver as no network.
     */
    protected YNotificationReceiver mNotificationReceiver = null;


    /**
     * The three ids every request carries (webview, ad slot, transaction), filled from a URI path
     * by parseIdsFromUri or from a request id by parseRequestId.
     */
    protected class Ids {
        public String wvId;
        public String slotId;
        public String txnId;

        Ids()
        {

        }
        Ids(String wvId, String slotId, String txnId)
        {
            this.wvId = wvId;
            this.slotId = slotId;
            this.txnId = txnId;
        }
    };

    /**
     * Private so instances come only from getInstance; registering as the requestor here routes
     * the dispatcher's replies to this object from the start.
     */
    private YAdsBridge() {
        bridgeState = YAdsBridgeState.getInstance();

        /* Set the YAdsBridge object as the requestor to YAdServiceDispatcher */
        YAdServiceDispatcher.getInstance().setServiceRequestor(this);
    }

    /**
     * Does nothing when the context is null, leaving the field null, which callers then read as no
     * connectivity.
     */
    private void ensureNotificationReceiver( Context applicationContext ) {
        /* If there is no notification receiver set, then lazy initialize it*/
        if ( ( mNotificationReceiver == null ) && ( applicationContext != null ) ) {
            mNotificationReceiver = new YNotificationReceiver( "YAdsBridgeNotifier", applicationContext, null );
        }
    }

    /**
     * Synchronized so concurrent first calls still create a single instance.
     */
    public static synchronized YAdsBridge getInstance() {
        if (instance == null) {
            instance = new YAdsBridge();
        }
        return instance;
    }

    /**
     * This function is responsible for -
     *  1. Pulling JS files (if not done already)..
     *  2. Setting Webview object in webviewmap (Don't re-push if the webview already exists)
     *  3. Inject the JS files to web view
     * @param webview
     */
    public boolean registerWebview(WebView webview) {
        // Ends false only for a null webview; the other two branches both end true.
        boolean registerDone = false;
        YAdLog.i("yadsdk_log", "YAdsBridge: Starting the process of registering the webview...", Constants.LogSensitivity.WHOLE_WORLD);

        if (webview == null) {
            YAdLog.w("yadsdk_log", "YAdsBridge: Invalid input to registerWebview", Constants.LogSensitivity.WHOLE_WORLD);
            return false;
        }

        if (instance == null) {
            instance = getInstance();
        }

        // Creates the notification receiver used for the connectivity checks in processUrlRequest
        // and deliverResponse, unless one already exists.
        ensureNotificationReceiver(webview.getContext().getApplicationContext());

        /*
        Fire first_launch beacon...
         */
        MiscUtils.sendFirstLaunchEvent( webview.getContext().getApplicationContext() );

        if (bridgeState == null) {
            bridgeState = YAdsBridgeState.getInstance();
        }

        // Only injectBridge records the id, after configuration is ready, so a webview counts as
        // registered here only once that has happened.
        String wvId = bridgeState.getIdForWebview(webview);

        if (wvId == null) {
            // A millisecond count is all digits, which lets injectBridge and deregisterWebview
            // splice it unquoted into JavaScript calls as a number.
            wvId = String.valueOf(System.currentTimeMillis());
            YAdLog.i("yadsdk_log", "YAdsBridge: wvId generated: " + wvId, Constants.LogSensitivity.YAHOO_SENSITIVE);
            YAdLog.i("yadsdk_log", "YAdsBridge: Going ahead with adding JS interface...", Constants.LogSensitivity.YAHOO_SENSITIVE);

            /**
             * Expose the native bridge interface to the JS layer as "yadsdkbo"
             */
            webview.addJavascriptInterface(new YJSBridgeInterface(), "yadsdkbo");

            // Configuration loads asynchronously and this call returns true at once; the scripts
            // are injected later from the ready callback.
            registerDone = initializeConfiguration(wvId, webview);
        } else {
            /*
            The webview is already registered natively; check whether the JS layer still has its objects.
             */
            YAdLog.i("yadsdk_log", "YAdsBridge: Webview already registered for wvId: " + wvId + " . Need to check the JS part...", Constants.LogSensitivity.YAHOO_SENSITIVE);

            /*
            Only one reregister check thread runs at a time, since each one sleeps for 15 seconds.
             */
            if (reregisterThread == null) {
                // Copied into a final local so the anonymous Runnable can capture it.
                final String wvIdCopy = wvId;

                /**
                 * Waits for the JS layer to answer; if it does not, the bridge is initialized again.
                 * Interrupted when the JS layer responds or the webview is deregistered.
                 */
                reregisterThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            YAdLog.i("yadsdk_log", "YAdsBridge: Reregister check thread started...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                            // The sleep ends early when onJsAlreadyRegistered or deregisterWebview
                            // interrupts it; in both cases jsResponded alone decides what follows.
                            TimeUnit.SECONDS.sleep(15);
                            YAdLog.i("yadsdk_log", "YAdsBridge: Reregister check thread completed...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                        } catch (InterruptedException e) {
                            YAdLog.i("yadsdk_log", "YAdsBridge: Reregister check thread interrupted.", Constants.LogSensitivity.YAHOO_SENSITIVE);
                        }
                        if(jsResponded == false) {
                            YAdLog.i("yadsdk_log", "YAdsBridge: Since there is no response received from the JS layer, going ahead with re-initialization...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                            // Marks this as a reinitialization so injectBridge injects even though
                            // bridgeState already holds this id.
                            reinitializing = true;
                            initializeConfiguration(wvIdCopy, webview);
                        } else {
                            YAdLog.i("yadsdk_log", "YAdsBridge: Since there is response received from the JS layer, not going ahead with re-initialization...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                        }
                        // Reset so the next check starts with no stale answer; clearing
                        // reregisterThread lets registerWebview start a new check later.
                        jsResponded = false;
                        reregisterThread = null;
                    }
                });

                reregisterThread.start();
                // Asks the page to pass its stored webview id back through the yadsdkbo interface;
                // if the page no longer has its bridge objects, no answer arrives and the 15
                // second timeout triggers reinitialization.
                webview.loadUrl("javascript:window.yadsdkbo.getWebViewId(window.YAdsBridge.getWebviewId())");
            } else {
                YAdLog.i("yadsdk_log", "YAdsBridge: Since the reregister check thread is already running... Not starting a new one!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
            }
            // Reported as success immediately; the outcome of the check never reaches the return
            // value.
            registerDone = true;
        }
        return registerDone;
    }

    public boolean deregisterWebview(WebView webView) {

        // Returns false for a null or unregistered webview or when bridgeState throws during
        // deregistration, and true otherwise.
        boolean result = false;
        YAdLog.i("yadsdk_log", "YAdsBridge: Starting the process of de-registering the webview...", Constants.LogSensitivity.WHOLE_WORLD);

        if (webView == null) {
            YAdLog.w("yadsdk_log", "YAdsBridge: Invalid input to registerWebview!!!", Constants.LogSensitivity.WHOLE_WORLD);
            return result;
        }

        if(instance == null) {
            instance = getInstance();
        }

        if(bridgeState == null) {
            bridgeState = YAdsBridgeState.getInstance();
        }

        /*
        If wvId is not null then only de-register the webview...
         */
        String wvId = bridgeState.getIdForWebview(webView);

        if(wvId == null) {
            YAdLog.w("yadsdk_log", "YAdsBridge: Cannot deregister a webview which is not registered!!!", Constants.LogSensitivity.WHOLE_WORLD);
            return result;
        }

        // Each slot's stored query params go out with a cleanupSlot request so the service side
        // can drop what it holds for that slot.
        Map<String,YAdsBridgeState.SlotViewDetails> slotDetailsMap = bridgeState.getSlotDetailsMap(wvId);

        if(slotDetailsMap != null) {
            int requestCount = 0;
            String slotIdKey = null;
            Iterator<Map.Entry<String, YAdsBridgeState.SlotViewDetails>> it = slotDetailsMap.entrySet().iterator();

            /*
            Clean the cache in the native layer by sending the cleanupSlot command
             */
            while(it.hasNext()) {
                Map.Entry<String, YAdsBridgeState.SlotViewDetails> pair = (Map.Entry) it.next();
                slotIdKey = pair.getKey();
                YAdsBridgeState.SlotViewDetails slotViewDetails = pair.getValue();
                if (slotViewDetails != null) {
                    Map paramsMap = slotViewDetails.getParamsMap();
                    // Slots without stored params get no cleanup request and do not advance the
                    // counter.
                    if (paramsMap != null) {
                        /**
                         * The NATIVE marker in place of a transaction id marks the request as made by the
                         * native side, so its response is not sent to the JS layer.
                         */
                        YAdServiceDispatcher.getInstance().setServiceRequestor(this);
                        // Request ids look like "123-slotA-NATIVE0", then "123-slotB-NATIVE1"; the
                        // counter keeps them distinct, and the NATIVE prefix makes
                        // sendResponseToCommand discard their replies while the page is being torn
                        // down.
                        YAdServiceDispatcher.getInstance().dispatchRequest(webView.getContext().getApplicationContext(),
                                "cleanupSlot",
                                wvId + requestIdSeparator + slotIdKey + requestIdSeparator + nativeMarker + requestCount,
                                paramsMap);
                        requestCount++;
                        YAdLog.i("yadsdk_log", "YAdsBridge: Removed slotDetails for slotId: " + slotIdKey, Constants.LogSensitivity.YAHOO_SENSITIVE);
                    }
                }
            }


        } else {
            YAdLog.i("yadsdk_log", "YAdsBridge: SlotDetails not present for webview-id: " + wvId, Constants.LogSensitivity.YAHOO_SENSITIVE);
        }

        /*
        Interrupt reregister check thread... if the de-register takes place in between
        Set the jsResponded as true... so that the thread does not re-initialize
         */
        if(reregisterThread != null) {
            YAdLog.i("yadsdk_log", "YAdsBridge: Interrupting the register check thread...", Constants.LogSensitivity.YAHOO_SENSITIVE);
            // jsResponded is set before the interrupt so the woken check thread sees it and skips
            // reinitialization.
            jsResponded = true;
            reregisterThread.interrupt();
        }

        /*
        Call the deregister javascript function and clear the bridge objects in the javascript layer
         */
        webView.loadUrl("javascript:window.YAdsBridge.deregister(" + wvId + ");");
        // The page's own deregister, called just before with the numeric wvId unquoted, runs ahead
        // of these three calls, which replace the bridge objects it uses with empty objects.
        webView.loadUrl("javascript:window.yadsdkbo={};");
        webView.loadUrl("javascript:window.YAdAPI={};");
        webView.loadUrl("javascript:window.YAdsBridge={};");

        try {
            // If this throws, false is returned and the shutdown of shared services below is
            // skipped.
            bridgeState.deregisterWebView(wvId, webView);
        } catch(Exception e) {
            YAdLog.w("yadsdk_log", "YAdsBridge: Got an exception while deregistering webView!!!", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
            return result;
        }

        /*
        Check for the number of registered webviews...
        If the registered webview count is zero, then shutdown the threadpool...
         */
        if(bridgeState.getRegisteredWebViewCount() == 0) {
            if(configManager != null) {
                /*
                Shutting down the configuration manager
                 */
                configManager.shutdown();
            }
            configManager = null;
            mNotificationReceiver = null;

            // Only a dispatcher that reports itself initialized is fetched and shut down.
            if (YAdServiceDispatcher.isInitialized()) {
                /*
                Shutting down the thread-pool of the YAdServiceDispatcher...
                 */
                YAdServiceDispatcher serviceDispatcher = YAdServiceDispatcher.getInstance();
                if(serviceDispatcher != null) {
                    YAdLog.i("yadsdk_log", "YAdsBridge: Shutting down YAdServiceDispatcher thread-pool!!!",
                            Constants.LogSensitivity.YAHOO_SENSITIVE);
                    serviceDispatcher.shutdown();
                }
            }
        }

        YAdLog.i("yadsdk_log", "YAdsBridge: Completed the process of de-registering the webview...", Constants.LogSensitivity.WHOLE_WORLD);

        result = true;
        return result;
    }

    /**
     * This is the main function responsible for
     * 1. Decoding the URI
     * 2. Triggering the API's specified by the URL
     *
     * @param uri
     */
    void processUrlRequest(URI uri) {

        if (uri == null || uri.toString().length() == 0) {
            YAdLog.w("yadsdk_log", "YAdsBridge: Invalid input to processUrlReq!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
            return;
        }

        String command = null;

        String scheme = uri.getScheme();
        command = uri.getHost();

        Ids ids = parseIdsFromUri(uri);

        // A path with fewer than three segments gives null ids, and the request is dropped with no
        // reply because no transaction id is known.
        if (ids == null || command == null || "".equalsIgnoreCase(command) || scheme == null || "".equalsIgnoreCase(scheme)) {
            YAdLog.w("yadsdk_log", "YAdsBridge: Invalid input to processUrlReq with uri: " + uri.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE);
            return;
        }

        YAdLog.i("yadsdk_log", "YAdsBridge: processUrlReq called with uri: " + uri.toString(), Constants.LogSensitivity.YAHOO_SENSITIVE);
        YAdLog.i("yadsdk_log", "YAdsBridge: URI scheme: " + scheme +
                "  command: " + command + "  Ids: " + ids.wvId + "," + ids.slotId + "," + ids.txnId, Constants.LogSensitivity.YAHOO_SENSITIVE);

        if (ids.wvId == null || ids.wvId.length() == 0) {
            YAdLog.w("yadsdk_log", "YAdsBridge: The webview Id could not be null or empty string.", Constants.LogSensitivity.YAHOO_SENSITIVE);
            return;
        }

        // Requests from a webview that injectBridge has not yet recorded are dropped here without
        // a reply.
        WebView view = (WebView) bridgeState.getWebviewforId(ids.wvId);
        if (view == null) {
            YAdLog.w("yadsdk_log", "YAdsBridge: Webview object not found... Error during registration for wvid: " + ids.wvId, Constants.LogSensitivity.YAHOO_SENSITIVE);
            return;
        }

        String requestId = buildRequestId(ids);
        /*
        Without Internet, only cleanupSlot, fireBeacon, expand and resizeFrame are honoured...
         */

        if ( ( mNotificationReceiver == null ) ) {
            ensureNotificationReceiver(view.getContext().getApplicationContext());
        }

        // A missing receiver counts as offline. Offline, every command except cleanupSlot,
        // fireBeacon, expand and resizeFrame gets a FAILURE reply with code -101, which reaches
        // the page through sendResponseToCommand and deliverResponse.
        if ((mNotificationReceiver == null ||
        		!mNotificationReceiver.isNetworkConnectionAvailableNow(view.getContext().getApplicationContext())) && !(command.equalsIgnoreCase("cleanupSlot")) && !(command.equalsIgnoreCase(fireBeaconCommand)) && !(command.equalsIgnoreCase(expandCommand)) && !(command.equalsIgnoreCase(resizeFrameCommand))) {
            Map<String, Object> params = new HashMap<String, Object>(2);
            params.put("err_desc", "No internet connectivity - Unable to perform operation");
            params.put("err_code", -101);
            YAdLog.w("yadsdk_log", "YAdsBridge: Cannot honour the request since network is not there!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
            sendResponseToCommand(command, requestId, "FAILURE", params);
            return;
        }

        // Looked up before the scheme branches so ymraid requests can pass along the slot's cached
        // YAd, or null for a slot not seen before.
        YAdsBridgeState.SlotViewDetails slotViewDetails = bridgeState.getSlotDetails(ids.wvId, ids.slotId);

         /*
         If scheme is ymraid
         */
        if (scheme.equalsIgnoreCase("ymraid")) {
            // ymraid requests skip query parsing, because handleMraidRequest reads the target from
            // the raw URI string; no slot details or transaction are created for them.
            YAdLog.i("yadsdk_log", "YAdsBridge: Encountered mraid scheme!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
            handleMraidRequest(command, ids, view, uri.toString(), slotViewDetails != null ? slotViewDetails.getYad() : null);
            return;
        }


        /**
         * Abstract the query params from the URI.
         */

        String queryString = uri.getQuery();

        // Every other scheme needs a query; a request without one is dropped with no reply.
        if (queryString == null || queryString.length() == 0) {
            YAdLog.w("yadsdk_log", "YAdsBridge: Null or empty query params encountered!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
            return;
        }

        YAdLog.v("yadsdk_log", "YAdsBridge: Received query params: " + queryString + " !!!", Constants.LogSensitivity.YAHOO_SENSITIVE);

        /*
        Get the parameter map from the query string
         */
        Map<String, Object> paramsMap = parseQueryParams(queryString);
        /*
        Check whether paramsMap is valid or not
         */
        if (paramsMap == null) {
            YAdLog.w("yadsdk_log", "YAdsBridge: Not able to parse query params!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
            Map<String, Object> params = new HashMap<String, Object>(2);
            params.put("err_desc", "Unable to perform operatioon - SDK Internal error");
            params.put("err_code", -501);
            sendResponseToCommand(command, requestId, "FAILURE", params);
            return;
        }

        // Created before the scheme branches so both dispatchCommand and preprocessCommand find
        // the slot.
        if (slotViewDetails == null) {
            /**
             * Create the slot <-> SlotViewDetails association the first time the slot is seen;
             * later requests for the same slot reuse it.
             */
            YAdLog.i("yadsdk_log", "YAdsBridge: Creating new slot details for webview Id: " + ids.wvId, Constants.LogSensitivity.YAHOO_SENSITIVE);

            slotViewDetails = bridgeState.new SlotViewDetails();
            slotViewDetails.setSlotId(ids.slotId);

            YAdLog.i("yadsdk_log", "YAdsBridge: Adding slot details for webview Id: " + ids.wvId, Constants.LogSensitivity.YAHOO_SENSITIVE);
            bridgeState.addSlot(ids.wvId, ids.slotId, slotViewDetails);
        }

        /*
        If the command scheme is of yadsbridge, then
        Resolve the slot here only
         */
        if (scheme.equalsIgnoreCase(bridgeScheme)) {
            // yadsbridge commands are answered natively and never get a transaction.
            dispatchCommand(command, ids, view, slotViewDetails, paramsMap);
            return;
        }
        /*
        Preprocess according to the task
        If the request is already answered here (e.g. from a cached ad), nothing is dispatched.
         */
        if (preprocessCommand(command, ids) == true) {
            return;
        }

        boolean addedTxn = bridgeState.addTransaction(ids.wvId, ids.slotId, ids.txnId);

        /**
         * If the transaction cannot be added, the request is dropped.
         */
        if (addedTxn == false) {
            YAdLog.w("yadsdk_log", "YAdsBridge: Not able to add transaction for wvid: " + ids.wvId + " slot Id: " + ids.slotId + " txn Id: " + ids.txnId + " !!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
            return;
        }

        bridgeState.addQueryParamsMap(ids.wvId, ids.slotId, paramsMap);

        YAdLog.i("yadsdk_log", "YAdsBridge: Added URI object for request Id: " + requestId + " . Going ahead with dispatching request to the service dispatcher...", Constants.LogSensitivity.YAHOO_SENSITIVE);

        /* Set the YAdsBridge object as the requestor to YAdServiceDispatcher */
        YAdServiceDispatcher.getInstance().setServiceRequestor(this);

        /* Dispatch request to YAdServiceDispatcher*/
        YAdServiceDispatcher.getInstance().dispatchRequest(view.getContext().getApplicationContext(), command, requestId, paramsMap);

    }

    /*
    * Called when the JS layer reports that the webview is already registered; stops the reregister check.
     */
    void onJsAlreadyRegistered(String wvId) {
        YAdLog.i("yadsdk_log", "YAdsBridge: At JS layer also, the webview is already registered for wvId: " + wvId, Constants.LogSensitivity.YAHOO_SENSITIVE);
        // Null or empty ids are ignored, and with no check thread running a late answer leaves
        // jsResponded untouched.
        if(wvId != null && wvId.length() > 0) {
            if (reregisterThread != null) {
                YAdLog.i("yadsdk_log", "YAdsBridge: Interrupting the register check thread for wvId: " + wvId, Constants.LogSensitivity.YAHOO_SENSITIVE);
                jsResponded = true;
                reregisterThread.interrupt();
            }
        }
    }

    private boolean initializeConfiguration(final String wvId, final WebView webView) {
        // The app id chooses the configuration manager on first use; later calls reuse the manager
        // already held.
        String appId = MiscUtils.getAppId(webView.getContext().getApplicationContext());
        if (configManager == null) {
            configManager = YConfigurationManager.getInstance(appId);
        }

        /**
         * Once the configuration is ready, inject the bridge into the webview.
         */
        final Context context = webView.getContext().getApplicationContext();
        // The receiver runs when the manager reports; injection happens only on success, otherwise
        // the webview stays unrecorded and processUrlRequest drops its requests.
        configManager.initialize(appId, context, new YConfigurationManager.ConfigurationReadyReceiver() {
            @Override
            public void onConfigurationManagerInitialized(boolean bInitialized) {

                if(bInitialized == true) {
                    instance.injectBridge(wvId, webView.getContext().getApplicationContext(), webView);
                }
            }
        });
        // Always true; a failure shows up only as a missing injection.
        return true;
    }

    private void dispatchCommand(String command, Ids ids, WebView view, YAdsBridgeState.SlotViewDetails slotViewDetails, Map<String, Object> paramsMap) {
        if (command == null || command.length() == 0) {
            YAdLog.w("yadsdk_log", "YAdsBridge: Command could not be NULL!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
            return;
        }

        // The slot is removed natively first, then the cleanup goes to the dispatcher under the
        // plain request id, so unlike the deregister cleanups its reply reaches the page.
        if (command.equalsIgnoreCase("cleanupSlot") == true) {
            bridgeState.removeSlot(ids.wvId, ids.slotId);
            YAdServiceDispatcher.getInstance().setServiceRequestor(this);
            YAdServiceDispatcher.getInstance().dispatchRequest(view.getContext().getApplicationContext(), command, buildRequestId(ids), paramsMap);
            YAdLog.i("yadsdk_log", "YAdsBridge: Removed slotDetails for slotId: " + ids.slotId, Constants.LogSensitivity.YAHOO_SENSITIVE);
        } else if (command.equalsIgnoreCase(fireBeaconCommand) == true) {
            /*
             Get the YAd object from the slotViewDetails and fire its events
            */
            YAd tempYad = slotViewDetails.getYad();
            // slotViewDetails is non-null here because processUrlRequest creates it before
            // calling; the YAd is the one deliverResponse cached after a successful getAdTag or
            // refreshAd.
            if (tempYad != null) {
                /*
                Fire ADI and Beacon..
                 */
                MiscUtils.sendEventBasedOnType(view.getContext().getApplicationContext(), "adi", tempYad, null);
                // Both the adi and the beacon events go out before the SUCCESS reply.
                MiscUtils.sendEventBasedOnType(view.getContext().getApplicationContext(), "beacon", tempYad, null);

                sendResponseToCommand(command, buildRequestId(ids), "SUCCESS", null);
            } else {
                YAdLog.w("yadsdk_log", "YAdsBridge: The YAd object received is NULL! Can not proceed with firing beacon!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
                Map<String, Object> params = new HashMap<String, Object>(2);
                params.put("err_desc", "Unable to perform operatioon - SDK Internal error");
                params.put("err_code", -501);
                sendResponseToCommand(command, buildRequestId(ids), "FAILURE", params);
            }
        } else if (command.equalsIgnoreCase(expandCommand) == true) {
                /*
                 Get the YAd object from the slotViewDetails and fire its events
                */
            YAd tempYad = slotViewDetails.getYad();
            if (tempYad != null) {
                /*
                Fire ADLP
                 */
                MiscUtils.sendEventBasedOnType(view.getContext().getApplicationContext(), "adlp", tempYad, null);

                // sendResponseToCommand returns early for expand, so neither this reply nor the
                // failure below reaches the page.
                sendResponseToCommand(command, buildRequestId(ids), "SUCCESS", null);
            } else {
                YAdLog.w("yadsdk_log", "YAdsBridge: The YAd object received is NULL! Can not proceed with sending events!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
                Map<String, Object> params = new HashMap<String, Object>(2);
                params.put("err_desc", "Unable to perform operatioon - SDK Internal error");
                params.put("err_code", -501);
                sendResponseToCommand(command, buildRequestId(ids), "FAILURE", params);
            }
        } else if(command.equalsIgnoreCase(resizeFrameCommand) == true) {
        	YAdLog.i("yadsdk_log", "YAdsBridge: Resize frame for webviewId, slotId: " + ids.wvId + "," + ids.slotId, Constants.LogSensitivity.YAHOO_SENSITIVE);
        	// Both height and width must be present, otherwise only a warning is logged; the page
        	// gets no reply on either path.
        	if((paramsMap != null) && (paramsMap.containsKey("height")) && (paramsMap.containsKey("width"))) {
        		String height = (String)paramsMap.get("height");
        		String width = (String)paramsMap.get("width");
        		String mraidCmd = (String)paramsMap.get("cmd");
        		
        		YAdLog.i("yadsdk_log", "YAdsBridge: height, width: " + height + "," + width , Constants.LogSensitivity.YAHOO_SENSITIVE);
        		YAdLog.d("yadsdk_log", "YAdsBridge: mraid cmd: " + mraidCmd, Constants.LogSensitivity.YAHOO_SENSITIVE);
        		
        		// Looked up again by id; this is the same webview processUrlRequest passed in as
        		// view.
        		WebView webview = (WebView) bridgeState.getWebviewforId(ids.wvId);
        		// Each argument goes through toJsStringLiteral, e.g. height 250, width 300, slot
        		// s1 and no cmd give window.YAdsBridge.resizeFrame("250","300","s1","null").
        		String resizeString = "window.YAdsBridge.resizeFrame(" + toJsStringLiteral(height) + "," + toJsStringLiteral(width) + ","
        				+ toJsStringLiteral(ids.slotId) + "," + toJsStringLiteral(mraidCmd) + ")";
        		YAdLog.d("yadsdk_log", "YAdsBridge: Resize command: " + resizeString, Constants.LogSensitivity.YAHOO_SENSITIVE);
        		
        		webview.loadUrl("javascript:" + resizeString);
        		
        		
        	} else {
        		YAdLog.w("yadsdk_log", "YAdsBridge: Invalid height/width for resize", Constants.LogSensitivity.YAHOO_SENSITIVE);
        	}
        }

        else {
            // Any other command under the yadsbridge scheme gets a FAILURE reply with code -501.
            YAdLog.e("yadsdk_log", "YAdsBridge: Unrecognized command: " + command, Constants.LogSensitivity.YAHOO_SENSITIVE);
            Map<String, Object> params = new HashMap<String, Object>(2);
            params.put("err_desc", "Unable to perform operatioon - SDK Internal error");
            params.put("err_code", -501);
            sendResponseToCommand(command, buildRequestId(ids), "FAILURE", params);
        }
    }

    private static String toJsStringLiteral(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length() + 2);
        sb.append('"');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '.' || c == '_' || c == '-' || c == ' ') {
                sb.append(c);
            } else {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int j = hex.length(); j < 4; j++) {
                    sb.append('0');
                }
                sb.append(hex);
            }
        }
        sb.append('"');
        return sb.toString();
    }

    private String extractMraidUrl(String uriString) {
        String decodeUrl = null;

        if (uriString == null || uriString.length() == 0) {
            YAdLog.w("yadsdk_log", "YAdsBridge: Invalid uri string to getMRAIDUrl", Constants.LogSensitivity.YAHOO_SENSITIVE);
            return decodeUrl;
        }

        String mraidUrl = "", urlParamSeparator = "?url=";

        // Everything after the first "?url=" is taken, later parameters included, e.g.
        // "?url=a%2Fb&x=1" decodes to "a/b&x=1"; URLDecoder also turns '+' into a space.
        int mraidUrlIndex = uriString.indexOf(urlParamSeparator);
        YAdLog.d("yadsdk_log", "YAdsBridge: Index of ?url= " + mraidUrlIndex, Constants.LogSensitivity.YAHOO_SENSITIVE);
        mraidUrl = uriString.substring(mraidUrlIndex + urlParamSeparator.length());
        YAdLog.d("yadsdk_log", "YAdsBridge: mraid url: " + mraidUrl, Constants.LogSensitivity.YAHOO_SENSITIVE);

        try {
            // If decoding throws, the method returns null, which handleMraidRequest treats as
            // having no URL.
            decodeUrl = URLDecoder.decode(mraidUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            YAdLog.w("yadsdk_log", "YAdsBridge: The landing page URL doesn't seem to be encoded properly...", Constants.LogSensitivity.YAHOO_SENSITIVE);
        }

        YAdLog.d("yadsdk_log", "YAdsBridge: mraid decoded url: " + decodeUrl, Constants.LogSensitivity.YAHOO_SENSITIVE);
        return decodeUrl;
    }

    private void handleMraidRequest(String command, Ids ids, WebView view, String uri, YAd yad) {

        if (view == null || ids == null || uri == null || command == null || command.length() == 0) {
            YAdLog.w("yadsdk_log", "YAdsBridge: Invalid input params to handleMRAIDRequest!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
            return;
        }

        YAdLog.d("yadsdk_log", "YAdsBridge: Handling MRAID command: " + command, Constants.LogSensitivity.YAHOO_SENSITIVE);

        Context context = view.getContext().getApplicationContext();
        String requestId = buildRequestId(ids);

        // Commands such as open or expand go to the dispatcher with the decoded url and the slot's
        // cached YAd, which may be null; no transaction is recorded for them.
        String mraidUrl = extractMraidUrl(uri);

        if (mraidUrl != null && mraidUrl.length() != 0) {
            Map<String, Object> paramsMap = new HashMap<String, Object>(2);
            paramsMap.put("url", mraidUrl);
            paramsMap.put("yad", yad);

            YAdServiceDispatcher.getInstance().setServiceRequestor(this);
            YAdServiceDispatcher.getInstance().dispatchRequest(context, command, requestId, paramsMap);

        } else {
            // An empty or missing URL is only logged, and the page gets no reply.
            YAdLog.w("yadsdk_log", "YAdsBridge: Empty mraid url string received!! Would not open the landing page!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
        }

    }

    /**
     * Example: ids 123, slot1 and 7 give "123-slot1-7"; parseRequestId reverses this.
     */
    private String buildRequestId(Ids ids) {
        return ids.wvId + requestIdSeparator + ids.slotId + requestIdSeparator + ids.txnId;
    }

    private Map<String, Object> parseQueryParams(String queryString) {
        String[] paramTokens = null;
        String[] keyValueTokens = null;
        Map<String, Object> paramsMap = null;

        paramTokens = queryString.split(paramSeparator);

        paramsMap = new HashMap<String, Object>();
        for (String token : paramTokens) {
            // Pieces that do not split into exactly two parts are skipped: "a=b=c" gives three,
            // and "a=" gives one because split drops trailing empty strings. Values stay
            // URL-encoded, and a repeated key keeps its last value.
            keyValueTokens = token.split(keyValueSeparator);

            if (keyValueTokens == null || keyValueTokens.length != 2) {
                YAdLog.w("yadsdk_log", "YAdsBridge: Invalid query param chunk encountered: " + token, Constants.LogSensitivity.YAHOO_SENSITIVE);
                continue;
            }

            YAdLog.v("yadsdk_log", "YAdsBridge: Adding query params key: " + keyValueTokens[0] + " value: " + keyValueTokens[1] + " to the map!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
            paramsMap.put(keyValueTokens[0], keyValueTokens[1]);
        }

        // The map is never null, but it is empty when no piece qualifies.
        return paramsMap;
    }

    private Ids parseRequestId(String requestId) {

        if (requestId == null || requestId.length() == 0) {
            YAdLog.w("yadsdk_log", "YAdsBridge: Invalid Response..Dropping the current response!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
            return null;
        }

        Ids ids = null;
        // A deregister cleanup id such as "123-slotA-NATIVE0" also splits into three tokens.
        String[] tokens = requestId.split(requestIdSeparator);

        if (tokens == null || tokens.length != 3) {
            YAdLog.w("yadsdk_log", "YAdsBridge: Invalid RequestId..Dropping.. requestId:" + requestId + " Length: " + tokens.length + "!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
        }

        // Any empty token gives null, e.g. "123--7" splits into "123", "" and "7".
        if (tokens[0] == null || tokens[0].length() <= 0 || tokens[1] == null || tokens[1].length() <= 0 || tokens[2] == null || tokens[2].length() <= 0) {
            return ids;
        }

        ids = new Ids(tokens[0], tokens[1], tokens[2]);
        return ids;
    }

    @Override
    public void sendResponseToCommand(final String command, final String requestId, final String status, final Map<String, Object> paramsToDeliver) {
        YAdLog.i("yadsdk_log", "YAdsBridge: sendResponseToCommand called with command: " + command + " requestId:" + requestId + " status:" + status, Constants.LogSensitivity.YAHOO_SENSITIVE);

        if(command != null) {
            if(command.equalsIgnoreCase("cleanupSlot")) {
                // Only the last token is checked, e.g. "NATIVE0" in "123-slotA-NATIVE0", to single
                // out the cleanups sent by deregisterWebview.
                String subString = requestId.substring(requestId.lastIndexOf(requestIdSeparator) + 1, requestId.length());
                if(subString != null && subString.startsWith(nativeMarker)) {
                    YAdLog.i("yadsdk_log", "YAdsBridge: Received response for the cleanup slot request while doing deregister. Nothing needs to be done!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
                    return;
                }
            } else if(command.equalsIgnoreCase(expandCommand) || command.equalsIgnoreCase("open")) {
                // Replies to mraid open and to expand, from handleMraidRequest and
                // dispatchCommand, end here without reaching the page.
                YAdLog.i("yadsdk_log", "YAdsBridge: Received response for the mraid open/expand. Nothing needs to be done!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
                return;
            }
        }

        /**
         * This particular response needs to be delivered on the main thread
         */
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Android requires WebView methods to be called on the UI thread, which is why the
                // delivery is posted to the main looper; the parameters are final so the Runnable
                // can capture them.
                deliverResponse(command, requestId, status, paramsToDeliver);
            }
        });
    }

    /**
     * Delivers the response to the JS layer; runs on the main thread..
     * @param command
     * @param requestId
     * @param status
     * @param paramsToDeliver
     */
    private void deliverResponse(String command, String requestId, String status, Map<String, Object> paramsToDeliver) {
        boolean deliveryDone = false;

        if(instance == null) {
            instance = getInstance();
        }

        // The ids come back from the request id; a reply whose id cannot be parsed into three
        // non-empty ids is dropped.
        Ids ids = parseRequestId(requestId);
        if (ids == null || ids.slotId == null || ids.txnId == null || ids.wvId == null) {
            YAdLog.w("yadsdk_log", "YAdsBridge: Not able to receive Ids object. Not able to process current request received...", Constants.LogSensitivity.YAHOO_SENSITIVE);
            return;
        }

        // A webview deregistered while its request was in flight is no longer found, and the reply
        // is dropped.
        WebView view = (WebView) bridgeState.getWebviewforId(ids.wvId);

        if (view == null) {
            YAdLog.w("yadsdk_log", "YAdsBridge: Not able to get a reference for the webview. Not able to process current request received...", Constants.LogSensitivity.YAHOO_SENSITIVE);
            return;
        }

        JSResponder responder = new JSResponder();

        // Successful ad fetches take the branch below, which caches the ad and sends its script;
        // every other reply goes to the page as its status plus an error JSON that may be null.
        if (status.equalsIgnoreCase("SUCCESS") && (command.equalsIgnoreCase("getAdTag") || command.equalsIgnoreCase("refreshAd"))) {
            /**
             * Process yad before firing
             */
            if (paramsToDeliver != null && paramsToDeliver.containsKey("yad") && paramsToDeliver.get("yad") != null) {
                YAdsBridgeState.SlotViewDetails slotViewDetails = bridgeState.getSlotDetails(ids.wvId, ids.slotId);
                YAd yad = (YAd) paramsToDeliver.get("yad");
                // Only custom banner ads are cached and rendered; any other YAd type ends as a
                // FAILURE with code -101.
                if (yad instanceof YCustomBannerAd) {
                    if (slotViewDetails != null) {
                        // This cache lets preprocessCommand answer later getAdTag calls for the
                        // slot and lets fireBeacon and expand fire their events.
                        slotViewDetails.setYad(yad);
                        YAdLog.i("yadsdk_log", "YAdsBridge: Updated YAd in the slot details!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
                    } else {
                        YAdLog.w("yadsdk_log", "YAdsBridge: Not able to update YAd in the slot details, because slot details don't exist!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
                    }

                    if ( ( mNotificationReceiver == null ) ) {
                        ensureNotificationReceiver(view.getContext().getApplicationContext());
                    }
                    /* Come in this block only of Internet connectivity exists*/
                    if (mNotificationReceiver != null && mNotificationReceiver.isNetworkConnectionAvailableNow(view.getContext().getApplicationContext())) {
                        // The placeholder map gives getHybridScript the webview and slot ids to
                        // build the ad script with.
                        Map<String, String> placeHolderParamsMap = new HashMap<String, String>(2);
                        placeHolderParamsMap.put("webviewId", ids.wvId);
                        placeHolderParamsMap.put("slotId", ids.slotId);
                        /*
                        Get the hybrid ad tag from the YAd!!!
                         */
                        String adTagToInject = yad.getHybridScript(view.getContext().getApplicationContext(), placeHolderParamsMap);

                        YAdLog.d("yadsdk_log", "YAdsBridge: Hybrid Ad script: " + adTagToInject, Constants.LogSensitivity.YAHOO_SENSITIVE);

                        if (adTagToInject != null && adTagToInject.length() > 0) {
                            deliveryDone = responder.sendAdTag(view, ids.txnId, status, adTagToInject);
                            if (deliveryDone) {
                                YAdLog.i("yadsdk_log", "YAdsBridge: Able to send ad script to the JS layer successfully...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                            } else {
                                YAdLog.w("yadsdk_log", "YAdsBridge: Not able to send ad script to the JS layer, due to an earlier exception!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
                                // sendAdTag has already sent its own FAILURE reply to the callback.
                                deliveryDone = true;
                            } 
                        } else {
                            // paramsToDeliver is the caller's map, cleared and refilled in place;
                            // an empty script becomes FAILURE -601.
                            paramsToDeliver.clear();
                            paramsToDeliver.put("err_desc", "Unable to fetch ad - No Ads scheduled");
                            paramsToDeliver.put("err_code", -601);
                        }
                    } else {
                        paramsToDeliver.clear();
                        paramsToDeliver.put("err_desc", "No internet connectivity - Unable to perform operation");
                        paramsToDeliver.put("err_code", -101);
                    }
                } else {/* Mark the response as failed */
                    paramsToDeliver.clear();
                    paramsToDeliver.put("err_desc", "No internet connectivity - Unable to perform operation");
                    paramsToDeliver.put("err_code", -101);
                }
            } else {
                YAdLog.w("yadsdk_log", "YAdsBridge: Not able to get YAd object, because response is null or YAd object in response doesn't exist!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
            }
            // Runs whenever no script was sent, including a missing YAd, where the map may hold no
            // error fields and the JSON is then null.
            if (!deliveryDone) {
                responder.sendResponse(view, ids.txnId, "FAILURE", errorCodeTextJson(paramsToDeliver));
            }
            // The transaction is removed whether or not delivery worked, and the return skips the
            // removal at the end.
            removeTransaction(ids);
            return;
        } else {
            /*
            Do the same with response...
             */
            deliveryDone = responder.sendResponse(view, ids.txnId, status, errorCodeTextJson(paramsToDeliver));

            if (deliveryDone) {
                YAdLog.i("yadsdk_log", "YAdsBridge: Able to send response to the JS layer successfully...", Constants.LogSensitivity.YAHOO_SENSITIVE);
            } else {
                YAdLog.w("yadsdk_log", "YAdsBridge: Not able to send response to the JS layer, due to an earlier exception!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
            }
        }

        // The cleanupSlot requests sent by dispatchCommand and deregisterWebview add no
        // transaction, so there is none to remove.
        if (command.equalsIgnoreCase("cleanupSlot") == false) {
            removeTransaction(ids);
        }
    }

    /** The error code and text of paramsToDeliver as JSON, or null when either is missing. */
    private static String errorCodeTextJson(Map<String, Object> paramsToDeliver) {
        // Example: err_code -101 with its description gives {"ErrorCode":"-101","ErrorText":"No
        // internet connectivity - Unable to perform operation"}; toString sends the code as a
        // string.
        String errorCodeTextJson = null;
        if (paramsToDeliver != null && paramsToDeliver.containsKey("err_code") && paramsToDeliver.containsKey("err_desc")) {
            JSONObject errorCodeTextObject = new JSONObject();

            try {
                errorCodeTextObject.put("ErrorCode", paramsToDeliver.get("err_code").toString());
                errorCodeTextObject.put("ErrorText", paramsToDeliver.get("err_desc"));
                errorCodeTextJson = errorCodeTextObject.toString();
            } catch (JSONException e) {
                YAdLog.w("yadsdk_log", "YAdsBridge: Not able to encode error code and text successfully!!!", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
            }
        }
        return errorCodeTextJson;
    }

    private void removeTransaction(Ids ids) {
        // A false result is only logged, as happens for offline failures from processUrlRequest,
        // whose transaction was never added.
        boolean result = bridgeState.removeTransaction(ids.wvId, ids.slotId, ids.txnId);

        if (result == true) {
            YAdLog.i("yadsdk_log", "YAdsBridge: Able to remove transaction: " + ids.txnId, Constants.LogSensitivity.YAHOO_SENSITIVE);
        } else {
            YAdLog.w("yadsdk_log", "YAdsBridge: Not able to remove transaction: " + ids.txnId, Constants.LogSensitivity.YAHOO_SENSITIVE);
        }
    }

    private Ids parseIdsFromUri(URI uri) {
        String[] pathSegments = null;
        String path = null;
        Ids ids = null;

        if (uri == null) {
            return ids;
        }

        path = uri.getPath();
        /*
           Path is expected as /<wvId>/<slotId>/<txnId>
        */
        pathSegments = path.split("/");

        // "/123/slot1/7" splits into "", "123", "slot1" and "7", hence the leading empty segment
        // and the minimum of four; segments after the third are ignored.
        if (pathSegments.length < 4) {
            YAdLog.w("yadsdk_log", "YAdsBridge: Invalid path component: " + path, Constants.LogSensitivity.YAHOO_SENSITIVE);
            return ids;
        }

        ids = new Ids();
        // Empty segments, as in "//slot1/7", give an empty wvId, which processUrlRequest rejects.
        ids.wvId = pathSegments[1];
        ids.slotId = pathSegments[2];
        ids.txnId = pathSegments[3];

        return ids;
    }

    private boolean preprocessCommand(String command, Ids ids) {

        // Falls back to the no-argument getInstance when the field is null, e.g. after the last
        // deregister.
        if (configManager == null) {
            configManager = YConfigurationManager.getInstance();
        }
        if (command.equalsIgnoreCase("getAdTag")) {
            // Ads are on only when EnableAds is the text "true" in any letter case; a missing or
            // other value gives FAILURE -302 and stops the request.
            if(!"true".equalsIgnoreCase(configManager.getConfigurationValue("EnableAds"))) {
                HashMap<String,Object> params = new HashMap<String,Object>(2);
                params.put("err_desc", "Unable to fetch ad - Ads disabled for the app");
                params.put("err_code", -302);

                YAdLog.w("yadsdk_log", "YAdsBridge: Cannot honour the request since ads are disabled for the app!!!", Constants.LogSensitivity.WHOLE_WORLD);
                sendResponseToCommand(command, buildRequestId(ids), "FAILURE", params);
                return true;
            }
            /**
             If we have a slotViewDetails, but no YAd Object, then we can go to NetworkRequest
             If YAd object is there, then we send that YAd tag to the webview
             */
            YAdsBridgeState.SlotViewDetails slotViewDetailsToken = bridgeState.getSlotDetails(ids.wvId, ids.slotId);
            // getAdTag is the only command handled here; a slot without details or without a
            // cached ad goes on to the network request.
            if (slotViewDetailsToken == null) {
                YAdLog.w("yadsdk_log", "YAdsBridge: Invalid slotDetail for wvid: " + ids.wvId + " and slotid: " + ids.slotId, Constants.LogSensitivity.YAHOO_SENSITIVE);
                return false;
            }

            YAd yad = slotViewDetailsToken.getYad();
            if (yad == null) {
                YAdLog.d("yadsdk_log", "YAdsBridge: No cached ad tag found for slotid: " + ids.slotId, Constants.LogSensitivity.YAHOO_SENSITIVE);
                return false;
            }

            // A cached custom banner ad is answered from its script with no network request;
            // returning false on any problem makes processUrlRequest dispatch normally.
            if(yad instanceof YCustomBannerAd) {
                WebView webView = (WebView)bridgeState.getWebviewforId(ids.wvId);
                Map<String, String> placeHolderParamsMap = new HashMap<String, String>(2);
                placeHolderParamsMap.put("webviewId", ids.wvId);
                placeHolderParamsMap.put("slotId", ids.slotId);

                String adScript = null;
                try {
                    adScript = yad.getHybridScript(webView.getContext().getApplicationContext(), placeHolderParamsMap);
                    YAdLog.d("yadsdk_log", "YAdsBridge: In preprocess. The ad script is: " + adScript, Constants.LogSensitivity.YAHOO_SENSITIVE);
                } catch (Exception e) {
                    YAdLog.e("yadsdk_log", "YAdsBridge: In preprocess. Not able to get the hybrid Ad Script...", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
                    return false;
                }

                JSResponder responder = new JSResponder();
                if (adScript != null && adScript.length() > 0) {
                    // The reply goes straight through JSResponder rather than
                    // sendResponseToCommand, and no transaction was added, so there is none to
                    // remove.
                    boolean deliveryDone = responder.sendAdTag(webView, ids.txnId, "SUCCESS", adScript);
                    if (deliveryDone) {
                        YAdLog.i("yadsdk_log", "YAdsBridge: In preprocess. Able to send ad script to the JS layer successfully...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                        return true;
                    } else {
                        YAdLog.w("yadsdk_log", "YAdsBridge: In preprocess. Not able to send ad script to the JS layer, due to an earlier exception!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
                        return false;
                    }
                }
            }
        }
        return false;
    }


    private void injectBridge(final String wvId, final Context context, WebView webview) {

        if (webview == null) {
            YAdLog.w("yadsdk_log", "YAdsBridge: WebView is NULL. Hence returning... ", Constants.LogSensitivity.YAHOO_SENSITIVE);
        } else {

            String appId = MiscUtils.getAppId(webview.getContext().getApplicationContext());

            if(configManager == null) {
                configManager = YConfigurationManager.getInstance(appId);
            }

            // Same EnableAds gate as preprocessCommand; with ads disabled the webview is never
            // recorded, so processUrlRequest drops its requests.
            if (!"true".equalsIgnoreCase(configManager.getConfigurationValue("EnableAds"))) {
                YAdLog.i("yadsdk_log", "YAdsBridge: The ads are not enabled for the application...", Constants.LogSensitivity.WHOLE_WORLD);
                return;
            }

            boolean registerOk = false;

            try {
                YAdLog.i("yadsdk_log", "YAdsBridge: Ads are enabled. Going ahead with registering webView...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                // A false result still leads to injection when the check thread has set
                // reinitializing.
                registerOk = bridgeState.registerWebView(wvId, webview);
            } catch (YAdsBridgeException e) {
                YAdLog.e("yadsdk_log", "YAdsBridge: Some problem occured while registering the webView...", Constants.LogSensitivity.WHOLE_WORLD, e);
                return;
            }

            /**
             * Injecting the javascript so it can be accessed on the webpage
             */
            if ((registerOk == true) || (reinitializing == true)) {

                YAdLog.i("yadsdk_log", "YAdsBridge: Going ahead with injecting JS bridge interface...", Constants.LogSensitivity.YAHOO_SENSITIVE);

                // Both scripts must be read and non-empty, otherwise nothing is injected and the
                // method returns.
                String yadsBridgeJSFileContent = MiscUtils.readFileAsString(context, "YAdsBridge.js");
                String YAdJSFileContent = MiscUtils.readFileAsString(context, "YAdAPI.js");

                if (yadsBridgeJSFileContent != null && yadsBridgeJSFileContent.length() != 0 &&
                        YAdJSFileContent != null && YAdJSFileContent.length() != 0) {
                    // YAdsBridge.js loads before YAdAPI.js, and both load before setWebviewId and
                    // sendReadyEvent, which call into window.YAdsBridge.
                    webview.loadUrl("javascript:" + yadsBridgeJSFileContent);
                    webview.loadUrl("javascript:" + YAdJSFileContent);
                } else {
                    YAdLog.w("yadsdk_log", "YAdsBridge: Not able to pull necessary files.. Cannot go ahead with registering webView!!!", Constants.LogSensitivity.WHOLE_WORLD);
                    return;
                }

                YAdLog.i("yadsdk_log", "YAdsBridge: Setting webview id: " + wvId + " in javascript layer...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                // wvId is all digits and goes in unquoted as a number; sendReadyEvent is called
                // only after the id is set.
                webview.loadUrl("javascript:window.YAdsBridge.setWebviewId(" + wvId + ")");
                webview.loadUrl("javascript:window.YAdsBridge.sendReadyEvent()");
            } else {
                YAdLog.i("yadsdk_log", "YAdsBridge: Both the response for the register webview is false and it is not a case of re-register. " +
                        "Not going ahead with injecting JS bridge interface...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                reinitializing = false;
            }

            YAdLog.i("yadsdk_log", "YAdsBridge: Completed the process of registering the webview...", Constants.LogSensitivity.WHOLE_WORLD);
        }
    }
}
