/*
 * Runs the join or watch flow for a custom room. checkAndJoin stores the callback, then either
 * shows a join/watch dialog for viewable rooms or goes straight to joinRoom. joinRoom asks for a
 * password when the room has one; otherwise it shows a confirmation dialog whose extras carry the
 * username. Every invite goes through RoomInvites.inviteUser with the context of the stored
 * callback, so that callback must be a ProfileHost and must be set before any dialog answer
 * arrives.
 */
package app.join;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import dialogs.EnterPasswordDialog;
import dialogs.JoinCustomRoomDialog;
import app.dialogs.MessageDialogFragment2;
import helpers.BundleUtils;
import profile.ProfileHost;
import app.profile.RoomInvites;

import org.zalvario.games.longnards.rest.model.WebCustomRoom;

public class CustomRoomJoiner implements JoinCustomRoomDialog.JoinListener,
        MessageDialogFragment2.MessageDialogListener {

    /**
     * Declares no methods; the stored instance is used only after a cast to ProfileHost.
     */
    public interface JoinCallback {

    }

    private final FragmentManager fragmentManager;
    private final Context context;

    public CustomRoomJoiner(Context context, FragmentManager fragmentManager) {
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    private JoinCallback callback;

    /**
     * Called from the password dialog's callback with the entered password; unlike the other paths
     * it leaves callback set.
     */
    public static void onPasswordEntered(CustomRoomJoiner joiner, WebCustomRoom room, String password,
                                         Bundle extras) {
        RoomInvites.inviteUser(((ProfileHost) joiner.callback).context, room.user, password, false);
    }

    @Override
    public void onPositive(int which, Bundle extras) {
        // The positive button only drops the callback, so no invite is sent from this path.
        callback = null;
    }

    public void joinRoom(WebCustomRoom room) {
        if (room.pass) {
            Bundle args = new Bundle();
            // The username travels nested under the key "bundle" in the password dialog's
            // arguments.
            args.putString("username", room.user);


            EnterPasswordDialog dialog = new EnterPasswordDialog();
            Bundle bundle = new Bundle();
            bundle.putBundle("bundle", args);
            dialog.setArguments(bundle);
            dialog.setCallback((password, extras) -> onPasswordEntered(this, room, password, extras));

            dialog.setRetainInstance(false);
            dialog.show(fragmentManager, "EnterPasswordDialog");
        } else {
            String user = room.user;
            Bundle extras = BundleUtils.withString("username", user);
            MessageDialogFragment2 messageDialogFragment = MessageDialogFragment2.newInstanceWithOkButton(context.getString(2131755932),
                    context.getString(2131755933, user), extras);

            messageDialogFragment.setListener(this);
            messageDialogFragment.show(fragmentManager, "StyledAlertDialog");
        }

    }

    @Override
    public void onNegative(int which, Bundle extras) {
        // The username comes from the extras joinRoom attached to the message dialog; the invite
        // goes out with an empty password and false as the last argument.
        String user = extras.getString("username");
        RoomInvites.inviteUser(((ProfileHost) callback).context, user, "", false);
        callback = null;
    }


    public void watchRoom(WebCustomRoom room) {
        // Same invite as an unprotected join but with true as the last argument; requires
        // checkAndJoin to have stored a callback first.
        RoomInvites.inviteUser(((ProfileHost) callback).context, room.user, "", true);
        callback = null;
    }

    public void checkAndJoin(WebCustomRoom room, JoinCallback callback) {

        // Stored before any dialog is shown because every later answer reads it to reach the
        // context.
        this.callback = callback;

        if (room.canViewed) {
            JoinCustomRoomDialog.newInstance(room, this).show(fragmentManager, "JoinCustomRoomDialog");
        } else {
            joinRoom(room);
        }

    }
}
