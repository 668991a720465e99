/*
 * Base for popups that wrap one PopupWindow. The constructor builds the window and hooks a
 * TouchDismissListener so that an outside touch closes it. Subclasses supply the view through
 * setContentView or the protected contentView field, and prepare configures the window before it
 * is shown. All four fields are protected so that subclasses such as SharePopup can use them
 * directly.
 */
package ui.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class BasePopup {

    protected View contentView;
    protected Context context;
    protected PopupWindow popupWindow;
    protected WindowManager windowManager;

    @SuppressLint("ClickableViewAccessibility")
    public BasePopup(Context context) {
        this.context = context;
        this.popupWindow = new PopupWindow(context);
        // The listener keeps a reference to this popup so it can dismiss popupWindow itself.
        this.popupWindow.setTouchInterceptor(new TouchDismissListener(this));
        // Kept for subclasses; SharePopup reads the display size through it.
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.popupWindow.setOnDismissListener(listener);
    }

    public void setContentView(View root) {
        // The view is stored in this field as well as handed to the window, because prepare checks
        // this field and applies it again.
        this.contentView = root;
        this.popupWindow.setContentView(root);
    }

    /**
     * Readies the window before a show: a wrap-content, focusable window that closes on an
     * outside touch (the same set-up SharePopup.show makes).
     */
    protected void prepare() {
        if (this.contentView == null) {
            throw new IllegalStateException("setContentView was not called with a view to display.");
        }
        this.popupWindow.setBackgroundDrawable(new BitmapDrawable(this.context.getResources()));
        this.popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setTouchable(true);
        this.popupWindow.setFocusable(true);
        this.popupWindow.setOutsideTouchable(true);
        this.popupWindow.setContentView(this.contentView);
    }
}
