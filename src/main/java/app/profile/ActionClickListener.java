/*
 * Routes a view click to one of three static handlers on the global chat fragment, choosing the
 * handler by the integer kind fixed at construction.
 */
package app.profile;

import android.view.View;

public final class ActionClickListener
implements View.OnClickListener {

    public final int kind;
    public final GlobalChatFragment fragment;

    public ActionClickListener(GlobalChatFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Kinds 0 and 1 select fixed handlers; any other value, negatives included, falls through
        // to sendMessage.
        switch (kind) {
            case 0:
                GlobalChatFragment.showInfoDialog(fragment, view);
                return;
            case 1:
                GlobalChatFragment.clearMessage(fragment, view);
                return;
            default:
                GlobalChatFragment.sendMessage(fragment, view);
                return;
        }
    }
}
