// Stand-in for com.crashlytics.android.ndk.CrashlyticsNdk (Fabric Crashlytics NDK kit, not on
// Maven Central): native crash reporting does nothing.
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
}
