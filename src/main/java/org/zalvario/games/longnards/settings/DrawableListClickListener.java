/*
 * Opens the owning list preference's dialog whenever the preference is clicked, and returns true
 * to mark the click as handled.
 */
package org.zalvario.games.longnards.settings;

import android.preference.Preference;

class DrawableListClickListener implements Preference.OnPreferenceClickListener {
    final DrawableListPreference owner;
    DrawableListClickListener(DrawableListPreference owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        DrawableListPreference.showDialog(owner);
        return true;
    }
}
