/*
 * Keeps the selected checker style as a static row index into three parallel drawable tables, each
 * row holding the white id and then the black id for one style. loadPreference must run first: it
 * reads the preference key, applies the stored index and registers a listener. That listener
 * re-applies the index and calls notifyChanged whenever the key changes. saveToPreference sets the
 * index and writes it; when it writes to the preferences loadPreference watches, that listener
 * then notifies each OnFishkaChangedListener. The getters return the current row of each table.
 */
package org.zalvario.games.longnards.settings;

import android.content.SharedPreferences;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

import org.zalvario.games.longnards.R;

public class FishkaSettings {

    /**
     * примеры фишек
     * [White][Black]
     */
    public static final int[][] DRAWABLES = {
            {R.drawable.whitemyf, R.drawable.blackmyf},
            {R.drawable.ez_whitemyf, R.drawable.ez_blackmyf},
            {R.drawable.fishka_wood_white, R.drawable.fishka_wood_black}
    };

    /**
     * примеры фишек на доске
     * [White][Black]
     */
    public static final int[][] DRAWABLES_BIG = {
            {R.drawable.whitemyfbig, R.drawable.blackmyfbig},
            {R.drawable.ez_whitemyfbig, R.drawable.ez_blackmyfbig},
            {R.drawable.fishka_wood_white_big, R.drawable.fishka_wood_black_big}
    };

    /**
     * фишки на доске
     * [White][Black]
     */
    public static final int[][] DRAWABLES_GL = {
            {R.drawable.fishka_white_gl, R.drawable.fishka_black_gl},
            {R.drawable.fishka_mono_white_gl, R.drawable.fishka_mono_black_gl},
            {R.drawable.fishka_wood_white_gl, R.drawable.fishka_wood_black_gl}
    };

    /**
     * Row index shared by all three tables; each table has three rows, so any index accepted by
     * setCurrent fits all of them.
     */
    private static int current = 0;
    public static final int DEFAULT = 0;

    public interface OnFishkaChangedListener {
        void onFishkaChanged(int fishkaId, int whiteDrawableId, int blackDrawableId);
    }

    /**
     * Listeners are called in the order they were added, and they must not add or remove listeners
     * inside onFishkaChanged while the list is being iterated.
     */
    static List<OnFishkaChangedListener> mListeners = new ArrayList<OnFishkaChangedListener>();

    public static final int SETTINGS_SHINE_FISHKA = 0;
    public static final int SETTINGS_MONO_FISHKA = 1;
    public static final int SETTINGS_WOOD_FISHKA = 2;

    /**
     * Stores an index below DRAWABLES.length and returns true; for example 2 is stored, while 3 is
     * rejected and the current style stays.
     */
    public static boolean setCurrent(int current) {
        if (current < DRAWABLES.length) {
            FishkaSettings.current = current;
            return true;
        }
        return false;
    }

    public static int getCurrent() {
        return current;
    }

    /**
     * Set by loadPreference and used by saveToPreference and the listener, so loadPreference has
     * to be called before either.
     */
    public static String preferenceKey;

    /**
     * SharedPreferences holds registered listeners only weakly, so this static field is what keeps
     * the listener alive.
     */
    private static SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    public static void loadPreference(SharedPreferences preferences, Resources res) {
        preferenceKey = res.getString(R.string.settings_fishkas_key);
        // setCurrent ignores a stored index outside the tables.
        setCurrent(preferences.getInt(preferenceKey, DEFAULT));
        // The listener is kept in preferenceListener, and each call registers another
        // one.
        preferences.registerOnSharedPreferenceChangeListener(
                preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                    @Override
                    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                        if (key.equals(preferenceKey)) {
                            setCurrent(sharedPreferences.getInt(preferenceKey, current));
                            notifyChanged();
                        }
                    }
                }
        );
    }

    public static void notifyChanged() {
        for (OnFishkaChangedListener l : mListeners) {
            // Only the small preview ids are passed; listeners that need the board or GL ids read
            // them through the getters.
            l.onFishkaChanged(current, DRAWABLES[current][0], DRAWABLES[current][1]);
        }
    }

    public static void saveToPreference(SharedPreferences preferences, int fishkaSettings) {
        // An invalid index is neither applied nor written; apply() commits the write
        // asynchronously.
        if (setCurrent(fishkaSettings)) {
            preferences.edit().putInt(preferenceKey, fishkaSettings).apply();
        }
    }

    public static int[] getDrawableIds() {
        return DRAWABLES[current];
    }

    public static int[] getDrawableBigIds() {
        return DRAWABLES_BIG[current];
    }

    public static int[] getDrawableGLIds() {
        return DRAWABLES_GL[current];
    }

    public static void addListener(OnFishkaChangedListener listener) {
        if (listener != null) {
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    public static void removeListener(OnFishkaChangedListener listener) {
        if (listener != null) {
            mListeners.remove(listener);
        }
    }
}
