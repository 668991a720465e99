package org.zalvario.games.longnards.settings;

import android.content.SharedPreferences;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

import org.zalvario.games.longnards.R;

/**
 * Holds the fishka image sets defined in resources and keeps the selected set
 * in the shared preferences, so that it can be edited by the user.
 * 
 */
public final class FishkaPrefs {

	// Locations of fishka images in the resources.
	//
	// Small pictures:
	public static final int[][] smallPieceIds = {
			{ R.drawable.whitemyf, R.drawable.blackmyf },
			{ R.drawable.ez_whitemyf, R.drawable.ez_blackmyf },
			{ R.drawable.fishka_wood_white, R.drawable.fishka_wood_black },
			{ R.drawable.fishka_wood_white_rotated, R.drawable.fishka_wood_black_rotated },
	};
	// Big pictures
	public static final int[][] bigPieceIds = {
			{ R.drawable.whitemyfbig, R.drawable.blackmyfbig },
			{ R.drawable.ez_whitemyfbig, R.drawable.ez_blackmyfbig },
			{ R.drawable.fishka_wood_white_big, R.drawable.fishka_wood_black_big },
			{ R.drawable.fishka_wood_white_big_rotated, R.drawable.fishka_wood_black_big_rotated },
	};
	// Fishka pictures for OpenGL
	public static final int[][] glPieceIds = {
			{ R.drawable.fishka_white_gl, R.drawable.fishka_black_gl },
			{ R.drawable.fishka_mono_white_gl, R.drawable.fishka_mono_black_gl },
			{ R.drawable.fishka_wood_white_gl, R.drawable.fishka_wood_black_gl },
			{ R.drawable.fishka_wood_white_rotated_gl, R.drawable.fishka_wood_black_rotated_gl },
	};

	// Preference key for shared preferences
	public static String prefKey;

	// last known selected piece index
	private static int selectedIndex = 0;

	static List<Object> mListeners = new ArrayList<Object>();

	// Strong reference, as shared preferences hold change listeners weakly.
	private static SharedPreferences.OnSharedPreferenceChangeListener prefListener;

	public static int getSelectedIndex() {
		return selectedIndex;
	}

	public static int[] getBigPieceIds() {
		return bigPieceIds[selectedIndex];
	}

	public static int[] getSmallPieceIds() {
		return smallPieceIds[selectedIndex];
	}

	public static int[] getGlPieceIds() {
		return glPieceIds[selectedIndex];
	}

	/**
	 * An index not below the set count is ignored and not saved.
	 */
	public static void setSelectedIndex(SharedPreferences preferences, int i) {
		boolean saved = false;
		if (i < smallPieceIds.length) {
			selectedIndex = i;
			saved = true;
		}
		if (saved) {
			preferences.edit().putInt(prefKey, i).apply();
		}
	}

	public static void load(SharedPreferences preferences, Resources res) {
		/*
		 * Initialize preferences and get initial value.
		 */
		prefKey = res.getString(R.string.settings_fishkas_key);
		// Index 0, the first set, is used when nothing is stored.
		selectedIndex = preferences.getInt(prefKey, 0);

		/*
		 * This listener checks for changes in the fishka selection. If changed,
		 * then updates the selected index and notifies listeners.
		 */
		prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
					@Override
					public void onSharedPreferenceChanged(
							SharedPreferences prefs, String key) {
						// Picks up index changes written by the settings screen under this key.
						if (key.equals(prefKey)) {
							selectedIndex = prefs.getInt(prefKey,
									selectedIndex);
							notifyChanged();
						}
					}
				};
		preferences.registerOnSharedPreferenceChangeListener(prefListener);
	}

	public static void notifyChanged() {
		for (Object listener : mListeners) {
		}
	}
}
