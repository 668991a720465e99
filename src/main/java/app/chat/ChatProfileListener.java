/*
 * Carries out the chat popup's actions for a username. Profile opens ProfileActivity with the name
 * and a claim flag set to true; favorite only refreshes the chat adapter; share opens the ignore
 * confirmation dialog; copy places the name in the mention panel.
 */
package app.chat;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import org.zalvario.games.longnards.rest.ui.ProfileActivity;

import ui.popup.SharePopup;

class ChatProfileListener implements SharePopup.Callback {

    final FragmentActivity activity;
    final BoardController panel;

    ChatProfileListener(BoardController panel, FragmentActivity fragmentActivity) {
        this.panel = panel;
        activity = fragmentActivity;
    }

    @Override
    public void onProfile(String username) {
        final Intent intent = new Intent(activity, ProfileActivity.class);
        intent.putExtra("username argument", username);
        intent.putExtra("claim argument", true);
        activity.startActivity(intent);
    }

    @Override
    public void onFavorite(String username) {
        panel.adapter.notifyDataSetChanged();
    }

    @Override
    public void onShare(String username) {
        BoardController.showUserDialog(panel, username);
    }

    @Override
    public void onCopy(String username) {
        panel.inputController.setText(username);
    }
}
