package app.dialogs;

import android.widget.CompoundButton;

import org.zalvario.games.longnards.view.PasswordView;

/**
 * Routes a checked change to one of two static handlers; the kind is fixed at construction and the
 * owner must match the class that kind casts to.
 */
public final class CheckedChangeDispatcher implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object owner;

    public CheckedChangeDispatcher(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only kind 0 reaches the options dialog. A kind and owner that disagree fail with a
        // ClassCastException at the first toggle, not at construction.
        switch (kind) {
            case 0:
                OptionsDialogFragment.onExtraToggled((OptionsDialogFragment) owner, buttonView, isChecked);
                break;
            // Every other kind is the password field's show-password box.
            default:
                PasswordView.togglePasswordVisibility((PasswordView) owner, buttonView, isChecked);
        }
    }
}
