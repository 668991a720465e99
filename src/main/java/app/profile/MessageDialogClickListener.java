/*
 * Click listener whose kind chooses between forwarding to the setup fragment's rating-search
 * handler and showing a dialog built from the new-game and team-game strings.
 */
package app.profile;

import android.view.View;

import app.dialogs.Dialogs;

import org.zalvario.games.longnards.R;

public final class MessageDialogClickListener implements View.OnClickListener {

    public final int kind;
    public final GameSetupFragment fragment;

    public MessageDialogClickListener(GameSetupFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                GameSetupFragment.onFindRatingClick(fragment, view);
                return;
            default:
                // Any kind other than 0 ends here; the dialog is shown through the parent fragment
                // manager under the "MessageDialog" tag.
                Dialogs.newInstance(fragment.getString(R.string.btn_new_game),
                        fragment.getString(R.string.label_team_game))
                        .show(fragment.getParentFragmentManager(), "MessageDialog");
                return;
        }
    }
}
