/*
 * Keeps the active theme index as shared static state and maps it to pairs of drawable ids, one
 * row per theme. loadTheme reads the stored index and registers a preference listener.
 * setCurrentTheme writes a new index back under the same key. When the preference listener sees
 * that key change, it rereads the index and calls notifyListeners, which passes each
 * ThemeChangeListener the index and the darkIcons pair. loadTheme sets preferenceKey, so it has to
 * run before setCurrentTheme.
 */
package app.settings;

import android.content.SharedPreferences;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

import org.zalvario.games.longnards.R;

public class BitmapResourceIds {
    /**
     * Each row is indexed by theme and holds two drawable ids. Its nine rows set the highest index
     * setCurrentTheme accepts, and the last five rows are the same in all three tables.
     */
    public static final int[][] darkIcons = new int[][]{{R.drawable.main_icon_dark, R.drawable.main_oled_dark}, {R.drawable.start_icon_dark, R.drawable.snake_current_gradient_clone_dark}, {R.drawable.first_gradient_dark, R.drawable.menu_gradient_1_dark}, {R.drawable.second_gradient_dark, R.drawable.menu_gradient_2_dark}, {R.drawable.gradient_3, R.drawable.navbar_gradient_1}, {R.drawable.gradient_4, R.drawable.navbar_gradient_2}, {R.drawable.gradient_6, R.drawable.navbar_gradient_4}, {R.drawable.gradient_7, R.drawable.navbar_gradient_5}, {R.drawable.gradient_10, R.drawable.navbar_gradient_3}};
    public static final int[][] defaultIcons = new int[][]{{R.drawable.main_icon, R.drawable.main_oled}, {R.drawable.start_icon, R.drawable.snake_current_gradient}, {R.drawable.first_gradient, R.drawable.menu_gradient_1}, {R.drawable.second_gradient, R.drawable.menu_gradient_2}, {R.drawable.gradient_3, R.drawable.navbar_gradient_1}, {R.drawable.gradient_4, R.drawable.navbar_gradient_2}, {R.drawable.gradient_6, R.drawable.navbar_gradient_4}, {R.drawable.gradient_7, R.drawable.navbar_gradient_5}, {R.drawable.gradient_10, R.drawable.navbar_gradient_3}};
    /**
     * Set from a string resource in loadTheme and used both to read and to write the theme index;
     * it stays null until loadTheme runs.
     */
    public static String preferenceKey;
    public static final int[][] lightIcons = new int[][]{{R.drawable.main_icon_light, R.drawable.main_oled_light}, {R.drawable.start_icon_light, R.drawable.snake_current_gradient_clone_light}, {R.drawable.first_gradient_light, R.drawable.menu_gradient_1_light},{R.drawable.second_gradient_light, R.drawable.menu_gradient_2_light},{R.drawable.gradient_3, R.drawable.navbar_gradient_1}, {R.drawable.gradient_4, R.drawable.navbar_gradient_2},{R.drawable.gradient_6, R.drawable.navbar_gradient_4}, {R.drawable.gradient_7, R.drawable.navbar_gradient_5}, {R.drawable.gradient_10, R.drawable.navbar_gradient_3}};
    /**
     * Starts at 0, which is also the fallback when no index is stored.
     */
    private static int currentTheme =  0;
    static List<ThemeChangeListener> themeListeners = new ArrayList<ThemeChangeListener>();
    /**
     * Held in a static field so the listener object stays referenced while it is registered.
     */
    private static SharedPreferences.OnSharedPreferenceChangeListener themePreferenceListener;

    public interface ThemeChangeListener{
        void onThemeChanged(int theme, int id, int id2);
    }

    public static int getCurrentTheme(){
        return currentTheme;
    }
    public static int[] getDefaultIcons(){
        return defaultIcons[currentTheme];
    }
    public static int[] getDarkIcons() {return darkIcons[currentTheme];}
    public static int[] getLightIcons(){return lightIcons[currentTheme];}

    public static void loadTheme(SharedPreferences themePreference, Resources res){
        preferenceKey = res.getString(R.string.current_theme_index);
        currentTheme = themePreference.getInt(preferenceKey, 0);
        themePreferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
                if(s.equals(preferenceKey)){
                    // Passing currentTheme as the default keeps the current theme if the key no
                    // longer holds an int.
                    currentTheme = sharedPreferences.getInt(preferenceKey, currentTheme);
                    notifyListeners();
                }
            }
        };
        themePreference.registerOnSharedPreferenceChangeListener(themePreferenceListener);
    }

    public static void notifyListeners(){
        for(ThemeChangeListener listener : themeListeners){
            // Listeners get the darkIcons pair whichever table the caller uses.
            listener.onThemeChanged(currentTheme, darkIcons[currentTheme][0], darkIcons[currentTheme][1] );
        }
    }

    public static void setCurrentTheme(SharedPreferences themePreference, int theme){
        boolean changeValue = false;
        // Only indexes below nine are taken: 3 updates the field and is saved, while 9 is dropped
        // with nothing written.
        if(theme < darkIcons.length) {
            changeValue = true;
            currentTheme = theme;
        }
        // apply saves asynchronously; the listener from loadTheme then rereads the key and
        // notifies the theme listeners.
        if(changeValue) { themePreference.edit().putInt(preferenceKey, theme).apply(); }
    }


}
