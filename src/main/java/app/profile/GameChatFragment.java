/*
 * Drives the in-game side chat panel: it shows the opponent's name, rating, avatar and medals, the
 * chat user list and the message list, and lets the player type, mention, challenge, befriend or
 * ignore users. Messages come from a SideMessagesController built on the hosting
 * RestGameActivity's chat controller. bindChatSession runs from both onAttach and onCreateView,
 * and it only attaches once both the session and the list exist. Saved messages pass from
 * onSaveInstanceState through the arguments in onCreate back into the session. Between onResume
 * and onPause the fragment is registered with ConsentManager, and the user list is re-requested 10
 * seconds after each request completes.
 */
package app.profile;

import app.chat.Dice;
import app.chat.SideMessagesController;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.getbase.floatingactionbutton.FloatingActionButton;

import app.network.Response;

import app.dialogs.MessageDialogFragment2;
import app.events.ConsentManager;
import app.messages.MessageAdapter;
import app.popup.UserPopup;
import app.settings.FontCache;
import app.settings.PreferenceUtils;
import app.util.Bundles;
import app.widget.AppUtils;
import app.widget.MedalFormatter;
import app.widget.TagStore;
import stickers.Crypto;
import stickers.UserListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.SettingsActivity;
import org.zalvario.games.longnards.db.model.StoredUser;
import org.zalvario.games.longnards.rest.SessionService;
import org.zalvario.games.longnards.rest.callbacks.AvatarLoader;
import org.zalvario.games.longnards.rest.callbacks.ChallengeTask;
import org.zalvario.games.longnards.rest.callbacks.ResponseCallback;
import org.zalvario.games.longnards.rest.model.chat.ChatMessage;
import org.zalvario.games.longnards.rest.model.chat.ChatUserInfo;
import org.zalvario.games.longnards.rest.ui.ProfileActivity;
import org.zalvario.games.longnards.rest.ui.RestGameActivity;
import org.zalvario.games.longnards.view.BlockedLayoutListView;

public class GameChatFragment extends Fragment implements MessageDialogFragment2.MessageDialogListener {

    /**
     * Static handlers like this one take the fragment explicitly so that separate listener objects
     * can call them. The popup opens at lastTouchPoint, and only for a message with a non-empty
     * author. Positions at or beyond the adapter count are skipped. Setting popupShown tells the
     * session a popup is open; the dismiss listener set in onActivityCreated clears it. The long
     * click is always consumed.
     */
    public static boolean onMessageLongClick(GameChatFragment fragment, AdapterView<?> adapterView, View view, int i, long j) {
        if (i < fragment.messageAdapter.getCount()) {
            ChatMessage message = fragment.messageAdapter.getMessage(i);
            if (!TextUtils.isEmpty(message.getAuthor())) {
                fragment.chatSession.popupShown = true;
                fragment.userPopup.show(view, MedalFormatter.formatAuthor(message), fragment.lastTouchPoint.x, fragment.lastTouchPoint.y, message.getMessage());
            }
        }
        return true;
    }

    private View panel;
    private UserListAdapter userAdapter;
    private BlockedLayoutListView messageList;

    private TextView nameView;
    private ImageView avatarImage;
    private TextView ratingView;
    /**
     * Stays null until bindChatSession finds a RestGameActivity whose chat controller is non-null.
     */
    private SideMessagesController chatSession;
    private UserPopup userPopup;
    private View syncButton;
    private FloatingActionButton friendButton;
    private AvatarLoader avatarLoader;

    private ListView userList;
    private EditText messageInput;
    private Dice inputController;
    private ChatActions chatActions;
    private ViewGroup paddedContainer;
    private View bottomPanel;
    private String avatar;
    private int rating;

    private MessageAdapter messageAdapter;

    private Handler handler;
    private String username;
    private Point lastTouchPoint = new Point();

