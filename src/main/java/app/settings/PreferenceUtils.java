package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import org.zalvario.games.longnards.inapp.billing.Purchase;
import app.game.GameProfile;
import android.util.Base64;
import org.zalvario.games.longnards.R;
import app.widget.AppUtils;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.zalvario.games.longnards.rules.AANative;

/**
 * Wraps the app's default SharedPreferences, answering most settings through preference names read
 * from resources and some through literal names. It also keeps three GameProfile objects, a score
 * and a style index in memory. The constructor loads these from values that are AES-encrypted
 * under a key derived from AANative.getDump() and Base64-encoded, and it decrypts a subscription
 * record from "dump" the same way. Changes to profiles and score reach storage only through
 * saveAll, and changes to the style index through setStyleIndex or saveAll. create or applyLocale
 * must run first, or getInstance returns null.
 */
public class PreferenceUtils {
    /**
     * Preference names of the three encrypted profile slots: index i holds the JSON of
     * profiles[i], so the array must stay as long as profiles.
     */
    private final static String[] dataKeys = new String[] {
            "bd5b93df0bae",
            "53174f61b00b",
            "b0636aa8dbe8"};
    /**
     * Preference names under which score and styleIndex are stored encrypted as decimal strings.
     */
    private final static String scoreKey = "dfefe9996483";
    private final static String styleKey = "865b18e7334a";

    /**
     * One-byte array that is encrypted into "dump" whenever there is no purchase to record.
     */
    private static final byte[] zeroKey = new byte[] {0};
    /**
     * Shared instance, set by create or lazily by applyLocale.
     */
    private static PreferenceUtils instance;

    private final SharedPreferences prefs;
    /**
     * Separate private preferences file "hitable", only handed out through getStatsPrefs.
     */
    private final SharedPreferences statsPrefs;

    private final String animationKey;
    private final String orientationKey;
    private final String notificationsKey;
    private final String modeKey;
    private final String shownKey;
    private final String soundFxKey;
    private final String gridKey;
    private final String debugKey;
    private final String scaleKey;
    private final String adsKey;
    private final String tipsKey;
    private final String rulesKey;
    private final String nightKey;
    private final String reverseKey;
    private final String soundKey;
    private final String languageKey;
    private final String vibrationKey;
    private final String defaultLanguage;
    private final String reverseOnKey;
    private final String startupTipsKey;
    private final String hintsKey;
    private final String levelKey;
    /**
     * Level fallback, read from an integer resource.
     */
    private final int defaultLevel;
    private final String autoSaveKey;
    private final boolean defaultReverse;
    private final boolean defaultTips;

    private final Gson gson;
    /**
     * In-memory copies that stay 0 when the stored value is missing, undecryptable or not a
     * number.
     */
    private int styleIndex;
    private final GameProfile[] profiles;
    private int score;

    /**
     * Null means no subscription; hasSubscription checks only this field.
     */
    private Purchase subscription;

