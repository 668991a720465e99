/*
 * Clicks for dialogs, a list row, the game board and several activity screens are routed through
 * one View.OnClickListener, with the branch chosen by the type fixed at construction. Many cases
 * hand the target and the clicked view to a static method of the target's class, so the per-screen
 * logic lives there. The rest close a dialog or finish an activity directly. The target is held as
 * Object and cast only inside onClick, so a wrong pairing of type and target surfaces as a
 * ClassCastException on the first click.
 */
package app.callbacks;

import dialogs.ConfirmDialogFragment;
import app.dialogs.ImagePreviewDialog;
import app.dialogs.MedalsDialog;
import app.dialogs.ResultTypeDialogFragment;
import app.dialogs.WaitDialogFragment;
import app.ui.adapters.TopListAdapter;
import stickers.StickerDialogFragment;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.my.target.c7;
import com.my.target.j7;
import com.my.target.x5;
import com.ogury.ed.internal.ag;

import org.zalvario.games.longnards.rest.ui.LastGamesActivity;
import org.zalvario.games.longnards.rest.ui.ObservableRoomsActivity;
import org.zalvario.games.longnards.rest.ui.ProfileActivity;

import board.BoardController;

public final class ClickDispatcher
implements View.OnClickListener {
    /**
     * Values 0 to 13 each have a case; any other value runs the default, which treats the target
     * as a ProfileActivity.
     */
    public final int type;
    /**
     * Held for the listener's lifetime, so the referenced dialog, row holder, controller or
     * activity stays reachable as long as a view keeps this listener.
     */
    public final Object target;

    public ClickDispatcher(Object object, int type) {
        this.type = type;
        this.target = object;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0: {
                c7.MYEc9S((c7)this.target, view);
                break;
            }
            case 1: {
                j7.bjzzJV((j7)this.target, view);
                break;
            }
            case 2: {
                x5.bjzzJV((x5)this.target, view);
                break;
            }
            case 3: {
                ag.bjzzJV((ag)this.target, view);
                break;
            }
            case 4: {
                DialogFragment stickerDialogFragment = (StickerDialogFragment)this.target;
                int n = StickerDialogFragment.FLAG_DEFAULT;
                // Plain dismiss commits normally and throws IllegalStateException if the fragment
                // manager has already saved state; some other listeners use
                // dismissAllowingStateLoss instead.
                stickerDialogFragment.dismiss();
                break;
            }
            case 5: {
                Dialog imagePreviewDialog = (ImagePreviewDialog)this.target;
                int n = ImagePreviewDialog.FLAG_DEFAULT;
                imagePreviewDialog.dismiss();
                break;
            }
            case 6: {
                ResultTypeDialogFragment.chooseKoks((ResultTypeDialogFragment)this.target, view);
                break;
            }
            case 7: {
                DialogFragment confirmDialogFragment = (ConfirmDialogFragment)this.target;
                int n = ConfirmDialogFragment.FLAG_DEFAULT;
                confirmDialogFragment.dismiss();
                break;
            }
            case 8: {
                Dialog medalsDialog = (MedalsDialog)this.target;
                int n = MedalsDialog.FLAG_DEFAULT;
                medalsDialog.dismiss();
                break;
            }
            case 9: {
                WaitDialogFragment.onButtonClicked((WaitDialogFragment)this.target, view);
                break;
            }
            case 10: {
                // ItemHolder is nested in TopListAdapter, so the target here is a row holder
                // rather than the adapter itself.
                TopListAdapter.ItemHolder.openProfile((TopListAdapter.ItemHolder)this.target, view);
                break;
            }
            case 11: {
                BoardController.onViewClick((BoardController)this.target, view);
                break;
            }
            case 12: {
                Activity lastGamesActivity = (LastGamesActivity)this.target;
                int n = LastGamesActivity.DEFAULT_CODE;
                lastGamesActivity.finish();
                break;
            }
            case 13: {
                ObservableRoomsActivity observableRoomsActivity = (ObservableRoomsActivity)this.target;
                int n = ObservableRoomsActivity.NO_TRANSITION;
                observableRoomsActivity.finish();
                break;
            }
            // Reached for type 14 and for every value outside 0 to 13.
            default: {
                ProfileActivity.onShareClick((ProfileActivity)this.target, view);
            }
        }
    }
}
