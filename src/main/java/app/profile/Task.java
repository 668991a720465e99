/*
 * Runnable that uses the int given at construction to pick an action. Id 0 shows an
 * invalid-password or room-not-found error dialog on the RoomInvites screen reached through a
 * password callback. Any other id shows a consent information dialog from a ProfileFragment and
 * then marks it shown in PreferenceUtils.
 */
package app.profile;

import org.zalvario.games.longnards.R;

import app.dialogs.MessageDialogFragment;
import app.dialogs.MessageDialogFragment2;
import app.settings.PreferenceUtils;

public final class Task implements Runnable {
    public final int i;
    /**
     * The meaning of first and second depends on the id: for 0 they are a PasswordCallback and an
     * error String, otherwise a ProfileFragment and a PreferenceUtils.
     */
    public final Object first;
    public final Object second;

    public Task(final Object fragment, final Object preferenceUtils, final int i) {
        this.i = i;
        first = fragment;
        second = preferenceUtils;
    }

    // The id chosen at construction selects which action runs.
    @Override
    public final void run() {
        switch (i) {
            case 0:
                final RoomInvites.JoinPrompt.PasswordCallback callback = (RoomInvites.JoinPrompt.PasswordCallback) first;
                final String error = (String) second;
                int message = R.string.invalidPass;
                // Only the exact text "Wrong password!" selects the invalid-password message. Any
                // other error, including null, selects room-not-found.
                if (!"Wrong password!".equals(error)) {
                    message = R.string.roomNotFound;
                }
                // The dialog is shown only while the fragment is attached, resumed and flagged
                // visible, so nothing appears after the user has left that screen.
                if (callback.joinPrompt.roomInvites.getActivity() != null && callback.joinPrompt.roomInvites.isResumed() && callback.joinPrompt.roomInvites.visibleToUser) {
                    MessageDialogFragment.newInstance(callback.joinPrompt.roomInvites.getString(R.string.error), callback.joinPrompt.roomInvites.getString(message)).show(callback.joinPrompt.roomInvites.getParentFragmentManager(), "MessageDialog");
                }
                break;
            default:
                final ProfileFragment fragment = (ProfileFragment) first;
                final PreferenceUtils preferenceUtils = (PreferenceUtils) second;
                int request = ProfileFragment.DEFAULT_REQUEST;
                MessageDialogFragment2.newInstanceCancelBottom(fragment.getString(R.string.info_title), fragment.getString(R.string.dialogsConsent), null, true)
                        .show(fragment.getActivity().getSupportFragmentManager(), "StyledAlertDialog");
                // This runs right after show is requested, so the flag is recorded even if the
                // user never interacts with the dialog.
                preferenceUtils.markShown();
                break;
        }
    }
}
