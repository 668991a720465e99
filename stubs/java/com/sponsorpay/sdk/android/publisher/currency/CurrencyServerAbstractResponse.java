// Stand-in for com.sponsorpay.sdk.android.publisher.currency.CurrencyServerAbstractResponse
// (SponsorPay SDK, jar-only): the error part of a currency server answer.
package com.sponsorpay.sdk.android.publisher.currency;

public abstract class CurrencyServerAbstractResponse {
    public enum RequestErrorType {
        ERROR_NO_INTERNET_CONNECTION
    }

    private final RequestErrorType errorType;
    private final String errorCode;
    private final String errorMessage;

    CurrencyServerAbstractResponse(RequestErrorType errorType, String errorCode, String errorMessage) {
        this.errorType = errorType;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public RequestErrorType getErrorType() {
        return errorType;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
