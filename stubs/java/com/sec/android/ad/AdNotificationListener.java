// Stand-in for com.sec.android.ad.AdNotificationListener (Samsung AdHub SDK, jar-only).
package com.sec.android.ad;

public interface AdNotificationListener {
    void onAdReceived(AdHubView adHubView);

    void onAdFailed(AdHubView adHubView, Exception e);
}
