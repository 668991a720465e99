/*
 * Passes the view and event to i6.a for type 0 or to z5.a otherwise, and returns their result as
 * the consumed flag that Android reads from onTouch.
 */
package app.callbacks;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.my.target.i6;
import com.my.target.z5;

public final class TouchListener
implements View.OnTouchListener {
    public final int type;
    public final Object detector;

    /**
     * The GestureDetector given here is cast to i6.b or z5.e in onTouch, so it must also be an
     * instance of the type matching n.
     */
    public TouchListener(GestureDetector gestureDetector, int n) {
        this.type = n;
        this.detector = gestureDetector;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.type) {
            case 0: {
                return i6.a((i6.b)this.detector, view, motionEvent);
            }
        }
        return z5.a((z5.e)this.detector, view, motionEvent);
    }
}
