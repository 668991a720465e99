package io.appkit.sdk.android.services.common;

public final class SystemClock2 implements io.fabric.sdk.android.services.common.CurrentTimeProvider {
    public SystemClock2() {
        super();
    }

    @Override
    public final long getCurrentTimeMillis() {
        // Wall-clock milliseconds since the epoch; this can jump if the device time is changed.
        return System.currentTimeMillis();
    }
}
