package com.yahoo.yadsdk.view;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.yahoo.yadsdk.Constants;
import com.yahoo.yadsdk.YAdViewListener;
import com.yahoo.yadsdk.ads.YAd;
import com.yahoo.yadsdk.util.MiscUtils;
import com.yahoo.yadsdk.util.VideoCapableWebChromeClient;
import com.yahoo.yadsdk.util.WebViewUtils;
import com.yahoo.yadsdk.util.YAdLog;
import com.yahoo.yadsdk.util.YNotificationReceiver;

/**
 * A WebView for rendering ad creatives.
 */
public class YMRAIDWebView extends WebView {
    
    /**
     * Close control shown while expanded; addCloseButton creates a new one on each expand and
     * close2 detaches and clears it.
     */
    private ImageView closeButton;

    /*
     * Instance members.
     */

    /**
     * MRAID state machine. The API will keep track of the current state. {@link MraidState} details
     * the possible states.
     */
    MraidState mraidState = MraidState.LOADING;

    /*
     * Height of the view, recorded on the first simple expand call made while the view already
     * has a height.
     */
    private int origHeight = 0;

    /**
     * Set by onPageFinished when a load-finished callback is owed; while true, onDraw keeps
     * rescheduling the notification, and notifyAdLoaded clears it.
     */
    private boolean notifyPending = false;

    /**
     * When true, onPageFinished puts the creative back in the loading state and notifies at once
     * instead of moving to default and waiting for drawing to settle; only the four-argument
     * constructor sets it.
     */
    private boolean resetToLoading = false;

    /**
     * The NotifyLoadedTask currently posted, kept so onDraw can cancel it before posting a newer
     * one; null when nothing is posted, which also stops onPageFinished from posting a second
     * task.
     */
    private NotifyLoadedTask notifyRunnable = null;

    /**
     * Last focus value passed to dispatchWindowFocusChanged, read there to choose the viewable
     * state.
     */
    private boolean hasWindowFocus;

    /**
     * Number of draws seen while a notification is pending; once it reaches 100, onDraw stops
     * rescheduling so the last posted task is allowed to fire. notifyAdLoaded resets it to 0.
     */
    private int drawCount = 0;

    /**
     * The ad delegating work to this object.
     */
    private YAd ad;

    /**
     * Synchronous retrieval of network connectivity status.
     */
    private YNotificationReceiver notificationReceiver = null;

    /**
     * Whether the activity window already had FLAG_FULLSCREEN when the ad expanded; close2 clears
     * that flag on collapse only when this is false, so an app that was full screen stays full
     * screen.
     */
    private boolean appInFullScreen = false;

    /**
     * Window-level container that holds this view and the close control while expanded; set by
     * expandModal and set back to null by a completed close2.
     */
    private FrameLayout expandedContainer = null;

    /**
     * YAdView that held this view before expanding, kept so close2 can put the view back; close2
     * sets it to null after reattaching.
     */
    private YAdView parentAdView = null;

    /**
     * Chrome client for video playback, handed the ad when one is known.
     */
    protected VideoCapableWebChromeClient mVideoCapableWebChromeClient = null;

    /**
     * The callback for when the ad has finished loading.
     */
    private YAdView.YAdViewFinishedLoading finishedLoadingCallback;

    private static final String IAB_SCHEME = "iab://";

    /**
     * Also a prefix of the expand-with-URL form, which is why isExpandUrl excludes that form
     * explicitly.
     */
    private static final String IAB_EXPAND = "iab://expand";

    private static final String IAB_EXPAND_URL = "iab://expand?url=";

    /**
     * The target URL is whatever follows this prefix, cut out with substring at the prefix's end.
     */
    private static final String IAB_OPEN_URL = "iab://open?url=";

    private static final String IAB_CLOSE = "iab://close";

    /**
     * Prefix of resource loads that onLoadResource inspects for values returned by the creative.
     */
    private static final String YJS_RESULT_PREFIX = "yjsresult:";

    /**
     * Marks a yjsresult URL as carrying expand properties; matched with contains, so it may sit
     * anywhere in the URL.
     */
    private static final String EXPAND_PROPERTIES_KEY = "expandSDKProperties";

    /*
     * Cached activity context, resolved through the parent YAdView when this view was created
     * with an Application context.
     */
    private Context contextToUse = null;

    /**
     * Creates the view with no ad and resetToLoading false, so a finished page moves straight to
     * the default state.
     */
    public YMRAIDWebView(Context context) {
        super(context);
        initWebView();
    }

    /**
     * The ad goes into tracking events and launched activities; with resetToLoading true, every
     * finished page leaves the creative in the loading state.
     */
    public YMRAIDWebView(Context context, AttributeSet attrs, YAd ad, boolean resetToLoading) {
        super(context, attrs);
        this.ad = ad;
        this.resetToLoading = resetToLoading;
        initWebView();
    }

    /**
     * Stores the client and passes it the ad when one is already set; with no ad the client is
     * stored as given.
     */
    public void setVideoCapableWebChromeClient(VideoCapableWebChromeClient client) {
        this.mVideoCapableWebChromeClient = client;
        if (ad != null) {
            this.mVideoCapableWebChromeClient.setYAd(ad);
        }
    }

