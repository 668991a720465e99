/*
 * Turns seek bar progress into a font size by adding the owner's minimum, whether or not the user
 * moved the bar. For example, progress 0 gives minFontSize, and progress 5 gives minFontSize plus
 * 5.
 */
package org.zalvario.games.longnards.settings;

import android.widget.SeekBar;

class FontSizeSeekListener implements SeekBar.OnSeekBarChangeListener {
    final FontSizePreference owner;
    FontSizeSeekListener(FontSizePreference owner) {
        this.owner = owner;
    }
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        owner.setFontSize(owner.minFontSize + progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
