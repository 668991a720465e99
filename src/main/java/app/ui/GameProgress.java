/*
 * Process-wide static game state with no instances, shared across screens; the volatile fields are
 * meant to be written and read from different threads. isUnlocked and getUnlockedLevels depend on
 * setUnlockedLevels having run first, since unlockedLevels starts null.
 */
package app.ui;

import java.util.Collection;

public class GameProgress {
    public static volatile int mode;
    public static volatile int currentLevel;
    private static Collection<Integer> unlockedLevels;
    public static int selectedLevel;
    public static volatile boolean isRunning;
    public static volatile boolean isPaused;
    public static int maxLevel;
    public static boolean soundEnabled = true;

    public static void setUnlockedLevels(Collection<Integer> unlockedLevels) {
        GameProgress.unlockedLevels = unlockedLevels;
    }

    public static boolean isUnlocked(int level) {
        return unlockedLevels.contains(level);
    }

    public static Collection<Integer> getUnlockedLevels() {
        return unlockedLevels;
    }
}
