/*
 * Keeps one process-wide board background, named by a shared-preferences setting, and rebuilds it
 * when the size or name changes. init builds the singleton, and getInstance returns null until it
 * has run; when display metrics are non-zero the first background is sized to the landscape screen
 * minus the ad strip. Every creation goes through createBackground, which maps each name in
 * BACKGROUND_NAMES to its own board class. A replaced background is reset before the new one takes
 * its place.
 */
package org.zalvario.games.longnards.grafics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.grafics.board.BoardView;
import org.zalvario.games.longnards.grafics.board.BoardBackground;
import org.zalvario.games.longnards.grafics.board.BoardRenderer;

public final class BackgroundManager {

    public static final String[] BACKGROUND_NAMES = new String[] {
            "ClassicBackground", "DarkWoodBackground"
    };

    private static BackgroundManager instance;

    private Context mContext;
    private SharedPreferences preferences;
    /**
     * Stays null when the constructor saw zero display metrics; getBackground then creates it
     * lazily.
     */
    private BoardView current;

    private BackgroundManager(Context context) {
        mContext = context.getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        if (metrics.widthPixels != 0 && metrics.heightPixels != 0) {
            // Longer side as width and shorter as height, so the size is landscape in either
            // orientation.
            int width = Math.max(metrics.widthPixels, metrics.heightPixels);
            int height = Math.min(metrics.widthPixels, metrics.heightPixels);


            // In portrait the navigation bar height moves from height to width: 1080 by 1920 with
            // a 126 px bar gives width 2046 and height 954.
            if (metrics.heightPixels > metrics.widthPixels) {
                Resources resources = mContext.getResources();
                int navBarResourceId = resources.getIdentifier("navigation_bar_height",
                        "dimen", "android");
                // getIdentifier returns 0 when the dimension is absent, and then no correction is
                // made.
                int navBarHeight = navBarResourceId > 0
                        ? resources.getDimensionPixelSize(navBarResourceId) : 0;

                height -= navBarHeight;
                width += navBarHeight;
            }

            height -= (int) mContext.getResources().getDimension(R.dimen.ad_height);

            String backgroundName = getBackgroundName();
            current = createBackground(backgroundName, width, height, true);
        }
    }

    /**
     * flipped is true for every background kept in current and false only for previews.
     */
    private BoardView createBackground(String name, int width, int height, boolean flipped) {
        BoardView background;
        if ("ClassicBackground".equals(name)) {
            background = new BoardBackground("ClassicBackground", width, height,
                    mContext.getResources(), flipped);
        } else if ("DarkWoodBackground".equals(name)) {
            background = new BoardRenderer("DarkWoodBackground", width, height,
                    mContext.getResources(), flipped);
        } else {
            throw new IllegalArgumentException("Unknown background name:" + name);
        }
        return background;
    }

    public static BackgroundManager getInstance() {
        return instance;
    }

    public static void init(Context context) {
        instance = new BackgroundManager(context);
    }

    public final BoardView getBackground(int width, int height) {
        if (current == null) {
            String backgroundName = getBackgroundName();
            current = createBackground(backgroundName, width, height, true);
        } else if (width != current.getWidth() || height != current.getHeight()) {
            current.reset();
            String backgroundName = getBackgroundName();
            current = createBackground(backgroundName, width, height, true);
        }
        // Runs on every call, including when the cached instance is returned unchanged.
        current.resetBounds();
        return current;
    }

    public final void setBackground(String name) {
        // Keeps the old size, so current must already exist.
        if (!name.equals(current.getName())) {
            current.reset();
            current = createBackground(name, current.getWidth(), current.getHeight(), true);
        }
    }

    public final Drawable getPreviewDrawable(String name) {
        BoardView background;
        if (current != null && name.equals(current.getName())) {
            background = current;
        } else {
            DisplayMetrics metrics =
                    mContext.getResources().getDisplayMetrics();
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;

            // Previews of other names use the raw display in landscape, with no navigation bar or
            // ad correction, unflipped, and are not stored in current.
            int w = Math.max(width, height);
            int h = Math.min(width, height);

            background = createBackground(name, w, h, false);
        }

        return background.getBoardDrawable();
    }

    @SuppressWarnings("WeakerAccess")
    public final String getBackgroundName() {
        String backgroundKey =
                mContext.getString(R.string.settings_background_key);
        // Defaults to ClassicBackground when the setting was never stored.
        return preferences.getString(backgroundKey, "ClassicBackground");
    }
}
