/*
 * One click handler class serves many unrelated views: the constructor stores a target object and
 * an integer type, and onClick picks the action by that type. Each case casts the stored target to
 * the class it expects. It then forwards the clicked view to a static helper on that class, closes
 * a dialog, finishes an activity, or opens registration from login. Type and target must be paired
 * correctly when the listener is built, because a mismatch fails only at click time, with a
 * ClassCastException.
 */
package app.callbacks;

import dialogs.ConfirmDialogFragment;
import app.dialogs.ImagePreviewDialog;
import dialogs.InfoDialogFragment;
import app.dialogs.OptionsDialogFragment;
import app.dialogs.SettingsDialogFragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.my.target.e7;
import com.my.target.l4;

import org.zalvario.games.longnards.inapp.InAppActivity;
import org.zalvario.games.longnards.rest.ui.BestRacesActivity;
import org.zalvario.games.longnards.rest.ui.LoginActivity;
import org.zalvario.games.longnards.rest.ui.RegistrationActivity;
import org.zalvario.games.longnards.rest.ui.TopRacersActivity;

public final class ActionClickListener
implements View.OnClickListener {
    /**
     * Selects the branch in onClick. Values 0 to 10 other than 2 have their own case; every other
     * value, 2 and negatives included, falls to the default branch.
     */
    public final int type;
    /**
     * Object the chosen branch acts on. Its runtime class must match the cast for the stored type,
     * for example a LoginActivity for type 10.
     */
    public final Object target;

    public ActionClickListener(Object object, int type) {
        this.type = type;
        this.target = object;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0: {
                e7.bjzzJV((e7)this.target, view);
                break;
            }
            case 1: {
                l4.bjzzJV((l4)this.target, view);
                break;
            }
            case 3: {
                Dialog imagePreviewDialog = (ImagePreviewDialog)this.target;
                int n = ImagePreviewDialog.FLAG_DEFAULT;
                imagePreviewDialog.dismiss();
                break;
            }
            case 4: {
                DialogFragment optionsDialogFragment = (OptionsDialogFragment)this.target;
                int n = OptionsDialogFragment.FLAG_DEFAULT;
                optionsDialogFragment.dismiss();
                break;
            }
            case 5: {
                ConfirmDialogFragment.chooseStandard((ConfirmDialogFragment)this.target, view);
                break;
            }
            case 6: {
                DialogFragment settingsDialogFragment = (SettingsDialogFragment)this.target;
                int n = SettingsDialogFragment.FLAG_DEFAULT;
                // dismissAllowingStateLoss does not throw if the host has already saved its
                // instance state, unlike dismiss; the dismissal may then be lost when that state
                // is restored.
                settingsDialogFragment.dismissAllowingStateLoss();
                break;
            }
            case 7: {
                DialogFragment infoDialogFragment = (InfoDialogFragment)this.target;
                int n = InfoDialogFragment.FLAG_DEFAULT;
                infoDialogFragment.dismissAllowingStateLoss();
                break;
            }
            case 8: {
                InAppActivity inAppActivity = (InAppActivity)this.target;
                int n = InAppActivity.RESPONSE_OK;
                inAppActivity.finish();
                break;
            }
            case 9: {
                Activity bestRacesActivity = (BestRacesActivity)this.target;
                int n = BestRacesActivity.DEFAULT_CODE;
                bestRacesActivity.finish();
                break;
            }
            case 10: {
                FragmentActivity loginActivity = (LoginActivity)this.target;
                int n = LoginActivity.DEFAULT_CODE;
                // Request code 0 is what LoginActivity's onActivityResult receives when the
                // registration screen returns, so that handler must test for the same value.
                loginActivity.startActivityForResult(new Intent(loginActivity, RegistrationActivity.class), 0);
                break;
            }
            // Reached by type 2, by anything above 10 and by negatives, so the target must then be
            // a TopRacersActivity.
            default: {
                Activity topRacersActivity = (TopRacersActivity)this.target;
                int n = TopRacersActivity.DEFAULT_CODE;
                topRacersActivity.finish();
            }
        }
    }
}
