package org.zalvario.ads;

import android.util.Log;

import adcore.AdRequestTask;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * Sends the click tracking GET off the UI thread; any failure is only printed, so a lost click is
 * never retried.
 */
class ClickTracker implements Runnable {
    
    final AdView adView;
    
    ClickTracker(AdView adView) {
        this.adView = adView;
    }

    public void run() {
        HttpClient client = AdRequestTask.createClient();
        try {
            Log.e("Confirm", adView.adInfo.trackingUrl);
            client.execute(new HttpGet(adView.adInfo.trackingUrl));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
