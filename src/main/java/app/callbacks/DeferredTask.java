/*
 * A call needing a target and an int index is deferred: run sends both to one of two static
 * helpers, with type 0 choosing the first and every other value the second.
 */
package app.callbacks;

import com.my.target.m4;
import com.my.target.s4;

public final class DeferredTask
implements Runnable {
    public final Object target;
    /**
     * Passed to the helper unchanged; no range check happens here.
     */
    public final int index;
    public final int type;

    public DeferredTask(Object object, int n, int type) {
        this.type = type;
        this.target = object;
        this.index = n;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0: {
                // static method invoked through a typed null reference
                ((m4.a)null).bjzzJV((m4.a)this.target, this.index);
                break;
            }
            default: {
                s4.bjzzJV((s4)this.target, this.index);
            }
        }
    }
}
