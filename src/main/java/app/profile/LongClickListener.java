/*
 * Forwards item long clicks on a list to a static handler on the game chat fragment.
 */
package app.profile;

import android.view.View;
import android.widget.AdapterView;

public final class LongClickListener implements AdapterView.OnItemLongClickListener {

    public final GameChatFragment fragment;

    public LongClickListener(GameChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {

        GameChatFragment.onUserLongClick(fragment, parent, view, position, id);
        // Returning true marks the long click as consumed, so no regular click follows it.
        return true;
    }
}
