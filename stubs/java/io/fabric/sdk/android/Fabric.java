// Stand-in for Fabric's io.fabric.sdk.android.Fabric (Fabric SDK, not on Maven Central):
// crash reporting is off, so starting the kits does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
