/*
 * Routes long clicks from GlobalChatFragment's lists to its static handlers: kind 0 goes to
 * onUserLongClick, and any other value goes to onMessageLongClick. The event is reported as
 * consumed either way.
 */
package app.profile;

import android.view.View;
import android.widget.AdapterView;

public final class ItemLongClickRouter implements AdapterView.OnItemLongClickListener {
    public final int kind;
    public final GlobalChatFragment owner;

    public ItemLongClickRouter(GlobalChatFragment fragment, int i) {
        this.kind = i;
        this.owner = fragment;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long j) {
        switch (this.kind) {
            case 0:
                GlobalChatFragment.onUserLongClick(this.owner, adapterView, view, i, j);
                return true;
            default:
                GlobalChatFragment.onMessageLongClick(this.owner, adapterView, view, i, j);
                return true;
        }
    }
}
