// Stand-in for com.sponsorpay.sdk.android.advertiser.SponsorPayAdvertiser (SponsorPay SDK,
// jar-only): registering the install tells no server.
package com.sponsorpay.sdk.android.advertiser;

import android.content.Context;

public class SponsorPayAdvertiser {
    public static void register(Context context, String appId) {
    }
}
