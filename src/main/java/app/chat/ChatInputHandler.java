/*
 * Turns the chat input field into outgoing messages and inserts selected emoticons. send picks an
 * authenticated send task addressed to the mention panel's username when that panel is shown with
 * a name, and otherwise an anonymous send task; the input is cleared after starting either.
 * showSmiles opens a SmilesDialog with this handler as listener, and onSmileSelected checks the
 * length limit and the sticker table before inserting the emoticon through EmoticonWatcher.
 */
package app.chat;

import app.http2.Http2Util;

import app.profile.ChatMentionPanel;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import org.zalvario.games.longnards.R;

import app.widget.ChatTracker;
import stickers.EmoticonWatcher;
import stickers.SmilesDialog;
import stickers.StickerRegistry;

public class ChatInputHandler implements SmilesDialog.OnSmileSelectedListener {

    private final EditText input;
    private final ChatMentionPanel panel;
    private final EmoticonWatcher smileyInserter;
    private final FragmentActivity activity;

    public ChatInputHandler(FragmentActivity activity, EditText messageInput, ChatMentionPanel mentionHandler) {
        this.activity = activity;

        input = messageInput;
        smileyInserter = new EmoticonWatcher(input, activity.getResources());
        panel = mentionHandler;
    }

    public void send() {
        // An empty input sends nothing and is not tracked.
        if (TextUtils.isEmpty(input.getText())) {
            return;
        }

        if (panel.isPanelShown() && !TextUtils.isEmpty(panel.getUsername())) {
            new SendAuthMessageTask(input.getText().toString(), panel.getUsername(), activity).start();
        } else {
            new SendAnonymousMessageTask(input.getText().toString(), activity).start();
        }
        ChatTracker.trackSend(activity);

        // The input is cleared right after the task starts, so the task works from the string
        // copied when it was built.
        input.setText("");
    }

    public void showSmiles() {
        // A fragment already tagged with this name blocks a second smiles dialog from being
        // opened.
        if (activity.getSupportFragmentManager().findFragmentByTag("SmilesScrollDialog") == null) {
            final SmilesDialog dialogFragment = new SmilesDialog();
            dialogFragment.setListener(this);
            dialogFragment.showSmiles(activity.getSupportFragmentManager());
        }
    }

    public ChatMentionPanel getInputBar() {
        return panel;
    }

    @Override
    public void onSmileSelected(String emoticon) {
        // The emoticon is refused with a toast when the combined size computed from it, the
        // current input length and 2 reaches 200.
        if (Http2Util.sumLengthAndInts(emoticon, this.input.getText().length(), 2) >= 200) {
            Toast.makeText(activity, R.string.message_long, Toast.LENGTH_LONG).show();
            return;
        }
        int resourceId = StickerRegistry.getResourceId(emoticon);
        // An emoticon with no registered drawable (id 0) is dropped silently.
        if (resourceId == 0) {
            return;
        }

        smileyInserter.insertEmoticon("{" + emoticon + "}", resourceId);
    }

    /**
     * Shows the given username in the mention panel, so the next send goes out as an addressed
     * message.
     */
    public void setText(String username) {
        panel.showUsername(username);
    }
}
