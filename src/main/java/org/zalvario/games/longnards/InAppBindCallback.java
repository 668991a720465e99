/*
 * Bind listener for the in-app purchase manager that ties the binding result to the given
 * activity. A failed bind logs an error and moves on to the activity's permission request when
 * resumed. A successful bind records a check and then starts a purchase check against the
 * activity's engine.
 */
package org.zalvario.games.longnards;

import android.util.Log;

import org.zalvario.games.longnards.inapp.InAppPurchaseManager;

import org.zalvario.games.longnards.settings.AppSettings;

class InAppBindCallback implements InAppPurchaseManager.BindListener {
    final ez_main activity;

    InAppBindCallback(ez_main activity) {
        this.activity = activity;
    }

    public void onUnavailable() {
        Log.e("InApp", "Bind error");
        ez_main.requestPermissionsIfResumed(activity);
    }

    public void onConnected() {
        Log.d("InApp", "Bind - checking purchases");
        // The last-checked record is updated before the purchase query is issued.
        AppSettings.getInstance().updateLastChecked();
        InAppPurchaseManager.getInstance().checkPurchases(activity.engine);
    }
}
