/*
 * Supplies the current wall-clock time in milliseconds from System.currentTimeMillis to code that
 * takes a CurrentTimeProvider.
 */
package io.fabric.sdk.android.services.common;

public final class SystemCurrentTimeProvider implements io.fabric.sdk.android.services.common.CurrentTimeProvider {
    public SystemCurrentTimeProvider() {
        super();
    }

    @Override
    public final long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }
}
