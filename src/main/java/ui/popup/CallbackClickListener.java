/*
 * Click listener for a SharePopup button: mode 0 runs primaryAction, which reports onPrimary, and
 * any other mode runs secondaryAction, which reports onCopy; both dismiss the popup.
 */
package ui.popup;

import android.view.View;

public final class CallbackClickListener implements View.OnClickListener {
    public final int mode;
    public final SharePopup popup;

    public CallbackClickListener(SharePopup popup, int mode) {
        this.mode = mode;
        this.popup = popup;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                SharePopup.primaryAction(this.popup, view);
                return;
            default:
                SharePopup.secondaryAction(this.popup, view);
                return;
        }
    }
}
