/*
 * Long-press listener for a GameChatFragment message list that forwards to the fragment's static
 * onMessageLongClick and always returns true, so the long press is consumed.
 */
package app.profile;

import android.view.View;
import android.widget.AdapterView;

public final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    public final GameChatFragment chat;

    public ItemLongClickListener(GameChatFragment gameChatFragment) {
        this.chat = gameChatFragment;
    }

    @Override // android.widget.AdapterView.OnItemLongClickListener
    public final boolean onItemLongClick(AdapterView adapterView, View view, int i, long j) {
        GameChatFragment.onMessageLongClick(this.chat, adapterView, view, i, j);
        return true;
    }
}
