/*
 * A FrameLayout that obtains ads from YAdService, shows each ad's view as a tagged child and
 * reports progress through a YAdViewListener. initialize validates the parameters and loads the
 * app configuration asynchronously; onConfigurationReady then registers a PreloadCallback with
 * YAdService. After that, rendering is driven from dispatchDraw: it calls fillContainerWithAd
 * either to request an ad (getAd, then AdFetchCallback, then invalidate) or to place the pending
 * ad through handleViewReady. Refresh and auto-disappear are delayed Runnables posted on the view,
 * rearmed after renders, touches, focus regain and unlock, and cancelled on lock, focus loss,
 * dismiss and release. Shared flags such as adRefreshing, mIsCurrentlyDrawing,
 * newViewAwaitingLayout and renderState gate re-entry, and listener callbacks wait until a draw
 * finds the view fully visible.
 */
package com.yahoo.yadsdk.view;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;

import com.yahoo.yadsdk.Constants;
import com.yahoo.yadsdk.Constants.LogSensitivity;
import com.yahoo.yadsdk.YAdError;
import com.yahoo.yadsdk.YAdReadyCallback;
import com.yahoo.yadsdk.YAdService;
import com.yahoo.yadsdk.YAdViewListener;
import com.yahoo.yadsdk.YAdViewListener.ReturnCode;
import com.yahoo.yadsdk.YNotificationListener;
import com.yahoo.yadsdk.ads.YAd;
import com.yahoo.yadsdk.ads.YCustomBannerAd;
import com.yahoo.yadsdk.ads.YInterstitialAd;
import com.yahoo.yadsdk.util.MiscUtils;
import com.yahoo.yadsdk.util.Rotate3dAnimation;
import com.yahoo.yadsdk.util.VideoCapableWebChromeClient;
import com.yahoo.yadsdk.util.YAdLog;
import com.yahoo.yadsdk.util.YConfigurationManager;
import com.yahoo.yadsdk.util.YNotificationReceiver;

import java.io.InputStream;
import java.util.HashMap;

public class YAdView extends FrameLayout {
    /**
     * Records which listener callback a newly added ad still owes. handleViewReady sets
     * PENDING_AD_RENDERED for the first ad and PENDING_REFRESH_SUCCESSFULL when an ad replaces an
     * earlier one. sendRenderEvents returns it to NOT_PENDING once doCallBack has delivered the
     * callback.
     */
    private enum RenderState {
        NOT_PENDING, PENDING_REFRESH_SUCCESSFULL, PENDING_AD_RENDERED;
        /**
         * Enum.valueOf throws IllegalArgumentException for a name that matches no constant and
         * NullPointerException for null.
         */
        public static RenderState fromName(String name) {
            return Enum.valueOf(RenderState.class, name);
        }
        /**
         * Each call returns a separate array, so changing it leaves the constants and other
         * callers' arrays untouched.
         */
        public static RenderState[] allValues() {
            return values().clone();
        }
    }

    /**
     * Private copy of the caller's parameters, with "AdFormat" added and "SectionId" dropped when
     * "SpaceId" is also present. The same map is the key handed to YAdService when the container
     * is initialized, queried and released, so it must not be replaced between those calls.
     */
    protected HashMap<String, String> mAdCallParameters = null;
    /**
     * Written by handleViewReady and RemoveOldViewListener and read by doCallBack and
     * sendRenderEvents.
     */
    RenderState renderState = RenderState.NOT_PENDING;
    String adFormat = null;
    protected Activity mCallingActivity = null;
    private YAdViewListener listener = null;
    private Context appContext = null;
    /**
     * Both intervals are in seconds and are multiplied by 1000 when posted. resetState restores
     * the defaults of 60 and 15.
     */
    private int autoRefreshInterval = 60;
    private int autoDisappearInterval = 15;
    private boolean autoRefreshEnabled = false;
    private boolean autoDisappearEnabled = false;
    private boolean animationEnabled = false;
    protected boolean mIsInitialized = false;
    /**
     * True while a preload started with PreloadCallback(true) is outstanding. dispatchDraw does
     * nothing at all while it is set.
     */
    private boolean awaitingStoreAd = false;
    /**
     * Set by markAdDisplayed when a draw added an ad view. While it is true, dispatchDraw requests
     * nothing new unless a refresh was asked for, and the next onLayout turns on forceSuperDraw.
     */
    private boolean newViewAwaitingLayout = false;
    /**
     * Once true, every dispatchDraw draws the children, so the added ad stays on screen between
     * fetches.
     */
    private boolean forceSuperDraw = false;
    /**
     * True from refreshAdNow's invalidate until the render completes or fails. While it is set,
     * touches are swallowed and timers are not rearmed.
     */
    private boolean adRefreshing = false;
    /**
     * True for the length of the two-stage flip. dispatchDraw then only draws children and does
     * not start another fetch.
     */
    private boolean adAnimating = false;
    /**
     * Mirrors window focus, and enterLandingPage also clears it. Timers are only rearmed and
     * auto-disappear only fires while it is true.
     */
    private boolean windowFocused = true;
    private boolean phoneLocked = false;
    private boolean released = false;
    /**
     * Set by dispatchDraw when the clip covers the whole view. doCallBack consumes it and clears
     * it.
     */
    private boolean fullyVisible = false;
    /**
     * pendingCallback and deferredAd hold a callback that doCallBack could not deliver because the
     * view was not yet fully visible.
     */
    private boolean pendingCallback = false;
    /**
     * Set when refreshAdNow finds no network, so the receiver calls refreshAdNow when connectivity
     * returns.
     */
    private boolean networkRetryPending = false;
    boolean onLandingPage = false;
    /**
     * Set when a render could not proceed for lack of network. On reconnect the receiver
     * invalidates to retry. While it is set, dispatchDraw does not repeat the -100 notification.
     */
    protected boolean mIsNetworkDisconnectRenderPending = false;
    /**
     * True while a getAd request is in flight. It blocks a second request, and losing the network
     * meanwhile reports -100.
     */
    protected boolean mIsAdRequested = false;
    /**
     * True from the render branch of fillContainerWithAd until doCallBack or a handleViewReady
     * failure clears it. It prevents a second render of the same pending ad.
     */
    protected boolean mIsCurrentlyDrawing = false;
    /**
     * Ad delivered by YAdService but not yet fully reported. sendRenderEvents clears it, and
     * fillContainerWithAd requests a new ad only while it is null.
     */
    protected YAd mAdPendingForRender = null;
    private YAd deferredAd = null;
    protected YNotificationReceiver mNotificationReceiver = null;
    protected YConfigurationManager mConfigurationManager = null;
    private YAdReadyCallback readyCallback = null;
    protected AttributeSet mAttributes = null;
    private AutoDisappearTask autoDisappearTask = null;
    private AutoRefreshTask autoRefreshTask = null;
    /**
     * SystemClock.uptimeMillis of the last completed render, with 0 meaning none yet. refreshAd
     * and dispatchDraw use it for a 12-second cap.
     */
    private long lastRefreshTime = 0;
    /**
     * While non-null, getCurrentAdView returns this view, hasAdChild and isAdShowing report true,
     * and handleViewReady ignores new ads.
     */
    private WebView expandedWebView = null;

    /**
     * Handles the end of the first half of the flip. The new view is attached but hidden, then a
     * ShowViewRunnable swaps visibility and starts the second half.
     */
    private final class FlipAnimationListener implements Animation.AnimationListener {

        private final View hiddenView;
        private final View shownView;
        private final Rotate3dAnimation flipAnimation;

