/*
 * Dialog handler that wipes all of the activity's game stats, then refreshes its displayed
 * statistics.
 */
package org.zalvario.games.longnards;

import android.content.DialogInterface;

class OfflineResetListener implements DialogInterface.OnClickListener {

    final OfflineProfileActivity activity;

    OfflineResetListener(OfflineProfileActivity profileActivity) {
        this.activity = profileActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.gameStats.resetAll();
        // Runs after the reset so the screen shows the cleared values.
        activity.updateStats();
    }
}
