/*
 * Holds a static catalogue of sixteen dice styles and tracks which one the user has picked. Each
 * style pairs an icon with mesh data files, a rotation table and an optional unlocking
 * achievement. Constructing an instance reads the saved choice and recomputes every style's owned
 * flag from achievement timestamps in AppSettings' preferences. setSelected writes the choice back
 * to the same store. loadAssets caches one shared mesh built from the rounded dice files.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.achieve.AchieveManager;
import org.zalvario.games.longnards.achieve.Achievement;
import org.zalvario.games.longnards.settings.AppSettings;
import gfx.gl.IndexedMesh;

import java.util.ArrayList;
import java.util.List;

public class DiceSettings {
    /**
     * Rotation table given to every style whose vertex file is exactly dices/vnt_data.wmv, which
     * here means the eight rounded ones. It holds 24 floats written as six rows of four and is
     * shared by reference, not copied per style.
     */
    final static float[] rotationVnt = new float[] {
            0, 0, 1, 0,
            0, -1, 0, 0,

            0, 0, -1, 0,
            -1, 0, 0, 0,

            1, 0, 0, 0,
            0, 1, 0, 0
    };

    /**
     * Rotation table given to every other style, which here means the eight corner ones, because
     * the DiceStyle constructor picks it for any vertex path except dices/vnt_data.wmv. It uses
     * the same six-rows-of-four layout.
     */
    final static float[] rotationInd = new float[] {
            1, 0, 0, 0,
            0, 0, -1, 0,

            0, 0, 1, 0,
            -1, 0, 0, 0,

            0, -1, 0, 0,
            0, 1, 0, 0
    };

    /**
     * Static catalogue shared by all DiceSettings instances; index 0 is the fallback choice when
     * no style name is saved.
     */
    private final static List<DiceStyle> styles = new ArrayList<>(16);
    /**
     * Mesh cached by loadAssets and kept for the life of the class.
     */
    private static IndexedMesh assets;

    static {
        // Entries with unlock resource 0 (the two white ones) are always owned. The rest resolve
        // their achievement through AchieveManager.findByKey while this class loads, so
        // AchieveManager must be usable at that point.
        styles.add(new DiceStyle("dice_rounded_white",          R.drawable.dice_rounded_white,          "dices/vnt_data.wmv", "dices/ind_data.wmv", 0));
        styles.add(new DiceStyle("dice_rounded_blue",           R.drawable.dice_rounded_blue,           "dices/vnt_data.wmv", "dices/ind_data.wmv", R.string.achieve_first_game_key));
        styles.add(new DiceStyle("dice_rounded_green",          R.drawable.dice_rounded_green,          "dices/vnt_data.wmv", "dices/ind_data.wmv", R.string.achieve_novice_key));
        styles.add(new DiceStyle("dice_rounded_black",          R.drawable.dice_rounded_black,          "dices/vnt_data.wmv", "dices/ind_data.wmv", R.string.achieve_game10_key));
        styles.add(new DiceStyle("dice_rounded_red",            R.drawable.dice_rounded_red,            "dices/vnt_data.wmv", "dices/ind_data.wmv", R.string.achieve_mars_win_key));
        styles.add(new DiceStyle("dice_rounded_wood",           R.drawable.dice_rounded_wood,           "dices/vnt_data.wmv", "dices/ind_data.wmv", R.string.achieve_block_key));
        styles.add(new DiceStyle("dice_rounded_marble_dark",    R.drawable.dice_rounded_marble_dark,    "dices/vnt_data.wmv", "dices/ind_data.wmv", R.string.achieve_amateur_key));
        styles.add(new DiceStyle("dice_rounded_marble_light",   R.drawable.dice_rounded_marble_light,   "dices/vnt_data.wmv", "dices/ind_data.wmv", R.string.achieve_2inrow_key));

        // Corner styles use their own mesh files, and that path difference is also what gives them
        // rotationInd.
        styles.add(new DiceStyle("dice_corner_white",           R.drawable.dice_corner_white,           "dices/corner_vnt_data.wmv", "dices/corner_ind_data.wmv", 0));
        styles.add(new DiceStyle("dice_corner_blue",            R.drawable.dice_corner_blue,            "dices/corner_vnt_data.wmv", "dices/corner_ind_data.wmv", R.string.achieve_first_win_key));
        styles.add(new DiceStyle("dice_corner_green",           R.drawable.dice_corner_green,           "dices/corner_vnt_data.wmv", "dices/corner_ind_data.wmv", R.string.achieve_5inrow_key));
        styles.add(new DiceStyle("dice_corner_black",           R.drawable.dice_corner_black,           "dices/corner_vnt_data.wmv", "dices/corner_ind_data.wmv", R.string.achieve_game100_key));
        styles.add(new DiceStyle("dice_corner_dice_red" ,       R.drawable.dice_corner_dice_red,        "dices/corner_vnt_data.wmv", "dices/corner_ind_data.wmv", R.string.achieve_koks_win_key));
        styles.add(new DiceStyle("dice_corner_wood",            R.drawable.dice_corner_wood,            "dices/corner_vnt_data.wmv", "dices/corner_ind_data.wmv", R.string.achieve_home_mars_win_key));
        styles.add(new DiceStyle("dice_corner_marble_black",    R.drawable.dice_corner_marble_black,    "dices/corner_vnt_data.wmv", "dices/corner_ind_data.wmv", R.string.achieve_10inrow_key));
        styles.add(new DiceStyle("dice_corner_marble_white",    R.drawable.dice_corner_marble_white,    "dices/corner_vnt_data.wmv", "dices/corner_ind_data.wmv", R.string.achieve_game1000_key));
    }

    /**
     * Current choice: the constructor sets it from storage and setSelected replaces it.
     */
    private DiceStyle selected;

    /**
     * Requires AppSettings to be initialised first, since it reads the achievements store from its
     * instance.
     */
    public DiceSettings(Context context) {
        SharedPreferences prefs = AppSettings.getInstance().getHitablePreferences();
        Resources r = context.getResources();

        // Saved style name, compared against DiceStyle.styleName below.
        String styleKey = prefs.getString("dices_settings_key", null);

        // With nothing saved, the first style is chosen, and the loop then only refreshes owned
        // flags.
        if (styleKey == null) {
            selected = styles.get(0);
        }

        for (DiceStyle style : styles) {
            // The null guard keeps the first matching style and skips the name test once a choice
            // exists.
            if (selected == null && style.styleName.equals(styleKey)) {
                selected = style;
            }

            // Owned flags live on the shared static styles, so every construction rewrites them
            // for all instances.
            if (style.unlockItem == null) {
                style.owned = true;
            } else {
                // The achievement's key resource resolves to a string that is used as a preference
                // name holding a timestamp. A value of 0 or an absent entry means not earned; any
                // nonzero value, such as 1, makes the style owned.
                int id = style.unlockItem.getKeyRes();
                String achName = r.getString(id);
                long timestamp = prefs.getLong(achName, 0);
                style.owned = timestamp != 0;
            }
        }
    }

    /**
     * Builds the mesh only on the first call, from the rounded dice files, and ignores the context
     * on later calls; the corner files are never loaded here.
     */
    public static IndexedMesh loadAssets(Context context) {
        if (assets == null) {
            assets = new IndexedMesh(context, "dices/vnt_data.wmv", "dices/ind_data.wmv");
        }
        return assets;
    }

    /**
     * Updates memory at once and persists the style name asynchronously through apply; selected
     * must not be null because its styleName is read.
     */
    public void setSelected(DiceStyle selected) {
        this.selected = selected;
        AppSettings.getInstance().getHitablePreferences().edit().putString("dices_settings_key", selected.styleName).apply();
    }

    public DiceStyle getSelected() {
        return selected;
    }

    /**
     * Returns the static list itself, so any change made through it affects every instance.
     */
    public List<DiceStyle> getStyles() {
        return styles;
    }

    /**
     * One dice look: name, icon, asset paths, rotation and unlock item are fixed at construction,
     * and only owned changes, set by the DiceSettings constructor.
     */
    public static class DiceStyle {
        public final Achievement unlockItem;
        @DrawableRes
        public final int iconRes;
        public final String styleName;
        public final String vntData;
        public final String indData;
        public final float[] rotation;
        public boolean owned;

        public DiceStyle(String styleName, @DrawableRes int iconRes, String vntData, String indData, @StringRes int unlockItemNameResId) {
            this.styleName = styleName;
            this.iconRes = iconRes;
            this.vntData = vntData;
            this.indData = indData;
            // Resource id 0 means the style needs no achievement, and unlockItem stays null.
            if (unlockItemNameResId == 0) {
                unlockItem = null;
            } else {
                unlockItem = AchieveManager.findByKey(unlockItemNameResId);
            }
            // Rotation is chosen by exact vertex path. For example, dice_corner_white passes
            // dices/corner_vnt_data.wmv, fails this test and gets rotationInd.
            if ("dices/vnt_data.wmv".equals(vntData)) {
                rotation = rotationVnt;
            } else {
                rotation = rotationInd;
            }
        }
    }
}
