/*
 * Handles a tap on one image in a drawable choice list by moving the checkmark from the previously
 * selected view to the tapped one. It then saves this choice's index under the preference key and
 * sets the preview text background to the chosen drawable.
 */
package org.zalvario.games.longnards.settings;

import org.zalvario.games.longnards.R;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

class DrawableChoiceListener implements View.OnClickListener {
    final DrawablePreference preference;
    final int index;
    final Drawable drawable;
    DrawableChoiceListener(DrawablePreference preference, int index, Drawable drawable) {
        this.preference = preference;
        this.index = index;
        this.drawable = drawable;
    }

    @Override
    public void onClick(final View imageView) {
        // On the first tap there is no earlier selection, so the check skips clearing a checkmark.
        if (preference.selectedView != null) {
            preference.selectedView.setImageDrawable(null);
        }
        preference.selectedView = (ImageView)imageView;
        preference.selectedView.setImageResource(R.drawable.checkbox_checked_blue24);
        // commit writes the index synchronously, before the preview and selected index change.
        preference.getSharedPreferences().edit()
                .putInt(preference.getKey(), index)
                .commit();
        preference.previewText.setBackground(drawable);
        preference.selectedIndex = index;
    }
}
