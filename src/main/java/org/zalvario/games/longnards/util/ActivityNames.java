package org.zalvario.games.longnards.util;

import android.app.Activity;

/**
 * Short names for the crash-report breadcrumbs and hex dumps for the Bluetooth log.
 */
public final class ActivityNames {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private ActivityNames() {
    }

    /** The activity's simple class name, e.g. "PlayMenuActivity". */
    public static String nameOf(Activity activity) {
        return activity == null ? "null" : activity.getClass().getSimpleName();
    }

    /** Two upper-case hex digits per byte, e.g. {1, -1} gives "01FF"; null gives "". */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        // Always exactly two characters per byte, so 16 bytes give 32 characters.
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF maps a byte to 0..255, so -1 gives 255 and indexes F twice ("FF")
            // rather than a negative array index.
            int v = bytes[i] & 0xFF;
            chars[i * 2] = HEX[v >>> 4];
            chars[i * 2 + 1] = HEX[v & 0x0F];
        }
        return new String(chars);
    }
}
