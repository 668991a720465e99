package io.fabric.sdk.android.services.common;

public final class HttpStatusUtils {
    // Returns 0 for 2xx and 4xx status codes, 1 for everything else.
    public static int isFailureStatus(int statusCode) {
        int result = 0;
        // Any 2xx code skips both branches and keeps result 0.
        if (statusCode < 200 || statusCode > 299) {
            if (statusCode >= 300 && statusCode <= 399) {
                result = 1;
            } else if (statusCode < 400 || statusCode > 499) {
                result = statusCode >= 500 ? 1 : 1;
            }
        }
        return result;
    }
}
