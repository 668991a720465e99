package com.yahoo.yadsdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;

import com.yahoo.yadsdk.Constants;
import com.yahoo.yadsdk.ads.YAd;
import com.yahoo.yadsdk.util.YAdLog;

/**
 * The web view of an interstitial ad (and of windows the ad opens). It is an MRAID web view;
 * a secure one gets no access to local files or content and saves no form data.
 */
public class YInterstitialWebView extends YMRAIDWebView {

    private final boolean isSecure;

    public YInterstitialWebView(Context context, AttributeSet attrs, YAd ad, boolean isInline, boolean isSecure) {
        super(context, attrs, ad, isInline);
        this.isSecure = isSecure;
        // These run after the YMRAIDWebView constructor, so for a secure view they override
        // whatever it set for these three settings. Other views keep those settings unchanged.
        if (isSecure) {
            WebSettings settings = getSettings();
            settings.setAllowFileAccess(false);
            settings.setAllowContentAccess(false);
            settings.setSaveFormData(false);
            YAdLog.v("yadsdk_log", "YInterstitialWebView: Created a secure interstitial web view", Constants.LogSensitivity.YAHOO_SENSITIVE);
        }
    }

    public boolean isSecure() {
        return isSecure;
    }
}
