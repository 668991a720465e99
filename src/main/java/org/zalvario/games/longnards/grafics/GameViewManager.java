/*
 * Holds one process-wide choice between OpenGL and Canvas rendering, read from the "opengl"
 * default preference and the API level and kept current by a preference listener. init(context)
 * must run before get(), which otherwise returns null. getGameView reads the flag at call time, so
 * a change affects only views built afterwards.
 */
package org.zalvario.games.longnards.grafics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;

import org.zalvario.games.longnards.L;
import org.zalvario.games.longnards.grafics.openGL.GameViewGL;

public class GameViewManager {
    private static GameViewManager instance;
    public static final String SHARED_PREFERENCE_OPEN_GL_KEY = "opengl";
    private boolean openGl = true;

    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly; an
     * anonymous listener with no other reference could be collected and stop receiving changes.
     */
    SharedPreferences.OnSharedPreferenceChangeListener mListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (SHARED_PREFERENCE_OPEN_GL_KEY.equals(key)) {
                if (Build.VERSION.SDK_INT > 8) {
                    // Defaults to false here but to true in the constructor, so a missing key
                    // after a change event turns OpenGL off.
                    openGl = sharedPreferences.getBoolean(SHARED_PREFERENCE_OPEN_GL_KEY, false);
                }
            }
        }
    };

    public GameViewManager(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        pref.registerOnSharedPreferenceChangeListener(mListener);
        if (Build.VERSION.SDK_INT < 8) {
            openGl = false;
        } else {
            // On API 8 and above the stored value is used, defaulting to OpenGL when the key was
            // never set.
            openGl = pref.getBoolean(SHARED_PREFERENCE_OPEN_GL_KEY, true);
        }
    }

    public static void init(Context context) {
        instance = new GameViewManager(context);
    }

    public static GameViewManager get() {
        return instance;
    }

    public boolean isOpenGl() {
        return openGl;
    }

    public BoardView getGameView(FrameLayout frame, Context context) {
        L.d("dice", "getGameView");
        if (openGl) {
            GameOverlayView overlay = new GameOverlayView(context);
            GameViewGL gl = new GameViewGL(context, overlay);
            // The overlay is added after the GL view, so the FrameLayout draws it on top.
            frame.addView(gl.getView());
            frame.addView(overlay);
            return gl;
        } else {
            GameViewCanvas canvasView = new GameViewCanvas(context);
            frame.addView(canvasView.getView());
            return canvasView;
        }
    }
}
