/*
 * Shared item-click listener for list views, dispatching on kind: 0 goes to
 * GlobalChatFragment.onUserClick, 1 to onMessageClick, and every other value to
 * ItemListFragment.onListItemClick. The owner is stored as an Object and cast per branch, so the
 * fragment passed in must match the kind or the click throws ClassCastException.
 */
package app.profile;

import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    public final Object owner;

    public ItemClickListener(Fragment fragment, int i) {
        this.kind = i;
        this.owner = fragment;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        switch (this.kind) {
            case 0:
                GlobalChatFragment.onUserClick((GlobalChatFragment) this.owner, adapterView, view, i, j);
                return;
            case 1:
                GlobalChatFragment.onMessageClick((GlobalChatFragment) this.owner, adapterView, view, i, j);
                return;
            default:
                ItemListFragment.onListItemClick((ItemListFragment) this.owner, adapterView, view, i, j);
                return;
        }
    }
}
