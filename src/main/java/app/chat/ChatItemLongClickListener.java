/*
 * Long-press handler for chat list rows; it forwards to BoardController.onMessageLongClick and
 * always reports the press as handled.
 */
package app.chat;

import android.view.View;
import android.widget.AdapterView;

public final class ChatItemLongClickListener implements AdapterView.OnItemLongClickListener {
    public final BoardController panel;

    public ChatItemLongClickListener(BoardController panel) {
        this.panel = panel;
    }

    @Override
    public final boolean onItemLongClick(AdapterView adapterView, View view, int i, long j) {
        BoardController.onMessageLongClick(this.panel, adapterView, view, i, j);
        return true;
    }
}
