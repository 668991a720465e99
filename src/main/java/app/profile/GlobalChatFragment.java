/*
 * Runs the global chat room. A GameChatController polling GLOBAL messages feeds a
 * SideMessagesController that fills the message list; a side panel shows online users, and an
 * input line sends public or whisper messages. onResume registers with the chat server, starts
 * polling, loads users, applies theme, font and text-size preferences and subscribes to EventBus,
 * and onPause undoes each of these and clears all pending posts on its Handler. Failed register
 * and unregister calls are retried 20 seconds later through DelayedRunnable and
 * ChatRefreshRunnable. The static handlers take the fragment as their first argument and are
 * called by dispatcher listeners such as ItemClickListener.
 */
package app.profile;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import de.greenrobot.event.EventBus;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.SettingsActivity;
import org.zalvario.games.longnards.rest.SessionService;
import org.zalvario.games.longnards.rest.model.UserProfile;
import org.zalvario.games.longnards.rest.model.chat.ChatMessage;
import org.zalvario.games.longnards.rest.model.chat.ChatUserInfo;
import org.zalvario.games.longnards.rest.ui.ProfileActivity;
import org.zalvario.games.longnards.rest.ui.WebActivity;
import org.zalvario.games.longnards.view.BlockedLayoutListView;
import org.zalvario.games.longnards.view.CountdownButton;

import app.chat.ChatMessageAdapter;
import app.dialogs.MessageDialogFragment2;
import app.messaging.GameChatController;
import app.messaging.MessageSender;
import app.messaging.PrivateMessageSender;
import app.messaging.SideMessagesController;
import app.popup.UserPopup;
import app.settings.FontCache;
import app.settings.PreferenceUtils;
import app.util.CommonUtils;
import app.widget.KeyboardUtils;
import app.widget.MentionUtils;
import app.widget.TagStore;
import stickers.ChatUpdateEvent;
import stickers.ChatUserAdapter;
import stickers.IgnoredUsers;
import stickers.StickerInputHelper;
import stickers.StickerPickerDialog;
import stickers.StickerRegistry;
import stickers.ThemePalette;

public class GlobalChatFragment extends Fragment implements MessageDialogFragment2.MessageDialogListener, StickerPickerDialog.OnStickerSelectedListener, WebActivity.BackPressHandler {

    private ChatMessageAdapter messageAdapter;
    private BlockedLayoutListView messageList;
    private ListView userList;
    private View sidePanel;
    /**
     * True while the user side panel is shown; togglePanel and hidePanel keep it in step with the
     * panel's visibility and the message list's right margin.
     */
    private boolean panelOpen;
    private WhisperPanel whisperPanel;

    private StickerInputHelper inputHelper;
    private EditText messageInput;
    /**
     * Sticker picker created in onActivityCreated, opened by showInfoDialog and dismissed in
     * onPause if visible.
     */
    private StickerPickerDialog infoDialog;
    private ChatUserAdapter userAdapter;

