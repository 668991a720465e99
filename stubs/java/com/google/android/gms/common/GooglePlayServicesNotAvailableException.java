// Stand-in for com.google.android.gms.common.GooglePlayServicesNotAvailableException (Google Play
// services): thrown by the advertising-id stand-in, as there are no Play services here.
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        this.errorCode = errorCode;
    }
}
