/*
 * Hosts the in-game chat panel: it inflates the chat layout into the main frame, wires the clear,
 * smiles, send, item click and long-click handlers, and shares its ChatAdapter and list view with
 * the SideMessagesController that fills them. Display settings (avatars, bold text, theme
 * background, font, font size) are read once from default SharedPreferences in the constructor.
 * The panel moves between three states (1 hidden, 2 shown at side width, 3 expanded to full width)
 * through showChat, expandChat, restoreChat and hideChat. A long press opens a SharePopup whose
 * profile, favorite, share and copy actions go to ChatProfileListener, and the message store stays
 * frozen while that popup is open.
 */
package app.chat;

import app.http2.Http2Util;

import app.profile.ChatMentionPanel;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import app.dialogs.MessageDialogFragment2;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.SettingsActivity;
import org.zalvario.games.longnards.rest.model.chat.ChatMessage;
import org.zalvario.games.longnards.rest.ui.RestGameActivity;
import org.zalvario.games.longnards.view.BlockedLayoutListView;

import adapter.ChatAdapter;
import app.callbacks.ClickDispatcher;
import org.zalvario.games.longnards.AppLog;
import app.settings.FontCache;
import app.settings.PreferenceUtils;
import app.widget.MedalFormatter;
import ui.popup.SharePopup;

public class BoardController {
    private final BlockedLayoutListView listView;
    private final EditText messageInput;
    final ChatAdapter adapter;
    final ChatInputHandler inputController;
    private final Point touchPoint = new Point();
    private final View rootView;
    private final SideMessagesController messageStore;
    private final int width;
    private SharePopup popup;
    /**
     * Panel state: 1 hidden, 2 shown at the side width, 3 expanded. expandChat is ignored in state
     * 1, and restoreChat only acts in state 3.
     */
    private int state = 1;

    final FragmentActivity activity;

    /**
     * The panel starts hidden; showChat must be called before it appears, and expandChat does
     * nothing until then.
     */
    public BoardController(FragmentActivity activity, FrameLayout mainFrame, int sideWidth, SideMessagesController messageStore) {
        this.messageStore = messageStore;
        this.activity = activity;
        width = sideWidth;

        rootView = LayoutInflater.from(activity).inflate(R.layout.include_chat, null);
        messageInput = rootView.findViewById(R.id.chatInput);
        messageInput.clearFocus();

        rootView.findViewById(R.id.clearButton).setOnClickListener(new ChatItemClickListener(this, 0));

        listView = rootView.findViewById(R.id.messageList);
        listView.setOnItemClickListener((adapterView, view, i, j) -> onMessageClick(this, adapterView, view, i, j));
        listView.setOnItemLongClickListener(new ChatItemLongClickListener(this));
        mainFrame.addView(rootView);

        FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) rootView.getLayoutParams();
        layout.width = sideWidth;
        layout.gravity = 8388629;
        rootView.setLayoutParams(layout);

        ChatMentionPanel mentionPanel = new ChatMentionPanel(rootView, messageInput);
        inputController = new ChatInputHandler(activity, messageInput, mentionPanel);

        rootView.findViewById(R.id.smilesButton).setOnClickListener(new ChatItemClickListener(this, 1));
        rootView.findViewById(R.id.sendButton).setOnClickListener(new ClickDispatcher(this, 11));

        adapter = new ChatAdapter(activity);
        listView.setAdapter(adapter);
        listView.setTouchListener(messageStore);
        // The adapter and list view are shared with the message store, which pushes incoming
        // messages into them and restores the scroll position.
        messageStore.setAdapter(adapter);
        messageStore.setListView(listView);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        Resources resources = activity.getResources();
        adapter.setShowAvatars(prefs.getBoolean(resources.getString(R.string.show_avatars), false));
        boolean boldText = prefs.getBoolean(resources.getString(R.string.bold_text), false);

        int themeIndex = prefs.getInt(resources.getString(R.string.chat_theme), 1);
        // A stored theme index at or beyond the icon table length falls back to 0, so no
        // background is set. For example, with 5 icons a stored value of 7 gives 0.
        int bgRes = themeIndex < SettingsActivity.themeIconIds.length ? SettingsActivity.themeIconIds[themeIndex] : 0;

        int defaultFontSize = (int) resources.getDimension(R.dimen.font_large);

        listView.setBackgroundResource(bgRes);

        int fontSize = prefs.getInt(resources.getString(R.string.font_size), defaultFontSize);
        String fontName = prefs.getString(resources.getString(R.string.font_name), "Default");
        Typeface font = FontCache.getInstance().getFont(fontName);
        // An unknown font name gives no cached Typeface, so the platform default is used.
        if (font == null) {
            font = Typeface.DEFAULT;
        }

        adapter.setBackgroundRes(bgRes);
        adapter.setStyle(boldText, font, fontSize);

