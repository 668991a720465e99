package io.appkit.sdk.android.services.common;

public final class SystemClock2 implements Clock {
    public SystemClock2() {
        super();
    }

    @Override
    public final long now() {
        // Wall-clock milliseconds since the epoch; this can jump if the device time is changed.
        return System.currentTimeMillis();
    }
}