    /**
     * Shared setup for both constructors. JavaScript must be enabled because every state change
     * reaches the creative as a javascript: URL, and the MraidWebViewClient installed here turns
     * the creative's navigations and resource loads into MRAID actions.
     */
    private void initWebView() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setSupportMultipleWindows(true);
        setBackgroundColor(Color.TRANSPARENT);
        setVisibility(View.VISIBLE);
        setClickable(true);
        setScrollContainer(false);
        setWebViewClient(new MraidWebViewClient());
        WebViewUtils.setDownloadListener(this, getContext());
    }

    /**
     * Checking the window focus to see if the ad is in visible state.
     */
    @Override
    public void dispatchWindowFocusChanged(boolean hasFocus) {
        YAdLog.i("yadsdk_log", "YMRAIDWebView::dispatchWindowFocusChanged: " + hasFocus, Constants.LogSensitivity.YAHOO_SENSITIVE);
        try {
            super.dispatchWindowFocusChanged(hasFocus);
            // Focus is recorded after the super call; losing focus always sends setViewable false.
            this.hasWindowFocus = hasFocus;
            if (!hasWindowFocus) {
                loadUrl("javascript:mraid.setViewable(\"false\")");
                YAdLog.log_share(getContext().getApplicationContext(), "YMRAIDWebView: Set Viewable:false");
            }

            // With focus and VISIBLE, viewability depends on state: EXPANDED is always viewable,
            // DEFAULT only while the parent YAdView is visible, and LOADING or HIDDEN are reported
            // not viewable.
            if (hasWindowFocus && (getVisibility() == View.VISIBLE)) {
                try {
                    if (mraidState == MraidState.EXPANDED) {
                        loadUrl("javascript:mraid.setViewable(\"true\")");
                        YAdLog.log_share(getContext().getApplicationContext(), "YMRAIDWebView: Set Viewable:true");
                    } else if ((mraidState == MraidState.DEFAULT) && ((YAdView) getParent()).getVisibility() == View.VISIBLE) {
                        /*
                         * In the default state the ad is only viewable while the parent YAdView
                         * is visible as well.
                         */
                        loadUrl("javascript:mraid.setViewable(\"true\")");
                        YAdLog.log_share(getContext().getApplicationContext(), "YMRAIDWebView: Set Viewable:true");
                    } else {
                        loadUrl("javascript:mraid.setViewable(\"false\")");
                        YAdLog.log_share(getContext().getApplicationContext(), "YMRAIDWebView: Set Viewable:false");
                    }
                } catch (Exception e) {
                    // Reached when getParent is null or is not a YAdView, so the cast or the call
                    // throws; the ad is then reported not viewable.
                    YAdLog.w("yadsdk_log", "YMRAIDWebViewClient: The ADView is not attached to a layout or ViewGroup." + "Setting viewable to false...", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
                    loadUrl("javascript:mraid.setViewable(\"false\")");
                    YAdLog.log_share(getContext().getApplicationContext(), "YMRAIDWebView: Set Viewable:false");
                }
            } else {
                // Without focus, or when this view is not VISIBLE, the ad is reported not
                // viewable.
                loadUrl("javascript:mraid.setViewable(\"false\")");
                YAdLog.log_share(getContext().getApplicationContext(), "YMRAIDWebView: Set Viewable:false");
            }

        } catch (Exception e) {
            // Any other failure is only logged, and the creative keeps the last viewable value it
            // was sent.
            YAdLog.w("yadsdk_log", "YMRAIDWebViewClient: Some problem occured while handling dispatchWindowFocusChanged...",
                    Constants.LogSensitivity.YAHOO_SENSITIVE, e);
        }
    }

    /**
     * Try to select the right time for notifying ad loading completed callback. While a
     * notification is pending, every draw (up to 100) reschedules it, so it fires once drawing
     * has settled.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is counted until onPageFinished sets notifyPending and a callback exists.
        // Example: the page finishes at t=0 and posts a 2000 ms task; a draw at t=100 cancels it
        // and posts one for t=600; each later draw pushes it back again, so the callback fires 500
        // ms after the last of the first 99 draws, or 2000 ms after load if no draw comes.
        if (notifyPending && finishedLoadingCallback != null) {
            drawCount++;
            if (drawCount < 100) {
                if (notifyRunnable != null) {
                    YAdLog.v("yadsdk_log", "YMRAIDWebView: Removing older notification...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                    // Only one task stays posted; the older one, including the 2000 ms task from
                    // onPageFinished, is cancelled first.
                    removeCallbacks(notifyRunnable);
                }
                notifyRunnable = new NotifyLoadedTask();
                postDelayed(notifyRunnable, 500);
            }
        }
    }

    /**
     * Runs the callback, then resets the pending flag, task reference and draw count so a later
     * page load starts a fresh notify cycle.
     */
    private void notifyAdLoaded() {
        finishedLoadingCallback.onPageFinishedLoading();
        notifyPending = false;
        notifyRunnable = null;
        drawCount = 0;
    }

    /**
     * Moves the creative from LOADING to DEFAULT and sends the viewable flag before the state; in
     * any other state it does nothing, so a repeated page load leaves an expanded or hidden ad as
     * it is.
     */
    protected void makeViewableAndMRAIDStateDefault() {
        if (mraidState == MraidState.LOADING) {
            loadUrl("javascript:mraid.setViewable(\"true\")");
            YAdLog.i("yadsdk_log", "YMRAIDWebView: Set Viewable: true!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
            YAdLog.log_share(getContext().getApplicationContext(), "YMRAIDWebView: Set Viewable: true");

            loadUrl("javascript:mraid.setState(\"default\")");
            YAdLog.i("yadsdk_log", "YMRAIDWebView: Setting MRAID state to default!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
            YAdLog.log_share(getContext().getApplicationContext(), "YMRAIDWebView: Set MRAID state: default");

            mraidState = MraidState.DEFAULT;
        }
    }

    /**
     * Parses the comma-separated expand properties and, only from DEFAULT, moves this view into a
     * window-level container. The fields are height, width and useCustomClose in that order, and
     * each is parsed separately so a bad field keeps its default. Example: "300px,320px,1" gives
     * 300 and 320 dip converted to pixels and a custom close, so the sdk adds only a transparent
     * tap area.
     */
    private void expand(String retValue) {
        int width = -1;
        // -1 and -2 are the MATCH_PARENT and WRAP_CONTENT layout values, kept when a field is
        // missing or not a number.
        int height = -2;
        int useCustomClose = 0;
        boolean isFullScreenExpandSupported = false;
        YAdLog.i("yadsdk_log", "YMRAIDWebView: Expand Properties String:" + retValue, Constants.LogSensitivity.YAHOO_SENSITIVE);
        if (mraidState != MraidState.DEFAULT) {
            YAdLog.w("yadsdk_log", "YMRAIDWebView: Cannot expand from MRAID state: " + mraidState, Constants.LogSensitivity.YAHOO_SENSITIVE);
            return;
        }

        // A missing field raises ArrayIndexOutOfBoundsException and a non-number raises
        // NumberFormatException; both are caught below, so parsing goes on with the next field.
        String[] expandPropertiesArray = retValue.split(",");
        try {
            // "px" is stripped and the number is treated as dip, so "300px" becomes
            // convertDipToPixels(300).
            height = MiscUtils.convertDipToPixels(Integer.parseInt(expandPropertiesArray[0].replaceAll("px", "")), getContext());
        } catch (NumberFormatException e) {
            YAdLog.w("yadsdk_log", "YMRAIDWebView: Height for expansion is not a valid integer!" + " Using Default:WRAP_CONTENT", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
            YAdLog.log_share(getContext().getApplicationContext(), "YMRAIDWebView: Height for expansion is not a valid integer!" + " Using Default:WRAP_CONTENT");
        } catch (ArrayIndexOutOfBoundsException e) {
            YAdLog.w("yadsdk_log", "YMRAIDWebView: ArrayIndexOutOfBoundsException: the expand properties is not set properly for height!",
                    Constants.LogSensitivity.YAHOO_SENSITIVE, e);
        }

        try {
            width = MiscUtils.convertDipToPixels(Integer.parseInt(expandPropertiesArray[1].replaceAll("px", "")), getContext());
        } catch (NumberFormatException e) {
            YAdLog.w("yadsdk_log", "YMRAIDWebView: Width for expansion is not a valid integer!" + " Using Default:FILL_PARENT", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
            YAdLog.log_share(getContext().getApplicationContext(), "YMRAIDWebView: Width for expansion is not a valid integer!" + " Using Default:FILL_PARENT");

        } catch (ArrayIndexOutOfBoundsException e) {
            YAdLog.w("yadsdk_log", "YMRAIDWebView: ArrayIndexOutOfBoundsException: the expand properties is not set properly for width!",
                    Constants.LogSensitivity.YAHOO_SENSITIVE, e);
        }

        try {
            // px is not stripped here; any non-zero integer means the creative draws its own close
            // control, while 0, a missing field or a non-number leaves useCustomClose at 0.
            useCustomClose = Integer.parseInt(expandPropertiesArray[2]);
        } catch (NumberFormatException e) {
            YAdLog.w("yadsdk_log", "YMRAIDWebView: UseCustomClose for expansion is not a valid integer! Putting a close button!!!",
                    Constants.LogSensitivity.YAHOO_SENSITIVE, e);
            YAdLog.log_share(getContext().getApplicationContext(),
                    "YMRAIDWebView: UseCustomClose for expansion is not a valid integer! Putting a close button!!!");
        } catch (ArrayIndexOutOfBoundsException e) {
            YAdLog.w("yadsdk_log", "YMRAIDWebView: ArrayIndexOutOfBoundsException: the expand properties is not set properly for custom close button!",
                    Constants.LogSensitivity.YAHOO_SENSITIVE, e);
            YAdLog.log_share(getContext().getApplicationContext(),
                    "YMRAIDWebView: The expand properties is not set properly for custom close button! Putting a close button!!!");
        }
        // The sdk puts up its own close button unless the creative uses a custom close
        boolean needsSDKCloseButton;

        if (useCustomClose == 0) {
            needsSDKCloseButton = true;
        } else {
            needsSDKCloseButton = false;
        }

        YAdLog.w("yadsdk_log", "YMRAIDWebView: Close button required from sdk:" + needsSDKCloseButton, Constants.LogSensitivity.YAHOO_SENSITIVE);
        YAdLog.log_share(getContext().getApplicationContext(), "YMRAIDWebView: Close button required from sdk:" + needsSDKCloseButton);

        try {
            // If the parent is not a YAdView the cast throws before anything has changed, and the
            // state stays DEFAULT.
            parentAdView = (YAdView) this.getParent();
            parentAdView.enterLandingPage();
            parentAdView.onChildWebViewExpanded(this);
            // A height still at its -2 default selects a full-screen expand; a parsed height keeps
            // isFullScreenExpandSupported, which is false, so the given size is used.
            expandModal(height, width, !needsSDKCloseButton, (height == -2) ? true : isFullScreenExpandSupported, parentAdView);
            // The creative is told it is expanded only after the native view has moved.
            loadUrl("javascript:mraid.setState(\"expanded\")");
            mraidState = MraidState.EXPANDED;
            MiscUtils.sendEventBasedOnType(getContext().getApplicationContext(), "adlp", this.ad, null);
            YAdLog.i("yadsdk_log", "YMRAIDWebView: Current MRAID state:" + mraidState, Constants.LogSensitivity.YAHOO_SENSITIVE);
            YAdLog.log_share(getContext().getApplicationContext(), "YMRAIDWebView: Current MRAID state:" + mraidState);
        } catch (Exception e) {
            YAdLog.w("yadsdk_log", "YMRAIDWebView: Some thing wrong happened while expanding Ad:" + e.getMessage(),
                    Constants.LogSensitivity.YAHOO_SENSITIVE, e);
            YAdLog.log_share(getContext().getApplicationContext(), "YMRAIDWebView: Some thing wrong happened while expanding Ad:" + e.getMessage());
        }
    }

    /**
     * Modal view for expanding ad.
     * 
     * @param height height of the expanded view
     * @param width width of the expanded view
     * @param useCustomClose whether the creative provides its own close control
     * @param isFullScreenExpand whether to expand to the full display height
     * @param adView the YAdView hosting this view
     */
    private void expandModal(int height, int width, boolean useCustomClose, boolean isFullScreenExpand, YAdView adView) {
        if (adView == null) {
            YAdLog.e("yadsdk_log", "YMRAIDWebView: YAdView is null!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
            return;
        }
        Context context;
        // Adding a window needs an Activity's WindowManager, so without an activity context the
        // expand is dropped and the view stays in its parent.
        context = findActivityContext();
        if (context == null) {
            YAdLog.w("yadsdk_log", "YMRAIDWebView: Unable to get ActivityContext. Ignoring expand...", Constants.LogSensitivity.YAHOO_SENSITIVE);
            return;
        }

        YAdLog.i(
                "yadsdk_log",
                "YMRAIDWebView: expandModal called with height: " + height + " , width: " + width + " , useCustomClose: " + useCustomClose
                        + " , isFullScreenExpand: " + isFullScreenExpand, Constants.LogSensitivity.YAHOO_SENSITIVE);
        // The view must leave the YAdView before it joins the new FrameLayout, because an Android
        // view can have only one parent.
        adView.removeView(this);
        expandedContainer = new FrameLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        expandedContainer.addView(this, params);
        addCloseButton(useCustomClose);
        Window appWindow = ((Activity) context).getWindow();
        WindowManager wm = appWindow.getWindowManager();
        WindowManager.LayoutParams wmLayoutParams = new WindowManager.LayoutParams();
        // The expanded window dims what lies behind it by dimAmount 0.7 and requests full screen.
        int flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;

        wmLayoutParams.flags = flags;
        wmLayoutParams.dimAmount = 0.7f;

        // A full-screen expand uses the display height and full width; otherwise the pixel sizes
        // from expand are used, which may still be the -1 or -2 layout values.
        if (isFullScreenExpand) {
            wmLayoutParams.height = wm.getDefaultDisplay().getHeight();
            wmLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        } else {
            wmLayoutParams.height = height;
            wmLayoutParams.width = width;
        }
        wmLayoutParams.gravity = Gravity.CENTER;

        // The app's own full-screen flag is noted here so close2 knows whether to clear it on
        // collapse.
        if ((appWindow.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
            /*
             * App itself is in full screen mode.Will honour it.
             */
            appInFullScreen = true;
            YAdLog.i("yadsdk_log", "YMRAIDWebView: App in full screen mode", Constants.LogSensitivity.YAHOO_SENSITIVE);
        } else {
            appInFullScreen = false;
            YAdLog.i("yadsdk_log", "YMRAIDWebView: App NOT in full screen mode", Constants.LogSensitivity.YAHOO_SENSITIVE);
        }

        // The container appears as a separate window centered over the activity.
        wm.addView(expandedContainer, wmLayoutParams);
    }

    /**
     * Adds a clickable ImageView at the right edge of expandedContainer that calls close2. Without
     * a custom close it shows closebutton.png, sized from the image's intrinsic size treated as
     * dip; with a custom close it is a transparent 50 dip square, so the creative's own drawing
     * shows through while a tap still closes.
     */
    private void addCloseButton(boolean useCustomClose) {
        Context context;
        FrameLayout.LayoutParams lp = null;
        // Must run after expandModal has created the container; otherwise nothing is added.
        if (expandedContainer == null) {
            YAdLog.e("yadsdk_log", "YMRAIDWebView: FrameLayout for the expanded view is not initialized!", Constants.LogSensitivity.YAHOO_SENSITIVE);
            return;
        }
        context = findActivityContext();
        if (context == null) {
            YAdLog.w("yadsdk_log", "YMRAIDWebView: Unable to get ActivityContext. Not adding close button.", Constants.LogSensitivity.YAHOO_SENSITIVE);
        } else {
            YAdLog.d("yadsdk_log", "YMRAIDWebView: addCloseButtonToExpandedView called with useCustomClose: " + useCustomClose,
                    Constants.LogSensitivity.YAHOO_SENSITIVE);

            closeButton = new ImageView(context);
            closeButton.setClickable(true);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close2();
                }
            });
            if (!useCustomClose) {
                YAdLog.d("yadsdk_log", "YMRAIDWebView: Creating close-control with the close button image", Constants.LogSensitivity.YAHOO_SENSITIVE);
                // Loaded from the root of the class path of this class's loader.
                Drawable closeButtonImage = MiscUtils.loadImageFromInputStream(getClass().getResourceAsStream("/closebutton.png"));
                closeButton.setImageDrawable(closeButtonImage);
                int height = MiscUtils.convertDipToPixels(closeButtonImage.getIntrinsicHeight(), context);
                int width = MiscUtils.convertDipToPixels(closeButtonImage.getIntrinsicWidth(), context);

                lp = new FrameLayout.LayoutParams(width, height, Gravity.RIGHT);
                expandedContainer.addView(closeButton, lp);
            } else {
                YAdLog.d("yadsdk_log", "YMRAIDWebView: Creating close-control with transparent background", Constants.LogSensitivity.YAHOO_SENSITIVE);
                closeButton.setBackgroundColor(Color.TRANSPARENT);
                int defaultCloseButtonSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
                lp = new FrameLayout.LayoutParams(defaultCloseButtonSize, defaultCloseButtonSize, Gravity.RIGHT);
                expandedContainer.addView(closeButton, lp);
            }
        }
    }

    /**
     * Handles a close from the creative or from the close control according to state. EXPANDED
     * undoes expandModal and returns to DEFAULT; DEFAULT hides the ad and asks the parent YAdView
     * to dismiss it with a user-close code; LOADING and HIDDEN are only logged. Exceptions are
     * caught and logged.
     */
    void close2() {
        try {
            if (mraidState == MraidState.EXPANDED) {
                // Both are set by a completed expand; if either is missing there is no move to
                // undo.
                if (expandedContainer == null || parentAdView == null) {
                    YAdLog.e("yadsdk_log", "YMRAIDWebView: Frame layout or YAdView is null. Invalid state", Constants.LogSensitivity.YAHOO_SENSITIVE);
                    return;
                }
                Context context;
                context = findActivityContext();
                if (context == null) {
                    YAdLog.w("yadsdk_log", "YMRAIDWebView: Unable to get ActivityContext. Ignoring close...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                } else {
                    Window appWindow = ((Activity) context).getWindow();
                    WindowManager wm = appWindow.getWindowManager();
                    // The window is removed and the view detached from the container before it is
                    // added back to the YAdView, because it can have only one parent at a time.
                    wm.removeView(expandedContainer);
                    expandedContainer.removeView(this);
                    parentAdView.addView(this);
                    parentAdView.onChildWebViewCollapsed(this);
                    // Clears full screen only when the app was not full screen before expanding.
                    if (!appInFullScreen) {
                        appWindow.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                    // Leaves landing-page mode and restarts the YAdView's auto-disappear and
                    // auto-refresh timers.
                    parentAdView.onLandingPage = false;
                    parentAdView.restartAutoDisappear();
                    parentAdView.restartAutoRefresh();
                    loadUrl("javascript:mraid.setState(\"default\")");
                    mraidState = MraidState.DEFAULT;
                    YAdLog.i("yadsdk_log", "YMRAIDWebView: Current MRAID state:" + mraidState, Constants.LogSensitivity.YAHOO_SENSITIVE);
                    YAdLog.log_share(getContext().getApplicationContext(), "YMRAIDWebView: Current MRAID state:" + mraidState);
                    /* Removing close button to make sure we start fresh everytime during expand */
                    if (closeButton != null) {
                        expandedContainer.removeView(closeButton);
                        closeButton = null;
                    }
                    /* Make the objects null */
                    expandedContainer = null;
                    // With this field null, findParentAdView looks up the current parent again.
                    parentAdView = null;
                }
            } else if (mraidState == MraidState.DEFAULT) {
                // Close from DEFAULT hides the ad: the creative is set to hidden, the view becomes
                // GONE and the YAdView dismisses it; after that, further closes are only logged.
                loadUrl("javascript:mraid.setState(\"hidden\")");
                setVisibility(View.GONE);
                // Looked up from getParent rather than from the parentAdView field.
                YAdView parentAdView = (YAdView) this.getParent();
                parentAdView.dismissAd(YAdViewListener.ReturnCode.VIEW_DISMISS_BY_USER_CLOSE);
                mraidState = MraidState.HIDDEN;
                YAdLog.i("yadsdk_log", "YMRAIDWebView: Current MRAID state:" + mraidState, Constants.LogSensitivity.YAHOO_SENSITIVE);
                YAdLog.log_share(getContext().getApplicationContext(), "YMRAIDWebView: Current MRAID state:" + mraidState);
            } else {
                YAdLog.e("yadsdk_log", "YMRAIDWebView: Encountered an invalid state while honoring a close() call!", Constants.LogSensitivity.YAHOO_SENSITIVE);
                YAdLog.log_share(getContext().getApplicationContext(), "YMRAIDWebView: Encountered an invalid state while honoring a close() call!");
            }

        } catch (Exception e) {
            YAdLog.w("yadsdk_log", "YMRAIDWebView: Some thing wrong happened while closing the AD..." + e.getMessage(),
                    Constants.LogSensitivity.YAHOO_SENSITIVE, e);
            YAdLog.log_share(getContext().getApplicationContext(), "YMRAIDWebView: Some thing wrong happened while closing the AD..." + e.getMessage());
        }
    }

    private boolean isIabUrl(String url) {
        return url.startsWith(IAB_SCHEME);
    }

    private boolean isExpandUrl(String url) {
        return url.startsWith(IAB_EXPAND) && !isExpandWithUrl(url);
    }

    private boolean isExpandWithUrl(String url) {
        return url.startsWith(IAB_EXPAND_URL);
    }

    private boolean isOpenUrl(String url) {
        return url.startsWith(IAB_OPEN_URL);
    }

    private boolean isCloseUrl(String url) {
        return url.startsWith(IAB_CLOSE);
    }

    private boolean isYjsResult(String url) {
        return url.startsWith(YJS_RESULT_PREFIX);
    }

    private boolean isExpandProperties(String url) {
        return url.contains(EXPAND_PROPERTIES_KEY);
    }

    /**
     * notifyAdLoaded runs this callback; onDraw schedules notifications only while one is set.
     */
    public void setAdFinishedLoadingCallback(YAdView.YAdViewFinishedLoading callback) {
        finishedLoadingCallback = callback;
    }

    /**
     * MRAID states of the ad.
     */
    enum MraidState {
        /**
         * The names match the strings sent to mraid.setState, in upper case.
         */
        LOADING, DEFAULT, EXPANDED, HIDDEN;

        /**
         * Uses Enum.valueOf, so the name must match a constant exactly; an unknown name throws
         * IllegalArgumentException.
         */
        public static MraidState fromName(String name) {
            return (MraidState.valueOf(MraidState.class, name));
        }

        /**
         * Returns a copy of the constants array that callers may change without affecting the
         * enum.
         */
        public static MraidState[] allStates() {
            return (MraidState.values().clone());
        }
    }

    /**
     * Hooks up the Javascript calls from the ad to the SDK.
     */
    class MraidWebViewClient extends WebViewClient {

        boolean loadInSameContainer = false;

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            YAdLog.i("yadsdk_log", "YMRAIDWebView: Ad finished loading." + "But may not be drawn completely...", Constants.LogSensitivity.YAHOO_SENSITIVE);
            // Each finished page sets the placement type to inline first.
            loadUrl("javascript:mraid.setPlacementType(\"inline\")");
            // Normal case: move to DEFAULT and wait for drawing to settle before notifying; the
            // 2000 ms task is posted only if none is pending, so repeated onPageFinished calls do
            // not stack tasks.
            if (!resetToLoading) {
                makeViewableAndMRAIDStateDefault();
                notifyPending = true;
                if (notifyRunnable == null) {
                    notifyRunnable = new NotifyLoadedTask();
                    postDelayed(notifyRunnable, 2000);
                }
            } else {
                // Reset case: the creative stays in LOADING and the callback runs at once, without
                // draw tracking.
                loadUrl("javascript:mraid.setState(\"loading\")");
                YAdLog.i("yadsdk_log", "YMRAIDWebView: Setting MRAID state to loading!!!", Constants.LogSensitivity.YAHOO_SENSITIVE);
                mraidState = MraidState.LOADING;
                notifyAdLoaded();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Errors are only logged; state and any pending notification are left unchanged.
            super.onReceivedError(view, errorCode, description, failingUrl);
            YAdLog.v("yadsdk_log", "YMRAIDWebView: onReceivedError Called... errorCode:" + errorCode + " description:" + description
                    + " failingUrl:" + failingUrl, Constants.LogSensitivity.YAHOO_SENSITIVE);
            YAdLog.log_share(getContext().getApplicationContext(), "YMRAIDWebView: Received Error:> errorCode:" + errorCode + " description:"
                    + description + " failingUrl:" + failingUrl);
        }

        /**
         * Intercepts basic YJS calls.
         */
        @Override
        public void onLoadResource(WebView view, String url) {
            YAdLog.log_share(getContext().getApplicationContext(), "YMRAIDWebView: Loading Resource: " + url);

            // Example: "yjsresult:expandSDKProperties:300px,320px,0" splits on colons into three
            // parts, and the third, "300px,320px,0", is passed to expand.
            if (isYjsResult(url) && isExpandProperties(url)) {
                YAdLog.i("yadsdk_log", "YMRAIDWebView: isExpandProperties called with URL: " + url, Constants.LogSensitivity.YAHOO_SENSITIVE);
                String retValue = url.split(":")[2];
                expand(retValue);
            }
            super.onLoadResource(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            YAdLog.v("yadsdk_log", "YMRAIDWebView: Received Click URL: " + url, Constants.LogSensitivity.YAHOO_SENSITIVE);
            YAdLog.log_share(getContext().getApplicationContext(), "YMRAIDWebView: Received Click URL: " + url);

            try {
                // Created on the first click and reused for later network checks.
                if (notificationReceiver == null) {
                    notificationReceiver = new YNotificationReceiver("YMRAIDWebView", view.getContext().getApplicationContext(), null);
                }
                String openMarketplaceURL;
                if (url.contains(IAB_OPEN_URL)) {
                    openMarketplaceURL = url.substring(url.indexOf(IAB_OPEN_URL) + IAB_OPEN_URL.length());
                } else {
                    openMarketplaceURL = url;
                }

                String appId = MiscUtils.getAppIdIfMarketURL(openMarketplaceURL);
                // App-store links need a network connection and a DEFAULT or EXPANDED state, and
                // from DEFAULT the YAdView enters landing-page mode first. Two events are sent,
                // the second carrying the app id, and then the store URL is opened.
                if (appId != null) {
                    // Failures on the market place path are reported with the extracted URL
                    url = openMarketplaceURL;
                    if (!notificationReceiver.isNetworkConnectionAvailableNow(view.getContext().getApplicationContext())) {
                        YAdLog.w("yadsdk_log", "YMRAIDWebView: The network is not connected. Not honouring the tap!!!",
                                Constants.LogSensitivity.YAHOO_SENSITIVE);
                        return true;
                    } else {
                        if (mraidState == MraidState.DEFAULT) {
                            YAdView parentAdView = (YAdView) getParent();
                            parentAdView.enterLandingPage();
                        } else if (mraidState != MraidState.EXPANDED) {
                            YAdLog.w("yadsdk_log", "YMRAIDWebView: Invalid MRAID state: " + mraidState + ". Ignoring navigation to market place.",
                                    Constants.LogSensitivity.YAHOO_SENSITIVE);
                            return true;
                        }
                        MiscUtils.sendEventBasedOnType(getContext().getApplicationContext(), "adlp", ad, null);
                        MiscUtils.sendEventBasedOnType(getContext().getApplicationContext(), "apd", ad, appId);
                        MiscUtils.startActivity(MiscUtils.updateURLToMarketURL(openMarketplaceURL), null, getContext().getApplicationContext());
                        return true;
                    }
                }
                // Video links skip the state checks; only network availability is required.
                if (MiscUtils.isUrlAVideoFileLink(url)) {
                    if (!notificationReceiver.isNetworkConnectionAvailableNow(view.getContext().getApplicationContext())) {
                        YAdLog.w("yadsdk_log", "YMRAIDWebView: The network is not connected. Not honouring the tap!!!",
                                Constants.LogSensitivity.YAHOO_SENSITIVE);
                        return true;
                    } else {
                        if (url.contains(IAB_OPEN_URL)) {
                            url = url.substring(url.indexOf(IAB_OPEN_URL) + IAB_OPEN_URL.length());
                        }
                        if (url != null && url.length() > 0) {
                            MiscUtils.sendEventBasedOnType(getContext().getApplicationContext(), "adlp", ad, null);
                            YAdLog.i("yadsdk_log", "YMRAIDWebView: Playing video which is part of the Ad Creative...", Constants.LogSensitivity.WHOLE_WORLD);
                            MiscUtils.startActivity(url, "video/*", getContext());
                        }
                        return true;
                    }
                }
                if (isIabUrl(url)) {
                    loadInSameContainer = true;
                    // A simple expand asks the creative's JavaScript for its expand properties;
                    // the reply is handled by onLoadResource and expand, which do the actual move.
                    if (isExpandUrl(url)) {
                        if (mraidState == MraidState.LOADING || mraidState == MraidState.DEFAULT) {
                            /* Set original height if needed */
                            if (origHeight == 0 && getHeight() != 0) {
                                origHeight = getHeight();
                                YAdLog.v("yadsdk_log", "YMRAIDWebView: MRAID Simple Expand Call - Setting original Height:" + origHeight,
                                        Constants.LogSensitivity.YAHOO_SENSITIVE);
                            }
                        }
                        loadUrl("javascript:mraid.getSDKExpandProperties()");
                        return true;
                    } else {
                        // Close is handled before the network check, so it works offline.
                        if (isCloseUrl(url)) {
                            YAdLog.log_share(getContext().getApplicationContext(), "YMRAIDWebView: MRAID Close Called");
                            close2();
                            return true;
                        }
                        // After this point Open and Expand calls should honor Network Status...
                        if (!notificationReceiver.isNetworkConnectionAvailableNow(view.getContext().getApplicationContext())) {
                            YAdLog.w("yadsdk_log", "YMRAIDWebView: The network is not connected. Not honouring the tap!!!",
                                    Constants.LogSensitivity.YAHOO_SENSITIVE);
                            return true;
                        }

                        if (isExpandWithUrl(url)) {
                            String expandUrl = url.substring(url.indexOf(IAB_EXPAND_URL) + IAB_EXPAND_URL.length());
                            YAdLog.i("yadsdk_log", "YMRAIDWebView: MRAID Expand Call:" + expandUrl, Constants.LogSensitivity.YAHOO_SENSITIVE);
                            YAdLog.log_share(getContext().getApplicationContext(), "YMRAIDWebView: MRAID Expand Call:" + expandUrl);

                            // Expand with a URL does not change mraidState; the view stays in
                            // DEFAULT while the landing page opens.
                            if (mraidState != MraidState.DEFAULT) {
                                YAdLog.w("yadsdk_log", "YMRAIDWebView: Expand with url: " + expandUrl + " called from state other than default. Ignoring the call.",
                                        Constants.LogSensitivity.YAHOO_SENSITIVE);
                                return true;
                            } else {
                                YAdView parentAdView = (YAdView) getParent();
                                parentAdView.enterLandingPage();
                                // Checked on the full iab URL rather than on expandUrl.
                                if (!MiscUtils.isURLRedirectToMarketStore(url)) {
                                    MiscUtils.sendEventBasedOnType(getContext().getApplicationContext(), "adlp", ad, null);
                                }
                                MiscUtils.startYAdActivity(expandUrl, ad, getContext());
                                return true;
                            }

                        } else if (isOpenUrl(url)) {
                            // Open is allowed from DEFAULT, after entering landing-page mode, or
                            // from EXPANDED as is; other states ignore it.
                            if (mraidState == MraidState.DEFAULT) {
                                YAdView parentAdView = (YAdView) getParent();
                                parentAdView.enterLandingPage();
                            } else if (mraidState != MraidState.EXPANDED) {
                                YAdLog.w("yadsdk_log", "YMRAIDWebView: MRAID open called from state: " + mraidState + ". Ignoring the call",
                                        Constants.LogSensitivity.YAHOO_SENSITIVE);
                                return true;
                            }
                            String openUrl = url.substring(url.indexOf(IAB_OPEN_URL) + IAB_OPEN_URL.length());
                            YAdLog.i("yadsdk_log", "YMRAIDWebView: MRAID Open Call:" + openUrl, Constants.LogSensitivity.YAHOO_SENSITIVE);
                            YAdLog.log_share(getContext().getApplicationContext(), "YMRAIDWebView: MRAID Open Call:" + openUrl);
                            if (!MiscUtils.isURLRedirectToMarketStore(url)) {
                                MiscUtils.sendEventBasedOnType(getContext().getApplicationContext(), "adlp", ad, null);
                            }
                            MiscUtils.startYAdActivity(openUrl, ad, getContext());
                            return true;
                        }
                    }
                }
                if (loadInSameContainer) {
                    YAdLog.log_share(getContext().getApplicationContext(), "YMRAIDWebView: MRAID: Loading URL in same Container: " + url);
                    view.loadUrl(url);
                } else {
                    // Otherwise a plain URL is treated like an open: network and state are
                    // checked, and it goes to startYAdActivity with the application context.
                    if (!notificationReceiver.isNetworkConnectionAvailableNow(view.getContext().getApplicationContext())) {
                        YAdLog.w("yadsdk_log", "YMRAIDWebView: The network is not connected. Not honouring the tap!!!",
                                Constants.LogSensitivity.YAHOO_SENSITIVE);
                        return true;
                    }
                    if (mraidState == MraidState.DEFAULT) {
                        YAdView parentAdView = (YAdView) getParent();
                        parentAdView.enterLandingPage();
                    } else if (mraidState != MraidState.EXPANDED) {
                        YAdLog.w("yadsdk_log", "YMRAIDWebView: MRAID open called from state: " + mraidState + ". Ignoring the call",
                                Constants.LogSensitivity.YAHOO_SENSITIVE);
                        return true;
                    }
                    YAdLog.i("yadsdk_log", "YMRAIDWebView: MRAID Open Call:" + url, Constants.LogSensitivity.YAHOO_SENSITIVE);
                    YAdLog.log_share(getContext().getApplicationContext(), "YMRAIDWebView: MRAID Open Call:" + url);
                    if (!MiscUtils.isURLRedirectToMarketStore(url)) {
                        MiscUtils.sendEventBasedOnType(getContext().getApplicationContext(), "adlp", ad, null);
                    }
                    MiscUtils.startYAdActivity(url, ad, getContext().getApplicationContext());
                }
            } catch (Exception e) {
                // Errors, including a parent that is not a YAdView, are logged and the click is
                // still consumed.
                YAdLog.w("yadsdk_log", "YMRAIDWebView: Some thing wrong happened while handling the URL:" + url,
                        Constants.LogSensitivity.YAHOO_SENSITIVE, e);
                YAdLog.log_share(getContext().getApplicationContext(), "YMRAIDWebView: Some thing wrong happened while handling the URL:" + url);
            }
            return true;
        }
    }

    /**
     * Posted with postDelayed, so notifyAdLoaded runs on the view's UI thread.
     */
    private class NotifyLoadedTask implements Runnable {
        @Override
        public void run() {
            YAdLog.i("yadsdk_log", "YMRAIDWebView: Notifying ad loading completed...", Constants.LogSensitivity.YAHOO_SENSITIVE);
            notifyAdLoaded();
        }
    }

    /**
     * Prefers the YAdView saved during expand, because while expanded getParent returns the
     * FrameLayout; otherwise returns the current parent if it is a YAdView, else null.
     */
    private YAdView findParentAdView() {
        /*
         * Try to get the context of the parent YAdView
         */
        YAdView result = null;
        if (parentAdView != null) {
            result = parentAdView;
        } else {
            ViewParent parent = this.getParent();
            if (parent instanceof YAdView) {
                result = (YAdView) parent;
            } else {
                YAdLog.w("yadsdk_log", "YMRAIDWebView: Unable to get YAdView", Constants.LogSensitivity.YAHOO_SENSITIVE);
            }
        }
        return result;
    }

    /**
     * Resolves a context usable for window and view work and caches it in contextToUse after the
     * first success. A non-Application context is used directly, and an Application context is
     * replaced by the parent YAdView's context; null is returned when no YAdView can be reached,
     * and since nothing is cached then, a later call tries again.
     */
    private Context findActivityContext() {
        Context result = null;
        if (contextToUse != null) {
            result = contextToUse;
        } else {
            result = this.getContext();
            /*
             * The instance of YMRAIDWebView is not always created with an activity context. If is is an Application
             * context, then more work needs to be done.
             */
            if (result instanceof Application) {
                YAdView currentParentYAdView = findParentAdView();
                if (currentParentYAdView != null) {
                    /*
                     * YAdView knows how to provide a valid Activity context.
                     */
                    result = currentParentYAdView.getContext();
                    contextToUse = result;
                } else {
                    YAdLog.w("yadsdk_log", "YMRAIDWebView: Unable to find activity context.", Constants.LogSensitivity.YAHOO_SENSITIVE);
                    result = null;
                }
            } else {
                contextToUse = result;
            }
        }
        return result;
    }

}
