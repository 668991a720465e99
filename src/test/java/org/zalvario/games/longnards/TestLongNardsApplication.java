package org.zalvario.games.longnards;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;

/**
 * LongNardsApplication as a device installs it: signed. Robolectric's package manager gives the
 * app's package no signing certificate, which every installed app has; this adds one before the
 * app starts. Named in robolectric.properties.
 */
public class TestLongNardsApplication extends LongNardsApplication {

    static {
        // A device's VM: Retrofit then delivers callbacks on the main thread, as on a phone.
        System.setProperty("java.vm.name", "Dalvik");
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate(), so start-up already sees a signed package.
        shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
                new Signature[] {new Signature(new byte[] {0x30, 0x00})};
        super.onCreate();
    }
}
