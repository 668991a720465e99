package com.yahoo.yadsdk;

import android.content.Context;

import com.yahoo.yadsdk.activity.YAdLandingPage;
import com.yahoo.yadsdk.ads.YAd;
import com.yahoo.yadsdk.util.MiscUtils;
import com.yahoo.yadsdk.util.YAdLog;
import com.yahoo.yadsdk.util.YNotificationReceiver;

import java.util.Map;

/**
 * Provides the service for URLs opened from MRAID ads: market links,
 * video file links and regular landing pages.
 * 
 */
public class YMRAIDService implements YAdServiceProvider
{
    /**
     * Fetched lazily on the first valid request and cleared by destroy(), so a later request
     * fetches it again.
     */
    protected YAdServiceDispatcher mServiceDispatcher = null;
    
    /**
     * Standard prefix for IAB URLs
     */
    private static final String IAB_OPEN_URL_PREFIX = "iab://open?url=";
    
    /**
     * Returns whatever the dispatcher's doneRequest reports. Returns false without notifying the
     * dispatcher when an argument is missing.
     */
    @Override
    public boolean doService(Context context, String command, String requestId, Map<String, Object> params)
    {
        boolean isDone = false;
        
        // Empty command or requestId strings are rejected the same way as nulls, because the
        // dispatcher needs both to match the completion.
        if (context == null || command == null ||
                command.length() == 0 || requestId == null ||
                requestId.length() == 0 || params == null)
        {
            YAdLog.e("yadsdk_log",
                    "YMRAIDService: Either the context or command or requestId or params is not provided for doService method!!!",
                    Constants.LogSensitivity.YAHOO_SENSITIVE);
        }
        else
        {
            // A call after destroy() lands here and fetches the dispatcher again.
            if (mServiceDispatcher == null)
            {
                mServiceDispatcher = YAdServiceDispatcher.getInstance();
            }
            
            // Create a YNotificationReceiver instance if needed...
            YNotificationReceiver notificationReceiver = null;
            if (notificationReceiver == null)
            {
                // Use the application context here to ensure the use of a single instance's fields...
                notificationReceiver = new YNotificationReceiver("YMRAIDService", context.getApplicationContext(), null);
            }
            
            // The params value must be a String when present; any other type throws
            // ClassCastException.
            String url = (String) params.get("url");
            if (url != null && url.length() > 0)
            {
                /**
                 * Ensure that network connection still exists before
                 * honouring the request.
                 */
                if (notificationReceiver.isNetworkConnectionAvailableNow(context.getApplicationContext()))
                {
                    // case the url is a market link...
                    String appID = MiscUtils.getAppIdIfMarketURL(url);
                    // The value may be absent. Every event sent before the video branch is guarded
                    // by a null check on it.
                    YAd yAd = (YAd) params.get("yad");
                    
                    // A non-null app id means a market link. It is sent to the market and reported
                    // as SUCCESS without waiting for a result from the activity.
                    if (appID != null)
                    {
                        if (yAd != null)
                        {
                            MiscUtils.sendEventBasedOnType(context, "adlp",
                                    yAd, null);
                            MiscUtils.sendEventBasedOnType(context, "apd",
                                    yAd, appID);
                        }
                        
                        // The "apd" event carries the app id, while "adlp" carries none.
                        MiscUtils.startActivity(MiscUtils.updateURLToMarketURL(url), null, context);
                        
                        // Notify the YAdServiceDispatcher about the completion
                        // status
                        isDone = mServiceDispatcher.doneRequest(command, requestId,
                                "SUCCESS", null);
                    }
                    /**
                     * case the url is a VIDEO FILE. Send intent out to play the video
                     */
                    else if (MiscUtils.isUrlAVideoFileLink(url))
                    {
                        String videoUrlForPlayingVideo = url;
                        // Strip the IAB open prefix, if present
                        if(videoUrlForPlayingVideo.contains(IAB_OPEN_URL_PREFIX)) {
                            // The substring is taken from the first occurrence of the prefix.
                            videoUrlForPlayingVideo = videoUrlForPlayingVideo.substring(
                                    videoUrlForPlayingVideo.indexOf(IAB_OPEN_URL_PREFIX) 
                                    + IAB_OPEN_URL_PREFIX.length());
                        }
                        
                        // A URL that ends right at the prefix leaves an empty string, which is
                        // reported as FAILURE.
                        if(videoUrlForPlayingVideo != null && videoUrlForPlayingVideo.length() > 0) 
                        {
                            YAdLog.i(
                                    "yadsdk_log",
                                    "YMRAIDService: Playing video which is part of the Ad Creative...",
                                    Constants.LogSensitivity.WHOLE_WORLD);
                            // Send the ad click once we are sure that it is a valid link. 
                            MiscUtils.sendEventBasedOnType(context, "adlp", yAd, null);
                            MiscUtils.startActivity(videoUrlForPlayingVideo, "video/*", context);
                            // Notify the YAdServiceDispatcher about the completion status
                            isDone = mServiceDispatcher.doneRequest(command, requestId, "SUCCESS", null);                            
                        }
                        else 
                        {
                            isDone = mServiceDispatcher.doneRequest(command, requestId, "FAILURE", null);
                        }
                    }
                    else
                    {
                        // It is regular URL, so make a request to open the URL
                        // for landing page.
                        YAdLandingPage landingPage = YAdLandingPage.getInstance();
                        // The click event is sent only when the landing page reports that it
                        // opened, so failed opens are not counted.
                        if (landingPage.open(url, null, context))
                        {
                            if (yAd != null)
                            {
                                // send click for landing page
                                MiscUtils.sendEventBasedOnType(context,
                                        "adlp", yAd, null);
                            }
                            isDone = mServiceDispatcher.doneRequest(command, requestId,
                                    "SUCCESS", null);
                        }
                        else
                        {
                            isDone = mServiceDispatcher.doneRequest(command, requestId, "FAILURE",
                                    null);
                        }
                    }
                }
                else
                {
                    // No network connection right now, so the request fails.
                    isDone = mServiceDispatcher.doneRequest(command, requestId, "FAILURE", null);
                }
            }
            else
            {
                // No URL was provided, so the request fails.
                YAdLog.w(
                        "yadsdk_log",
                        "YMRAIDService: the network is not connected. Not honouring the tap!!!",
                        Constants.LogSensitivity.YAHOO_SENSITIVE);
                
                // An empty or missing URL is reported as FAILURE.
                isDone = mServiceDispatcher.doneRequest(command, requestId,
                        "FAILURE", null);
            }
        }
        
        // In every branch with valid arguments, doneRequest is called exactly once before this
        // return.
        return isDone;
    }
    
    @Override
    public void destroy()
    {
        // Only the reference is dropped; doService reacquires it on the next call.
        mServiceDispatcher = null;
    }
}