    /**
     * On failure, registration is retried 20 seconds later by DelayedRunnable kind 0, which calls
     * registerGlobalChat; onPause removes a retry that is still pending.
     */
    org.zalvario.games.longnards.rest.callbacks.ResponseCallback<ResponseBody> globalRegisterCallback = new org.zalvario.games.longnards.rest.callbacks.ResponseCallback<ResponseBody>() {
        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            super.onFailure(call, t);

            handler.postDelayed(new DelayedRunnable(GlobalChatFragment.this, 0), 20000);
        }
    };

    /**
     * On a connection failure, posts ChatRefreshRunnable kind 1 after 20 seconds, which resends
     * unregister only if the fragment has not been resumed in the meantime.
     */
    org.zalvario.games.longnards.rest.callbacks.ResponseCallback<ResponseBody> globalUnregisterCallback = new org.zalvario.games.longnards.rest.callbacks.ResponseCallback<ResponseBody>() {
        @Override
        public void onConnectionFailed() {
            super.onConnectionFailed();

            handler.postDelayed(new ChatRefreshRunnable(GlobalChatFragment.this, 1), 20000);
        }
    };

    /**
     * onComplete posts a UsersRefreshRunnable 20 seconds later only while resumed; onResume starts
     * this chain and the Handler clearing in onPause drops the pending post.
     */
    org.zalvario.games.longnards.rest.callbacks.ResponseCallback<ChatUserInfo[]> usersCallback = new org.zalvario.games.longnards.rest.callbacks.ResponseCallback<ChatUserInfo[]>() {
        @Override
        public void onComplete() {
            super.onComplete();

            if (isResumed()) {
                handler.postDelayed(new UsersRefreshRunnable(this, 0), 20000);
            }
        }

        @Override
        public void success(Response<ChatUserInfo[]> data) {
            super.success(data);

            ChatUserInfo[] body = data.body();

            // A response with no body leaves the current user list untouched.
            if (body == null) {
                return;
            }

            // Arrays.asList wraps the response array, so sorting in place works even though the
            // list cannot grow.
            List<ChatUserInfo> users = Arrays.asList(body);
            for (ChatUserInfo gameUserInfo : users) {
                // Friend flags come from the local TagStore rather than the server data and are
                // set before the list is sorted.
                gameUserInfo.isFriend = TagStore.getInstance().contains(gameUserInfo.getLogin());
            }

            Collections.sort(users);

            userAdapter.setUsers(users);
            userAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Handler on the creating thread's looper; every retry and refresh is posted here so onPause
     * can cancel them all at once.
     */
    private final Handler handler = new Handler();
    private GameChatController globalPoller = new GameChatController(5000L, ChatMessage.MessageType.GLOBAL);
    /**
     * Holds the displayed messages fed by globalPoller; its holdUpdates flag is raised while a
     * message popup is open.
     */
    private final SideMessagesController messageStore = new SideMessagesController(globalPoller);

    private UserPopup userPopup;

    /**
     * Tapping a user adds their login as a mention; positions at or beyond the adapter count are
     * ignored.
     */
    public static void onUserClick(GlobalChatFragment global, AdapterView parent, View view, int position, long id) {
        if (position < global.userAdapter.getCount()) {
            ChatUserInfo userInfo = global.userAdapter.getUsers().get(position);
            global.appendMention(userInfo.getLogin());
        }
    }

    public static void clearMessage(GlobalChatFragment global, View v) {
        global.messageInput.setText("");
    }

    /**
     * Opens the user popup at the list's last touch point and freezes store updates and list
     * layout until the popup's dismiss listener clears both flags. Messages with an empty author
     * are skipped, and true is returned in every case so the long press is consumed.
     */
    public static boolean onMessageLongClick(GlobalChatFragment global, AdapterView parent, View view, int position, long id) {
        if (position < global.messageAdapter.getCount()) {
            final ChatMessage chatMessage = global.messageAdapter.getMessage(position);
            if (!TextUtils.isEmpty(chatMessage.getAuthor())) {
                global.messageStore.holdUpdates = true;
                global.messageList.blocked = true;
                // for own private messages the popup targets the recipient
                global.userPopup.show(view,
                                                             chatMessage.getRowType() == ChatMessage.RowType.PRIVATE && SessionService.get().getCurrentUsername().equalsIgnoreCase(chatMessage.getAuthor()) ? chatMessage.getUserTo() :
                                                                 chatMessage.getAuthor(),
                                                             global.messageList.lastTouchPoint.x,
                                                             global.messageList.lastTouchPoint.y,
                                                             chatMessage.getMessage());
            }
        }
        return true;
    }

    public static void showInfoDialog(GlobalChatFragment global, View v) {
        global.infoDialog.showPicker(global.getActivity().getSupportFragmentManager());
    }

    public static void togglePanel(GlobalChatFragment global, View v) {
        if (global.panelOpen) {
            global.hidePanel();
        } else {
            // Right margin is the wide dimension minus the normal one; for example, 200px and 40px
            // give a 160px margin beside the shown panel.
            int wAdd = (int) global.getResources().getDimension(R.dimen.chat2_right_margin_wide) - (int) global.getResources().getDimension(R.dimen.chat2_right_margin);

            global.sidePanel.setVisibility(View.VISIBLE);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) global.messageList.getLayoutParams();
            layoutParams.rightMargin = wAdd;
            global.messageList.setLayoutParams(layoutParams);

            global.panelOpen = true;
        }
    }

    /**
     * Popup is anchored on screen at the row's horizontal centre and top edge, with the login used
     * both as target and as text.
     */
    public static boolean onUserLongClick(GlobalChatFragment global, AdapterView parent, View view, int position, long id) {
        if (position >= global.userAdapter.getCount())
            return true;
        final ChatUserInfo chatUserInfo = global.userAdapter.getUsers().get(position);

        int[] loc = new int[2];
        view.getLocationOnScreen(loc);

        global.userPopup.show(view, chatUserInfo.getLogin(), loc[0] + view.getWidth() / 2, loc[1], chatUserInfo.getLogin());
        return true;
    }

    /**
     * Appends "login, " unless it is the user's own login (exact, case-sensitive) or MentionUtils
     * already finds it in the text. Example: with input "bob", no trailing comma is present, so
     * "," is appended first and picking alice yields "bob,alice, ".
     */
    private void appendMention(String login) {
        String login1 = SessionService.get().getCurrentCredentials().username;
        if (login1.equals(login))
            return;
        String text = messageInput.getText().toString();
        if(MentionUtils.containsMention(login, text))
            return;
        if (text.length() > 0 && !text.endsWith(",") && !text.endsWith(", ")) {
            messageInput.append(",");
        }
        messageInput.append(login + ", ");
    }

    public static void sendMessage(GlobalChatFragment global, View v) {
        if (global.messageInput.getText().length() > 0) {
            UserProfile profile = SessionService.get().getCurrentProfile();
            // Profiles with fewer than 5 total wins may not post; when no profile is loaded this
            // check is skipped and the message is sent.
            if (profile != null && profile.totalWins() < 5) {
                Toast.makeText(global.getActivity(), R.string.chat_not_allowed, Toast.LENGTH_LONG).show();
            } else {
                // A whisper goes out only when the panel is open and has a non-empty recipient;
                // otherwise the text is posted to the public room.
                if (global.whisperPanel.isOpen() && !TextUtils.isEmpty(global.whisperPanel.getRecipient())) {
                    new PrivateMessageSender(global.messageInput.getText().toString(), global.whisperPanel.getRecipient(), global.getActivity()).start();
                } else {
                    new MessageSender(global.messageInput.getText().toString(), global.getActivity()).start();
                }

                // Input is cleared only after a send has started; a refused message keeps its
                // text.
                global.messageInput.setText("");
                KeyboardUtils.hideKeyboard(global.getActivity());
            }
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, resets the list's right margin to 0 by mutating its layout
     * params in place, then requests a new layout.
     */
    private void hidePanel() {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) messageList.getLayoutParams();
        lp.rightMargin = 0;
        messageList.requestLayout();
        sidePanel.setVisibility(View.INVISIBLE);
        panelOpen = false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.google_chat_fragment2, container, false);

        View info = v.findViewById(R.id.button_info);
        info.setOnClickListener(new GlobalChatClickListener(this, 0));

        CountdownButton send = v.findViewById(R.id.button_send);
        send.setOnClickListener(new GlobalChatClickListener(this, 2));
        send.setCountdownSeconds(5);

        messageList = v.findViewById(R.id.chat_messages_list);
        messageAdapter = new ChatMessageAdapter(v.getContext());
        // messageStore is both the list's touch listener and the feeder of this adapter, and it is
        // attached to both before init is called.
        messageList.setTouchListener(messageStore);
        messageList.setAdapter(messageAdapter);
        messageList.setOnItemClickListener(new ItemClickListener(this, 1));
        messageList.setOnItemLongClickListener(new ItemLongClickRouter(this, 1));
        messageStore.attachList(messageList);
        messageStore.setAdapter(messageAdapter);
        messageStore.init();

        messageInput = v.findViewById(R.id.message_edittext);
        inputHelper = new StickerInputHelper(messageInput, getResources());
        View button_clear = v.findViewById(R.id.button_clear);
        button_clear.setOnClickListener(new GlobalChatClickListener(this, 1));

        // WhisperPanel works on the same EditText, so a whisper's text and its recipient are read
        // from one input line in sendMessage.
        whisperPanel = new WhisperPanel(v, messageInput);

        View chatUser = v.findViewById(R.id.button_users);
        chatUser.setOnClickListener(new RoomsClickListener(this, 1));
        userList = v.findViewById(R.id.chat_user_list);
        userAdapter = new ChatUserAdapter(v.getContext());
        userList.setAdapter(userAdapter);

        sidePanel = v.findViewById(R.id.side_panel);

        // Resetting the flag and applying hidePanel makes every newly created view start with the
        // panel hidden and no extra margin.
        panelOpen = false;
        hidePanel();

        userList.setOnItemClickListener(new ItemClickListener(this, 0));
        userList.setOnItemLongClickListener(new ItemLongClickRouter(this, 0));

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The popup is only created here, so the long-click handlers depend on onActivityCreated
        // having run first.
        userPopup = new UserPopup(getActivity());
        userPopup.setListener(new UserPopup.Listener() {
            @Override
            public void onProfileClick(String login) {
                Intent i = new Intent(getActivity(), ProfileActivity.class);
                i.putExtra("username argument", login);
                i.putExtra("claim argument", true);
                startActivity(i);
            }

            @Override
            public void onFriendChanged(String login) {
                // The changed login is matched case-insensitively, then users are re-sorted and
                // both adapters redrawn.
                for (ChatUserInfo userInfo : userAdapter.getUsers()) {
                    if (login.equalsIgnoreCase(userInfo.getLogin())) {
                        userInfo.isFriend = TagStore.getInstance().contains(login);
                    }
                }

                Collections.sort(userAdapter.getUsers());
                userAdapter.notifyDataSetChanged();
                messageAdapter.notifyDataSetChanged();
            }

            @Override
            public void onIgnoreClick(String login) {
                // Ignoring oneself is refused by exact login match. Other logins get a
                // confirmation dialog whose bundle carries the login and whose request code 1 is
                // handled in onNegative.
                if (login.equals(SessionService.get().getCurrentUsername())) {
                    Toast.makeText(getActivity(), R.string.avoid_myself, Toast.LENGTH_SHORT).show();
                } else {
                    Bundle data = CommonUtils.bundleOf("bundle username", login);
                    MessageDialogFragment2 notBlockedDialog = MessageDialogFragment2.newInstanceWithOkButton(getString(R.string.confirm), getString(R.string.ask_ignore, login), data);
                    notBlockedDialog.setTargetFragment(GlobalChatFragment.this, 1);
                    notBlockedDialog.show(getActivity().getSupportFragmentManager(), "StyledAlertDialog");
                }
            }

            @Override
            public void onWhisperClick(String userName) {
                whisperPanel.startWhisper(userName);
            }
        });
        // Dismissing the popup lifts the freeze set in onMessageLongClick.
        userPopup.setOnDismissListener(() -> {
            messageList.blocked = false;
            messageStore.holdUpdates = false;
        });

        // Sticker picker targets this fragment with request code 0.
        infoDialog = new StickerPickerDialog();
        infoDialog.setTargetFragment(this, 0);
    }

    public static void onMessageClick(GlobalChatFragment global, AdapterView parent, View view, int position, long id) {
        if (position < global.messageAdapter.getCount()) {
            final ChatMessage chatMessage = global.messageAdapter.getMessage(position);

            // With the rules preference set, or for private rows, a tap opens a whisper reply;
            // otherwise the author is mentioned in the input.
            if (PreferenceUtils.getInstance().isRulesShown() || chatMessage.getRowType() == ChatMessage.RowType.PRIVATE) {
                global.whisperPanel.replyTo(chatMessage);
            } else {
                global.appendMention(chatMessage.getAuthor());
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registers with a WebActivity host so back presses reach onBackPressed; onDetach removes
        // this registration.
        if (activity instanceof WebActivity) {
            ((WebActivity) activity).addBackPressHandler(this);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only to close an open whisper panel; returning false lets the activity
        // handle it.
        if (whisperPanel.isOpen()) {
            whisperPanel.close();
            return true;
        }

        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a recreated fragment restores state; a missing index key falls back to -1.
        if (savedInstanceState == null) {
            return;
        }

        int pollIndex = savedInstanceState.getInt("bundle global index", -1);
        globalPoller.setIndex(pollIndex);

        // Messages saved in onSaveInstanceState under "bundle messages" are put back into the
        // store.
        messageStore.restoreMessages(savedInstanceState.getParcelableArrayList("bundle messages"));
    }

    @Override
    public void onNegative(int requestCode, Bundle extras) {
        // request code 1 is the ignore confirmation dialog
        if (requestCode == 1) {
            String login = extras.getString("bundle username");
            Toast t;
            // An already ignored login only gets a notice toast; otherwise the adapter ignores the
            // user and a success toast names them.
            if (IgnoredUsers.contains(login)) {
                t = Toast.makeText(getActivity(), 2131755299, Toast.LENGTH_LONG);
            } else {
                messageAdapter.ignoreUser(login);
                t = Toast.makeText(getActivity(), getString(R.string.ignore_success, login), Toast.LENGTH_LONG);
            }
            t.show();
        }
    }

    @Override
    public void onMessageSubmit(String sticker) {
        // Rejects a sticker when CommonUtils.countLength, given the sticker, the current input
        // length and 2, reaches 200.
        if (CommonUtils.countLength(sticker,
                             messageInput.getText().length(),
                             2) >= 200) {
            Toast.makeText(getActivity(), R.string.limit_reached, Toast.LENGTH_LONG).show();
        } else {
            int drawableId = StickerRegistry.getResourceId(sticker);
            // Unknown sticker names map to 0 and are dropped; known ones are inserted as a braced
            // token such as "{smile}" with their drawable.
            if (drawableId != 0) {
                inputHelper.insertSticker("{" + sticker + "}", drawableId);
            }
        }
    }

    @Override
    public void onPositive(int requestCode, Bundle extras) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Adapter is released when the fragment itself is destroyed, not when only its view is
        // torn down.
        messageAdapter.release();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        Activity active = getActivity();
        if (active instanceof WebActivity) {
            ((WebActivity) active).removeBackPressHandler(this);
        }
    }

    /**
     * EventBus callback, active only between onResume and onPause, that asks the poller to fetch
     * immediately.
     */
    public void onEvent(ChatUpdateEvent event) {
        globalPoller.pollNow();
    }

    @Override
    public void onPause() {
        super.onPause();

        messageStore.stop();
        globalPoller.stop();

        // Tells the server this client left the global room; a connection failure retries through
        // globalUnregisterCallback.
        SessionService.get().getChatService().globalUnregister().enqueue(globalUnregisterCallback);
        EventBus.getDefault().unregister(this);

        // Drops pending registration retries and the queued users refresh so none of them fire
        // while paused.
        handler.removeCallbacksAndMessages(null);

        if (infoDialog.isVisible()) {
            // Closes the picker without requiring that the fragment state can still be committed.
            infoDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration, polling and the first users load start the cycles that onPause stops; the
        // users load begins the 20 second refresh chain.
        registerGlobalChat();
        messageStore.start();
        globalPoller.start();

        SessionService.get().getChatService().getGlobalUsersShort().enqueue(usersCallback);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Resources r = getResources();
        final boolean shouldShowSystemMessages = sharedPreferences.getBoolean(getString(R.string.pref_system_message), false);
        messageAdapter.setShowSystemMessages(shouldShowSystemMessages);
        final boolean shouldScrollUp = sharedPreferences.getBoolean(r.getString(R.string.pref_scroll_direction), false);

        // Theme index defaults to 1; an index outside themeIconIds leaves bkgId at 0, and
        // setBackgroundResource(0) then clears both list backgrounds.
        int backgroundIndex = sharedPreferences.getInt(r.getString(R.string.pref_theme_entries), 1);
        int bkgId = 0;
        if (backgroundIndex < SettingsActivity.themeIconIds.length) {
            bkgId = SettingsActivity.themeIconIds[backgroundIndex];
        }

        messageList.setBackgroundResource(bkgId);
        userList.setBackgroundResource(bkgId);

        int defaultSize = (int) r.getDimension(R.dimen.game_chat_textview_normal_text_size);
        // Text size falls back to the dimension value in pixels; an unknown font name falls back
        // to Typeface.DEFAULT.
        int textSize = sharedPreferences.getInt(r.getString(R.string.pref_chat_text_size_entries), defaultSize);

        String fontName = sharedPreferences.getString(r.getString(R.string.pref_chat_font_entries), "Default");
        Typeface typefaceTitle = FontCache.getInstance().getFont(fontName);
        if (typefaceTitle == null) {
            typefaceTitle = Typeface.DEFAULT;
        }
        messageAdapter.setBackgroundId(bkgId);
        messageAdapter.setTextStyle(shouldScrollUp, typefaceTitle, textSize);

        ThemePalette palette = new ThemePalette(getResources());
        // User text colour is matched to the chosen background through the palette.
        userAdapter.setTextColor(palette.getTextColor(bkgId));

        // EventBus is registered last, after the adapters are fully configured.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Poller index and messages are saved under the same keys that onCreate reads back.
        outState.putInt("bundle global index", globalPoller.getIndex());
        outState.putParcelableArrayList("bundle messages", messageStore.getMessages());

        super.onSaveInstanceState(outState);
    }

    /**
     * Called from onResume and from the registration retry. With a subscription it sends sound as
     * 1 when enabled and debug as 0 when enabled or 1 when disabled; otherwise it registers
     * without arguments.
     */
    final void registerGlobalChat() {
        if (PreferenceUtils.getInstance().hasSubscription()) {
            int soundCode = PreferenceUtils.getInstance().isSoundEnabled() ? 1 : 0;
            int debugCode = PreferenceUtils.getInstance().isDebugEnabled() ? 0 : 1;
            SessionService.get().getChatService().globalRegister(soundCode, debugCode).enqueue(globalRegisterCallback);
        } else {
            SessionService.get().getChatService().globalRegister().enqueue(globalRegisterCallback);
        }
    }
}
