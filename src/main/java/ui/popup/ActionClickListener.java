/*
 * Click listener for a SharePopup button: mode 0 runs favorite and any other mode runs
 * copyToClipboard, and both of those dismiss the popup.
 */
package ui.popup;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
    public final int mode;
    public final SharePopup popup;

    public ActionClickListener(SharePopup popup, int mode) {
        this.mode = mode;
        this.popup = popup;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                SharePopup.favorite(this.popup, view);
                return;
            default:
                SharePopup.copyToClipboard(this.popup, view);
                return;
        }
    }
}
