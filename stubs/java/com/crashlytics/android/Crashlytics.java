// Stand-in for com.crashlytics.android.Crashlytics (Fabric Crashlytics kit, not on Maven Central):
// crash reporting does nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public static void log(String msg) {
    }

    public static void setBool(String key, boolean value) {
    }
}
