/*
 * Routes a view click to one of two static handlers on ResultTypeDialogFragment, chosen by an
 * integer kind fixed at construction, so one listener class can serve more than one button.
 */
package app.dialogs;

import android.view.View;

public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final ResultTypeDialogFragment owner;

    public ClickDispatcher(ResultTypeDialogFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // Kind 0 goes to chooseStandard; every other value, including negatives, falls through to
        // chooseHomeMars.
        switch (kind) {
            case 0:
                ResultTypeDialogFragment.chooseStandard(owner, v);
                break;
            default:
                ResultTypeDialogFragment.chooseHomeMars(owner, v);
        }
    }
}
