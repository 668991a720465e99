/*
 * Routes clicks for MenuFragment. Kind 0 calls onOptionClick; any other kind opens a
 * SettingsDialogFragment tagged RaceSettingsDialog. requireActivity throws if the fragment is not
 * attached when the click arrives.
 */
package app.profile;

import android.view.View;

import app.dialogs.SettingsDialogFragment;

public final class ViewClickRouter implements View.OnClickListener {
    public final int kind;
    public final MenuFragment owner;

    public ViewClickRouter(MenuFragment fragment, int i) {
        this.kind = i;
        this.owner = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                MenuFragment.onOptionClick(this.owner, view);
                return;
            default:
                MenuFragment fragment = this.owner;
                new SettingsDialogFragment().show(fragment.requireActivity().getSupportFragmentManager(), "RaceSettingsDialog");
                return;
        }
    }
}
