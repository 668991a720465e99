/*
 * Touch interceptor for BasePopup's window. Action 4 is MotionEvent.ACTION_OUTSIDE, and returning
 * true consumes that event; every other touch returns false, so the window handles it as usual.
 */
package ui.popup;

import android.view.MotionEvent;
import android.view.View;

public final class TouchDismissListener implements View.OnTouchListener {
    public final BasePopup popup;

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        BasePopup popupWindow = this.popup;
        boolean z = false;
        // a touch outside the popup closes it
        if (motionEvent.getAction() == 4) {
            popupWindow.popupWindow.dismiss();
            z = true;
        }
        return z;
    }

    public TouchDismissListener(BasePopup popup) {
        this.popup = popup;
    }
}
