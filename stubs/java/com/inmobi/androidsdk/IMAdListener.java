// Stand-in for com.inmobi.androidsdk.IMAdListener (the old InMobi SDK, jar-only).
package com.inmobi.androidsdk;

public interface IMAdListener {
    void onAdRequestCompleted(IMAdView adView);

    void onAdRequestFailed(IMAdView adView, IMAdRequest.ErrorCode errorCode);

    void onShowAdScreen(IMAdView adView);

    void onDismissAdScreen(IMAdView adView);

    void onLeaveApplication(IMAdView adView);
}