        private FlipAnimationListener(final View hiddenView, final View shownView, Rotate3dAnimation flipAnimation) {
            this.hiddenView = hiddenView;
            this.shownView = shownView;
            this.flipAnimation = flipAnimation;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Attaching the new view while INVISIBLE keeps it from being drawn before the posted
            // runnable hides the old view.
            shownView.setVisibility(View.INVISIBLE);
            addView(shownView);
            // The swap runs as a separate message on the view's queue rather than inside this
            // animation callback.
            post(new ShowViewRunnable(hiddenView, shownView, flipAnimation));
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Runs when the second half of the flip ends. It detaches and destroys the old ad view, ends
     * the animating state and marks the change as a refresh.
     */
    private final class RemoveOldViewListener implements Animation.AnimationListener {

        private final View targetView;

        public RemoveOldViewListener(final View targetView) {
            this.targetView = targetView;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            removeView(targetView);
            destroyOldWebView(targetView);
            // Clearing this lets dispatchDraw resume its fetch and render logic on the next pass.
            adAnimating = false;
            markAdDisplayed();
            // This listener only exists when an ad replaced an earlier one, so the pending
            // callback is always onAdRefreshSuccessful.
            renderState = RenderState.PENDING_REFRESH_SUCCESSFULL;
            // Only a custom banner with a preloaded view gets its callback here, because
            // fillContainerWithAd held back doCallBack for that case while the flip runs.
            if (mAdPendingForRender != null && mAdPendingForRender instanceof YCustomBannerAd && ((YCustomBannerAd) mAdPendingForRender).mPreLoadedView != null) {
                if ( ((YCustomBannerAd) mAdPendingForRender).mPreLoadedView instanceof YMRAIDWebView ) {
                    ((YMRAIDWebView) ((YCustomBannerAd) mAdPendingForRender).mPreLoadedView).makeViewableAndMRAIDStateDefault();
                }
                doCallBack(mAdPendingForRender);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Second step of the flip. It hides the old view with GONE, shows the new one, and rotates the
     * container through the closing half.
     */
    private final class ShowViewRunnable implements Runnable {

        private final View hiddenView;
        private final View shownView;
        private final Rotate3dAnimation flipAnimation;

        public ShowViewRunnable(final View hiddenView, final View shownView, final Rotate3dAnimation flipAnimation) {
            this.hiddenView = hiddenView;
            this.shownView = shownView;
            this.flipAnimation = flipAnimation;
        }

        public void run() {
            try {
                hiddenView.setVisibility(View.GONE);
                shownView.setVisibility(View.VISIBLE);
                startAnimation(flipAnimation);
            } catch (Exception e) {
                // A failure here is logged and not rethrown.
                YAdLog.i("yadsdk_log", "YAdView: Some problem occured while refreshing the ad!!!", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
            }
        }
    }

    /**
     * Receives the result of getAd. On success it stores the ad and triggers a draw; otherwise it
     * reports -601.
     */
    class AdFetchCallback extends YAdReadyCallback {
        public AdFetchCallback(boolean adRequired) {
            super(adRequired);
        }

        @Override
        public void onAdReady(boolean ready, YAd pendingAd) {
            // The request flag is cleared on both outcomes so a later fillContainerWithAd may
            // request again.
            mIsAdRequested = false;
            if (ready) {
                mAdPendingForRender = pendingAd;
                // The invalidate is posted to the view's UI-thread queue. The next dispatchDraw
                // then calls fillContainerWithAd, which now finds mAdPendingForRender set and
                // renders it.
                post(new Runnable() {
                    public void run() {
                        invalidate();
                    }
                });
            }
            else {
                // Clearing adRefreshing here lets touches and later refresh requests through again
                // after a failed fetch.
                adRefreshing = false;
                post(new Runnable() {
                    public void run() {
                        // notifyApplicationOnAdNotAvailable turns this into onAdRefreshFailed when
                        // an ad is already showing, and into onAdNotAvailable otherwise.
                        notifyApplicationOnAdNotAvailable(new YAdError(-601,
                                                                       "Unable to fetch ad - No Ads scheduled"));
                    }
                });
            }
        }
    }

    /**
     * Dismisses only when auto-disappear is still on, the view is VISIBLE and the window is
     * focused. Otherwise it just logs and does not reschedule itself; a later restartAutoDisappear
     * posts a new task.
     */
    private class AutoDisappearTask implements Runnable {
        public void run() {
            if (autoDisappearEnabled && getVisibility() == View.VISIBLE && windowFocused)
                dismissAd(ReturnCode.VIEW_DISMISS_BY_AUTO_DISAPPEAR);
            else
                YAdLog.i("yadsdk_log", "YAdView: The AD is not visible on the screen, so it can not be further disappered. Auto-disappear will kick in when the View would be redrawn",
                                            Constants.LogSensitivity.YAHOO_SENSITIVE);
        }
    };

    private class AutoRefreshTask implements Runnable {
        public void run() {
            // The flag is checked again because auto-refresh may have been disabled after this
            // task was posted.
            if (autoRefreshEnabled)
                refreshAdNow();
        }
    }

    /**
     * Wrapper installed by initAndShowAd. It tolerates a null delegate, logs every event, and
     * makes the container visible when the view is ready to surface.
     */
    class ForwardingAdViewListener implements YAdViewListener {

        private YAdViewListener delegate = null;

        public ForwardingAdViewListener(YAdViewListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onAdNotAvailable(YAdView view, YAdError error) {
            if (delegate != null) {
                delegate.onAdNotAvailable(view, error);
            }
            // The error is dereferenced even when there is no delegate, so callers must always
            // pass a non-null YAdError.
            YAdLog.v("yadsdk_log", "in onAdNotAvailable, due to " + error.getErrorDescription(),
                                        Constants.LogSensitivity.YAHOO_SENSITIVE);
        }

        @Override
        public void onAdRefreshFailed(YAdView view, YAdError error) {
            if (delegate != null) {
                delegate.onAdRefreshFailed(view, error);
            }
            YAdLog.v("yadsdk_log", "in onAdRefreshFailed due to " + error.getErrorDescription(),
                                        Constants.LogSensitivity.YAHOO_SENSITIVE);
        }

        @Override
        public void onAdRefreshSuccessful(YAdView view) {
            if (delegate != null) {
                delegate.onAdRefreshSuccessful(view);
            }
            YAdLog.v("yadsdk_log", "in onAdRefreshSuccessful",
                                        Constants.LogSensitivity.YAHOO_SENSITIVE);
        }

        @Override
        public void onAdRendered(YAdView view) {
            if (delegate != null) {
                delegate.onAdRendered(view);
            }
            YAdLog.v("yadsdk_log", "in onAdRendered", Constants.LogSensitivity.YAHOO_SENSITIVE);
        }

        @Override
        public void onViewDismissed(YAdView view, ReturnCode code) {
            if (delegate != null) {
                delegate.onViewDismissed(view, code);
            }
            YAdLog.v("yadsdk_log", "in onViewDismissed  due to " + code.name(),
                                        Constants.LogSensitivity.YAHOO_SENSITIVE);
        }

        @Override
        public void onViewReadyToSurface(YAdView view) {

            if (delegate != null) {
                delegate.onViewReadyToSurface(view);
            }
            YAdLog.v("yadsdk_log", "in onViewReadyToSurface ",
                                        Constants.LogSensitivity.YAHOO_SENSITIVE);
            // Setup leaves the view INVISIBLE and dispatchDraw does nothing until it is VISIBLE,
            // so this line is what starts rendering when initAndShowAd is used. Callers of
            // initialize with their own listener must show the view themselves.
            view.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Receives the result of initializeAdContainer and handles it on the main looper, whichever
     * thread delivered it.
     */
    class PreloadCallback extends YAdReadyCallback {

        public PreloadCallback(boolean adRequired) {
            super(adRequired);
        }

        @Override
        public void onAdReady(final boolean ready, final YAd ad) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    try {
                        // Cleared first so dispatchDraw stops skipping work even if a later step
                        // throws.
                        awaitingStoreAd = false;
                        if (ready)
                        {
                            YAdLog.i("yadsdk_log", "YAdView: Ads may be available in the store...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                            if (ad != null)
                            {
                                YAdLog.v("yadsdk_log", "yAd to be added to the YAdView before VRTS and child count - " + getChildCount(), Constants.LogSensitivity.YAHOO_SENSITIVE);
                                mAdPendingForRender  = ad;
                                // The receiver may have been unregistered and cleared by release,
                                // so it is registered again before its state is read.
                                if (mNotificationReceiver == null) {
                                    registerReceivers();
                                }
                                // The ad is rendered at once only with network and an unlocked
                                // phone. Otherwise the pending flag makes the receiver's
                                // network-up path invalidate and retry.
                                if (mNotificationReceiver != null && mNotificationReceiver.isNetworkConnectionAvailable() && !mNotificationReceiver.isPhoneLocked()) {
                                    fillContainerWithAd();
                                } else {
                                    mIsNetworkDisconnectRenderPending = true;
                                }
                            }
                            awaitingStoreAd = false;
                            YAdLog.i("yadsdk_log", "YAdView: Invoking the call back - onViewReadyToSurface...", Constants.LogSensitivity.WHOLE_WORLD);
                            // This is called whenever the store reports ready, even when no ad was
                            // supplied. The listener is non-null here because initialize rejects a
                            // null one.
                            listener.onViewReadyToSurface(YAdView.this);
                        }
                        else if (mNotificationReceiver != null && !mNotificationReceiver.isNetworkConnectionAvailable() && !mNotificationReceiver.isPhoneLocked()) {
                             YAdLog.i("yadsdk_log", "YAdView: Ads available in the store cant be preloaded ", Constants.LogSensitivity.YAHOO_SENSITIVE);
                             YAdLog.i("yadsdk_log", "YAdView: Invoking the call back - onAdNotAvailable...", Constants.LogSensitivity.WHOLE_WORLD);
                             listener.onAdNotAvailable(YAdView.this, new YAdError(-100, "No internet connectivity - Unable to fetch ad, will retry when the network is available"));
                        }
                        else {
                            YAdLog.i("yadsdk_log", "YAdView: Ads may not available in the store. ", Constants.LogSensitivity.YAHOO_SENSITIVE);
                            YAdLog.i("yadsdk_log", "YAdView: Invoking the call back - onAdNotAvailable...", Constants.LogSensitivity.WHOLE_WORLD);
                            listener.onAdNotAvailable(YAdView.this, new YAdError(-601, "Unable to fetch ad - No Ads scheduled"));
                        }
                    }
                    catch (Exception e) {
                        // Any exception, including one thrown by the listener, is logged, which
                        // ends this callback.
                        YAdLog.w("yadsdk_log", "YAdView: The YAdView which initiated the request is probably gone! Exiting gracefully...",
                                                    Constants.LogSensitivity.YAHOO_SENSITIVE, e);
                    }
                }
            });
        }

    }

    /**
     * Callback interface for a single page-finished event.
     */
    public interface YAdViewFinishedLoading {
        void onPageFinishedLoading();
    }

    /**
     * Used by YAd.constructView to report that the ad's view exists (onViewReady) and that its
     * content has finished loading (onViewFinishedLoading). See fillContainerWithAd.
     */
    public interface YAdViewReadyCallback {

        void onViewFinishedLoading(View view, YAd ad);

        void onViewReady(View view, YAd ad);
    }

    public YAdView(Context context) {
        super(context);
        setup(context);
    }

    public YAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Kept so constructView can build ad views with the same XML attributes.
        mAttributes = attrs;
        setup(context);
    }

    /**
     * Shared by both constructors. The view starts INVISIBLE, so dispatchDraw stays idle until it
     * is shown. The receivers are registered here, before initialize, so network and lock state
     * are tracked from construction.
     */
    private void setup(Context context) {
        // Receivers are registered on the application context and unregistered through that same
        // context in release.
        appContext = context.getApplicationContext();
        setVisibility(View.INVISIBLE);
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        enableAnimation();
        registerReceivers();
    }

    /**
     * Registers the various broadcast receivers
     * This has been made a separate method from setup method
     * so that we can do the registration later during run-time
     * if done again
     */
    private void registerReceivers() {
        // Builds one notification listener and one YNotificationReceiver. Failures are logged, and
        // callers check mNotificationReceiver for null before using it.
        try {
            YNotificationListener notificationListener = new YNotificationListener() {

                @Override
                public void onNetworkStateChanged(boolean isNetworkAvailable) {
                    // When the network returns, a render that was blocked gets a redraw; otherwise
                    // a refresh that was blocked is retried. A render retry takes priority over a
                    // refresh retry.
                    if (isNetworkAvailable) {
                        if (mIsNetworkDisconnectRenderPending) {
                            invalidate();
                        }
                        else if (networkRetryPending) {
                            refreshAdNow();
                            networkRetryPending = false;
                        }
                    }
                    else if (!isNetworkAvailable && mIsAdRequested) {
                        YAdError error = new YAdError(-100,
                                "No internet connectivity - Unable to fetch ad, will retry when the network is available");
                        notifyApplicationOnAdNotAvailable(error);
                    }
                }

                @Override
                public void onPhoneLockStateChanged(boolean isPhoneLocked) {
                    // Locking cancels both timers. Unlocking rearms them only for an initialized
                    // view that is currently showing an ad.
                    if (isPhoneLocked) {
                        cancelTimers();
                        phoneLocked = true;
                    }
                    else {
                        phoneLocked = false;
                        if (mIsInitialized && isAdShowing()) {
                            restartAutoDisappear();
                            restartAutoRefresh();
                        }
                    }
                }
            };

            // Network connectivity change and phone locked state notification
            mNotificationReceiver = new YNotificationReceiver("YAdViewNotifier", appContext, notificationListener);
            // The same receiver instance is registered with four filters: connectivity, screen
            // off, screen on and user present.
            appContext.registerReceiver(mNotificationReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            appContext.registerReceiver(mNotificationReceiver,
                    new IntentFilter(Intent.ACTION_SCREEN_OFF));
            appContext.registerReceiver(mNotificationReceiver,
                    new IntentFilter(Intent.ACTION_SCREEN_ON));
            appContext.registerReceiver(mNotificationReceiver,
                    new IntentFilter(Intent.ACTION_USER_PRESENT));
        }
        catch (Exception e) {
            YAdLog.i("yadsdk_log", "YAdView: Some problem occured while initializing Notification Receiver!",
                                        Constants.LogSensitivity.YAHOO_SENSITIVE, e);
        }
    }

    /**
     * This method is the one that is to be used to initialize the
     * YAdView and set it into the right state.
     * @return - returns false if any checks in the initialization fails, else returns true
     */
    public boolean initialize(HashMap<String, String> adCallParameters,
            String adFormat, Activity callingActivity,
            YAdViewListener listener) {
        // Returns true once the inputs pass validation. Configuration problems arrive later
        // through listener.onAdNotAvailable with -301 or -302.
        boolean result = true;
        // The log file is set up only when log sensitivity is YAHOO_SENSITIVE.
        if(Constants.LogSensitivity.getCurrentLogSensitivity().equals(LogSensitivity.YAHOO_SENSITIVE)){
            YAdLog.initializeLogFile(appContext);
        }
        YAdLog.i("yadsdk_log", "YAdView: Initializing the YAdView for the format : "+adFormat, LogSensitivity.WHOLE_WORLD);
        String senderId = MiscUtils.getAppId(appContext);
        // Any null argument fails before any state changes.
        if (adCallParameters == null || adFormat == null
                || callingActivity == null || listener == null) {
            YAdLog.e("yadsdk_log", "YAdView: Please check the input parameters passed!",
                                        Constants.LogSensitivity.WHOLE_WORLD);
            result = false;
        }
        else
        {
            // On re-initialization, the previous container is released with the previous
            // parameters and callback before those fields are overwritten.
            if (mAdCallParameters != null && readyCallback != null) { // This should be true, only if the developer tries to re-initialize the YAdView
                YAdLog.d("yadsdk_log", "YAdView: Releasing the old container from the YAdService!", Constants.LogSensitivity.YAHOO_SENSITIVE);
                YAdService.getInstance().releaseAdContainer(mAdCallParameters, readyCallback);
            }
            // Copying means the caller's map is left unchanged by the removal below and by the
            // "AdFormat" insertion.
            mAdCallParameters = new HashMap<String, String>(adCallParameters);
            String valueOfSpaceId = mAdCallParameters.get("SpaceId");
            String valueOfSectionId = mAdCallParameters.get("SectionId");
            // SpaceId takes precedence. For example, {SpaceId:"a", SectionId:"b"} keeps only
            // SpaceId, while {SectionId:"b"} alone keeps SectionId.
            if (valueOfSpaceId != null && valueOfSectionId != null)
                mAdCallParameters.remove("SectionId");

            if (isValidAdFormat(adFormat) && validateAdCallParameters(mAdCallParameters, adFormat)) {
                mAdCallParameters.put("AdFormat", adFormat);
                this.adFormat = adFormat;
                mCallingActivity = callingActivity;
                this.listener = listener;
                // resetState turns animation and auto-refresh off. Only banners turn them back on,
                // so an interstitial runs with neither.
                resetState();
                if (adFormat.equalsIgnoreCase("banner")) {
                    YAdLog.i("yadsdk_log", "YAdView: Auto-refresh is enabled being a banner ad", Constants.LogSensitivity.YAHOO_SENSITIVE);
                    autoRefreshEnabled = true;
                    enableAnimation();
                }

                // Fetch the configuration for this app
                if (mConfigurationManager == null)
                    mConfigurationManager = YConfigurationManager.getInstance(senderId);
                // The configuration loads asynchronously. Its result is posted to the main looper,
                // so onConfigurationReady always runs on the UI thread.
                mConfigurationManager.initialize(senderId, appContext, new YConfigurationManager.ConfigurationReadyReceiver() {
                    public void onConfigurationManagerInitialized(final boolean isSuccess) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                onConfigurationReady(isSuccess);
                            }
                        });
                    }
                });
            }
            else
                result = false;
        }

        return result;
    }

    /**
     * Same as the three-argument form with no application listener. The forwarding wrapper copes
     * with the null delegate.
     */
    public boolean initAndShowAd(HashMap<String, String> adCallParameters, Activity callingActivity) {
        return initAndShowAd(adCallParameters, callingActivity, null);
    }

    /**
     * The format is read from the "AdFormat" key and defaults to "banner". A null activity still
     * fails inside initialize.
     */
    public boolean initAndShowAd(HashMap<String, String> adCallParameters, Activity callingActivity, YAdViewListener listener) {
        YAdLog.i("yadsdk_log", "YAdView: Initialize and Show the YAdView : ", Constants.LogSensitivity.WHOLE_WORLD);
        boolean result = true;
        if (adCallParameters == null ) {
            YAdLog.i("yadsdk_log", "YAdView: Invalid inputs...", Constants.LogSensitivity.WHOLE_WORLD);
            result = false;
        }
        else {
            ForwardingAdViewListener forwarder = new ForwardingAdViewListener(listener);
            String adFormat = adCallParameters.get("AdFormat");
            if (adFormat == null)
                adFormat = "banner";
            result = initialize(adCallParameters, adFormat, callingActivity, forwarder);
        }
        return result;
    }

    /**
     * A null map fails; otherwise MiscUtils decides validity for the given format.
     */
    protected boolean validateAdCallParameters(HashMap<String, String> adCallParameters,
            String adFormat) {
        if (adCallParameters != null)
            return MiscUtils.validateAdCallParameters(adCallParameters, adFormat);
        else
            return false;
    }

    /**
     * Continues initialize once the configuration is known. On failure or with ads disabled it
     * reports -301 or -302 and leaves the view uninitialized. Otherwise it marks the view
     * initialized and registers the container with YAdService.
     */
    private void onConfigurationReady(boolean isSuccess) {
        if (isSuccess == false) {
            YAdLog.i("yadsdk_log", "YAdView: Unable to fetch configurations for this application! Giving up...", LogSensitivity.WHOLE_WORLD);
            mIsInitialized = false;
            YAdLog.i("yadsdk_log", "YAdView: Invoking the call back - onAdNotAvailable...", Constants.LogSensitivity.WHOLE_WORLD);
            listener.onAdNotAvailable(YAdView.this, new YAdError(-301, "Unable to fetch ad - Configurations not available for the app"));
        }
        else if (!isAdsEnabled()) {
            YAdLog.i("yadsdk_log", "YAdView: Ads are not enabled for this application!", LogSensitivity.WHOLE_WORLD);
            mIsInitialized = false;
            YAdLog.i("yadsdk_log", "YAdView: Invoking the call back - onAdNotAvailable...", Constants.LogSensitivity.WHOLE_WORLD);
            listener.onAdNotAvailable(YAdView.this, new YAdError(-302, "Unable to fetch ad - Ads disabled for the app"));
        }
        else {
            YAdLog.i("yadsdk_log", "YAdView: Ads are enabled. Proceeding further with initialization...", Constants.LogSensitivity.YAHOO_SENSITIVE);
            MiscUtils.sendFirstLaunchEvent(appContext);
            // With "EnableCSCAds" on, the callback expects a stored ad and awaitingStoreAd holds
            // off dispatchDraw until PreloadCallback answers.
            if (isCscAdsEnabled()) {
                readyCallback = new PreloadCallback(true);
                awaitingStoreAd = true;
            }
            else
                readyCallback = new PreloadCallback(false);
            // Set before initializeAdContainer, so a callback delivered during that call already
            // sees an initialized view.
            mIsInitialized = true;
            YAdService.getInstance().initializeAdContainer(mAdCallParameters, appContext, readyCallback);
        }
    }

    /**
     * True only when the configuration value "EnableAds" equals "true", ignoring case.
     * dispatchDraw and refreshAdNow call it on every pass, so turning the value off stops ads at
     * the next draw.
     */
    private boolean isAdsEnabled() {
        boolean result = false;
        if (mConfigurationManager == null)
            YAdLog.w("yadsdk_log", "YAdView: SDK hasnt been initialized yet. Please call initialize method.!", LogSensitivity.WHOLE_WORLD);
        else if (mConfigurationManager.getConfigurationValue("EnableAds").equalsIgnoreCase("true"))
            result = true;
        return result;
    }

    /**
     * Same check as isAdsEnabled, but for "EnableCSCAds"; only onConfigurationReady uses it.
     */
    private boolean isCscAdsEnabled() {
        boolean result = false;
        if (mConfigurationManager == null)
            YAdLog.w("yadsdk_log", "YAdView: SDK hasnt been initialized yet. Please call initialize method.!", LogSensitivity.WHOLE_WORLD);
        else if (mConfigurationManager.getConfigurationValue("EnableCSCAds").equalsIgnoreCase("true"))
            result = true;
        return result;
    }

    /**
     * Returns the flags, timers, intervals and children to their starting values before a new
     * initialization. It leaves renderState, awaitingStoreAd, adAnimating, phoneLocked and
     * expandedWebView unchanged. An ad WebView at child index 0 is destroyed before all children
     * are removed.
     */
    private void resetState() {
        YAdLog.i("yadsdk_log", "YAdView: Resetting flags and states...", Constants.LogSensitivity.YAHOO_SENSITIVE);
        autoRefreshEnabled = false;
        autoDisappearEnabled = false;
        animationEnabled = false;
        mIsInitialized = false;
        newViewAwaitingLayout = false;
        forceSuperDraw = false;
        adRefreshing = false;
        mIsNetworkDisconnectRenderPending = false;
        mIsAdRequested = false;
        mIsCurrentlyDrawing = false;
        windowFocused = true;
        released = false;
        onLandingPage = false;
        fullyVisible = false;
        pendingCallback = false;
        networkRetryPending = false;
        if (hasAdChild())
            destroyOldWebView(getChildAt(0));
        removeAllViews();
        mAdPendingForRender = null;
        autoDisappearTask = null;
        autoRefreshTask = null;
        deferredAd = null;
        lastRefreshTime = 0;
        autoRefreshInterval = 60;
        autoDisappearInterval = 15;
    }

    /**
     * This method is overridden to propogate the touch events to the YAdView
     * class
     */
    public boolean dispatchTouchEvent(MotionEvent me) {
        // While a refresh is in progress the event is consumed here and never reaches the ad's
        // views, so the ad cannot be tapped.
        boolean value;

        // If the Ad is currently refreshing, don't do anything
        if( adRefreshing ) {
            YAdLog.d("yadsdk_log", "YAdView: Ad is currently refreshing. Ignoring this touch event till the refresh request completes!", Constants.LogSensitivity.YAHOO_SENSITIVE);
            value = false;
        }
        // Else start the process of resetting the timers
        else {
            YAdLog.v("yadsdk_log", "YAdView: From dispatch touch Event X:" + me.getX() + " Y:" + me.getY() + " Action:" + me.getAction() + " Time:" + SystemClock.uptimeMillis(), Constants.LogSensitivity.YAHOO_SENSITIVE);
            // An up or cancel counts as one interaction. It rearms both timers, so the ad stays
            // for a full interval after the last touch, unless the ad is expanded or a render is
            // in progress.
            if (me.getAction() == MotionEvent.ACTION_UP || me.getAction() == MotionEvent.ACTION_CANCEL)  // An interaction with the Ad happened
            {
                YAdLog.d("yadsdk_log", "YAdView: An interaction with the Ad happended...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                View currentAdView = getCurrentAdView();
                if (currentAdView != null && currentAdView instanceof YMRAIDWebView && ((YMRAIDWebView) currentAdView).mraidState == YMRAIDWebView.MraidState.EXPANDED)
                    YAdLog.d("yadsdk_log", "YAdView: The AD is in expanded state...Not resetting the timers...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                else if (adRefreshing == false && mIsCurrentlyDrawing == false){
                    YAdLog.d("yadsdk_log", "YAdView: Resetting the timers...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                    restartAutoDisappear();
                    restartAutoRefresh();
                }
            }

            // Every event that was not swallowed above is passed on to the children.
            value = super.dispatchTouchEvent(me);
        }
        return value;
    }

    /**
     * Call this method to release all the resources of the YAdView.
     * YAdService.java would take care of handling this request.
     */
    public void release() {
        // The full release runs only once, and only after initialization; otherwise only the
        // receiver is unregistered. The receiver is unregistered last, and
        // mNotificationReceiver is cleared so that a later draw would register it anew.
        if (mIsInitialized) {
            try {
                if (!released) {
                    // The container is released with the current parameters and callback before
                    // the fields below are nulled.
                    YAdService.getInstance().releaseAdContainer(mAdCallParameters, readyCallback);
                    cancelTimers();
                    if (hasAdChild() == true)
                        destroyOldWebView(getChildAt(0));
                    if (mConfigurationManager != null)
                        mConfigurationManager.shutdown();
                    mAttributes = null;
                    mCallingActivity = null;
                    mAdCallParameters = null;
                    readyCallback = null;
                    // GONE also stops dispatchDraw, which only works while VISIBLE.
                    setVisibility(View.GONE);
                    released = true;
                    if( appContext != null && mNotificationReceiver != null )
                        appContext.unregisterReceiver(mNotificationReceiver);
                    mNotificationReceiver = null;
                    YAdLog.i("yadsdk_log", "YAdView: Released the YADView...", Constants.LogSensitivity.WHOLE_WORLD);
                }
            }
            catch (Exception e) {
                YAdLog.w("yadsdk_log", "YAdView: Some problem occured while releasing the YADView...", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
            }
        }
        else if (appContext != null && mNotificationReceiver != null) {
            try {
                appContext.unregisterReceiver(mNotificationReceiver);
            }
            catch (Exception e) {
                YAdLog.w("yadsdk_log", "YAdView: Some problem occured while releasing the YADView...", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
            }
            mNotificationReceiver = null;
        }
    }

    @Deprecated
    public boolean isInitialized() {
        return mIsInitialized;
    }

    public boolean isAutoRefreshEnabled() {
        return autoRefreshEnabled;
    }

    public boolean isAutoDisappearEnabled() {
        return autoDisappearEnabled;
    }

    public boolean isAnimationEnabled() {
        return animationEnabled;
    }

    public void enableAnimation() {
        animationEnabled = true;
    }

    public void disableAnimation() {
        animationEnabled = false;
    }

    @Deprecated
    public boolean isSwipeDownToCloseEnabled() {
        return false;
    }

    @Deprecated
    public boolean enableSwipeDownToClose() {
        return false;
    }

    public void disableSwipeDownToClose() {

    }

    /**
     * Enables auto-refresh of Ads by setting the interval to be specified with the parameter.
     * The allowed range is 30 to 300 seconds; an interval out of range is reset to 60 seconds.
     * @return - returns false if the SDK is not initialized, the format is not banner
     *           or auto-disappear is enabled, else enables the auto-refresh and returns true
     */
    public boolean enableAutoRefresh(int autoRefreshInterval) {
        // For example, 20 becomes 60, 120 stays 120, and 300 is kept because the range check is
        // inclusive.
        boolean result = false;

        if (adFormat == null)
            YAdLog.w("yadsdk_log", "YAdView: SDK hasnt been initialized yet. Please call initialize method.!", LogSensitivity.WHOLE_WORLD);
        else if (!adFormat.equalsIgnoreCase("banner"))
            YAdLog.w("yadsdk_log", "YAdView: Auto-refresh is supported only for Banner Ads. Ignoring this request!", LogSensitivity.WHOLE_WORLD);
        else if (autoDisappearEnabled)
            YAdLog.w("yadsdk_log", "YAdView: Auto-refresh cannot be enabled when the auto-disappear functionality is enabled. Please disable that first before enabling this!", LogSensitivity.WHOLE_WORLD);
        else {
            autoRefreshEnabled = true;
            this.autoRefreshInterval = autoRefreshInterval;
            if (autoRefreshInterval < 30 || autoRefreshInterval > 300) {
                YAdLog.w("yadsdk_log", "YAdView: Given auto-refresh interval is out of range than the min & max values allowed. Resetting it to 60", LogSensitivity.WHOLE_WORLD);
                this.autoRefreshInterval = 60;
            }
            YAdLog.i("yadsdk_log", "YAdView: Enabling auto-refresh with refresh interval of "+this.autoRefreshInterval+" seconds!!!", LogSensitivity.WHOLE_WORLD);
            // Any pending task is dropped so the new interval takes effect. The timer is rearmed
            // only if an ad is present; otherwise the first render's doCallBack arms it.
            if (autoRefreshTask != null) {
                removeCallbacks(autoRefreshTask);
                autoRefreshTask = null;
            }
            if (hasAdChild() == true)
                restartAutoRefresh();
            result = true;
        }
        return result;
    }

    /**
     * Disables the auto-refresh functionality fo the Ad.
     */
    public void disableAutoRefresh() {
        // Only the refresh timer is affected. Manual refreshAd calls keep working.
        YAdLog.i("yadsdk_log", "YAdView: Disabled auto-refresh for this Ad container!", LogSensitivity.WHOLE_WORLD);
        autoRefreshEnabled = false;
        if (autoRefreshTask != null) {
            removeCallbacks(autoRefreshTask);
            autoRefreshTask = null;
        }
    }

    /**
     * This method can be called by the developer to refresh the Ad.
     * If the time lapsed since the last refresh is less than 12 seconds,
     * it doesn't allow this refresh request to be served.
     */
    public void refreshAd() {
        YAdLog.i("yadsdk_log", "YAdView: An adhoc request for Ad refresh is made. ", LogSensitivity.WHOLE_WORLD);
        // For example, if the last render finished at uptime 100000 ms, a call at 105000 is
        // ignored because the cap runs to 112000, and a call at 112000 proceeds. A lastRefreshTime
        // of 0 means nothing has rendered yet, so the request always proceeds.
        if (lastRefreshTime != 0 && SystemClock.uptimeMillis() < lastRefreshTime + 12000L)
            YAdLog.i("yadsdk_log", "YAdView: The time cap for refresh is not elapsed...Ignoring the request.", LogSensitivity.WHOLE_WORLD);
        else {
            // The pending auto task is removed so it cannot fire during the manual refresh.
            // doCallBack or the refresh path rearms it.
            if (autoRefreshTask != null) {
                YAdLog.i("yadsdk_log", "YAdView: Cancelling the pending auto-refresh request. It'll be reset once the manual refresh is finished!", LogSensitivity.YAHOO_SENSITIVE);
                removeCallbacks(autoRefreshTask);
                autoRefreshTask = null;
            }
            refreshAdNow();
        }
    }

    /**
     * Returns the expanded web view when there is one. Otherwise, only while the container is
     * VISIBLE, it returns the first child whose tag starts with "YAd"; the untagged close button
     * is skipped. It returns null in all other cases.
     */
    private View getCurrentAdView() {
        View adFromYAdView = null;
        if (expandedWebView != null) {
            YAdLog.d("yadsdk_log", "getAdFromYAdView: Returning the expanded webview", LogSensitivity.YAHOO_SENSITIVE);
            adFromYAdView = expandedWebView;
        }
        else if (getVisibility() == View.VISIBLE)
            for (int i=0; i<this.getChildCount(); i++) {
                View child = getChildAt(i);
                Object tag = child.getTag();
                if (tag != null && tag.toString().startsWith("YAd")) {
                    adFromYAdView = child;
                    break;
                }
            }
        return adFromYAdView;
    }

    /**
     * Does not fetch directly. When every condition passes it sets adRefreshing and invalidates,
     * and dispatchDraw, seeing adRefreshing, calls fillContainerWithAd on the next pass.
     */
    private void refreshAdNow() {
        if (!mIsInitialized)
            YAdLog.e("yadsdk_log", "Error: The SDK has not been initialized." + "Not Refreshing the Ad.", Constants.LogSensitivity.WHOLE_WORLD);
        else {
            if (mNotificationReceiver == null) {
                registerReceivers();
            }
            if (mNotificationReceiver != null && mNotificationReceiver.isNetworkConnectionAvailableNow(appContext)){
                if (isAdsEnabled()) {
                    YAdLog.i("yadsdk_log", "YAdView: Starting the process of refreshing the ad..", LogSensitivity.YAHOO_SENSITIVE);
                    // If the view is hidden, unfocused, on a landing page, or already refreshing
                    // or drawing, the refresh is skipped and the timer is rearmed so it is tried
                    // again after another interval.
                    if (getVisibility() == View.VISIBLE && windowFocused && !onLandingPage && !adRefreshing && !mIsCurrentlyDrawing) {
                        View currentAdView = getCurrentAdView();
                        // An expanded ad is neither refreshed nor rescheduled here.
                        if (currentAdView != null && currentAdView instanceof YMRAIDWebView && ((YMRAIDWebView) currentAdView).mraidState == YMRAIDWebView.MraidState.EXPANDED) {
                            YAdLog.i("yadsdk_log", "YAdView: The AD is in expanded state; can't refresh the ad..", Constants.LogSensitivity.WHOLE_WORLD);
                        }
                        else {
                            adRefreshing = true;
                            YAdLog.i("yadsdk_log", "YAdView: Invalidating the AD, so that it can be refreshed..", LogSensitivity.YAHOO_SENSITIVE);
                            invalidate();
                        }
                    }
                    else {
                        YAdLog.i("yadsdk_log", "YAdView: The AD is either not visible on screen or on the landing page or getting drawn, so it can not be refreshed by this request.", LogSensitivity.WHOLE_WORLD);
                        restartAutoRefresh();
                    }
                }
                else { // Ads are not enabled
                    notifyApplicationOnAdNotAvailable(new YAdError(-302,
                                                                   "Unable to fetch ad - Ads disabled for the app"));
                    YAdLog.i("yadsdk_log", "YAdView: Not able to refresh the Ad, since they are disabled", Constants.LogSensitivity.WHOLE_WORLD);
                }
            }
            else { // There is no network
                YAdLog.i("yadsdk_log", "YAdView: Not able to refresh the Ad, since network is not present!!!", Constants.LogSensitivity.WHOLE_WORLD);
                // No network: the receiver's network-up path calls refreshAdNow again when
                // connectivity returns.
                networkRetryPending = true;
            }
        }
    }

    /**
     * Enables the Ad container to disappear automatically after the given interval.
     * The allowed range is 15 to 60 seconds
     */
    public void enableAutoDisappear(int autoDisappearInterval) {
        // Only requires that initialize has stored a format. The timer starts at once, even before
        // any ad is shown.
        if (adFormat == null)
            YAdLog.w("yadsdk_log", "YAdView: SDK hasnt been initialized yet. Please call initialize method.!", LogSensitivity.WHOLE_WORLD);
        else if (!adFormat.equalsIgnoreCase("banner"))
            YAdLog.w("yadsdk_log", "YAdView: Auto-disappear is supported only for Banner Ads. Ignoring this request!", LogSensitivity.WHOLE_WORLD);
        else {
            autoDisappearEnabled = true;
            this.autoDisappearInterval = autoDisappearInterval;
            // For example, 90 becomes 15 and 30 stays 30. Both 15 and 60 are accepted.
            if (autoDisappearInterval < 15 || autoDisappearInterval > 60) {
                YAdLog.w("yadsdk_log", "YAdView: Given auto-disappear interval is out of range than the min & max values allowed. Resetting it to 15", LogSensitivity.WHOLE_WORLD);
                this.autoDisappearInterval = 15;
            }
            if (autoDisappearTask != null) {
                removeCallbacks(autoDisappearTask);
                autoDisappearTask = null;
            }
            YAdLog.i("yadsdk_log", "YAdView: Enabled this Ad container to auto-disappear after "+this.autoDisappearInterval+" seconds!", LogSensitivity.WHOLE_WORLD);
            autoDisappearTask = new AutoDisappearTask();
            // The interval is converted to milliseconds, so 15 seconds posts the task 15000 ms
            // ahead.
            postDelayed(autoDisappearTask, this.autoDisappearInterval*1000);
            // The two modes exclude each other: enableAutoRefresh refuses while auto-disappear is
            // on, and enabling auto-disappear turns refresh off.
            if (autoRefreshEnabled) {
                YAdLog.i("yadsdk_log", "YAdView: Disabling auto-refresh as auto-disappear is now enabled!", LogSensitivity.WHOLE_WORLD);
                autoRefreshEnabled = false;
                if (autoRefreshTask != null) {
                    removeCallbacks(autoRefreshTask);
                    autoRefreshTask = null;
                }
            }
        }
    }

    /**
     * Disables the auto-disappear functionality of the Ad.
     */
    public void disableAutoDisappear() {
        YAdLog.i("yadsdk_log", "YAdView: Disabled this Ad container's auto-disappear functionality", LogSensitivity.WHOLE_WORLD);
        autoDisappearEnabled = false;
        if (autoDisappearTask != null) {
            removeCallbacks(autoDisappearTask);
            autoDisappearTask = null;
        }
    }

    /**
     * Removes the Ad view from the container
     */
    public void disAppearAd() {
        dismissAd(ReturnCode.VIEW_DISMISS_BY_EXPLICIT_CALL);
    }

    /**
     * A null listener means initialize never succeeded, so nothing is dismissed.
     */
    void dismissAd(ReturnCode returnCode) {
        if (listener == null)
            YAdLog.e("yadsdk_log", "Error: The SDK has not been initialized.", Constants.LogSensitivity.WHOLE_WORLD);
        else {
            // The expanded-ad guard applies only while the view is VISIBLE and focused. In every
            // other state the dismissal always proceeds.
            if (getVisibility() == View.VISIBLE && windowFocused) {
                View currentAdView = getCurrentAdView();
                if (currentAdView != null && currentAdView instanceof YMRAIDWebView && ((YMRAIDWebView)currentAdView).mraidState == YMRAIDWebView.MraidState.EXPANDED) {
                    YAdLog.i("yadsdk_log", "YAdView: The AD is in expanded state; can't disappear the ad..", Constants.LogSensitivity.WHOLE_WORLD);
                    return;
                }
            }
            YAdLog.i("yadsdk_log", "YAdView: Disappearing the AD...", Constants.LogSensitivity.WHOLE_WORLD);
            cancelTimers();
            // Clearing these stops a later onLayout and dispatchDraw from drawing the dismissed ad
            // again.
            newViewAwaitingLayout = false;  // Because we intend to dismiss the ad
            forceSuperDraw = false;
            // INVISIBLE makes dispatchDraw skip all work. Setting the view VISIBLE again resumes
            // fetching and drawing.
            setVisibility(View.INVISIBLE);
            YAdLog.i("yadsdk_log", "YAdView: Invoking the call back - onViewDismissed...", Constants.LogSensitivity.WHOLE_WORLD);
            try {
                // An exception thrown by the listener is logged and does not escape.
                listener.onViewDismissed(YAdView.this, returnCode);
            }
            catch (Exception ex) {
                YAdLog.w("yadsdk_log", "YAdView: Not able to callback on the YAdViewListener...", LogSensitivity.YAHOO_SENSITIVE, ex);
            }
        }
    }

    /**
     * This method is to cancel the auto-refresh and auto-disappear timers before
     * they could fire.
     * This is called when the phone gets locked, the Ad is dismissed
     * or the YAdView is released
     */
    private void cancelTimers() {
        // Each task is removed from the queue and its field nulled, so the next restart posts a
        // fresh task.
        if (autoDisappearTask != null) {
            removeCallbacks(autoDisappearTask);
            autoDisappearTask = null;
        }
        if (autoRefreshTask != null) {
            removeCallbacks(autoRefreshTask);
            autoRefreshTask = null;
        }
    }

    public void dispatchWindowFocusChanged(boolean hasFocus) {
        YAdLog.i("yadsdk_log", "YAdView: dispatchWindowFocusChanged: " + hasFocus, LogSensitivity.YAHOO_SENSITIVE);
        // The base class runs first so children receive the focus change before the timers react.
        super.dispatchWindowFocusChanged(hasFocus);
        windowFocused = hasFocus;
        if (!windowFocused) {
            pauseAutoDisappear();
            pauseAutoRefresh();
        }
        // Regaining focus rearms both timers only when no render or refresh is in progress, the
        // view is VISIBLE and no landing page is open.
        if (!mIsCurrentlyDrawing && !adRefreshing && windowFocused && getVisibility() == View.VISIBLE && !onLandingPage) {
            restartAutoDisappear();
            restartAutoRefresh();
        }
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        try {
            // Layout failures in the base class are logged rather than thrown.
            super.onLayout(changed, l, t, r, b);
        }
        catch (Exception e) {
            YAdLog.w("yadsdk_log", "YAdView: Some problem occured while calling onLayout." +
                                        "Probably you need to put this YAdView in a FrameLayout...", LogSensitivity.YAHOO_SENSITIVE, e);
        }
        // The first layout after a new ad view was added switches on forceSuperDraw, so the
        // children are drawn from then on.
        if (newViewAwaitingLayout == true)
            forceSuperDraw = true;
    }

    /**
     * Drives fetching and rendering. When the view is not VISIBLE, not initialized or awaiting a
     * stored ad, nothing is drawn, not even the children. While the flip runs, only the children
     * are drawn.
     */
    protected void dispatchDraw(Canvas canvas) {
        if (getVisibility() == View.VISIBLE && mIsInitialized && !awaitingStoreAd)
        {
            if (isAdsEnabled()) {
                if (adAnimating == false) {
                    // The view counts as fully visible when the clip width equals the view's width
                    // and the clip bottom equals its height. For example, a 320x50 view with clip
                    // (0,0,320,50) qualifies, but a clip bottom of 30 does not.
                    Rect clipBounds =  canvas.getClipBounds();
                    int bottom = clipBounds.bottom;
                    int clipRight = clipBounds.right;
                    int right = getRight();
                    int left = getLeft();
                    int height =  getBottom() - getTop();
                    if( (right-left) == clipRight &&
                        height == bottom ) {
                        YAdLog.v("yadsdk_log", "YAdView: YAdView completely visible now..", LogSensitivity.YAHOO_SENSITIVE);
                        fullyVisible = true;
                        // A callback that doCallBack deferred because the view was partly hidden
                        // is delivered on the first fully visible draw.
                        if( pendingCallback ) {
                            doCallBack(deferredAd);
                            pendingCallback = false;
                            deferredAd = null;
                        }
                    }

                    // The fetch-or-render step runs only while no new ad is waiting for layout, or
                    // when a refresh was explicitly requested.
                    if (newViewAwaitingLayout == false || adRefreshing == true) {
                        if (mNotificationReceiver == null) {
                            registerReceivers();
                        }
                        if (mNotificationReceiver != null && mNotificationReceiver.isNetworkConnectionAvailable()) {
                            // The 12-second cap also applies here. For example, with the last
                            // render at 100000 ms, draws before 112000 only repaint the children.
                            if (lastRefreshTime == 0 || SystemClock.uptimeMillis() >= (lastRefreshTime+12000L))
                                fillContainerWithAd();
                            else
                                super.dispatchDraw(canvas);
                        } else {
                            // Only the first draw without network reports -100. The pending flag
                            // then suppresses repeats until handleViewReady clears it.
                            if (mIsNetworkDisconnectRenderPending == false) {
                                notifyApplicationOnAdNotAvailable(new YAdError(-100,
                                        "No internet connectivity - Unable to fetch ad, will retry when the network is available"));
                            }
                            super.dispatchDraw(canvas);
                            mIsNetworkDisconnectRenderPending = true;
                        }
                    }

                    // After a new ad has been laid out, the children are drawn on every pass.
                    if (forceSuperDraw == true )
                        super.dispatchDraw(canvas);
                }
                else
                {
                    YAdLog.v("yadsdk_log", "YAdView: The Ad View is currently animating!", LogSensitivity.YAHOO_SENSITIVE);
                    super.dispatchDraw(canvas);
                }
            }
            else {
                // If the configuration no longer enables ads, the view reports -302 and marks
                // itself uninitialized, so later draws skip this block.
                YAdLog.i("yadsdk_log", "YAdView: Ads are not enabled for this application!", LogSensitivity.WHOLE_WORLD);
                mIsInitialized = false;
                YAdLog.i("yadsdk_log", "YAdView: Invoking the call back - onAdNotAvailable...", Constants.LogSensitivity.WHOLE_WORLD);
                listener.onAdNotAvailable(YAdView.this, new YAdError(-302, "Unable to fetch ad - Ads disabled for the app"));
            }
        }
    }

    /**
     * Delivers the owed callback only after a draw has seen the view fully visible; until then it
     * stores the ad for dispatchDraw. When the view is visible and initialized, the callback is
     * chosen by renderState. When it is not, the callback is dropped but the same flags are reset.
     * Either way the timers are rearmed and fullyVisible is cleared, so the next callback needs a
     * fresh full-visibility draw.
     */
    protected void doCallBack( YAd ad ) {
        try {
            if( fullyVisible == true ) {
                if (getVisibility() == View.VISIBLE && mIsInitialized)
                {
                    if (renderState == RenderState.PENDING_AD_RENDERED)
                    {
                        YAdLog.i("yadsdk_log", "YAdView: Invoking the call back - onAdRendered...", LogSensitivity.WHOLE_WORLD);
                        listener.onAdRendered(YAdView.this);
                        // The render time starts the 12-second cap used by refreshAd and
                        // dispatchDraw.
                        lastRefreshTime = SystemClock.uptimeMillis();
                        mIsCurrentlyDrawing = false;
                        adRefreshing = false;
                        sendRenderEvents(ad);
                    }
                    else if (renderState == RenderState.PENDING_REFRESH_SUCCESSFULL) {
                        YAdLog.i("yadsdk_log", "YAdView: Invoking the call back - onAdRefreshSuccessful...", LogSensitivity.WHOLE_WORLD);
                        listener.onAdRefreshSuccessful(YAdView.this);
                        lastRefreshTime = SystemClock.uptimeMillis();
                        mIsCurrentlyDrawing = false;
                        adRefreshing = false;
                        sendRenderEvents(ad);
                    }
                    else
                        YAdLog.i("yadsdk_log", "YAdView: Not able to invoke the call back. No Flag Set!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
                }
                else
                {
                    renderState = RenderState.NOT_PENDING;
                    lastRefreshTime = SystemClock.uptimeMillis();
                    mAdPendingForRender = null;
                    mIsCurrentlyDrawing = false;
                    adRefreshing = false;
                    YAdLog.d("yadsdk_log", "YAdView: Since the YAdView is not visible, not invoking the Ad rendered or Ad refresh call back...", LogSensitivity.WHOLE_WORLD);
                }
                restartAutoDisappear();
                restartAutoRefresh();
                fullyVisible = false;
            }
            else {
                pendingCallback = true;
                deferredAd = ad;
            }
        }
        catch (Exception e) {
            YAdLog.w("yadsdk_log", "Not able to callback on the YAdViewListener...", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
        }
    }

    /**
     * Sends the "adi" and "beacon" events once per pending callback. renderState returns to
     * NOT_PENDING only when an ad was given, but the pending ad is cleared in both cases.
     */
    void sendRenderEvents(YAd ad) {

        if (renderState == RenderState.PENDING_AD_RENDERED || renderState == RenderState.PENDING_REFRESH_SUCCESSFULL)
        {
            if( ad != null )
            {
                MiscUtils.sendEventBasedOnType(appContext, "adi", ad, null);
                MiscUtils.sendEventBasedOnType(appContext, "beacon", ad, null);
                renderState = RenderState.NOT_PENDING;
            }

            mAdPendingForRender = null;
        }
        else
            YAdLog.i("yadsdk_log", "YAdView: Since there in no call back pending, not sending events...", Constants.LogSensitivity.YAHOO_SENSITIVE);

    }

    protected void getAd() {
        // This replaces the PreloadCallback, so release and re-initialization hand YAdService this
        // AdFetchCallback from now on.
        readyCallback = new AdFetchCallback(true);
        YAdLog.d("yadsdk_log", "YAdView: Requesting YAdService for an Ad...", Constants.LogSensitivity.YAHOO_SENSITIVE);
        YAdService.getInstance().getAd(mAdCallParameters, readyCallback, appContext);
    }

    /**
     * True when an ad is expanded, or when any child's tag starts with "YAd". Unlike
     * getCurrentAdView, it ignores the container's visibility.
     */
    private boolean hasAdChild() {
        boolean viewExist = true;
        if (expandedWebView == null) {
            viewExist = false;
            for (int i=0; i<this.getChildCount(); i++) {
                View childOfYAdView = getChildAt(i);
                Object tag = childOfYAdView.getTag();
                if ( tag != null && tag.toString().startsWith("YAd") ) {
                    viewExist = true;
                    break;
                }
            }
        }
        return viewExist;
    }

    /**
     * Returns true if current content view of the YAdView is an ad and is VISIBLE.
     */
    private boolean isAdShowing() {
        // Stricter than hasAdChild: the expanded view must be VISIBLE, or the container and a
        // tagged child must both be VISIBLE.
        boolean isDisplaying = true;
        if (expandedWebView != null && expandedWebView.getVisibility() == View.VISIBLE ) { isDisplaying = true; }
        else {
            isDisplaying = false;
            if (getVisibility() == View.VISIBLE) {
                for (int i=0; i<this.getChildCount(); i++) {
                    View childOfYAdView = getChildAt(i);
                    Object tag = childOfYAdView.getTag();
                    if ( tag != null && tag.toString().startsWith("YAd") && getChildAt(i).getVisibility() == View.VISIBLE ) {
                        isDisplaying = true;
                        break;
                    }
                }
            }
        }
        return isDisplaying;
    }

    /**
     * Three outcomes. With nothing pending and no request in flight it requests an ad. Without
     * network it marks the render pending and reports -100. With a pending ad and no render in
     * progress it renders that ad.
     */
    protected void fillContainerWithAd() {
        if (mNotificationReceiver == null) {
            registerReceivers();
        }

        if (mAdPendingForRender == null && mIsAdRequested == false && mNotificationReceiver != null && mNotificationReceiver.isNetworkConnectionAvailable())
        {
            mIsAdRequested = true;
            // Cleared so the callback for this ad waits until a draw after the request sees the
            // view fully visible.
            fullyVisible = false;

            getAd();
        }
        else if (mNotificationReceiver != null && mNotificationReceiver.isNetworkConnectionAvailable() == false) {
            mIsNetworkDisconnectRenderPending = true;
            notifyApplicationOnAdNotAvailable(new YAdError(-100,
                                                           "No internet connectivity - Unable to fetch ad, will retry when the network is available"));
        }
        // If there is a prefetched ad for the container, render it
        else if (mAdPendingForRender != null && mIsCurrentlyDrawing == false) {
            // Set before rendering so draws during view construction do not start a second render
            // of the same ad.
            mIsCurrentlyDrawing = true;

            if (mAdPendingForRender instanceof YInterstitialAd && mAdPendingForRender.mPreLoadedView != null) {
                YAdLog.i("yadsdk_log", "YAdView: Got Pre-rendered Interstitial Ad View. Going to render it !!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
                // A preloaded interstitial view is added at once and reported without waiting for
                // a load event.
                handleViewReady(mAdPendingForRender.mPreLoadedView, mAdPendingForRender);

                if (adFormat != null && adFormat.equalsIgnoreCase("interstitial") )
                    addCloseButton();

                if(mAdPendingForRender != null && mAdPendingForRender.mPreLoadedView != null
                        && mAdPendingForRender.mPreLoadedView instanceof YInterstitialWebView){
                    ((YInterstitialWebView) mAdPendingForRender.mPreLoadedView).makeViewableAndMRAIDStateDefault();
                }

                doCallBack(mAdPendingForRender);
            }
            else if (mAdPendingForRender instanceof YCustomBannerAd && ((YCustomBannerAd) mAdPendingForRender).mPreLoadedView != null) {

                YAdLog.i("yadsdk_log", "YAdView: Got Pre-rendered Custom Banner Ad View. Going to render it !!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
                // Sampled before handleViewReady, which adds the new view; afterwards hasAdChild
                // would always be true.
                boolean follwedByAnimatedAdView = hasAdChild();
                handleViewReady(mAdPendingForRender.mPreLoadedView, mAdPendingForRender);
                // Invoke the call back after the refresh is successful if animated view is enabled

                if( follwedByAnimatedAdView == true && animationEnabled == true ) {
                    YAdLog.i("yadsdk_log", "YAdView: Not invoking the callback now. Would be done when refresh completes...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                }
                else {

                    if(mAdPendingForRender != null && mAdPendingForRender.mPreLoadedView != null
                            && mAdPendingForRender.mPreLoadedView instanceof YMRAIDWebView){
                        ((YMRAIDWebView) mAdPendingForRender.mPreLoadedView).makeViewableAndMRAIDStateDefault();
                    }

                    doCallBack(mAdPendingForRender);
                }
            }
            else {
                YAdViewReadyCallback viewReadyCallback = new YAdViewReadyCallback() {

                    // Called by constructView once the ad's view exists. The view is added here,
                    // but the callback waits for onViewFinishedLoading.
                    public void onViewReady(View view, YAd ad) {
                        YAdLog.i("yadsdk_log", "YAdView: Got AD successfully from YAdService...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                        handleViewReady(view, ad);
                        if (adFormat != null && adFormat.equalsIgnoreCase("interstitial"))
                            addCloseButton();
                    }

                    @Override
                    public void onViewFinishedLoading(View view, YAd ad) {
                        // Only the two web view types deliver the callback on load. For other view
                        // types nothing here calls doCallBack.
                        if (view instanceof YMRAIDWebView || view instanceof YInterstitialWebView) {
                            doCallBack(ad);
                        }
                    }
                };

                // Proceed to constructing the Ad.
                YAdLog.d("yadsdk_log", "YAdView: Constructing Ad view...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                if (mAdPendingForRender != null)
                    mAdPendingForRender.constructView(getContext(), mAttributes, viewReadyCallback, false);
            }
        }
        else {
            YAdLog.i("yadsdk_log", "YAdView: Somebody has already initiated a draw. This request is ignored...", Constants.LogSensitivity.YAHOO_SENSITIVE);
        }
    }

    /**
     * Gives MRAID and interstitial web views a callback that switches the activity's content, used
     * for video. In a TabActivity, successive calls alternate between overlaying the video on the
     * current tab and removing it. Otherwise the activity's content is replaced. Any exception
     * releases the whole YAdView.
     */
    private void setupContentViewCallback(final View view) {
        VideoCapableWebChromeClient.SetContentViewCallback callback = new VideoCapableWebChromeClient.SetContentViewCallback() {
            // State belongs to this callback instance and persists between calls: videoShown flips
            // on each TabActivity call, and videoView and previousView remember what to undo.
            boolean videoShown = false;
            View videoView;
            View previousView;

            public void setContentView(View contentView) {
                try {
                    if (mCallingActivity == null)
                        YAdLog.w("yadsdk_log", "YAdView: The calling activity doesn't exist anymore! Gracefully exiting...",
                                                    Constants.LogSensitivity.YAHOO_SENSITIVE);
                    else {
                        if(contentView != null)
                            YAdLog.i("yadsdk_log", "YAdView: Inside set Content View. Got View: " + contentView.getClass().toString(),
                                                        Constants.LogSensitivity.YAHOO_SENSITIVE);

                        if (mCallingActivity instanceof TabActivity) {
                            TabHost tabHost = ((TabActivity) mCallingActivity).getTabHost();
                            int currentId = tabHost.getCurrentTab();
                            YAdLog.i("yadsdk_log", "YAdView: Inside TabLayout..Currently at Tab:" + currentId,
                                                        Constants.LogSensitivity.YAHOO_SENSITIVE);
                            // Relies on each tab's container holding a FrameLayout as its first
                            // child. A different layout throws here, and the catch below then
                            // releases the view.
                            ViewGroup containerView = (ViewGroup) tabHost.getTabContentView().getChildAt(currentId);

                            FrameLayout tabLayout = (FrameLayout) containerView.getChildAt(0);
                            if (videoShown == false) {
                                videoView = contentView;
                                previousView = tabLayout.getChildAt(0);
                                // The tab's current first child is hidden, not removed, so the
                                // second call can restore it.
                                previousView.setVisibility(View.INVISIBLE);
                                YAdLog.i("yadsdk_log", "YAdView: Setting Video View!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
                                tabLayout.addView(videoView, LayoutParams.MATCH_PARENT,
                                                             LayoutParams.MATCH_PARENT);
                                videoShown = true;
                            }
                            else {
                                YAdLog.i("yadsdk_log", "YAdView: Removing Video View!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
                                tabLayout.removeView(videoView);
                                previousView.setVisibility(View.VISIBLE);
                                videoShown = false;
                            }
                        }
                        else if (contentView.getRootView() != null) {
                            YAdLog.i("yadsdk_log", "YAdView: Root View exists for the View! Setting it the content view for the activity!!!",
                                                        Constants.LogSensitivity.YAHOO_SENSITIVE);
                            mCallingActivity.setContentView(contentView.getRootView());
                        }
                        else {
                            YAdLog.i("yadsdk_log", "YAdView: Root View doesn't exists for the Video View! Setting the view the content view for the activity!!!",
                                                        Constants.LogSensitivity.YAHOO_SENSITIVE);
                            mCallingActivity.setContentView(contentView);
                        }
                    }
                }
                catch(Exception e) {
                    YAdLog.w("yadsdk_log", "YAdView: Some problem occured while setting the content view!!! Releasing the YAdView!!!",
                                                LogSensitivity.WHOLE_WORLD, e);
                    release();
                }
            }
        };

        if (view instanceof YMRAIDWebView) { // This check verifies  that the ad is a custom banner ad or an interstitial format ad
            YAdLog.i("yadsdk_log", "YAdView: Setting Context and Content View CallBack for the WebView!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
            ((YMRAIDWebView) view).mVideoCapableWebChromeClient.setContentViewCallback(callback);
            ((YMRAIDWebView) view).mVideoCapableWebChromeClient.setContext(mCallingActivity);
        }
        else if (view instanceof YInterstitialWebView) { // This check verifies  that the ad is a custom banner ad or an interstitial format ad
            YAdLog.i("yadsdk_log", "YAdView: Setting Context and Content View CallBack for the WebView!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
            ((YInterstitialWebView) view).mVideoCapableWebChromeClient.setContentViewCallback(callback);
            ((YInterstitialWebView) view).mVideoCapableWebChromeClient.setContext(mCallingActivity);
        }
    }

    /**
     * Places a constructed ad view in the container unless a landing page is open or an ad is
     * expanded; in those cases it only clears the drawing flags. The first ad is added directly. A
     * replacement is flipped in or swapped in and marked as a refresh. A missing view or ad is
     * reported as -100 or -202.
     */
    protected void handleViewReady(View newViewAd, YAd ad) {
        if (!onLandingPage && expandedWebView == null) {
            if (newViewAd != null && ad != null) {
                // This check verifies  that the ad is a custom banner ad or an interstitial format ad
                if (ad.mActualAdType.equalsIgnoreCase("rmx_custom_banner")
                        || ad.mActualAdType.equalsIgnoreCase("rmx_interstitial")
                        || ad.mActualAdType.equalsIgnoreCase("custom_banner")
                        || ad.mActualAdType.equalsIgnoreCase("interstitial")) {
                    // Only these four ad types get the content-view callback;
                    // setupContentViewCallback acts only on the two web view classes.
                    setupContentViewCallback(newViewAd);
                }

                YAdLog.i("yadsdk_log", "YAdView: Got a view object for this Ad. Adding it to the container...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                // The "YAd" prefix is what hasAdChild, getCurrentAdView and isAdShowing look for;
                // for example, type "custom_banner" gives the tag "YAdcustom_banner".
                newViewAd.setTag("YAd"+ad.mActualAdType);
                boolean allowAnimation = false;
                if (hasAdChild() == true) {// This means we have some view added to the container already
                    View youngestChild = getCurrentAdView();
                    // getCurrentAdView returns null while the container is not VISIBLE. In that
                    // case allowAnimation stays false and the new view is added as a first render
                    // below.
                    if (youngestChild != null) {
                        if (youngestChild instanceof YMRAIDWebView && ((YMRAIDWebView)youngestChild).mraidState == YMRAIDWebView.MraidState.EXPANDED) {
                            // An expanded old ad is collapsed before it is replaced.
                            YAdLog.i("yadsdk_log", "YAdView: Need to call close() for making the MRAID state to DEFAULT from EXPANDED...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                            ((YMRAIDWebView)youngestChild).close2();
                        }
                        allowAnimation = true;
                        if (animationEnabled == true) {
                            adAnimating = true;
                            animateViewFlip(youngestChild, newViewAd);
                        }
                        else {
                            // Without animation the swap is immediate: remove all children, add
                            // the new view, then destroy the old one.
                            removeAllViews();
                            this.addView(newViewAd);
                            destroyOldWebView(youngestChild);
                            YAdLog.i("yadsdk_log", "YAdView: Added Ad from ViewGroup", Constants.LogSensitivity.YAHOO_SENSITIVE);
                            markAdDisplayed();
                            renderState = RenderState.PENDING_REFRESH_SUCCESSFULL;
                        }
                    }
                }
                if (allowAnimation == false) {
                    this.addView(newViewAd);
                    YAdLog.i("yadsdk_log", "YAdView: Added Ad from ViewGroup", Constants.LogSensitivity.YAHOO_SENSITIVE);
                    markAdDisplayed();
                    renderState = RenderState.PENDING_AD_RENDERED;
                }

                // A successful add clears the network-pending state, so dispatchDraw may report
                // -100 again on a later outage.
                mIsNetworkDisconnectRenderPending = false;
            }
            else {
                YAdError error;
                if (mNotificationReceiver == null) {
                    registerReceivers();
                }
                // A failure while offline keeps the ad and retries on reconnect. Any other failure
                // discards the ad, rearms refresh and reports bad assets.
                if (mNotificationReceiver != null && !mNotificationReceiver.isNetworkConnectionAvailable()) {
                    YAdLog.i("yadsdk_log", "YAdView: YAdViewCreator failed as there is no network connection! Marking this Ad for redraw when the network comes up later!", Constants.LogSensitivity.YAHOO_SENSITIVE);
                    mIsNetworkDisconnectRenderPending = true;
                    error = new YAdError(-100,
                                         "No internet connectivity - Unable to fetch ad, will retry when the network is available");
                }
                else {
                    mAdPendingForRender = null;
                    restartAutoRefresh();
                    YAdLog.e("yadsdk_log", "YAdView: YAdViewCreator failed for some unknown reason. Please check if the Ad assets are available before resurfacing!", Constants.LogSensitivity.YAHOO_SENSITIVE);
                    error = new YAdError(-202, "Unable to fetch ad - Bad ad assets");
                    MiscUtils.sendEventBasedOnType(appContext, "ade", ad, null);
                }

                // Both flags are cleared so later draws and refreshes can try again.
                mIsCurrentlyDrawing = false;
                adRefreshing = false;
                YAdLog.i("yadsdk_log", "YAdView: Not able to display the AD but reset the flag, so that it can be re-drawn....", Constants.LogSensitivity.YAHOO_SENSITIVE);
                notifyApplicationOnAdNotAvailable(error);
            }
        }
        else {
            YAdLog.w("yadsdk_log", "YAdView: Already on Landing page. Ignoring the request to reset the view...", Constants.LogSensitivity.YAHOO_SENSITIVE);
            mIsCurrentlyDrawing = false;
            adRefreshing = false;
        }
    }

    /**
     * This adds a close button to the Ad container of Interstitial format ad
     */
    private void addCloseButton() {
        // Boolean.valueOf is true only for "true" in any case, so a missing "closeButton"
        // parameter means no button.
        boolean closeButtonRequired = Boolean.valueOf(mAdCallParameters.get("closeButton"));
        YAdLog.i("yadsdk_log", "YAdView: Close Button Required:" + closeButtonRequired, Constants.LogSensitivity.YAHOO_SENSITIVE);
        if (closeButtonRequired) {
            ImageView closeButtonView = new ImageView(getContext());
            // The image comes from a classpath resource. Its intrinsic size is converted from dip
            // to pixels, and the button is pinned to the top right.
            InputStream iStream = this.getClass().getResourceAsStream("/closebutton.png");
            Drawable drawable = MiscUtils.loadImageFromInputStream(iStream);
            int intrinsicHeight = drawable.getIntrinsicHeight();
            int height = MiscUtils.convertDipToPixels(intrinsicHeight, getContext());
            int intrinsicWidth = drawable.getIntrinsicWidth();
            int width = MiscUtils.convertDipToPixels(intrinsicWidth, getContext());

            closeButtonView.setImageDrawable(drawable);
            closeButtonView.setClickable(true);

            // A tap only notifies the listener with VIEW_DISMISS_BY_USER_CLOSE. Hiding or
            // releasing the view is left to the listener.
            closeButtonView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    YAdLog.i("yadsdk_log", "YAdView: The close button is tapped...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                    if (listener != null) {
                        YAdLog.i("yadsdk_log", "YAdView: Invoking the call back - onViewDismissed...", Constants.LogSensitivity.WHOLE_WORLD);
                        listener.onViewDismissed(YAdView.this, ReturnCode.VIEW_DISMISS_BY_USER_CLOSE);
                    }
                    else
                        YAdLog.w("yadsdk_log", "YAdView: The callback object is not present!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
                }
            });
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                        width, height, Gravity.TOP | Gravity.RIGHT);
            addView(closeButtonView, layoutParams);
        }
    }

    /**
     * With an ad already present the failure is a failed refresh; otherwise it means no ad is
     * available. Without a listener nothing is sent.
     */
    protected void notifyApplicationOnAdNotAvailable(YAdError error) {
        if (listener != null) {
            if (hasAdChild() == true) {
                YAdLog.i("yadsdk_log", "YAdView: Invoking the call back - onAdRefreshFailed...", Constants.LogSensitivity.WHOLE_WORLD);
                listener.onAdRefreshFailed(YAdView.this, error);
            }
            else {
                YAdLog.i("yadsdk_log", "YAdView: Invoking the call back - onAdNotAvailable...", Constants.LogSensitivity.WHOLE_WORLD);
                listener.onAdNotAvailable(YAdView.this, error);
            }
        }
    }

    /**
     * Done with displaying the AD, to reset the flag so that it can be re-drawn
     */
    private void markAdDisplayed() {
        // newViewAwaitingLayout is set only when the add happened during a render, which then
        // gates dispatchDraw until layout.
        if (mIsCurrentlyDrawing == true)
            newViewAwaitingLayout = true;
        mIsAdRequested = false;
        YAdLog.i("yadsdk_log", "YAdView: Done with displaying the AD and also reset the flag....", Constants.LogSensitivity.YAHOO_SENSITIVE);
    }

    /**
     * Create a new 3D rotation on the Y axis. When the animation is in progress
     * YAdView.dispatchDraw() will keep getting called.
     * We have a boolean adAnimating, set to True at the start of the process and
     * reset to false once this animation is finished in the Animation Listener.
     * This is all done to make sure we don't draw again and
     * again disturbing the animation when it is in progress
     */
    private void animateViewFlip(final View hiddenView, final View shownView) {
        // The pivot is the container's centre. The animations run on the container itself, so
        // everything inside it turns together.
        final float centerX = getWidth() / 2.0f;
        final float centerY = getHeight() / 2.0f;

        final Rotate3dAnimation firstAnimation =
            new Rotate3dAnimation(0, 90, centerX, centerY, 500.0f, true);
        final Rotate3dAnimation secondAnimation =
            new Rotate3dAnimation(270, 360, centerX, centerY, 500.0f, false);

        // Each half lasts 250 ms, so a full flip takes 500 ms. The first half's listener chains to
        // the second, whose listener removes the old view.
        secondAnimation.setDuration(250L);
        secondAnimation.setAnimationListener(new RemoveOldViewListener(hiddenView));
        firstAnimation.setDuration(250L);
        firstAnimation.setAnimationListener(new FlipAnimationListener(hiddenView, shownView, secondAnimation));
        startAnimation(firstAnimation);
    }

    /**
     * Restart the auto-refresh timer
     */
    void restartAutoRefresh() {

        // Rearms only when enabled, unlocked and focused, replacing any pending task. For example,
        // an interval of 60 posts the task 60000 ms ahead.
        if (autoRefreshEnabled && phoneLocked == false && windowFocused == true) {
            if (autoRefreshTask != null) {
                YAdLog.i("yadsdk_log", "YAdView: Disabling Older auto Refresh ...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                removeCallbacks(autoRefreshTask);
                autoRefreshTask = null;
            }
            YAdLog.i("yadsdk_log", "YAdView: Auto Refresh is enabled..."
                                        + "Posting a delayed message to refresh the Ad after "
                                        + autoRefreshInterval + " seconds..",
                                        Constants.LogSensitivity.YAHOO_SENSITIVE);
            autoRefreshTask = new AutoRefreshTask();
            postDelayed(autoRefreshTask, autoRefreshInterval*1000);
        }
    }

    /**
     * Restart the auto-disappear timer
     */
    void restartAutoDisappear() {
        // Same rules as restartAutoRefresh, for the auto-disappear task.
        if (autoDisappearEnabled && phoneLocked == false && windowFocused == true) {
            if (autoDisappearTask != null) {
                YAdLog.i("yadsdk_log", "YAdView: Disabling Older auto Disappear ...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                removeCallbacks(autoDisappearTask);
                autoDisappearTask = null;
            }
            YAdLog.i("yadsdk_log", "YAdView: Auto Disappear is enabled..."
                                        + "Posting a delayed message to hide the Ad after "
                                        + autoDisappearInterval + " seconds..",
                                        Constants.LogSensitivity.YAHOO_SENSITIVE);
            autoDisappearTask = new AutoDisappearTask();
            postDelayed(autoDisappearTask, autoDisappearInterval*1000);
        }
    }

    /**
     * Suspends the auto refresh function
     */
    void pauseAutoRefresh() {
        // Only the posted task is removed; the enabled flag stays set. A later restart waits a
        // full interval, not the remaining time.
        if (autoRefreshTask != null) {
            YAdLog.i("yadsdk_log", "YAdView: Suspending Auto-Refresh ...", Constants.LogSensitivity.YAHOO_SENSITIVE);
            removeCallbacks(autoRefreshTask);
            autoRefreshTask = null;
        }
    }

    /**
     * Suspends the auto disappear function
     */
    void pauseAutoDisappear() {
        if (autoDisappearTask != null) {
            YAdLog.i("yadsdk_log", "YAdView: Suspending Auto-Disappear ...", Constants.LogSensitivity.YAHOO_SENSITIVE);
            removeCallbacks(autoDisappearTask);
            autoDisappearTask = null;
        }
    }

    /**
     * Transitions to landing page
     */
    void enterLandingPage() {
        YAdLog.v("yadsdk_log", "YAdView: Transitioning to Landing Page...", Constants.LogSensitivity.YAHOO_SENSITIVE);
        // Clearing windowFocused makes restart calls and AutoDisappearTask do nothing until a
        // focus change sets it true again.
        pauseAutoDisappear();
        pauseAutoRefresh();
        windowFocused = false;
    }

    /**
     * Only WebViews are destroyed, and not when MiscUtils reports a version name containing
     * "HONEYCOMB". Errors are logged.
     */
    private void destroyOldWebView(View oldView1) {
        if (oldView1 instanceof WebView) {
            try {
                if (!MiscUtils.versionCodeForSDK(Build.VERSION.SDK_INT).contains("HONEYCOMB")) {
                    YAdLog.i("yadsdk_log", "YAdView: Calling destroy on older Ad WebView!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
                    ((WebView) oldView1).destroy();
                }
            }
            catch( Exception e) {
                YAdLog.w("yadsdk_log", "YAdView: Some failure occurred while trying to release the older Ad WebView", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
            }
        }
    }

    private boolean isValidAdFormat( String adFormat) {
        boolean result = false;
        // Accepts "banner" or "interstitial" in any case, such as "Banner". Null, empty and every
        // other string are rejected.
        if ( adFormat == null || adFormat.equals("") || !(adFormat.equalsIgnoreCase("banner") || adFormat.equalsIgnoreCase("interstitial")))
        {
            YAdLog.e("yadsdk_log", "YAdView: Ad format is not valid. Please recheck the parameter", Constants.LogSensitivity.WHOLE_WORLD);
        }
        else
            result = true;

        return result;
    }

    void onChildWebViewExpanded(WebView webView) {
        YAdLog.d("yadsdk_log", "childWebViewExpanded called", LogSensitivity.YAHOO_SENSITIVE);
        // While this is set, the expanded view counts as the current ad, and refresh, dismiss and
        // new renders are held off.
        expandedWebView = webView;
    }

    void onChildWebViewCollapsed(WebView webView) {
        // Clears the expanded state whichever web view is passed.
        expandedWebView = null;
    }
}
