/*
 * Click handler for MenuFragmentRegistration that opens one of two dialogs on the fragment's
 * parent fragment manager. Action 0 shows a message built from the info title and the
 * username_info string under the tag "MessageDialog". Any other action opens a new
 * RatingSettingsDialog. Both read the fragment at click time, so it must still be attached for
 * getString and getParentFragmentManager to succeed.
 */
package app.profile;

import android.view.View;

import org.zalvario.games.longnards.R;

import app.dialogs.MessageDialogFragment;
import app.dialogs.RatingSettingsDialog;

public final class DialogClickListener implements View.OnClickListener {
    public final int action;
    public final MenuFragmentRegistration fragment;

    public DialogClickListener(MenuFragmentRegistration menuFragmentRegistration, int i) {
        this.action = i;
        this.fragment = menuFragmentRegistration;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                MenuFragmentRegistration menuFragmentRegistration = this.fragment;
                MessageDialogFragment.newInstance(menuFragmentRegistration.getString(R.string.info_title), menuFragmentRegistration.getString(R.string.username_info)).show(menuFragmentRegistration.getParentFragmentManager(), "MessageDialog");
                return;
            default:
                MenuFragmentRegistration menuFragmentRegistration2 = this.fragment;
                new RatingSettingsDialog().show(menuFragmentRegistration2.getParentFragmentManager(), "RatingSettingsDialog");
                return;
        }
    }
}
