/*
 * Sends one HTTP GET to the ad's impression URL and logs the URL first. Any failure only has its
 * stack trace printed and is not rethrown.
 */
package org.zalvario.ads;

import android.util.Log;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

class ClickTracker implements Runnable {
    
    final AdView adView;
    
    ClickTracker(AdView adView) {
        this.adView = adView;
    }

    public void run() {
        HttpClient client = AdRequest.getHttpClient();
        try {
            Log.e("Confirm", adView.ad.impressionUrl);
            client.execute(new HttpGet(adView.ad.impressionUrl));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
