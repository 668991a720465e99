/*
 * Holds, as a process-wide singleton, whether the board renders with OpenGL, keeps that flag in
 * step with the "opengl" preference, reports it to Crashlytics, and builds the matching board
 * view. init must run before getInstance, which otherwise returns null.
 */
package org.zalvario.games.longnards.grafics;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;

import com.crashlytics.android.Crashlytics;

import org.zalvario.games.longnards.AppLog;
import org.zalvario.games.longnards.grafics.openGL.GameViewGL;

public final class GameSettings {

	private static GameSettings instance;

	private boolean openGl = true;

	/**
	 * Kept in a field because SharedPreferences holds registered listeners only weakly; a listener
	 * with no other reference could be collected and stop receiving changes.
	 */
	SharedPreferences.OnSharedPreferenceChangeListener prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

		@Override
		public final void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, String key) {
			if ("opengl".equals(key)) {
				openGl = sharedPreferences.getBoolean("opengl", false);
				Crashlytics.setBool("OpenGL", openGl);
			}
		}

	};

	private GameSettings(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.registerOnSharedPreferenceChangeListener(prefListener);
		openGl = prefs.getBoolean("opengl", true);
		Crashlytics.setBool("OpenGL", openGl);
	}

	public static GameSettings getInstance() {
		return instance;
	}

	public static void init(Context context) {
		instance = new GameSettings(context);
	}

	public boolean isOpenGl() {
		return openGl;
	}

	/**
	 * In OpenGL mode the overlay is added after the board view, so the FrameLayout draws it on
	 * top; the Canvas path adds no overlay.
	 */
	public BoardView createGameView(FrameLayout baseLayout, Context context) {
		AppLog.d("dice", "getGameView");
		if (openGl) {
			GameOverlayView overlay = new GameOverlayView(context);
			GameViewGL boardView = new GameViewGL(context, overlay);
			baseLayout.addView(boardView);
			baseLayout.addView(overlay);
			return boardView;
		} else {
			BoardView boardView = new GameViewCanvas(context);
			baseLayout.addView(boardView.getView());
			return boardView;
		}
	}

}