    public PreferenceUtils(Context context) {
        Log.d("PreferenceUtils", "init");

        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        Resources r = context.getResources();
        orientationKey = r.getString(R.string.pref_orientation);
        notificationsKey = r.getString(R.string.pref_show_notifications);
        startupTipsKey = r.getString(R.string.pref_show_startup_tips);
        animationKey = r.getString(R.string.pref_animation);
        soundKey = r.getString(R.string.pref_music);
        shownKey = r.getString(R.string.pref_shown);
        modeKey = r.getString(R.string.pref_mode);
        gridKey = r.getString(R.string.pref_grid);
        soundFxKey = r.getString(R.string.pref_sound_effects);
        debugKey = r.getString(R.string.pref_debug_mode);
        nightKey = r.getString(R.string.pref_night);
        vibrationKey = r.getString(R.string.pref_vibration);
        reverseOnKey = r.getString(R.string.pref_reverse_on);
        // Opened once here and never read by this class's own getters.
        statsPrefs = context.getSharedPreferences("hitable", Context.MODE_PRIVATE);
        adsKey = context.getString(R.string.pref_ads);
        languageKey = context.getString(R.string.pref_custom_language);
        levelKey = r.getString(R.string.pref_level);
        defaultLevel = r.getInteger(R.integer.pref_level_default);
        hintsKey = r.getString(R.string.pref_hints);
        autoSaveKey = r.getString(R.string.pref_auto_save);
        defaultLanguage = context.getString(R.string.pref_custom_language_default);
        rulesKey = r.getString(R.string.pref_rules);
        reverseKey = r.getString(R.string.pref_reverse);
        tipsKey = r.getString(R.string.pref_tips);
        defaultReverse = r.getBoolean(R.bool.pref_reverse_default);
        defaultTips = r.getBoolean(R.bool.pref_tips_default);
        scaleKey = r.getString(R.string.pref_scale);

        // Three slots, matching dataKeys and the 1-based modes used by getProfile.
        profiles = new GameProfile[3];
        gson = new Gson();

        String dump = prefs.getString("dump", null);
        // Arrays.copyOf fixes the key at 16 bytes for AES-128. For example, a 10-byte source gets
        // 6 zero bytes appended, and a 32-byte source keeps only its first 16.
        byte[] key = Arrays.copyOf(AANative.getDump(), 16);
        Log.d("checkDump", "decrypt");

        // On first run, an encrypted zeroKey is written so that later runs take the decrypt branch
        // below.
        if (TextUtils.isEmpty(dump)) {
            try {
                byte[] data = AppUtils.aesEncrypt(key, zeroKey);
                String str = Base64.encodeToString(data, Base64.DEFAULT);
                prefs.edit().putString("dump", str).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
            subscription = null;
        } else {
            try {
                byte[] data = Base64.decode(dump, Base64.DEFAULT);
                SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
                Cipher c = Cipher.getInstance("AES");
                c.init(Cipher.DECRYPT_MODE, secretKey);
                byte[] decryptedData = c.doFinal(data);
                if (decryptedData.length <= 0) {
                    subscription = null;
                } else {
                    subscription = new Purchase("subs", new String(decryptedData), null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Each slot falls back to a new GameProfile when its value is missing, empty after
        // decryption, or fails to decrypt; otherwise Gson rebuilds it from JSON.
        for (int i = 0; i < 3; i++) {
            String str = readEncrypted(dataKeys[i]);
            if (TextUtils.isEmpty(str)) {
                profiles[i] = new GameProfile();
            } else {
                profiles[i] = gson.fromJson(str, GameProfile.class);
            }
        }

        // For example, a stored "42" gives 42, "4x" gives 0, and a missing value leaves the
        // default 0.
        String str = readEncrypted(scoreKey);
        if (str != null) {
            try {
                score = Integer.parseInt(str);
            } catch (NumberFormatException e) {
                score = 0;
            }
        }

        // Parsed the same way as score, with 0 as the fallback.
        str = readEncrypted(styleKey);
        if (str != null) {
            try {
                styleIndex = Integer.parseInt(str);
            } catch (NumberFormatException e) {
                styleIndex = 0;
            }
        }
    }

    /**
     * Replaces any existing instance by rereading storage, so profile or score changes not yet
     * passed to saveAll are lost.
     */
    public static void create(Context context) {
        instance = new PreferenceUtils(context);
    }

    /**
     * Creates the instance if needed, then reads the language preference. It returns early when
     * that preference is empty or equals language_default ignoring case. Otherwise it sets the JVM
     * default Locale and rewrites the application resources' configuration in place.
     */
    public static void applyLocale(Context context) {
        Resources res = context.getApplicationContext().getResources();
        Context realContext = context.getApplicationContext();
        if (instance == null) {
            instance = new PreferenceUtils(context);
        }
        String language = instance.prefs.getString(res.getString(R.string.pref_language), null);

        if (TextUtils.isEmpty(language)) {
            return;
        }

        String myLocale = context.getString(R.string.language_default);
        if (myLocale.equalsIgnoreCase(language)) {
            return;
        }

        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Configuration config = res.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            //noinspection deprecation
            config.locale = locale;
        }

        // Updates the application context's resources, but takes display metrics from the context
        // passed in.
        realContext.getResources().updateConfiguration(config,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Reads the default preferences directly instead of through the instance, so it works before
     * create. On API 17 and later it returns a new configuration context. On older versions it
     * updates the given context's resources in place and returns that same context.
     */
    public static Context wrapLocale(Context context) {
        Resources res = context.getResources();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String language = prefs.getString(res.getString(R.string.pref_language), null);

        if (TextUtils.isEmpty(language)) {
            return context;
        }

        String myLocale = context.getString(R.string.language_default);
        if (myLocale.equalsIgnoreCase(language)) {
            return context;
        }

        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Configuration config = res.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
            context = context.createConfigurationContext(config);
        } else {
            //noinspection deprecation
            config.locale = locale;

            Resources localeResource = context.getResources();
            localeResource.updateConfiguration(config, localeResource.getDisplayMetrics());
        }

        return context;
    }

    /**
     * Derives the key on every call, and returns null when the entry is missing, decrypts to no
     * bytes, or any step throws, such as bad Base64 or a wrong key. Otherwise it returns the
     * plaintext decoded as UTF-8.
     */
    private String readEncrypted(String key) {
        byte[] decryptKey = Arrays.copyOf(AANative.getDump(), 16);
        String str = prefs.getString(key, null);
        if (str == null) {
            return null;
        }
        String result = null;
        try {
            byte[] data = Base64.decode(str, Base64.DEFAULT);
            SecretKeySpec secretKey = new SecretKeySpec(decryptKey, "AES");
            Cipher c = Cipher.getInstance("AES");
            c.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] decryptedData = c.doFinal(data);
            if (decryptedData.length <= 0) {
                return null;
            }
            result = new String(decryptedData, Charset.forName("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static PreferenceUtils getInstance() {
        return instance;
    }

    /**
     * Encrypts with the same derived key readEncrypted uses. If encryption throws, the trace is
     * printed and nothing is stored; a successful write is saved asynchronously through apply.
     */
    private void writeEncrypted(String key, String value) {
        byte[] encryptKey = Arrays.copyOf(AANative.getDump(), 16);
        try {
            byte[] data = AppUtils.aesEncrypt(encryptKey, value.getBytes());
            String str = Base64.encodeToString(data, Base64.DEFAULT);
            prefs.edit().putString(key, str).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The default stored key is getModeKey(1), which is "0". Returns the first mode from getModes
     * whose key equals the stored string, or 1 if none matches. getModes must only yield 1 to 3,
     * because getModeKey throws for anything else.
     */
    public int getMode() {
        String key = prefs.getString(modeKey, ChoiceValues.getModeKey(1));
        for (int mode : ChoiceValues.getModes()) {
            if (key.equals(ChoiceValues.getModeKey(mode))) {
                return mode;
            }
        }
        return 1;
    }

    public boolean isSoundFxOn() {
        return prefs.getBoolean(soundFxKey, true);
    }

    public boolean isNotificationsOn() {
        return prefs.getBoolean(notificationsKey, false);
    }

    /**
     * Uses the same literal name as isNightMode, which differs from nightKey, the name read by
     * isNightEnabled.
     */
    public void setNightMode(boolean isOn) {
        prefs.edit().putBoolean("fa9c09a827d243b399e2", isOn).apply();
    }

    public boolean isGridEnabled() {
        return prefs.getBoolean(gridKey, true);
    }

    /**
     * Paired with isAnimating, which defaults to true when nothing is stored.
     */
    public void setAnimating(boolean on) {
        prefs.edit().putBoolean("5c3b4afc82044c1591ce", on).apply();
    }

    public SharedPreferences getPrefs() {
        return prefs;
    }

    public float getScale() {
        return prefs.getFloat(scaleKey, 1.f);
    }

    public boolean isShown() {
        return prefs.getBoolean(shownKey, false);
    }

    /**
     * A value of "0", or nothing stored, gives 2; any other string gives 1.
     */
    public int getOrientation() {
        return "0".equals(prefs.getString(orientationKey, "0")) ? 2 : 1;
    }

    /**
     * Literal name shared with setSfxEnabled, separate from soundFxKey, which isSoundFxOn and
     * isSoundEnabled read.
     */
    public boolean isSfxEnabled() {
        return prefs.getBoolean("90247a8c4a5d5480e", true);
    }

    /**
     * With nothing stored, this returns Date(0), the epoch.
     */
    public Date getLastChecked() {
        long time = prefs.getLong("last_checked", 0);
        return new Date(time);
    }

    public Purchase getSubscription() {
        return subscription;
    }

    public boolean isAdFree() {
        return prefs.getBoolean(animationKey, false);
    }

    /**
     * Stores the current time in milliseconds for getLastChecked.
     */
    public void updateLastChecked() {
        prefs.edit().putLong("last_checked", new Date().getTime()).apply();
    }

    public boolean isRulesShown() {
        return prefs.getBoolean(rulesKey, false);
    }

    public void setVibrateOn(boolean on) {
        prefs.edit().putBoolean("808f32e3beb9401f8", on).apply();
    }

    public boolean isHintsEnabled() {
        return prefs.getBoolean(hintsKey, true);
    }

    public boolean isMusicOn() {
        return prefs.getBoolean("1e9269b873f88ef64343", true);
    }

    /**
     * Modes are 1-based, so mode 1 gives profiles[0], and a mode outside 1 to 3 throws
     * ArrayIndexOutOfBoundsException. It returns the live object, so edits are kept in storage
     * only after saveAll.
     */
    public GameProfile getProfile(int mode) {
        return profiles[mode - 1];
    }

    public void saveGameSize(int width, int height) {
        prefs.edit()
                .putInt("pref_game_width", width)
                .putInt("pref_game_height", height).apply();
    }

    public void markShown() {
        prefs.edit().putBoolean(shownKey, true).apply();
    }

    public String getSprinterKey() {
        return prefs.getString("Sprinters key", null);
    }

    /**
     * Reads the stored level, falling back to the resource default.
     */
    public int getLevel() {
        int level = prefs.getInt(levelKey, defaultLevel);
        if (level < 0 && level > 1) {
            level = defaultLevel;
            prefs.edit().putInt(levelKey, defaultLevel).apply();
        }
        return level;
    }

    public void setMusicOn(boolean on) {
        prefs.edit().putBoolean("1e9269b873f88ef64343", on).apply();
    }

    public boolean isVibrateOn() {
        return prefs.getBoolean("808f32e3beb9401f8", true);
    }

    /**
     * Updates memory at once, then re-encrypts into "dump" either the purchase's SKU bytes or
     * zeroKey when purchase is null. If encryption fails, the in-memory value is still changed.
     */
    public void setSubscription(Purchase purchase) {
        subscription = purchase;
        byte[] key = Arrays.copyOf(AANative.getDump(), 16);
        Log.d("checkDump", "encrypt");

        try {
            byte[] encryptedData = AppUtils.aesEncrypt(key, purchase == null ? zeroKey : purchase.getSku().getBytes());
            String str = Base64.encodeToString(encryptedData, Base64.DEFAULT);
            prefs.edit().putString("dump", str).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isNightMode() {
        return prefs.getBoolean("fa9c09a827d243b399e2", false);
    }

    public boolean isStartupTips() {
        return prefs.getBoolean(startupTipsKey, true);
    }

    public boolean isAnimating() {
        return prefs.getBoolean("5c3b4afc82044c1591ce", true);
    }

    public boolean isReverseDice() {
        return prefs.getBoolean(reverseKey, defaultReverse);
    }

    /**
     * Stored under the same literal name getSprinterKey reads.
     */
    public void setSprinterKey(String key) {
        prefs.edit().putString("Sprinters key", key).apply();
    }

    public void setDebugMode(boolean isOn) {
        prefs.edit().putBoolean("5fbe22a7880274601273", isOn).apply();
    }

    public boolean hasSubscription() {
        return subscription != null;
    }

    public String getLastTip() {
        return prefs.getString("last tip key", "");
    }

    /**
     * Registers only on the default preferences, not on statsPrefs.
     */
    public void addPrefsListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    /**
     * "0" means no custom language, and the default value comes from resources.
     */
    public boolean hasCustomLanguage() {
        return !"0".equals(prefs.getString(languageKey, defaultLanguage));
    }

    public boolean isTipsEnabled() {
        return prefs.getBoolean(tipsKey, defaultTips);
    }

    public boolean isSoundOn() {
        return prefs.getBoolean(soundKey, true);
    }

    public boolean isNightEnabled() {
        return prefs.getBoolean(nightKey, true);
    }

    public boolean isSoundEnabled() {
        return prefs.getBoolean(soundFxKey, true);
    }

    public boolean isReverseOn() {
        return prefs.getBoolean(reverseOnKey, false);
    }

    public void removePrefsListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    public void setSfxEnabled(boolean on) {
        prefs.edit()
                .putBoolean("90247a8c4a5d5480e", on)
                .apply();
    }

    /**
     * Writes each profile as JSON, then score and styleIndex, each through its own apply.
     */
    public void saveAll() {
        for (int i = 0; i < profiles.length; i++) {
            writeEncrypted(dataKeys[i], gson.toJson(profiles[i]));
        }
        writeEncrypted(scoreKey, String.valueOf(score));
        writeEncrypted(styleKey, String.valueOf(styleIndex));
    }

    public boolean wasTotalReset() {
        return prefs.getBoolean("was_total_reset", false);
    }

    public boolean isAdsShown() {
        return prefs.getBoolean(adsKey, false);
    }

    /**
     * Only the width's presence is checked, and both values are written together by saveGameSize.
     */
    public Point getGameSize() {
        if (!prefs.contains("pref_game_width")) {
            return null;
        }

        int w = prefs.getInt("pref_game_width", 0);
        int h = prefs.getInt("pref_game_height", 0);
        return new Point(w, h);
    }

    public boolean isDebugEnabled() {
        return prefs.getBoolean(debugKey, false);
    }

    /**
     * Shares its literal name with setDebugMode, separate from debugKey, which isDebugEnabled
     * reads.
     */
    public boolean isDevMode() {
        return prefs.getBoolean("5fbe22a7880274601273", false);
    }

    /**
     * Encrypts and writes only when the index actually changes, so setting the same index again
     * costs nothing.
     */
    public void setStyleIndex(int index) {
        if (styleIndex != index) {
            styleIndex = index;
            writeEncrypted(styleKey, String.valueOf(index));
        }
    }

    public boolean isAutoSaveOn() {
        return prefs.getBoolean(autoSaveKey, true);
    }

    /**
     * Stored under the same name getLastTip reads, which returns "" when nothing is stored.
     */
    public void setLastTip(String tipKey) {
        prefs.edit().putString("last tip key", tipKey).apply();
    }

    public SharedPreferences getStatsPrefs() {
        return statsPrefs;
    }
}
