/*
 * Runs one of several fixed actions on a stored target object, chosen by an integer type, so that
 * the action can be handed to anything that accepts a Runnable. Each action casts the target to
 * the class it expects, so the caller must pair type and target correctly. A mismatched pair fails
 * with ClassCastException only when run is called, not at construction.
 */
package app.tasks;

import android.content.Context;

import com.my.target.common.MyTargetManager;
import com.my.target.u4;
import com.ogury.ed.internal.hl;
import com.ogury.ed.internal.is;

import org.zalvario.games.longnards.grafics.openGL.DiceRenderer;
import org.zalvario.games.longnards.rest.GameRequestSender;

public final class TaskRunner implements Runnable {

    public final int type;
    public final Object target;

    public TaskRunner(Object o, int type) {
        this.type = type;
        this.target = o;

    }

    @Override
    public final void run() {

        // Types 0 to 5 each have their own case; every other value, negative ones included,
        // reaches the default branch.
        switch (type) {

            case 0: {
                MyTargetManager.bjzzJV((Context) target);
                break;
            }
            case 1: {
                ((u4)target).s();
                break;
            }
            case 2: {
                hl.bjzzJV((hl)target);
                break;
            }
            case 3: {
                is.bjzzJV((is) target);
                break;
            }
            case 4: {
                DiceRenderer.flushGameState((DiceRenderer) target);
                break;
            }
            case 5: {
                GameRequestSender.runWinTypeRequest((GameRequestSender) target);
                break;
            }
            default: {
                GameRequestSender.GameStateCallback.retryStateRequest((GameRequestSender.GameStateCallback)target);
                break;
            }

        }
    }
}
