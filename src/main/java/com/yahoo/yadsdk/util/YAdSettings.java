/*
 * Keeps SDK settings as string key-value pairs in a private shared-preferences file, reached
 * through one process-wide instance. getInstance creates that instance lazily. initialize has to
 * receive a context before reads or writes take effect; until then, writes and removals only log
 * and getValue returns null. Writes and removals are synchronized on the instance, and each is
 * committed as one batch.
 */
package com.yahoo.yadsdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.yahoo.yadsdk.Constants.LogSensitivity;

import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * This class provides the interface to change the settings of the SDK
 * at runtime. The settings are kept in shared preferences.
 */

public class YAdSettings {
	private final String SHARED_PREF_NAME = "adsettings";
	private static YAdSettings yadSettings = null;

	/** Backing store of the settings. */
	protected SharedPreferences settingsStore;

	protected YAdSettings() {

	}

	/**
	 * The class lock guards the lazy creation, so concurrent first calls still share one instance.
	 */
	public static YAdSettings getInstance() {
		synchronized (YAdSettings.class) {
			if (yadSettings == null) {
				yadSettings = new YAdSettings();
			}
		}
		return yadSettings;
	}

	public void initialize(Context applicationContext) {
		if (applicationContext != null) {
			settingsStore = applicationContext.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
		} else {
			YAdLog.w("yadsdk_log", "Not able to save the adsettings", LogSensitivity.WHOLE_WORLD);
		}
	}

	public synchronized void changeSettings(Map<String, String> settingsMap) {
		if (settingsMap != null) {
			if (settingsStore == null) {
				YAdLog.w("yadsdk_log", "Don't have the settings store to save the settings", LogSensitivity.WHOLE_WORLD);
			} else {
				Editor settingsEditor = settingsStore.edit();
				// All entries go through one editor and a single commit, so the whole map is
				// written as one batch.
				for (Entry<String, String> entry : settingsMap.entrySet()) {
					String name = entry.getKey();
					String value = entry.getValue();
					YAdLog.v("yadsdk_log", "Putting " + name + "in settings store with value = " + value, LogSensitivity.YAHOO_SENSITIVE);
					settingsEditor.putString(name, value);
				}
				settingsEditor.commit();		
			}
		}
	}
	
	/**
	 * Returns false only for a null key set. With no store it logs and returns true; otherwise it
	 * returns true after committing.
	 */
	public synchronized boolean removeSettings(Set<String> keys) {
		boolean result = false;
		if (keys == null) {
			result = false;
		} else if (settingsStore == null) {
			YAdLog.w("yadsdk_log", "Don't have the settings store to remove the settings", LogSensitivity.WHOLE_WORLD);
			result = true;
		} else {
			Editor settingsEditor = settingsStore.edit();
			for (String key : keys) {
				// Keys that are not in the store are skipped, so unknown names in the set do no
				// harm.
				if (settingsStore.contains(key)) {
					YAdLog.d("yadsdk_log", "Removing key = " + key, LogSensitivity.YAHOO_SENSITIVE);
					settingsEditor.remove(key);
				}
			}
			settingsEditor.commit();
			result = true;
		}
		return result;
	}
	
	public String getValue(String key) {
		String value = null;
		YAdLog.d("yadsdk_log", "Getting value for key = " + key, LogSensitivity.YAHOO_SENSITIVE);
		if (settingsStore != null) {
			// A key that was never set gives null, the same result as a store that was never
			// initialized.
			if (settingsStore.contains(key)) {
				YAdLog.d("yadsdk_log", "Store contains key = " + key, LogSensitivity.YAHOO_SENSITIVE);
				value = settingsStore.getString(key, null);
				YAdLog.d("yadsdk_log", "returning value = " + value, LogSensitivity.YAHOO_SENSITIVE);
			}
		}
		return value;
	}
}
