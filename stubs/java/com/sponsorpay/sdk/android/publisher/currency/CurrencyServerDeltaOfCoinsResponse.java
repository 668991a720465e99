// Stand-in for com.sponsorpay.sdk.android.publisher.currency.CurrencyServerDeltaOfCoinsResponse
// (SponsorPay SDK, jar-only): the coins earned since the last request.
package com.sponsorpay.sdk.android.publisher.currency;

public class CurrencyServerDeltaOfCoinsResponse extends CurrencyServerAbstractResponse {
    private final double deltaOfCoins;

    public CurrencyServerDeltaOfCoinsResponse(RequestErrorType errorType, String errorCode, String errorMessage,
                                       double deltaOfCoins) {
        super(errorType, errorCode, errorMessage);
        this.deltaOfCoins = deltaOfCoins;
    }

    public double getDeltaOfCoins() {
        return deltaOfCoins;
    }
}
