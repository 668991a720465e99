package com.yahoo.yadsdk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.yahoo.yadsdk.Constants;
import com.yahoo.yadsdk.YNotificationListener;

/**
 * Helper class for the receiver of the broadcasted notification.
 */
public class YNotificationReceiver extends BroadcastReceiver {

    private YNotificationListener listener = null;
    private boolean networkConnectionAvailable;
    private boolean phoneLocked;
    private String logTag = null;

    /**
     * Constructor that takes in the logTag, notification listener and the application context
     * 
     * @param yTag
     *            the log tag
     * @param context
     *            the current context
     * @param nListener
     *            the notification listener
     */

    public YNotificationReceiver(String yTag, Context context, YNotificationListener nListener) {
        this.listener = nListener;
        this.logTag = yTag;
        // Seeds the cached state from a live check so isNetworkConnectionAvailable is correct
        // before any broadcast arrives.
        this.networkConnectionAvailable = this.isNetworkConnectionAvailableNow(context);
    }

    /**
     * Get network status
     * 
     * @return boolean on whether network is connected
     */
    public boolean isNetworkConnectionAvailable() {
        return this.networkConnectionAvailable;
    }

    /**
     * Get phone status
     * 
     * @return boolean on whether phone is locked
     */
    public boolean isPhoneLocked() {
        return this.phoneLocked;
    }

    /**
     * Overridden method that process the received broadcasts
     * 
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, final Intent intent) {

        try {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                YAdLog.v("yadsdk_log", this.logTag + ": Network state change received",  Constants.LogSensitivity.WHOLE_WORLD);

                boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                if (noConnectivity) {
                    this.networkConnectionAvailable = false;
                    if (this.listener != null) {
                        this.listener.onNetworkStateChanged(false);
                    }
                } else {
                    // Set true first, then replaced by the network info's connected state; missing
                    // network info counts as no connection.
                    this.networkConnectionAvailable = true;
                    String reason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
                    YAdLog.v("yadsdk_log", this.logTag + ": Reason for network state change: " + reason,  Constants.LogSensitivity.WHOLE_WORLD);

                    NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                    this.networkConnectionAvailable = (networkInfo != null) ? networkInfo.isConnected() : false;
                    if (this.listener != null) {
                        // The listener is told the connected state read from the network info.
                        this.listener.onNetworkStateChanged(this.networkConnectionAvailable);
                    }
                }

                YAdLog.v("yadsdk_log", this.logTag + ": Current network state is " + this.networkConnectionAvailable,  Constants.LogSensitivity.WHOLE_WORLD);
            }

            // Check to see if it is a Phone lock notification announcement
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                if (this.listener != null) {
                    YAdLog.v("yadsdk_log", this.logTag + ": Phone lock state change received: Current state:LOCKED",  Constants.LogSensitivity.WHOLE_WORLD);
                    // The locked flag is updated only when a listener exists, so without one
                    // isPhoneLocked stays at its last value.
                    this.phoneLocked = true;
                    this.listener.onPhoneLockStateChanged(true);
                }
            }

            // Check to see if it is a Phone lock notification unlock announcement
            if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                if (this.listener != null) {
                    YAdLog.v("yadsdk_log", this.logTag + ": Phone lock state change received: Current state:UNLOCKED",  Constants.LogSensitivity.WHOLE_WORLD);
                    this.phoneLocked = false;
                    this.listener.onPhoneLockStateChanged(false);
                }
            }
        }
        catch (Exception e) {
            YAdLog.w("yadsdk_log", this.logTag + ": Some exception occured while receiving the BroadCast!!!", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
        }

    }

    /**
     * A helper method to check right away if a network connection is available for use.
     * @param context current activity or application context
     * @return True if connection available, false if not. Defaults to previous status if exception is raised.
     */
    public boolean isNetworkConnectionAvailableNow(Context context) {
        // Starts from the cached state, which is returned only if the live check throws.
        boolean connAvailability = this.networkConnectionAvailable;
        try {
            ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (mgr == null) {
                // No connectivity service is treated as no connection.
                connAvailability = false;
            } else {
                NetworkInfo ni = mgr.getActiveNetworkInfo();
                // Only a network that is actually connected counts, not one that is still
                // connecting.
                boolean result = ni != null && ni.isConnected();
                connAvailability = result;
            }
        } catch (Exception e) {
            YAdLog.w("yadsdk_log", "YNotificationReceiver: Some exception occured...", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
        }
        return connAvailability;
    }
}
