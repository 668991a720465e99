package com.yahoo.yadsdk.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.yahoo.yadsdk.Constants;

import java.io.IOException;
import java.util.List;

/**
 * Performs reverse geo coding on the current Location object and gets the address for that location.
 *
 */
public class YGeoServiceManager {

    private LocationManager locationManager = null;
    private Geocoder geocoder = null;
    private Address currentAddress = null;
    Location pendingLocation = null;
    LocationListener locationListener;
    
    public YGeoServiceManager(){
        // This constructor has no location manager or geocoder, so updateCurrentAddress throws
        // NullPointerException if a pending location is set.
        locationListener = new YGeoLocationListener(this);
    }
    
    public YGeoServiceManager(Context context){
        locationListener = new YGeoLocationListener(this);
        locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        // Geocoders are used for translation between latitude + longitude and human-readable addresses.
        geocoder = new Geocoder(context);
        try {
            // Network provider updates at most every 300,000 ms, which is five minutes, and only
            // after a move of 10,000 metres; this needs a Looper on the calling thread.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 300000, 10000, locationListener);
        }
        catch(IllegalArgumentException e) {
            YAdLog.e("yadsdk_log", "YGeoServiceManager: One of the parameters to requestLocationUpdates is wrong. Caught exception "+e.getMessage(), Constants.LogSensitivity.YAHOO_SENSITIVE, e);
        }
        catch(SecurityException e) {
            YAdLog.e("yadsdk_log", "YGeoServiceManager: No suitable permission to check for the location service! Caught exception "+e.getMessage(), Constants.LogSensitivity.YAHOO_SENSITIVE, e);
        }
        catch(RuntimeException e){
            YAdLog.e("yadsdk_log", "YGeoServiceManager: Calling thread doesn't have a looper. Caught exception "+e.getMessage(), Constants.LogSensitivity.YAHOO_SENSITIVE, e);
        }
    }
    
    /**
     * Performs the reverse geo coding for the pending location object.
     */
    final void updateCurrentAddress(){
        if(pendingLocation != null){
            try{
                // Asks for at most one result; this is a blocking lookup that may go to the
                // network.
                List<Address> addresses = geocoder.getFromLocation(pendingLocation.getLatitude(), pendingLocation.getLongitude(), 1);
                // Get the first Address returned by the geocoder.
                if (addresses.size() > 0) { 
                    YAdLog.v("yadsdk_log", "YGeoServiceManager: Updated the current address...", Constants.LogSensitivity.YAHOO_SENSITIVE);
                    currentAddress = addresses.get(0);
                }
                // The pending location is cleared only after a lookup that did not throw, so a
                // failed lookup is tried again on the next call.
                pendingLocation = null;
            }
            catch(IllegalArgumentException e){
                YAdLog.e("yadsdk_log", "YGeoServiceManager: Latitude/Longitude provided is invalid!", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
            }
            catch (IOException e) {
                YAdLog.e("yadsdk_log", "YGeoServiceManager: Network error or some other I/O error while geo coding the location!", Constants.LogSensitivity.YAHOO_SENSITIVE, e);
            }
        }
    }
    
    /**
     * Returns the address of the current location after reverse geo coding.
     * @return Address Address mapped for the current location.
     */
    public Address getCurrentAddress(){
        updateCurrentAddress();
        // May return null, or an address from an earlier location when the latest lookup found
        // nothing.
        return currentAddress;
    }
}
