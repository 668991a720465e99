/*
 * Polls the chat service for messages newer than lastIndex, and also tracks the shared
 * private-chat index kept in SessionService. Each response is filtered into pending and passed to
 * all registered listeners, and pending is then cleared. start resets the stopped flag, reads the
 * show-private setting and fetches at once. Each finished request decrements inFlight, and only
 * when it reaches zero and polling is not stopped is pollTask posted after pollInterval. stop
 * removes queued callbacks, but requests already enqueued still complete and deliver their data.
 */
package app.chat;

import android.os.Handler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.zalvario.games.longnards.AppLog;
import response.ApiResponse;
import app.settings.PreferenceUtils;
import app.widget.MedalFormatter;

import org.zalvario.games.longnards.rest.SessionService;
import org.zalvario.games.longnards.rest.callbacks.ResponseCallback;
import org.zalvario.games.longnards.rest.model.chat.ChatMessage;

/**
 * Polls the chat service for one message type and hands new messages to listeners. The last
 * completed request in flight schedules the next poll after pollInterval until stop.
 */
public class GameChatController extends ResponseCallback<ChatMessage[]> {

    private final long pollInterval;
    /**
     * Messages gathered from one response; it is cleared after the listeners are notified, so
     * listeners must copy anything they keep.
     */
    private List<ChatMessage> pending = new ArrayList<>();
    /**
     * Read again on each start. When false, messages with a PRIVATE row type are dropped, although
     * their indexes still advance.
     */
    private boolean showPrivate = true;

    private boolean stopped;
    /**
     * Counts requests enqueued but not yet completed; it is incremented in fetchMessages and
     * decremented in onComplete.
     */
    private int inFlight;
    private final ChatMessage.MessageType type;
    private final HashSet<MessagesListener> listeners = new HashSet<>();
    private final Handler handler;

    Runnable pollTask = new androidx.core.widget.C86YSX(this, 12);

    /**
     * Highest index seen for this controller's type. -1 means nothing has been fetched yet, which
     * enables the welcome message.
     */
    protected int lastIndex;

    public GameChatController(long pollInterval, ChatMessage.MessageType type) {
        this.type = type;
        this.lastIndex = -1;
        handler = new Handler();
        this.pollInterval = pollInterval;
    }

    public void stop() {
        stopped = true;
        handler.removeCallbacksAndMessages(null);
    }

    public void removeListener(MessagesListener listener) {
        listeners.remove(listener);
    }

    public int getLastIndex() {
        return lastIndex;
    }

    /**
     * Sends the last seen index and the session's private index, so the server can return only
     * newer messages.
     */
    public void fetchMessages() {
        inFlight++;
        SessionService.get().getChatService().getFetchMessages(lastIndex, SessionService.get().getPrivateChatIndex()).enqueue(this);
    }

    public void setLastIndex(int lastIndex) {
        this.lastIndex = lastIndex;
    }

    public void addListener(MessagesListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes a queued pollTask before fetching now, so a manual restart does not leave an extra
     * delayed poll waiting.
     */
    public void restartPolling() {
        handler.removeCallbacks(pollTask);
        fetchMessages();
    }

    @Override
    public void onComplete() {
        super.onComplete();
        inFlight--;

        // After stop, or while another request is still in flight, the poll chain ends here.
        if (stopped || inFlight > 0) return;

        handler.postDelayed(pollTask, pollInterval);
    }

    @Override
    public void success(ApiResponse<ChatMessage[]> c) {
        super.success(c);

        // pending is normally empty here, so insertAt is 0. Every accepted message goes in at this
        // same slot, which reverses the response order: a response [a, b, c] becomes [c, b, a].
        int insertAt = pending.size();
        ChatMessage welcome = null;
        // A system row with index 0 is taken as the welcome only on the first fetch; on later
        // fetches such rows are skipped.
        boolean welcomeMode = lastIndex == -1;

        for(ChatMessage message: c.getData()) {
            //kind hack to display a welcome message when we first open the chat
            if(message.getIndex() == 0 && message.getRowType() == ChatMessage.RowType.SYSTEM) {
                if(welcomeMode) {
                    MedalFormatter.prepare(message);
                    welcome = message;
                    lastIndex = message.getIndex();
                }
                continue;
            }

            boolean shouldAdd = false;
            // A message of this controller's type counts only when its index is above lastIndex,
            // and lastIndex moves up to it. For example, with lastIndex 10, indexes 9 and 10 are
            // skipped and 11 is accepted.
            if (message.getType() == this.type && lastIndex < message.getIndex()) {
                lastIndex = message.getIndex();
                shouldAdd = true;
            }

            //the private chat index is kept in the shared session
            if (message.getType() == ChatMessage.MessageType.PRIVATE) {
                // Private messages are checked against the session index rather than lastIndex, so
                // a private message can be accepted even when its type differs from this
                // controller's.
                if (SessionService.get().getPrivateChatIndex() < message.getIndex()) {
                    SessionService.get().setPrivateChatIndex(message.getIndex());
                    shouldAdd = true;
                }
            }

            if (shouldAdd) {
                if (message.getRowType() != ChatMessage.RowType.PRIVATE || showPrivate) {
                    MedalFormatter.prepare(message);
                    pending.add(insertAt, message);
                }
            }
        }

        if(welcome != null) {
            // The welcome goes in at the same slot after the loop, so it ends up ahead of every
            // other message in the batch: [welcome, c, b, a].
            pending.add(insertAt, welcome);
        }

        if (pending.size() > 0) {
            AppLog.log("GameChatFragment", "notifyListeners" + pending);

            // Each listener receives the same list instance. The listeners sit in a HashSet, so an
            // added listener is held only once and the order in which they are notified is not
            // fixed.
            for (MessagesListener listener : this.listeners) {
                listener.onMessagesReceived(pending);
            }
            pending.clear();
        }
    }

    public void start() {
        stopped = false;
        showPrivate = PreferenceUtils.getInstance().isShowPrivate();
        restartPolling();
    }

    public interface MessagesListener {

        void onMessagesReceived(List<ChatMessage> newMessages);
    }
}
