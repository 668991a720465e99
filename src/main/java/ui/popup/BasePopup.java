package ui.popup;

import android.annotation.SuppressLint;
import android.content.Context;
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
        // Every popup gets the interceptor that dismisses it on a touch outside.
        this.popupWindow.setTouchInterceptor(new TouchDismissListener(this));
        // Subclasses read display metrics through this to size and place the popup.
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.popupWindow.setOnDismissListener(listener);
    }
}
