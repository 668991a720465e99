package org.zalvario.games.longnards.util;

/**
 * Device facts set once at start-up by LongNardsApplication.
 */
public final class DeviceConfig {

    /** True when the shorter screen side is at least 720 pixels. */
    public static boolean isLargeScreen;

    /**
     * Holds only static state and is never instantiated.
     */
    private DeviceConfig() {
    }
}
