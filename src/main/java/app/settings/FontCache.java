/*
 * Loads a fixed set of typefaces from assets once, keyed by display name, with the platform
 * default under "Default". init must run before getInstance, which otherwise returns null. Each
 * init call rebuilds every typeface and replaces the instance, and getFont returns null for an
 * unknown name.
 */
package app.settings;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FontCache {
    private static FontCache instance;

    private Map<String, Typeface> fonts = new HashMap<>();

    private FontCache(Context context) {
        fonts.put("Default", Typeface.DEFAULT);
        fonts.put("DS Goose", Typeface.createFromAsset(context.getAssets(), "fonts/dsgoose.ttf"));
        fonts.put("Bernard", Typeface.createFromAsset(context.getAssets(), "fonts/bernch.ttf"));
        fonts.put("Aparajita", Typeface.createFromAsset(context.getAssets(), "fonts/aparaj.ttf"));
        fonts.put("Favorit", Typeface.createFromAsset(context.getAssets(), "fonts/favorit.ttf"));
        fonts.put("Olympia", Typeface.createFromAsset(context.getAssets(), "fonts/olympia_deco.ttf"));
    }

    public static void init(Context context) {
        instance = new FontCache(context);
    }

    public static FontCache getInstance() {
        return instance;
    }

    public Set<String> getFontNames() {
        return fonts.keySet();
    }

    public Typeface getFont(String key) {
        return fonts.get(key);
    }
}
