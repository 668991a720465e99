/*
 * Keeps one background at a time for the game area and builds separate, unkept backgrounds for any
 * other name asked for. The game background is built eagerly in the constructor from the size last
 * saved through PreferenceUtils; getBackground later saves and applies the actual size, rebuilding
 * when it differs. The kind comes from default preferences, and setBackground swaps the kind while
 * keeping the current size. init must be called before getInstance returns anything but null.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import app.board.BoardBase;
import app.board.BoardRenderer;
import app.board.BoardSideRenderer;
import app.settings.PreferenceUtils;
import org.zalvario.games.longnards.R;

public class BackgroundManager {

    /**
     * The only names createBackground accepts; any other name throws IllegalArgumentException.
     */
    public static final String[] backgroundNames = {"ClassicBackground", "DarkWoodBackground"};
    private static BackgroundManager instance;
    private SharedPreferences preferences;
    private BoardBase currentBackground;
    private Context context;


    private BackgroundManager(Context context) {
        // The application context is held so the singleton does not keep an Activity alive.
        this.context = context.getApplicationContext();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
        Point size = PreferenceUtils.getInstance().getGameSize();
        // A missing or zero saved size leaves currentBackground null, so the first getBackground
        // call creates it.
        if (size != null && size.x != 0 && size.y != 0){
            currentBackground = createBackground(getSavedBackgroundName(), size.x, size.y, true);
        }
    }

    public static BackgroundManager getInstance(){
        return instance;
    }

    /**
     * isGame is true for the shared game background and false for ones built only to supply a
     * drawable.
     */
    private BoardBase createBackground(String name, int width, int height, boolean isGame){
        if ("ClassicBackground".equals(name)){
            return new BoardSideRenderer("ClassicBackground", width, height, context.getResources(), isGame);
        }else if ("DarkWoodBackground".equals(name)){
            return new BoardRenderer("DarkWoodBackground", width, height, context.getResources(), isGame);
        }else {
            throw new IllegalArgumentException("Unknown background name:" + name);
        }
    }

    public static void init(Context context){
        instance = new BackgroundManager(context);
    }

    /**
     * Reuses the game background when the name matches; otherwise builds a new one in landscape
     * proportions, the larger screen side as width, e.g. a 1080x2400 display gives 2400x1080, and
     * keeps no reference to it.
     */
    public Drawable getBackgroundDrawable(String name){
        if (currentBackground != null && name.equals(currentBackground.getName())){
            return currentBackground.getDrawable();
        }else {
            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
            int width = Math.max(screenWidth, screenHeight);
            int height = Math.min(screenWidth, screenHeight);
            var background = createBackground(name, width, height, false);
            return background.getDrawable();
        }
    }

    /**
     * Saving the size first lets the next init build the background eagerly. A matching size
     * reuses the existing instance, while any change releases it before creating the replacement;
     * updateBounds runs either way.
     */
    public BoardBase getBackground(int width, int height) {
        // тут будем вызывать менеджер, и он нам даст фон для игры, и может быть есть уже готовый, или нужно сделать.
        PreferenceUtils.getInstance().saveGameSize(width, height);
        if (currentBackground == null){
            currentBackground = createBackground(getSavedBackgroundName(), width, height, true);
        }else if (width != currentBackground.getWidth() || height != currentBackground.getHeight()){
            currentBackground.release();
            currentBackground = createBackground(getSavedBackgroundName(), width, height, true);
        }
        currentBackground.updateBounds();
        return currentBackground;
    }

    public void setBackground(String name){
        // Before the first sized creation there is nothing to switch; getBackground later reads
        // the saved name when it creates one.
        if (currentBackground == null){
            return;
        }
        if (!name.equals(currentBackground.getName())){
            currentBackground.release();
            currentBackground = createBackground(name, currentBackground.getWidth() , currentBackground.getHeight(), true);
        }
    }

    /**
     * Defaults to ClassicBackground when nothing is stored under the key from
     * R.string.prefs_background.
     */
    public String getSavedBackgroundName(){
        String key = context.getString(R.string.prefs_background);
        return preferences.getString(key, "ClassicBackground");
    }
}
