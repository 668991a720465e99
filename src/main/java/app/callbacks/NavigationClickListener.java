/*
 * A View.OnClickListener keyed by type covers two com.my.target classes, confirmation and message
 * dialogs, room search and several activity screens. Most cases pass the target and the clicked
 * view to a static method on the target's class, so that class holds the actual behaviour. Only
 * the message dialog and the last-races screen are handled inline. The target is cast inside
 * onClick, so type and target must be paired correctly at construction.
 */
package app.callbacks;

import dialogs.ConfirmDialogFragment;
import app.dialogs.MessageDialogFragment;
import app.join.RoomSearchController;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.my.target.c7;
import com.my.target.n0;

import org.zalvario.games.longnards.rest.ui.LastRacesActivity;
import org.zalvario.games.longnards.rest.ui.ObservableRoomsActivity;
import org.zalvario.games.longnards.rest.ui.ProfileActivity;
import org.zalvario.games.longnards.rest.ui.RegistrationActivity;
import org.zalvario.games.longnards.rest.ui.WebActivity;

public final class NavigationClickListener
implements View.OnClickListener {
    /**
     * Values 0 to 8 have explicit cases; every other value takes the default and needs a
     * WebActivity target.
     */
    public final int type;
    public final Object target;

    public NavigationClickListener(Object object, int n) {
        this.type = n;
        this.target = object;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0: {
                c7.bjzzJV((c7)this.target, view);
                break;
            }
            case 1: {
                n0.AKshyI((n0)this.target, view);
                break;
            }
            case 2: {
                ConfirmDialogFragment.chooseHomeMars((ConfirmDialogFragment)this.target, view);
                break;
            }
            case 3: {
                DialogFragment messageDialogFragment = (MessageDialogFragment)this.target;
                int n = MessageDialogFragment.FLAG_DEFAULT;
                // dismissAllowingStateLoss lets the dialog close even after the host has saved its
                // instance state, where a plain dismiss would throw.
                messageDialogFragment.dismissAllowingStateLoss();
                break;
            }
            case 4: {
                RoomSearchController.onJoinClick((RoomSearchController)this.target, view);
                break;
            }
            case 5: {
                Activity lastRacesActivity = (LastRacesActivity)this.target;
                int n = LastRacesActivity.DEFAULT_CODE;
                // Finishing removes this activity, returning the user to whatever lies beneath it
                // on the back stack.
                lastRacesActivity.finish();
                break;
            }
            case 6: {
                ObservableRoomsActivity.onRefreshClick((ObservableRoomsActivity)this.target, view);
                break;
            }
            case 7: {
                ProfileActivity.onLastGamesClick((ProfileActivity)this.target, view);
                break;
            }
            case 8: {
                RegistrationActivity.onSubmitClick((RegistrationActivity)this.target, view);
                break;
            }
            default: {
                WebActivity.showMoreMenu((WebActivity)this.target, view);
            }
        }
    }
}
