package com.yahoo.yadsdk;

/**
 * A listener for phone lock and unlock state notifications and network state
 * change notifications
 * 
 */
public interface YNotificationListener
{
    /**
     * Invoked on phone lock state change
     *
     * @param phoneIsIdle boolean value of whether phone is idle or not
     */
    void onPhoneLockStateChanged(boolean phoneIsIdle);

    /**
     * Invoked on network connection state change
     *
     * @param networkIsConnected boolean value of whether network connection is
     *                           active or not
     */
    void onNetworkStateChanged(boolean networkIsConnected);
}
