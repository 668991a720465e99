/*
 * Shows a sliding panel with one chat user's name and lets the user insert that name into the
 * message input as a mention. showChatTarget and showUsername set the label and slide the panel up
 * by a dimension-resource offset, and hidePanel slides it back to zero. The panelShown flag keeps
 * repeated show or hide calls from restarting the animation. Tapping the name or the insert button
 * hides the panel and appends the name, comma-separated, unless it is the user's own name or is
 * already in the text.
 */
package app.profile;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.zalvario.games.longnards.R;
import app.widget.MentionUtils;

import org.zalvario.games.longnards.rest.SessionService;
import org.zalvario.games.longnards.rest.model.chat.ChatMessage;

public class ChatMentionPanel {

    private final TextView userLabel;
    private final View panel;
    /**
     * Pixel distance the panel moves up when shown, read once from a dimension resource; the int
     * cast drops any fractional part.
     */
    private final int panelOffset;
    /**
     * Tracks whether the panel sits at its raised position, so show and hide only animate on a
     * real change.
     */
    private boolean panelShown;

    private final EditText messageInput;

    public ChatMentionPanel(View panelView, EditText messageInput) {
        this.messageInput = messageInput;
        panel = panelView.findViewById(R.id.mentionPanel);
        userLabel = panelView.findViewById(R.id.mentionName);
        userLabel.setOnClickListener(v -> insertUsername());
        panelView.findViewById(R.id.mentionClose).setOnClickListener(v -> hidePanel());
        panelView.findViewById(R.id.mentionInsertName).setOnClickListener(v -> insertUsername());
        panelOffset = (int) panelView.getContext().getResources().getDimension(R.dimen.mention_panel_offset);
    }

    /**
     * Hides the panel first, then appends only when the name is not the logged-in user and is not
     * already a word in the text. Trace: empty text gives "bob, "; "hi" gives "hi,bob, "; "alice,
     * " gives "alice, bob, " with no extra comma.
     */
    private void insertUsername() {
        hidePanel();
        String username = userLabel.getText().toString();
        if (!SessionService.get().getCurrentCredentials().username.equals(username)) {
            String messageText = messageInput.getText().toString();
            if (!MentionUtils.containsWord(username, messageText)) {
                if (messageText.length() > 0 && !messageText.endsWith(",") && !messageText.endsWith(", ")) {
                    messageInput.append(",");
                }
                messageInput.append(username + ", ");
            }
        }
    }

    public void hidePanel() {
        if (!panelShown) {
            return;
        }
        // Cancelling any running show animation lets the hide start from the panel's current
        // position instead of fighting it.
        panel.animate().cancel();
        panel.animate().setDuration(300).translationY(0).start();
        panelShown = false;
    }

    public boolean isPanelShown() {
        return panelShown;
    }

    public void showChatTarget(ChatMessage message) {
        // for own private messages the target is the recipient, otherwise the author
        String username = message.getRowType() == ChatMessage.RowType.PRIVATE && SessionService.get().getCurrentUsername().equalsIgnoreCase(message.getAuthor()) ? message.getUserTo() : message.getAuthor();
        showUsername(username);
    }

    public String getUsername() {
        return userLabel.getText().toString();
    }

    /**
     * For the current user a toast appears and both label and panel stay as they were; otherwise
     * the label updates even while shown, but the slide-up starts only on the first show.
     */
    public void showUsername(String username) {
        if (SessionService.get().getCurrentUsername().equals(username)) {
            Toast.makeText(userLabel.getContext(), R.string.user_name_that_is_you, Toast.LENGTH_LONG).show();
            return;
        }
        userLabel.setText(username);
        if (!panelShown) {
            panelShown = true;
            panel.animate().cancel();
            panel.animate().setDuration(300).translationY(-panelOffset).start();
        }
    }
}
