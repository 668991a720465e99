/*
 * Dialog button handler that ignores its activity argument and always cancels the clicked dialog.
 */
package org.zalvario.games.longnards;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

    CancelClickListener(OfflineProfileActivity activity) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