    /**
     * One callback object is reused for every user-list request, so each completed request
     * schedules the next one.
     */
    ResponseCallback<ChatUserInfo[]> usersCallback = new ResponseCallback<ChatUserInfo[]>() {
        @Override
        public void onComplete() {
            super.onComplete();
            // The next refresh is posted only while the fragment is resumed. onPause also clears
            // the handler, so polling stops when the fragment pauses.
            if (isResumed()) handler.postDelayed(new ChatRefreshRunnable(this, 0), 10 * 1000);
        }

        @Override
        public void success(Response<ChatUserInfo[]> response) {
            super.success(response);
            ChatUserInfo[] infos = response.body();
            // A null body leaves the current list as it is.
            if (infos == null) return;
            List<ChatUserInfo> users = Arrays.asList(infos);
            for (ChatUserInfo info: users) {
                // The friend flag is recomputed from TagStore for each user before the adapter
                // gets the list.
                info.isFriend = TagStore.getInstance().contains(info.getLogin());
            }
            userAdapter.setUsers(users);
            userAdapter.notifyDataSetChanged();
            messageList.requestLayout();
        }
    };
    /**
     * True between onResume and onPause; the board refresh event only copies the input text to the
     * activity while it is set.
     */
    private boolean isActive;

    /**
     * Sets no arguments itself; the constructor with the viewer flag is the one that fills them.
     */
    public GameChatFragment() {
        Log.d("GameChatFragment", "GameChatFragment constructor empty");
    }

    public static void onAttachClick(GameChatFragment fragment, View view) {
        fragment.inputController.onAttachClick();
    }

    public static void onIgnoreClick(GameChatFragment fragment, View view) {
        fragment.showIgnoreDialog(fragment.username);
    }

    /**
     * Anchors the popup at the horizontal centre of the pressed row and at its top edge, in screen
     * coordinates. For example, a row at x=100 that is 200 wide gives x=200. The login is used
     * both as the title and as the text.
     */
    public static boolean onUserLongClick(GameChatFragment fragment, AdapterView<?> adapterView, View view, int i, long j) {
        if (i < fragment.userAdapter.getCount()) {
            ChatUserInfo info = fragment.userAdapter.getUsers().get(i);
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            fragment.userPopup.show(view, info.getLogin(), view.getWidth() / 2 + location[0], location[1], info.getLogin());
        }
        return true;
    }

    public static void onMessageClick(GameChatFragment fragment, AdapterView<?> adapterView, View view, int i, long j) {
        if (i < fragment.messageAdapter.getCount()) {
            ChatMessage message = fragment.messageAdapter.getMessage(i);
            // Once rules are shown, or for private rows, ChatActions handles the tap. Otherwise
            // the author's name goes into the input.
            if (PreferenceUtils.getInstance().isRulesShown() || message.getRowType() == ChatMessage.RowType.PRIVATE)
                fragment.chatActions.handleMessageClick(message);
            else {
                MedalFormatter.insertName(fragment.messageInput, message.getAuthor());
            }
        }
    }

    public static void onClearClick(GameChatFragment fragment, View view) {
        fragment.messageInput.setText("");
    }

