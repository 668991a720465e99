/*
 * Listener for the ignore confirmation dialog. Its negative callback adds the username to the
 * stored ignore list and shows a toast naming that user; its positive callback does nothing.
 */
package app.chat;

import android.os.Bundle;
import android.widget.Toast;

import app.dialogs.MessageDialogFragment2;

import org.zalvario.games.longnards.R;

import stickers.IgnoreListStore;

class ReportConfirmListener implements MessageDialogFragment2.MessageDialogListener {
    final BoardController panel;
    final String username;

    ReportConfirmListener(BoardController boardController, String str) {
        panel = boardController;
        username = str;
    }

    @Override
    public void onNegative(int action, Bundle bundle) {
        IgnoreListStore.add(panel.activity, username);
        Toast.makeText(panel.activity, panel.activity.getString(R.string.ignore_added, username), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPositive(int action, Bundle bundle) {
    }
}
