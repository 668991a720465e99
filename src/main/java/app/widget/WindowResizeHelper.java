/*
 * Keeps the first child of the activity's content view sized to the window's visible display
 * frame, which shrinks when system windows such as an on-screen keyboard cover part of it. The
 * constructor captures the views. register hooks a global-layout listener that calls
 * resizeToVisibleFrame, and that method resizes the child only when the visible height has
 * changed.
 */
package app.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class WindowResizeHelper {
    private View childView;
    private FrameLayout.LayoutParams childParams;
    private ViewGroup contentView;
    private ViewTreeObserver viewTreeObserver;
    private Rect visibleFrame;
    /**
     * Starting at 0 means the first layout pass with a non-zero visible height always resizes.
     */
    private int lastHeight = 0;

    public WindowResizeHelper(Activity activity) {
        visibleFrame = new Rect();
        contentView = (ViewGroup)activity.findViewById(android.R.id.content);
        // Requires the content view to already have a child, and that child's layout params must
        // be FrameLayout.LayoutParams or the cast throws.
        childView = contentView.getChildAt(0);
        childParams = (FrameLayout.LayoutParams) childView.getLayoutParams();
    }


    private ViewTreeObserver.OnGlobalLayoutListener layoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    resizeToVisibleFrame(WindowResizeHelper.this);
                }
            };

    static void resizeToVisibleFrame(WindowResizeHelper helper) {
        helper.contentView.getWindowVisibleDisplayFrame(helper.visibleFrame);
        int height = helper.visibleFrame.height();

        // requestLayout triggers another global layout. That pass sees the same height and does
        // nothing, which stops the loop.
        if (height != helper.lastHeight) {
            helper.childParams.height = height;
            // layout moves the child into place at once, and the new params height takes effect on
            // the next layout pass.
            helper.childView.layout(helper.visibleFrame.left, helper.visibleFrame.top,
                    helper.visibleFrame.right, helper.visibleFrame.bottom);
            helper.childView.requestLayout();
            helper.lastHeight = height;
        }
    }

    public void register() {
        // The observer is fetched again if it is missing or no longer alive, because a dead
        // observer cannot take listeners.
        if(viewTreeObserver == null || !viewTreeObserver.isAlive())
            viewTreeObserver = childView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(layoutListener);
    }
}