    public static void onTogglePanelClick(GameChatFragment fragment, View view) {
        if (fragment.panel.getVisibility() == View.VISIBLE) {
            fragment.panel.setVisibility(View.GONE);
        } else {
            fragment.panel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing until the opponent's name is known. The request code set on the dialog is
     * matched in onNegative, which starts the ChallengeTask.
     */
    public static void onChallengeClick(GameChatFragment fragment, View view) {
        if (!TextUtils.isEmpty(fragment.username)) {
            Bundle bundle = new Bundle();
            bundle.putString("bundle username", fragment.username);
            MessageDialogFragment2 dialog = MessageDialogFragment2.newInstanceWithOkButton(fragment.getString(R.string.challenge), fragment.getString(R.string.would_you_challenge, fragment.username), bundle);
            dialog.setTargetFragment(fragment, 2131296529);
            dialog.show(fragment.getActivity().getSupportFragmentManager(), "StyledAlertDialog");
        }
    }

    public static void onProfileClick(GameChatFragment fragment, View view) {
        if (!TextUtils.isEmpty(fragment.username) && fragment.getActivity() != null) {
            Intent intent = new Intent(fragment.getActivity(), ProfileActivity.class);
            intent.putExtra("username argument", fragment.username);
            // Passes false here, while the popup's onClaimProfile passes true.
            intent.putExtra("claim argument", false);
            fragment.getActivity().startActivity(intent);
        }
    }

    public static void onAvatarClick(GameChatFragment fragment, View view) {
        AppUtils.showBitmapDialog(fragment.avatarImage.getDrawable(), fragment.getActivity());
    }

    public static void onInputActionClick(GameChatFragment fragment, View view) {
        fragment.inputController.onActionClick();
    }

    public static void onFriendClick(GameChatFragment fragment, View view) {
        if (!TextUtils.isEmpty(fragment.username)) {
            // Toggles the opponent in TagStore, then redraws the heart icon so it matches the new
            // state.
            TagStore.getInstance().toggle(fragment.getActivity(), fragment.username);
            fragment.updateFriendButton();
        }
    }

    /**
     * The first call that finds the activity's chat controller creates the session and loads any
     * messages stored in the arguments. Any call that has both the session and the list attaches
     * them and refreshes. The cast requires the host to be a RestGameActivity.
     */
    private void bindChatSession() {
        if (getActivity() != null && chatSession == null) {
            RestGameActivity activity = (RestGameActivity) getActivity();
            if (activity.getChatController() != null) {
                chatSession = new SideMessagesController(activity.getChatController());
                Bundle arguments = getArguments();
                if (arguments == null) {
                    // When there are no arguments, a fresh bundle is installed so this lookup and
                    // onCreate's restore use the same object.
                    arguments = new Bundle();
                    setArguments(arguments);
                }
                ArrayList savedMessages = arguments.getParcelableArrayList("bundle messages");
                if (savedMessages != null) {
                    chatSession.setMessages(savedMessages);
                }
            }
        }
        if (chatSession != null && messageList != null) {
            chatSession.attachListView(messageList);
            chatSession.setAdapter(messageAdapter);
            chatSession.refresh();
        }
    }

    private void updateFriendButton() {
        // Skipped while the opponent's name is unknown, so the icon keeps whatever the layout gave
        // it.
        if (TextUtils.isEmpty(username)) {
            return;
        }

        if (TagStore.getInstance().contains(username)) {
            friendButton.setIcon(R.drawable.ic_favorite_white_24dp);
        } else {
            friendButton.setIcon(R.drawable.ic_favorite_border_white_24dp);
        }

    }

    @Override
    public void onAttach(@NonNull Context activity) {
        super.onAttach(activity);
        Log.d("GameChatFragment", "onAttach");
        bindChatSession();
    }

    @Override
    public void onPause() {
        super.onPause();
        isActive = false;
        ConsentManager.getInstance().unregister(this);
        // Removes the pending user-list refresh. Because isResumed is false by now, usersCallback
        // will not post a new one either.
        handler.removeCallbacksAndMessages(null);
        chatSession.pause();
        if (avatarLoader != null) avatarLoader.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("GameChatFragment", "onResume");
        isActive = true;
        ConsentManager.getInstance().register(this);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
        Resources resources = getResources();

        boolean nightMode = preferences.getBoolean(getString(R.string.pref_night_mode), false);
        messageAdapter.setNightMode(nightMode);

        boolean boldFont = preferences.getBoolean(resources.getString(R.string.pref_bold_font), false);

        // The theme index defaults to 1. An index past the end of themeIconIds gives background 0,
        // which setBackgroundResource treats as no background.
        int themeIndex = preferences.getInt(resources.getString(R.string.pref_board_theme), 1);
        int background;
        if (themeIndex < SettingsActivity.themeIconIds.length) {
            background = SettingsActivity.themeIconIds[themeIndex];
        } else {
            background = 0;
        }

        messageList.setBackgroundResource(background);
        float defaultSize = resources.getDimension(R.dimen.text_size_small);

        // The default size is the small text dimension in pixels, truncated to int; for example,
        // 13.5 becomes 13.
        int fontSize = preferences.getInt(resources.getString(R.string.pref_message_font_size), (int) defaultSize);
        String fontName = preferences.getString(resources.getString(R.string.pref_message_font), "Default");
        Typeface typeface = FontCache.getInstance().getFont(fontName);
        // A font name that FontCache does not know falls back to the default typeface.
        if (typeface == null) typeface = Typeface.DEFAULT;
        messageAdapter.setBackgroundId(background);
        messageAdapter.setFontStyle(boldFont, typeface, fontSize);
        PreferenceUtils.getInstance().isAutoSaveOn();
        chatSession.resume();
        // This starts the refresh cycle: usersCallback schedules each following request itself.
        SessionService.get().getGameService().gameChatUsers().enqueue(usersCallback);
    }

    public void onEvent(RestGameActivity.ChatText chatText) {
        // Replaces the input only when the incoming text is longer, so text already typed is not
        // shortened. With 5 characters typed and 8 incoming, the input is replaced; with 8 typed
        // and 5 incoming, it is kept.
        if (messageInput.getText().length() < chatText.text.length())
            messageInput.setText(chatText.text);
    }

    public void onEvent(StoredUser user) {
        ratingView.setText(String.valueOf(user.rating));
        // Only a user who has no avatar URL and is not banned gets the bundled placeholder; banned
        // users always go through getAvatarUrl.
        if (TextUtils.isEmpty(user.avatarUrl) && !user.isBanned()) {
            avatarImage.setImageResource(R.drawable.icon_avatar);
        } else {
            String avatarUrl = SessionService.getAvatarUrl(user.name, user.avatarUrl, user.isBanned());
            // Any earlier loader is cancelled before a new one is bound to the same image view.
            if (avatarLoader != null) avatarLoader.cancel();
            avatarLoader = new AvatarLoader(avatarImage);
            avatarLoader.load(avatarUrl, true);
        }
        // A space is prepended to the name before it is formatted together with the medals.
        nameView.setText(MedalFormatter.format("", user.getMedals(), new StringBuilder().append(" ").append(user.name).toString(), 0));
        updateFriendButton();
    }

    public void onEvent(RestGameActivity.BoardRefreshEvent event) {
        messageInput.clearFocus();
        // Passes the current input to the activity, but only while the fragment is active and
        // attached.
        if (isActive && getActivity() != null)
            ((RestGameActivity) getActivity()).setChatText(messageInput.getText());
    }

    public void onEvent(SessionService.OpponentConnected connected) {
        // Takes the name only while none is known, so the first connection event sets it.
        if (TextUtils.isEmpty(username)) {
            username = connected.username;
            nameView.setText(username);
        }
    }

    public void onEvent(SessionService.ShowSyncButton showSyncButton) {
        if (syncButton != null) syncButton.setVisibility(View.VISIBLE);
    }

    public void onEvent(SessionService.HideSyncButton hideSyncButton) {
        if (syncButton != null) syncButton.setVisibility(View.INVISIBLE);
    }

    private void showIgnoreDialog(String s) {
        // Empty names are ignored. The name travels in the dialog bundle and comes back to
        // onNegative under the same key.
        if (TextUtils.isEmpty(s)) return;
        Bundle bundle = Bundles.of("bundle username", s);
        MessageDialogFragment2 dialog = MessageDialogFragment2.newInstanceWithOkButton(getString(R.string.ignore), getString(R.string.confirm_ignore_user_text, s), bundle);
        dialog.setTargetFragment(this, 2131296532);
        dialog.show(getActivity().getSupportFragmentManager(), "StyledAlertDialog");
    }

    public void onEvent(RestGameActivity.InsetOffsets offsets) {
        Log.d("RestGameActivity", "RequestScreenPadding " + offsets.getHorizontal() + offsets.getVertical());
        // The horizontal inset becomes right padding, and the bottom panel is lifted by the
        // vertical inset.
        if (paddedContainer != null) paddedContainer.setPadding(0, 0, offsets.getHorizontal(), 0);
        if (bottomPanel != null) bottomPanel.setTranslationY(-offsets.getVertical());
    }

    @Override
    public void onPositive(int requestCode, Bundle bundle) {

    }

    @Override
    public void onNegative(int requestCode, Bundle bundle) {
        // request codes set by the challenge and ignore dialogs
        switch (requestCode) {
            case 2131296529:
                // The challenge uses the current username field rather than the name in the dialog
                // bundle.
                new ChallengeTask(username, getActivity()).start();
                break;
            case 2131296532:
                // Ignore uses the name in the bundle, because it can come from the popup for any
                // user, not only the opponent.
                Crypto.ignoreUser(getActivity(), bundle.getString("bundle username"));
                Toast.makeText(getActivity(), getString(R.string.ok_ignore_user_text, bundle.getString("bundle username")), Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the adapter created in onCreateView.
        messageAdapter.release();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("username", username);
        outState.putString("avatar", avatar);
        outState.putInt("rating", rating);
        // onCreate copies this list into the arguments, where bindChatSession restores it into the
        // new session.
        outState.putParcelableArrayList("bundle messages", chatSession.getMessages());
    }

    /**
     * Stores the viewer flag in the arguments; onCreateView hides the action button when it is
     * set.
     */
    public GameChatFragment(boolean isViewer) {
        Log.d("GameChatFragment", "GameChatFragment constructor with parameters");
        Bundle arguments = new Bundle();
        arguments.putBoolean("bundle viewer", isViewer);
        this.setArguments(arguments);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here because UserPopup needs the activity. Its callbacks route popup actions back
        // into this fragment.
        userPopup = new UserPopup(this.getActivity());
        userPopup.setCallback(new UserPopup.Callback() {
            @Override
            public void onFriendChanged(String u) {
                List<ChatUserInfo> users = userAdapter.getUsers();
                for (ChatUserInfo item : users) {
                    // Logins are compared case-insensitively. The list is then re-sorted by
                    // ChatUserInfo's own ordering, and both adapters are redrawn.
                    if (u.equalsIgnoreCase(item.getLogin())) {
                        item.isFriend = TagStore.getInstance().contains(u);
                    }
                }
                Collections.sort(users);
                userAdapter.notifyDataSetChanged();
                messageAdapter.notifyDataSetChanged();
            }

            @Override
            public void onIgnore(String username) {
                showIgnoreDialog(username);
            }

            @Override
            public void onClaimProfile(String userName) {
                Intent intent = new Intent(GameChatFragment.this.getActivity(), ProfileActivity.class);
                intent.putExtra("username argument", userName);
                intent.putExtra("claim argument", true);
                GameChatFragment.this.getActivity().startActivity(intent);
            }

            @Override
            public void onMention(String name) {
                chatActions.mention(name);
            }
        });
        userPopup.setOnDismissListener(() -> {
            // Clears the flag that onMessageLongClick set, if a session exists.
            if (chatSession != null) chatSession.popupShown = false;
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With retain switched off, a configuration change builds a new instance, so its state
        // comes only from the saved bundle restored below.
        setRetainInstance(false);
        if (savedInstanceState != null) {
            username = savedInstanceState.getString("username");
            rating = savedInstanceState.getInt("rating", 0);
            avatar = savedInstanceState.getString("avatar");

            Bundle arguments = getArguments();
            if (arguments == null) {
                arguments = new Bundle();
                setArguments(arguments);
            }
            // Moved into the arguments because the session may not exist yet; bindChatSession
            // reads them later.
            arguments.putParcelableArrayList("bundle messages", savedInstanceState.getParcelableArrayList("bundle messages"));
        }
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Expects arguments to be present, since the viewer flag is read from them without a null
        // check.
        View root = inflater.inflate(R.layout.fragment_chat_side_game, container, false);
        panel = root.findViewById(R.id.key_panel);
        boolean isViewer = getArguments().getBoolean("bundle viewer", false);
        if (isViewer) root.findViewById(R.id.action_button).setVisibility(View.GONE);

        root.findViewById(R.id.arrow_button).setOnClickListener(new RatingClickListener(GameChatFragment.this, 0));
        bottomPanel = root.findViewById(R.id.bottomPanel);

        messageInput = root.findViewById(R.id.message_text);

        avatarImage = root.findViewById(R.id.profile_avatar);
        avatarImage.setOnClickListener(new ButtonClickListener(GameChatFragment.this, 0));

        nameView = root.findViewById(R.id.profile_name);
        if (username != null) {
            nameView.setText(username);
        }

        paddedContainer = root.findViewById(R.id.end_padding);
        ratingView = root.findViewById(R.id.profile_rating);
        root.findViewById(R.id.profile_button).setOnClickListener(new ButtonClickListener(GameChatFragment.this, 2));
        root.findViewById(R.id.clear_button).setOnClickListener(new RatingButtonListener(GameChatFragment.this, 1));
        root.findViewById(R.id.challenge_button).setOnClickListener(new RatingClickListener(GameChatFragment.this, 1));
        root.findViewById(R.id.ignore_button).setOnClickListener(new ButtonClickListener(GameChatFragment.this, 3));
        root.findViewById(R.id.close_button).setOnClickListener(new RatingButtonListener(GameChatFragment.this, 2));
        friendButton = root.findViewById(R.id.friend_button);
        friendButton.setOnClickListener(new RatingClickListener(GameChatFragment.this, 2));

        syncButton = root.findViewById(R.id.sync_button);
        syncButton.setOnClickListener(new ButtonClickListener(GameChatFragment.this, 1));
        chatActions = new ChatActions(root, messageInput);

        userList = root.findViewById(R.id.list_users);
        userAdapter = new UserListAdapter(root.getContext());
        userList.setAdapter(userAdapter);

        // The key panel starts hidden; onTogglePanelClick flips it between visible and gone.
        root.findViewById(R.id.key_panel).setVisibility(View.GONE);

        userList.setOnItemClickListener((adapterView, view, i, l) -> {
            // Tapping a user inserts their login into the input; positions beyond the adapter
            // count are skipped.
            if (i < userAdapter.getCount()) {
                ChatUserInfo info = userAdapter.getUsers().get(i);
                MedalFormatter.insertName(messageInput, info.getLogin());
            }
        });
        userList.setOnItemLongClickListener(new UserItemLongClickListener(GameChatFragment.this));

        messageList = root.findViewById(R.id.list_messages);
        messageAdapter = new MessageAdapter(getActivity());

        messageList.setAdapter(messageAdapter);

        // Passes the session bound during onAttach, which is null if no chat controller was
        // available then.
        messageList.setTouchListener(chatSession);

        messageList.setOnItemClickListener((a, v, p, i) -> onMessageClick(GameChatFragment.this, a, v, p, i));

        messageList.setOnItemLongClickListener(new ItemLongClickListener(GameChatFragment.this));

        // Second bind: messageList exists now, so the session gets the list and adapter and
        // refreshes.
        bindChatSession();

        updateFriendButton();

        root.findViewById(2131296616).setOnClickListener(new RatingButtonListener(GameChatFragment.this, 0));

        // Created last, because it needs both the input and chatActions, which are set up above.
        inputController = new Dice(getActivity(), messageInput, chatActions);
        return root;
    }
}
