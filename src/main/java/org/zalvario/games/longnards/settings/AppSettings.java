package org.zalvario.games.longnards.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Locale;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.engine.GameController;
import org.zalvario.games.longnards.inapp.billing.Purchase;

/**
 * The game's settings, read from the default preferences under the keys of the settings screen.
 * init must run before getInstance. The ad-free subscription is held in memory: it is set only by
 * the billing check (InAppPurchaseManager, at the main menu's start) and by a purchase (InAppActivity),
 * so isDumpStored is false until the store reports a purchase.
 */
public class AppSettings {

    public enum Difficulty {
        Easy, Normal, Hard
    }

    /**
     * Null until init runs, so getInstance returns null before then.
     */
    private static AppSettings instance;

    private final SharedPreferences preferences;
    private final SharedPreferences hitablePreferences;
    private final String blockRuleKey;
    private final String difficultyKey;
    private final String playerColorKey;
    private final String langKey;
    private final String defaultLang;
    private final String statusVisibilityKey;
    private final String vipVisibilityKey;

    private Purchase subscription;

    /**
     * Each call builds a new instance, so any subscription held in memory is dropped.
     */
    public static void init(Context context) {
        instance = new AppSettings(context);
    }

    public static AppSettings getInstance() {
        return instance;
    }

    private AppSettings(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A separate file, apart from the default preferences, that tests and screens reach
        // through getHitablePreferences.
        hitablePreferences = context.getSharedPreferences("hitable", Context.MODE_PRIVATE);
        Resources r = context.getResources();
        blockRuleKey = r.getString(R.string.settings_block_rule_key);
        difficultyKey = r.getString(R.string.settings_difficulty_key);
        playerColorKey = r.getString(R.string.settings_player_color_key);
        langKey = r.getString(R.string.settings_lang_key);
        defaultLang = r.getString(R.string.settings_default_lang);
        statusVisibilityKey = r.getString(R.string.settings_status_visibility_key);
        vipVisibilityKey = r.getString(R.string.settings_vip_visibility_key);
        // Player position and dice button live in PreferenceUtils.
        PreferenceUtils.init(context);
    }

    /**
     * Sets the chosen language on the context's resources; the default-language entry, or no
     * choice, keeps the system language.
     */
    public static void applyLanguage(Context context) {
        // Reads through instance, so this throws if init has not run; wrapLocale does not depend
        // on init.
        String lang = instance.preferences.getString(instance.langKey, instance.defaultLang);
        // A missing, empty or default-language value leaves the locale as it is.
        if (TextUtils.isEmpty(lang) || instance.defaultLang.equals(lang)) {
            return;
        }
        Locale locale = new Locale(lang);
        // Also changes the JVM-wide default locale, which every later locale-dependent format call
        // uses.
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        config.setLocale(locale);
        // Changes the passed context's Resources in place rather than returning a new context.
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /**
     * For attachBaseContext: a context in the chosen language. Reads the preferences directly, since
     * it may run before init.
     */
    public static Context wrapLocale(Context context) {
        Resources res = context.getResources();
        String defaultLang = res.getString(R.string.settings_default_lang);
        String lang = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(res.getString(R.string.settings_lang_key), defaultLang);
        if (TextUtils.isEmpty(lang) || defaultLang.equals(lang)) {
            return context;
        }
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        // Works on a copy, so the original resources keep their configuration; only the returned
        // context carries the new locale.
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    /** Statistics and achievements store. */
    public SharedPreferences getHitablePreferences() {
        return hitablePreferences;
    }

    /** True while an ad-free subscription is held. */
    public boolean isDumpStored() {
        // Same test as hasSubscription: any held Purchase counts.
        return subscription != null;
    }

    public Purchase getSubscription() {
        return subscription;
    }

    public void setSubscription(Purchase purchase) {
        subscription = purchase;
    }

    public boolean hasSubscription() {
        return subscription != null;
    }

    /** Time of the last purchase check, kept under the key the older preferences class used. */
    public void updateLastChecked() {
        // Touches only the stored time; the in-memory subscription is unchanged.
        preferences.edit().putLong("last_checked", System.currentTimeMillis()).apply();
    }

    public boolean isDiceButtonEnabled() {
        return PreferenceUtils.get().isDiceButton();
    }

    public GameController.PlayerPosition getPlayerPosition() {
        return PreferenceUtils.get().getPlayerPosition();
    }

    /** 0 dark, 1 white: the index the settings chooser stores. */
    public int getPlayerColor() {
        // With nothing stored, the player is white (1).
        return preferences.getInt(playerColorKey, 1);
    }

    /** Stored by the list preference as "0" easy, "1" normal, "2" hard. */
    public Difficulty getDifficulty() {
        // Any value other than "0" or "2", including a missing one, reads as Normal.
        String value = preferences.getString(difficultyKey, "1");
        if ("0".equals(value)) {
            return Difficulty.Easy;
        }
        return "2".equals(value) ? Difficulty.Hard : Difficulty.Normal;
    }

    public boolean isBlockRule() {
        return preferences.getBoolean(blockRuleKey, true);
    }

    public boolean isHintsEnabled() {
        // These literal keys must equal the ones the settings screen writes, or the defaults here
        // always win.
        return preferences.getBoolean("hints", true);
    }

    public boolean isVibrateEnabled() {
        return preferences.getBoolean("vibrate", true);
    }

    public boolean isSoundWinEnabled() {
        return preferences.getBoolean("sound_win", true);
    }

    public boolean isSoundLoseEnabled() {
        return preferences.getBoolean("sound_lose", true);
    }

    /** When true the game screen hides its slide menu. */
    public boolean isSlideMenuHidden() {
        // Default false: the slide menu shows until the user turns this on.
        return preferences.getBoolean("slide_menu", false);
    }

    public boolean isShadowEnabled() {
        return preferences.getBoolean("shadow", true);
    }

    public boolean isStatusVisible() {
        return preferences.getBoolean(statusVisibilityKey, true);
    }

    public boolean isVipVisible() {
        return preferences.getBoolean(vipVisibilityKey, true);
    }

    public String getSprintersValue() {
        // Null when never set.
        return preferences.getString("Sprinters key", null);
    }

    public void setSprintersValue(String value) {
        preferences.edit().putString("Sprinters key", value).apply();
    }

    public boolean isHighLeagueMarked() {
        return preferences.getBoolean("high league marked", false);
    }

    public void markHighLeague() {
        // Nothing in this class clears the mark once set.
        preferences.edit().putBoolean("high league marked", true).apply();
    }
}
