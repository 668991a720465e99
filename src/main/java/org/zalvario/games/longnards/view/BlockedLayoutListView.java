/*
 * Wraps a ListView so its child layout can be paused on demand and so touch start and end are
 * reported to a SideMessagesController. onTouchEvent lets the list do its normal touch handling
 * first and then records the raw touch position. When a listener is set, it sets the listener's
 * touching flag on a press. On release or cancel it clears that flag unless holdTouch is set, and
 * always calls onTouchEnd.
 */
package org.zalvario.games.longnards.view;

import messages.SideMessagesController;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

public class BlockedLayoutListView extends ListView {

    private SideMessagesController touchListener;

    /**
     * When true, a release or cancel leaves the listener's touching flag set, though onTouchEnd
     * still runs.
     */
    public boolean holdTouch;
    private boolean layoutBlocked;
    public final Point lastTouchPoint = new Point();

    public BlockedLayoutListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchListener(SideMessagesController touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    protected void layoutChildren() {
        // While blocked, layout passes do nothing, so children stay where they were last placed
        // until a pass runs with the flag cleared.
        if (layoutBlocked) return;
        super.layoutChildren();
    }

    public void setLayoutBlocked(boolean layoutBlocked) {
        this.layoutBlocked = layoutBlocked;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = super.onTouchEvent(ev);
        // Raw screen coordinates are stored before the listener check, so the point updates even
        // when no listener is attached.
        lastTouchPoint.set((int) ev.getRawX(), (int) ev.getRawY());
        if (touchListener == null) {
            return result;
        }

        // The action is compared whole, so secondary-pointer down and up events do not match these
        // cases and only the primary pointer's gestures change the flag.
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (!holdTouch)
                    touchListener.touching = false;
                touchListener.onTouchEnd();
                break;
            case MotionEvent.ACTION_DOWN:
                touchListener.touching = true;
                break;
        }
        return result;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
