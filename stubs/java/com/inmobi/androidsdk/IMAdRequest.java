// Stand-in for com.inmobi.androidsdk.IMAdRequest (the old InMobi SDK, jar-only): a request and its
// error codes.
package com.inmobi.androidsdk;

public class IMAdRequest {
    private boolean testMode;

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public enum ErrorCode {
        NO_FILL
    }
}
