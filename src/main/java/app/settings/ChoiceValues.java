/*
 * Maps modes 1, 2 and 3 to the stored keys "0", "1" and "2", and throws for any other mode.
 */
package app.settings;

import consent.prefs.MoveCurves;

public final class ChoiceValues {
    public static int[] getModes() {
        return MoveCurves.prefix(3);
    }

    public static String getModeKey(int mode) {
        switch (mode) {
            case 1: return "0";
            case 2: return "1";
            case 3: return "2";
        }
        throw new RuntimeException();
    }
}
