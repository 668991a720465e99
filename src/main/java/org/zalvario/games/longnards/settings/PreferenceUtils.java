/*
 * Reads two game settings, the player position and the dice-button switch, from the default shared
 * preferences, using keys taken from string resources. init builds a static instance that get
 * returns; get returns null before init.
 */
package org.zalvario.games.longnards.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.engine.GameController;

public class PreferenceUtils {

    private static PreferenceUtils instance;

    public static void init(Context context) {
        instance = new PreferenceUtils(context);
    }

	private SharedPreferences mSharedPreferences;
    private String mPlayerPositionKey;
    private String mDiceButtonKey;

    /**
     * The constructor is public, so instances can also be made directly alongside the one init
     * stores.
     */
    public PreferenceUtils(Context context) {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mPlayerPositionKey = context.getResources().getString(R.string.setting_player_position_key);
        mDiceButtonKey = context.getResources().getString(R.string.settings_dice_button_key);
    }

    public static PreferenceUtils get() {
        return instance;
    }

    public GameController.PlayerPosition getPlayerPosition() {
        // A missing value defaults to "0", which gives TopRight; any other stored string, e.g.
        // "1", gives BottomLeft.
        String position = mSharedPreferences.getString(mPlayerPositionKey, "0");
        return "0".equals(position) ? GameController.PlayerPosition.TopRight : GameController.PlayerPosition.BottomLeft;
    }

    public boolean isDiceButton() {
        // False when the setting has never been stored.
        return mSharedPreferences.getBoolean(mDiceButtonKey, false);
    }
}
