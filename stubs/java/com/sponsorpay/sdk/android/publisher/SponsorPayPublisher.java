// Stand-in for com.sponsorpay.sdk.android.publisher.SponsorPayPublisher (SponsorPay SDK,
// jar-only). There is no currency server: a coin request is answered with
// onSPCurrencyServerError on the main thread. There is no offer wall either: its intent names the
// SDK's activity, which no app here declares.
package com.sponsorpay.sdk.android.publisher;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerAbstractResponse;
import com.sponsorpay.sdk.android.publisher.currency.CurrencyServerDeltaOfCoinsResponse;
import com.sponsorpay.sdk.android.publisher.currency.SPCurrencyServerListener;

public class SponsorPayPublisher {
    public static void requestNewCoins(Context context, String userId, final SPCurrencyServerListener listener,
                                       String transactionId, String securityToken, String appId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSPCurrencyServerError(new CurrencyServerDeltaOfCoinsResponse(
                        CurrencyServerAbstractResponse.RequestErrorType.ERROR_NO_INTERNET_CONNECTION,
                        null, "The SponsorPay currency server is not available", 0));
            }
        });
    }

    public static Intent getIntentForOfferWallActivity(Context context, String userId,
                                                       boolean shouldStayOpen, String appId) {
        return new Intent().setClassName(context, "com.sponsorpay.sdk.android.publisher.OfferWallActivity");
    }
}
