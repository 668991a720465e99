// Stand-in for Fabric's io.fabric.sdk.android.services.common.CurrentTimeProvider (Fabric SDK, not on
// Maven Central): the clock interface that the in-tree copy of SystemCurrentTimeProvider implements.
package io.fabric.sdk.android.services.common;

public interface CurrentTimeProvider {
    long getCurrentTimeMillis();
}
