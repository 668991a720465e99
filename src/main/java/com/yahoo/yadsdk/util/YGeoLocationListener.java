package com.yahoo.yadsdk.util;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.yahoo.yadsdk.Constants;

/**
 * Location listener of the YGeoServiceManager: each new location becomes the manager's pending
 * location, which is reverse geo coded the next time the address is asked for.
 */
public class YGeoLocationListener implements LocationListener {

    private final YGeoServiceManager geoServiceManager;

    public YGeoLocationListener(YGeoServiceManager geoServiceManager) {
        this.geoServiceManager = geoServiceManager;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            YAdLog.v("yadsdk_log", "YGeoLocationListener: Location changed...", Constants.LogSensitivity.YAHOO_SENSITIVE);
            // Only the newest location is kept; one not yet geo coded is overwritten. A null
            // location leaves the pending one as it is.
            geoServiceManager.pendingLocation = location;
        }
    }

    /**
     * Provider and status changes are ignored, and the pending location stays.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
