/*
 * Makes a ViewPager whose swipe handling can be switched off or narrowed so touches go to the page
 * contents. When setPreventIntercept(true) is set, onInterceptTouchEvent always returns false, so
 * child views get every gesture. Otherwise any event with more than one pointer is rewritten as a
 * cancel. Down, pointer-down and pointer-up events that the pager would intercept are still passed
 * to it to update mActivePointerId, but the method returns false so the child keeps the event. All
 * other events get the pager's own decision from the final super call.
 */
package org.zalvario.games.longnards.view;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FixedPageViewer extends ViewPager {

    private boolean preventIntercept;
    /**
     * The pointer id from the last down or cancel that this method handled, kept so a pointer-up
     * can tell whether the tracked finger lifted.
     */
    private int mActivePointerId;

    public FixedPageViewer(Context context) {
        super(context);
    }

    public FixedPageViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!preventIntercept) {
            // Rewriting the action changes the event object itself, so every later check in this
            // method, and the pager, see a cancel instead of the multi-touch action.
            if(ev.getPointerCount()>1){
                ev.setAction(MotionEvent.ACTION_CANCEL);
            }
            if (ev.getAction() == MotionEvent.ACTION_CANCEL) {


                int pointerCount = MotionEventCompat.getPointerCount(ev);
                final int pointerIndex = MotionEventCompat.getActionIndex(ev);
                mActivePointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
                // The id taken from the action index is mapped back to an index. If that index
                // falls outside the pointer count, the method returns true and the pager takes the
                // event without seeing it.
                final int pointerIndex1 = MotionEventCompat.findPointerIndex(ev, mActivePointerId);
                if (pointerIndex1 < 0 || pointerIndex1 >= pointerCount) {
                    return true;
                }
                // The cancel is passed to the pager here and again by the final super call, so the
                // value returned comes from the second call.
                super.onInterceptTouchEvent(ev);
            } else if (ev.getAction() == MotionEvent.ACTION_POINTER_DOWN) {
                if (super.onInterceptTouchEvent(ev)) {
                    final int pointerIndex = MotionEventCompat.getActionIndex(ev);
                    mActivePointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
                    return false;
                }
            } else if (ev.getAction() == MotionEvent.ACTION_POINTER_UP) {
                if (super.onInterceptTouchEvent(ev)) {
                    final int pointerIndex = MotionEventCompat.getActionIndex(ev);
                    final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
                    if (pointerId == mActivePointerId) {
                        // This was our active pointer going up. Choose a new
                        // active pointer and adjust accordingly.
                        final int newPointerIndex = pointerIndex != 0 ? 0 : 1;
                        mActivePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
                    }
                    return false;
                }
            } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                if (super.onInterceptTouchEvent(ev)) {
                    // Track the first pointer
                    mActivePointerId = MotionEventCompat.getPointerId(ev, 0);
                    return false;
                }
            }
            // Reached for moves, for up events, and for down-type events the pager declined, so
            // its own result decides whether it takes the gesture.
            return super.onInterceptTouchEvent(ev);
        }
        return false;

    }

    public void setPreventIntercept(boolean preventIntercept) {
        this.preventIntercept = preventIntercept;
    }
}
