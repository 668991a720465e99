// Stand-in for com.sponsorpay.sdk.android.publisher.currency.SPCurrencyServerListener (SponsorPay
// SDK, jar-only).
package com.sponsorpay.sdk.android.publisher.currency;

public interface SPCurrencyServerListener {
    void onSPCurrencyServerError(CurrencyServerAbstractResponse response);

    void onSPCurrencyDeltaReceived(CurrencyServerDeltaOfCoinsResponse response);
}
