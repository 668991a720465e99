/*
 * Click handler for MenuFragment with two behaviours chosen by kind. Kind 0 shows the ad_info
 * string under the info title on the parent fragment manager. Any other value delegates to
 * MenuFragment.onActionClick with the clicked view.
 */
package app.profile;

import android.view.View;

import org.zalvario.games.longnards.R;

import app.dialogs.MessageDialogFragment;

public final class HelpClickListener implements View.OnClickListener {
    public final int kind;
    public final MenuFragment fragment;

    public HelpClickListener(MenuFragment menuFragment, int i) {
        this.kind = i;
        this.fragment = menuFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                MenuFragment menuFragment = this.fragment;
                String string = menuFragment.getString(R.string.ad_info);
                MessageDialogFragment.newInstance(menuFragment.getString(R.string.info_title), string).show(menuFragment.getParentFragmentManager(), "MessageDialog");
                return;
            default:
                MenuFragment.onActionClick(this.fragment, view);
                return;
        }
    }
}