        AppLog.log("RestGameActivity", "hide chat");
        state = 1;
        rootView.setVisibility(View.GONE);

        popup = new SharePopup(activity);
        popup.setCallback(new ChatProfileListener(this, activity));
        // The store was frozen by the long press that opened the popup; dismissing the popup lets
        // new messages reach the list again.
        popup.setOnDismissListener(() -> {
            if (messageStore != null) {
                messageStore.frozen = false;
            }
        });
    }

    private void setWidth(View view, int width) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = width;
        view.setLayoutParams(layoutParams);
    }

    public static void clearInput(BoardController panel, View view) {
        panel.messageInput.setText("");
    }

    public static void onMessageClick(BoardController panel, AdapterView adapterView, View view, int i, long j) {
        // Clicks on positions past the adapter's last message are ignored.
        if (i < panel.adapter.getCount()) {
            ChatMessage message = panel.adapter.getMessage(i);
            // Unless the rules flag is set, a click on a non-private message inserts a mention of
            // its author into the input. Private messages, or any message once the flag is set,
            // select the message as the chat target in the mention panel.
            if (!PreferenceUtils.getInstance().isRulesShown() && message.getRowType() != ChatMessage.RowType.PRIVATE) {
                MedalFormatter.insertMention(panel.messageInput, message.getAuthor());
            } else {
                panel.inputController.getInputBar().showChatTarget(message);
            }
        }
    }

    /**
     * An empty username shows nothing. The username goes both into the dialog text and into its
     * bundle, and ReportConfirmListener's negative callback is what adds the name to the ignore
     * list.
     */
    static void showUserDialog(BoardController panel, String username) {
        if (!TextUtils.isEmpty(username)) {
            Bundle info = Http2Util.singleStringBundle("bundle username", username);
            MessageDialogFragment2 dialog = MessageDialogFragment2.newInstanceWithOkButton(panel.activity.getString(R.string.ignore), panel.activity.getString(R.string.ignore_chat, username), info);
            dialog.setListener(new ReportConfirmListener(panel, username));
            dialog.show(panel.activity.getSupportFragmentManager(), "StyledAlertDialog");
        }
    }

    public static void onSmilesClick(BoardController panel, View view) {
        panel.inputController.showSmiles();
    }

    public static void onSendClick(BoardController panel, View view) {
        panel.inputController.send();
    }

    /**
     * The store is frozen only when a popup actually opens, that is for messages with a non-empty
     * author. True is returned in every case so the press is consumed.
     */
    public static boolean onMessageLongClick(BoardController panel, AdapterView adapterView, View view, int i, long j) {
        if (i < panel.adapter.getCount()) {
            ChatMessage message = panel.adapter.getMessage(i);
            if (!TextUtils.isEmpty(message.getAuthor())) {
                panel.messageStore.frozen = true;
                panel.popup.show(view, MedalFormatter.format(message), panel.touchPoint.x, panel.touchPoint.y, message.getMessage());
            }
        }
        return true;
    }

    /**
     * The side width is reapplied to the root, list and input because expandChat sets the root and
     * input to MATCH_PARENT. Padding and translation from expandChat are reset as well.
     */
    public void showChat() {
        AppLog.log("RestGameActivity", "show chat");
        rootView.setVisibility(View.VISIBLE);

        setWidth(rootView, width);
        setWidth(listView, width);
        setWidth(messageInput, width);
        state = 2;

        rootView.setPadding(0, 0, 0, 0);

        // The vertical translation is only applied on API 30 and later, so it is only undone there
        // too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            rootView.setTranslationY(0f);
        }
    }

    public void expandChat(RestGameActivity.InsetOffsets result) {
        AppLog.log("RestGameActivity", "expand chat " + result.getVertical());

        // A hidden panel stays hidden; expanding applies only to a panel already shown.
        if (state == 1) return;

        // -1 is MATCH_PARENT. The list view keeps its side width here, and only the root and input
        // stretch.
        setWidth(rootView, -1);
        setWidth(messageInput, -1);
        state = 3;

        // The right padding keeps content clear of the horizontal inset, and the panel is lifted
        // by the vertical inset. For example, an offset of 48 horizontal and 300 vertical gives a
        // right padding of 48 and a translationY of -300.
        rootView.setPadding(0, 0, result.getHorizontal(), 0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            rootView.setTranslationY(-result.getVertical());
        }
    }

    public void hideChat() {
        AppLog.log("RestGameActivity", "hide chat");

        state = 1;
        rootView.setVisibility(View.GONE);
    }

    public CharSequence getInputText() {
        return messageInput.getText();
    }

    /**
     * Returns an expanded panel to the side-width layout; hidden or already shown panels are left
     * as they are.
     */
    public void restoreChat() {
        if (state == 3) {
            showChat();
        }
    }

    public void setInputText(CharSequence result) {
        messageInput.setText(result);
    }

    public boolean isChatVisible() {
        return state != 1;
    }
}
