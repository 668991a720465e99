/*
 * Click listener for a SharePopup button: mode 0 runs share, and any other mode only dismisses the
 * popup, which is the default that addButton gives every button.
 */
package ui.popup;

import android.view.View;

public final class ItemClickListener implements View.OnClickListener {
    public final int mode;
    public final SharePopup popup;

    public ItemClickListener(SharePopup popup, int mode) {
        this.mode = mode;
        this.popup = popup;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                SharePopup.share(this.popup, view);
                return;
            default:
                this.popup.popupWindow.dismiss();
                return;
        }
    }
}
