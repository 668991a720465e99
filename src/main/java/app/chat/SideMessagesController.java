/*
 * Keeps the newest-first list of chat messages shown in the side panel and feeds it to the shared
 * ChatAdapter. It receives batches from a GameChatController, prepends them and caps the list
 * size. It also keeps the visible rows in place unless the list is scrolled to its first row.
 * While frozen (set during a row's popup) the adapter is not updated.
 */
package app.chat;

import android.os.Build;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import adapter.ChatAdapter;
import app.settings.PreferenceUtils;

import org.zalvario.games.longnards.rest.model.chat.ChatMessage;
import org.zalvario.games.longnards.view.BlockedLayoutListView;

public class SideMessagesController implements GameChatController.MessagesListener {

    /**
     * Set while the message popup is open and cleared on dismiss or resume. While it is set,
     * incoming messages are stored but not pushed to the adapter.
     */
    public boolean frozen;
    private ArrayList<ChatMessage> messages = new ArrayList<>();
    private ChatAdapter adapter;
    private BlockedLayoutListView listView;
    private final GameChatController source;

    public SideMessagesController(GameChatController source) {
        this.source = source;
    }

    /**
     * size is the number of rows just added at the top. The first visible position is moved down
     * by that many rows, and the pixel offset of the first child is kept, so the same rows stay on
     * screen.
     */
    private void restoreScrollPosition(int size) {
        if (frozen || listView == null || adapter == null) return;

        int index = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(0);
        int top = (v == null) ? 0 : (v.getTop());

        adapter.setMessages(messages);

        // Position 0 means the user is looking at the newest messages, so the list is refreshed
        // without repositioning.
        if (index == 0) {
            //following: list follows the last chat message
            adapter.notifyDataSetChanged();
        } else {
            // Layout is blocked on the list view while the adapter notifies, and the selection is
            // set after it is released.
            listView.setLayoutBlocked(true);
            adapter.notifyDataSetChanged();
            listView.setLayoutBlocked(false);

            if (Build.VERSION.SDK_INT >= 21)
                listView.setSelectionFromTop(index + size, top);
            else
                listView.setSelection(index + size);
        }
    }

    public ArrayList<ChatMessage> getMessages() {
        return messages;
    }

    /**
     * Catches up when the stored list holds more messages than the adapter shows. For example, 120
     * stored against 100 shown pushes the view down 20 rows.
     */
    public void adjustScroll() {
        if (this.messages != null && this.messages.size() > 0 && adapter != null) {
            int size = this.messages.size() - adapter.getCount();
            if (size > 0) {
                restoreScrollPosition(size);
            }
        }
    }

    public void setAdapter(ChatAdapter adapter) {
        this.adapter = adapter;
    }

    public void setListView(BlockedLayoutListView listView) {
        this.listView = listView;
    }

    /**
     * Takes the given list itself, not a copy, and then syncs the adapter with it.
     */
    public void setMessages(ArrayList<ChatMessage> messages) {
        this.messages = messages;
        adjustScroll();
    }

    @Override
    public void onMessagesReceived(List<ChatMessage> newMessages) {
        if (newMessages == null || newMessages.size() == 0) {
            return;
        }

        // Once the list is above 300 entries, the oldest entries at the end are removed until 279
        // remain. For example, 301 entries drop to 279 before the new batch is prepended.
        if (messages.size() > 300) {
            while (messages.size() >= 280) {
                messages.remove(messages.size() - 1);
            }
        }
        // The batch is copied element by element, so the caller can clear its list afterwards.
        messages.addAll(0, newMessages);

        restoreScrollPosition(newMessages.size());
    }

    public void unregister() {
        source.removeListener(this);
    }

    /**
     * Re-registers with the source after unregister. The adapter must be set first, because the
     * reverse setting is applied to it here.
     */
    public void resume() {
        frozen = false;
        adapter.setReversed(PreferenceUtils.getInstance().isReverseOn());
        source.addListener(this);
        PreferenceUtils.getInstance().isShowPrivate();
    }
}
