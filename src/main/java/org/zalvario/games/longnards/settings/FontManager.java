/*
 * Loads the app's selectable typefaces once into a name-keyed map and exposes them through one
 * static instance. init must run before get or getInstance; both return the same object, or null
 * before init, and calling init again reloads every font.
 */
package org.zalvario.games.longnards.settings;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FontManager {

    private static FontManager instance;

    /**
     * Keys are the *_TYPEFACE names, and HashMap gives no defined order for the key set.
     */
    private Map<String, Typeface> mTypefaceMap = new HashMap<String, Typeface>();

    public static final String DEFAULT_TYPEFACE = "Default";
    public static final String DS_GOOSE_TYPEFACE = "DS Goose";
    public static final String BERNARD_TYPEFACE = "Bernard";
    public static final String APARAJITA_TYPEFACE = "Aparajita";
    public static final String FAVORIT_TYPEFACE = "Favorit";
    public static final String OLYMPIA_TYPEFACE = "Olympia";

    public static void init(Context context) {
        instance = new FontManager(context);
    }

    private FontManager(Context context) {
        mTypefaceMap.put(DEFAULT_TYPEFACE, Typeface.DEFAULT);
        // Each custom font is read from the app's assets under fonts/.
        mTypefaceMap.put(DS_GOOSE_TYPEFACE, Typeface.createFromAsset(context.getAssets(), "fonts/dsgoose.ttf"));
        mTypefaceMap.put(BERNARD_TYPEFACE, Typeface.createFromAsset(context.getAssets(), "fonts/bernch.ttf"));
        mTypefaceMap.put(APARAJITA_TYPEFACE, Typeface.createFromAsset(context.getAssets(), "fonts/aparaj.ttf"));
        mTypefaceMap.put(FAVORIT_TYPEFACE, Typeface.createFromAsset(context.getAssets(), "fonts/favorit.ttf"));
        mTypefaceMap.put(OLYMPIA_TYPEFACE, Typeface.createFromAsset(context.getAssets(), "fonts/olympia_deco.ttf"));
    }

    public static FontManager get() {
        return instance;
    }

    public static FontManager getInstance() {
        return instance;
    }

    /**
     * getTypefaceNames and getFontNames return the same live key view of the map.
     */
    public Set<String> getTypefaceNames() {
        return mTypefaceMap.keySet();
    }

    public Set<String> getFontNames() {
        return mTypefaceMap.keySet();
    }

    public Typeface getTypeface(String name) {
        // Returns null for a name that is not in the map.
        return mTypefaceMap.get(name);
    }
}
