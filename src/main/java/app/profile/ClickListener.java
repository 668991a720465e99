/*
 * View click listener that uses the int given at construction to pick one of three actions. The
 * stored object is cast to the fragment or panel type that the chosen action needs.
 */
package app.profile;

import android.view.View;

import app.dialogs.OptionsDialogFragment;

public final class ClickListener implements View.OnClickListener {
    /**
     * Both fields are set once. first must be of the type the chosen case casts to, or onClick
     * throws ClassCastException.
     */
    public final int second;
    public final Object first;

    public ClickListener(final Object fragment, final int i) {
        second = i;
        first = fragment;
    }

    // The id chosen at construction selects which handler runs.
    @Override
    public final void onClick(final View v) {
        switch (second) {
            case 0:
                RoomInvites roomInvites = ((RoomInvites) first);
                OptionsDialogFragment createDialog = new OptionsDialogFragment();
                // Making RoomInvites the target fragment, with request code 1, lets the dialog
                // report back to it.
                createDialog.setTargetFragment(roomInvites, 1);
                createDialog.show(
                        roomInvites.getActivity().getSupportFragmentManager(), "CreateRoomDialog");
                break;
            case 1:
                ((ChatMentionPanel) first).handleClick();
                break;
            default:
                // Any id other than 0 or 1 takes this branch.
                ProfileFragment.openLastGames((ProfileFragment) first, v);
                break;
        }
    }
}
