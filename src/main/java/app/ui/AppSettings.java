/*
 * Holds the process-wide choice between the OpenGL and Canvas game renderers, read from default
 * shared preferences under the "opengl" key and kept current by a change listener. init must run
 * before getInstance, which otherwise returns null. createGameView uses the current choice to
 * build the matching view, insert it into the given parent and hand it back as a GameSurface.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;

import org.zalvario.games.longnards.AppLog.AppLogger;
import org.zalvario.games.longnards.grafics.GameOverlayView;
import org.zalvario.games.longnards.grafics.GameViewCanvas;
import org.zalvario.games.longnards.grafics.openGL.GameViewGL;

public class AppSettings {

    /**
     * Kept in a field because SharedPreferences holds registered listeners weakly; a lambda with
     * no other strong reference could be collected and stop receiving changes.
     */
    SharedPreferences.OnSharedPreferenceChangeListener prefsListener = (prefs, key) -> {
        if ("opengl".equals(key)){
            useOpenGL = prefs.getBoolean("opengl", false);
        }
    };

    private static AppSettings instance;

    private boolean useOpenGL = true;

    public AppSettings(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
        useOpenGL = prefs.getBoolean("opengl", true);
    }

    public static void init(Context context){
        instance = new AppSettings(context);
    }

    public static AppSettings getInstance() {
        return instance;
    }

    /**
     * In OpenGL mode the overlay is added at index 1, above the GL surface at index 0; the Canvas
     * view alone goes to index 0, beneath any children the parent already has.
     */
    public GameSurface createGameView(FrameLayout parent, Context context){
        AppLogger.append2("dice", "getGameView");

        View view;
        GameSurface result;
        if (useOpenGL) {
            GameOverlayView overlayView = new GameOverlayView(context);
            GameViewGL gameViewGL = new GameViewGL(context, overlayView);
            view = gameViewGL;
            result = gameViewGL;
            parent.addView(view, 0);
            parent.addView(overlayView, 1);

        } else {
            GameViewCanvas gameViewCanvas = new GameViewCanvas(context);
            view = gameViewCanvas;
            result = gameViewCanvas;
            parent.addView(view, 0);
        }
        return result;
    }

    public boolean isOpenGL() {
        return useOpenGL;
    }

}
