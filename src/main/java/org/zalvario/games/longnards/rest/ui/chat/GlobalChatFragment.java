/*
 * Shows the global game chat: it polls the server every five seconds for new global and private
 * messages, lists them, and sends what the user types either to everyone or to one recipient
 * picked through a long-press popup. onResume registers with the chat service, starts the message
 * poll and a 20-second user-list poll, and subscribes to the EventBus. onPause unregisters,
 * unsubscribes and clears every queued Handler task, and together with the isPaused and isResumed
 * checks in the callbacks this stops both polls. Incoming messages first go into pendingMessages
 * and reach the adapter only while the list is not being touched and no user popup is open. The
 * send tasks post a refresh event on success, and onEvent turns it into an immediate fetch.
 */
package org.zalvario.games.longnards.rest.ui.chat;

import okhttp3.ResponseBody;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import retrofit2.Response;
import retrofit2.Call;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.SettingsActivity;
import org.zalvario.games.longnards.chat.IgnoreStore;
import org.zalvario.games.longnards.chat.GlobalChatRefreshEvent;
import org.zalvario.games.longnards.chat.SmileRegistry;
import org.zalvario.games.longnards.chat.SmileTextWatcher;
import org.zalvario.games.longnards.chat.SmilesDialog;
import org.zalvario.games.longnards.chat.UserListAdapter;
import org.zalvario.games.longnards.dialogs.AlertDialog2;
import org.zalvario.games.longnards.util.AnimationEndListener;
import org.zalvario.games.longnards.tools.KeyboardUtil;
import org.zalvario.games.longnards.rest.SessionService;
import org.zalvario.games.longnards.rest.badge.ChatAdapter;
import org.zalvario.games.longnards.rest.callback.BaseCallback;
import org.zalvario.games.longnards.rest.callback.RetryCallback;
import org.zalvario.games.longnards.rest.model.UserRatingStatistic;
import org.zalvario.games.longnards.rest.model.chat.ChatMessage;
import org.zalvario.games.longnards.rest.model.chat.ChatMessageShort;
import org.zalvario.games.longnards.rest.model.chat.ChatUserInfoShort;
import org.zalvario.games.longnards.rest.ui.ProfileActivity;
import org.zalvario.games.longnards.rest.ui.WebActivity;
import org.zalvario.games.longnards.settings.FontManager;
import org.zalvario.games.longnards.view.CountdownButton;
import org.zalvario.games.longnards.view.UserActionPopup;

public final class GlobalChatFragment extends Fragment implements SmilesDialog.SmileListener, AlertDialog2.AlertDialogListener, WebActivity.WebActivityListener {
    /**
     * Created in onCreateView, so any callback that touches it needs the view to have been built.
     */
    private ChatAdapter messageAdapter;
    private android.widget.ListView mListView;
    private SmilesDialog smilesDialog;
    private SmileTextWatcher chatInputHelper;
    private EditText messageInput;
    /**
     * Used only to number the generated test messages.
     */
    private int messageCounter;
    // Test message generator; reschedules itself every second.
    Runnable fakeMessageTask = new Runnable() {
        @Override
        public final void run() {
            final ChatMessage messageShort = new ChatMessage();
            messageShort.setTimestamp(System.currentTimeMillis());
            messageShort.setAuthor("TEST");
            messageShort.setAuthor("MESSAGE IN " + ++messageCounter);
            // Goes in at the front of pendingMessages, unlike fetched messages, which are placed
            // after those already waiting.
            pendingMessages.add(0, messageShort);
            // Held back while a finger is on the list; the touch listener flushes the buffer on
            // release.
            if (!touchHeld) {
                messageAdapter.addMessages(pendingMessages);
                pendingMessages.clear();
            }
            // Requeued on the shared handler, so the removeCallbacksAndMessages call in onPause
            // also ends this loop.
            mCallbackHandler.postDelayed(fakeMessageTask, 1000);
        }
    };
    /**
     * Built in the constructor, so it is bound to the Looper of the thread that creates the
     * fragment. The polls, retries and delayed fetches all run through it.
     */
    private Handler mCallbackHandler;
    // While the list is touched, new messages are held back in pendingMessages.
    View.OnTouchListener listTouchListener = new View.OnTouchListener() {
        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            // Records the raw screen position of every event, so the long-click handler can place
            // the user popup at the last touched x.
            lastTouchPoint.set((int) event.getRawX(), (int) event.getRawY());
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // From here until release, incoming messages collect in pendingMessages
                    // instead of moving the list.
                    touchHeld = true;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A long press that opened the popup keeps touchHeld set after the finger
                    // lifts. The popup's dismiss listener clears it later.
                    if (!popupShowing) {
                        touchHeld = false;
                    }
                    // Flushes whatever arrived during the touch, but only if the hold has actually
                    // ended.
                    if (pendingMessages.size() > 0) {
                        if (!touchHeld) {
                            messageAdapter.addMessages(pendingMessages);
                            pendingMessages.clear();
                        }
                    }
                    break;
            }
            // Returns false so the ListView still gets the event for scrolling, clicks and long
            // clicks.
            return false;
        }
    };
    /**
     * Only failures get extra handling here: each failed register call is retried 20 seconds
     * later.
     */
    BaseCallback<ResponseBody> registerCallback = new BaseCallback<ResponseBody>() {
        @Override
        public final void onFailure(Call<ResponseBody> call, Throwable t) {
            super.onFailure(call, t);
            // Posted on the shared handler, so a retry still waiting when onPause runs is dropped.
            mCallbackHandler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    registerGlobalChat();
                }
            }, 20000);
        }
    };
    /**
     * Only connection failures are retried, again after 20 seconds.
     */
    BaseCallback<ResponseBody> unregisterCallback = new BaseCallback<ResponseBody>() {
        @Override
        public final void onConnectionFailed() {
            super.onConnectionFailed();
            mCallbackHandler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    // The retry is usually posted after onPause has already cleared the handler,
                    // so it can outlive the pause. This check stops it from unregistering a
                    // fragment that has resumed in the meantime.
                    if (isPaused) {
                        unregisterGlobalChat();
                    }
                }
            }, 20000);
        }
    };
    /**
     * Pixel heights read from dimens in onActivityCreated. The private panel slides up by
     * privateViewHeight, and privateBottomMargin is its base margin.
     */
    int privateViewHeight;
    int privateBottomMargin;
    View privateLayout;
    /**
     * Holds the recipient login. Sends are private only while privateMode is set and this text is
     * not empty.
     */
    private TextView privateRecipientView;
    /**
     * Refreshes the user list. It reschedules itself from onComplete rather than from success.
     */
    BaseCallback<ChatUserInfoShort[]> usersCallback = new BaseCallback<ChatUserInfoShort[]>() {
        @Override
        public final void onComplete() {
            super.onComplete();
            // Reschedules only while the fragment is resumed, so the user poll stops after a
            // pause.
            if (isResumed()) {
                mCallbackHandler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        fetchGlobalUsers();
                    }
                }, 20000);
            }
        }

        @Override
        public final void success(Response<ChatUserInfoShort[]> result) {
            super.success(result);
            final ChatUserInfoShort[] users = result.body();
            // A null body leaves the current list unchanged.
            if (users != null) {
                final List<ChatUserInfoShort> list = Arrays.asList(users);
                // Arrays.asList wraps the array, so the sort works in place using the natural
                // ordering of ChatUserInfoShort.
                Collections.sort(list);
                userAdapter.setUsers(list);
                userAdapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * A single shared instance, so fetchMessages can remove a queued poll by identity before it
     * sends a new request.
     */
    Runnable fetchRunnable = new Runnable() {
        @Override
        public final void run() {
            fetchMessages();
        }
    };
    private UserListAdapter userAdapter;
    private ListView userListView;
    private boolean userListShown;
    private View userListPanel;
    private int userListWidth;
    /**
     * The same callback object serves every fetch. It schedules the next poll and updates the
     * index counters.
     */
    private FetchMessagesCallback fetchCallback;
    /**
     * Highest message index seen so far for each type. Both are sent with every fetch; -1 means
     * nothing has been seen yet. The success handler accepts only messages with a higher index.
     */
    private int lastGlobalIndex = -1;
    private int lastPrivateIndex = -1;
    /**
     * Set first thing in onPause and cleared in onResume. The fetch and unregister callbacks read
     * it to decide whether to reschedule or retry.
     */
    private boolean isPaused;
    /**
     * Buffer of received messages not yet handed to the adapter. It is emptied on every flush.
     */
    private List<ChatMessage> pendingMessages;
    private UserActionPopup userActionPopup;
    private Point lastTouchPoint;
    /**
     * True while the user popup opened from a message long press is showing. It stops touch-up
     * from ending the hold.
     */
    private boolean popupShowing;
    private boolean touchHeld;
    /**
     * Set when the private panel slides in and cleared as soon as it starts sliding out.
     */
    private boolean privateMode;

    public GlobalChatFragment() {
        mCallbackHandler = new Handler();
        fetchCallback = new FetchMessagesCallback();
        pendingMessages = new ArrayList<ChatMessage>();
        lastTouchPoint = new Point();
    }

    private void fetchGlobalUsers() {
        SessionService.get().getChatService().getGlobalUsersShort().enqueue(usersCallback);
    }

    private void fetchMessages() {
        // Drops any queued poll so that a refresh event or a resume fetches at once without
        // leaving a second delayed fetch behind. The next poll is then scheduled from this
        // request's onComplete.
        mCallbackHandler.removeCallbacks(fetchRunnable);
        SessionService.get().getChatService().getFetchMessages(lastGlobalIndex, lastPrivateIndex)
                .enqueue(fetchCallback);
    }

    @Override
    public final void onDialogButtonClicked(final int requestCode, final Bundle args) {
        switch (requestCode) {
            case 1:
                final String username = args.getString("bundle username");
                getActivity();
                final Toast toast;
                // If the login is already in IgnoreStore it only shows a toast. Otherwise the
                // adapter ignores that author. A duration of 1 is Toast.LENGTH_LONG.
                if (IgnoreStore.contains(username)) {
                    toast = Toast.makeText(getActivity(), R.string.ignor_already_exists, 1);
                } else {
                    messageAdapter.ignoreAuthor(username);
                    toast = Toast.makeText(getActivity(), getString(R.string.web_chat_ignore_toast, new Object[]{username}), 1);
                }
                toast.show();
                break;
            default:
                break;
        }
    }

    private void hidePrivatePanel() {
        // Does nothing unless the panel is shown. It slides the panel back to translationY 0 over
        // 300 ms.
        if (privateMode) {
            // Below SDK 11, the show path turns the offset into a bottom margin. This puts the
            // panel back to an equal negative translation with the base margin, so the slide-out
            // starts from where the panel is drawn.
            if (Build.VERSION.SDK_INT < 11) {
                privateLayout.setTranslationY(-privateViewHeight);
                final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) privateLayout.getLayoutParams();
                lp.bottomMargin = privateBottomMargin;
                privateLayout.setLayoutParams(lp);
            }
            // Cancels any slide still running so the two animations do not fight over the
            // translation.
            privateLayout.animate().cancel();
            privateLayout.animate().setDuration(300).translationY(0).setListener(new AnimationEndListener() {
                @Override
                public final void onAnimationEnd(final Animator animation) {
                    if (Build.VERSION.SDK_INT < 11) {
                        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) privateLayout.getLayoutParams();
                        lp.bottomMargin = privateBottomMargin;
                        privateLayout.setLayoutParams(lp);
                    }
                }
            }).start();
            // Cleared right away, not at the end of the animation, so a send made during the slide
            // already goes to the global chat.
            privateMode = false;
        }
    }

    private void unregisterGlobalChat() {
        SessionService.get().getChatService().globalUnregister().enqueue(unregisterCallback);
    }

    @Override
    public final void onSmileSelected(final String smile) {
        // Counts the smile code plus its two braces against the 200-character limit. For example,
        // 190 typed characters plus an 8-character code gives 200 and is refused, while 189 gives
        // 199 and is inserted.
        if (messageInput.getText().length() + smile.length() + 2 >= 200) {
            Toast.makeText(getActivity(), R.string.web_chat_message_too_long, 1).show();
        } else {
            final int resourceId = SmileRegistry.getSmileResource(smile);
            // Codes unknown to SmileRegistry return 0 and are silently skipped.
            if (resourceId != 0) {
                // The text gets the braced code, and the watcher shows the matching image for it.
                chatInputHelper.insertSmile("{" + smile + "}", resourceId);
            }
        }
    }

    @Override
    public final void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        (userActionPopup = new UserActionPopup(getActivity())).setUserActionListener(new UserActionPopup.UserActionListener() {
            @Override
            public final void onViewProfile(final String username) {
                final Intent intent = new Intent(getActivity(), ProfileActivity.class);
                intent.putExtra("username argument", username);
                intent.putExtra("claim argument", true);
                startActivity(intent);
            }

            @Override
            public final void onPrivateMessage(final String username) {
                // Private messages to the current user are refused with a toast.
                if (SessionService.get().getCurrentUsername().equals(username)) {
                    Toast.makeText(getActivity(), R.string.web_profile_private_yourself, 1).show();
                } else {
                    // The recipient is replaced even if the panel is already shown, so picking
                    // another user switches recipients without animating again.
                    privateRecipientView.setText(username);
                    if (!privateMode) {
                        privateMode = true;
                        privateLayout.animate().cancel();
                        // Slides the panel up by its own height to reveal it above the input.
                        privateLayout.animate().setDuration(300).translationY(-privateViewHeight).setListener(new AnimationEndListener() {
                            @Override
                            public final void onAnimationEnd(final Animator animation) {
                                // Below SDK 11 the final offset is moved into the bottom margin,
                                // height plus base, and the translation is reset.
                                if (Build.VERSION.SDK_INT < 11) {
                                    privateLayout.setTranslationY(0);
                                    final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) privateLayout.getLayoutParams();
                                    lp.bottomMargin = privateViewHeight + privateBottomMargin;
                                    privateLayout.setLayoutParams(lp);
                                }
                            }
                        }).start();
                    }
                }
            }

            @Override
            public final void onIgnore(final String username) {
                // Ignoring yourself gets a short toast; a duration of 0 is Toast.LENGTH_SHORT. Any
                // other login opens a confirmation dialog targeted at this fragment with request
                // code 1. The answer comes back through onDialogButtonClicked.
                if (username.equals(SessionService.get().getCurrentUsername())) {
                    Toast.makeText(getActivity(), R.string.web_chat_ignore_ignore_yourself, 0).show();
                } else {
                    final Bundle args = new Bundle();
                    args.putString("bundle username", username);
                    final AlertDialog2 dialog;
                    (dialog = AlertDialog2.newOkDialog(getString(R.string.ignore), getString(R.string.web_chat_ignore_prompt, new Object[]{username}), args)).setTargetFragment(GlobalChatFragment.this, 1);
                    dialog.show(getActivity().getSupportFragmentManager(), "StyledAlertDialog");
                }
            }
        });
        // Dismissing the popup ends the hold from a message long press. Buffered messages then
        // flush on the next touch release or fetch.
        userActionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public final void onDismiss() {
                popupShowing = false;
                touchHeld = false;
            }
        });
        // getDimension returns a float pixel value, and the cast truncates it.
        privateViewHeight = (int) getResources().getDimension(R.dimen.global_chat_private_view_height);
        privateBottomMargin = (int) getResources().getDimension(R.dimen.global_chat_private_view_bottom_margin);
        smilesDialog = new SmilesDialog();
        smilesDialog.setTargetFragment(this, 0);
    }

    @Override
    public final void onAttach(final Activity activity) {
        // Registers this fragment as the WebActivity listener so the activity can call
        // onBackPressed. onDetach removes it again.
        super.onAttach(activity);
        if (activity instanceof WebActivity) {
            ((WebActivity) activity).setListener(this);
        }
    }

    @Override
    public final boolean onBackPressed() {
        boolean handled = false;
        if (privateMode) {
            hidePrivatePanel();
            handled = true;
        }
        return handled;
    }

    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public final android.view.View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final android.view.View root = inflater.inflate(R.layout.web_global_chat_layout, container, false);
        root.findViewById(R.id.bt_global_smiles).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                smilesDialog.showDialog(getActivity().getSupportFragmentManager());
            }
        });
        final CountdownButton sendButton = (CountdownButton) root.findViewById(R.id.bt_global_add);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // An empty input does nothing.
                if (messageInput.getText().length() > 0) {
                    final UserRatingStatistic userRatingStatistic = SessionService.get().getCurrentUser().ratingStatistic;
                    // Users whose rating statistic says they have never won cannot post. A null
                    // statistic does not block sending.
                    if (userRatingStatistic != null && userRatingStatistic.isNeverWin()) {
                        Toast.makeText(getActivity(), R.string.web_chat_one_win_rule, 1).show();
                    } else {
                        // Sends privately only in private mode with a recipient set; otherwise the
                        // text goes to the global chat.
                        if (privateMode && !TextUtils.isEmpty(privateRecipientView.getText())) {
                            new SendPrivateMessageTask(messageInput.getText().toString(), privateRecipientView.getText().toString(), getActivity()).start();
                        } else {
                            new SendGlobalMessageTask(messageInput.getText().toString(), getActivity()).start();
                        }
                        messageInput.setText("");
                        KeyboardUtil.hideKeyboard(getActivity());
                    }
                }
            }
        });
        sendButton.setCountDownSec(5);
        mListView = (android.widget.ListView) root.findViewById(R.id.web_chat_listview);
        mListView.setOnTouchListener(listTouchListener);
        messageAdapter = new ChatAdapter(this.getActivity());
        mListView.setAdapter(messageAdapter);
        messageInput = (EditText) root.findViewById(R.id.ed_global_add_msg);
        chatInputHelper = new SmileTextWatcher(messageInput, getResources());
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(final AdapterView<?> parent, final android.view.View view, final int position, final long id) {
                // Positions at or past the adapter count are ignored.
                if (position < messageAdapter.getCount()) {
                    // Tapping a message adds its author as a mention in the input.
                    insertMention(messageAdapter.getMessageAt(position).getAuthor());
                }
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public final boolean onItemLongClick(final AdapterView<?> parent, final android.view.View view, final int position, final long id) {
                // Positions at or past the adapter count and messages with an empty author open
                // nothing.
                if (position < messageAdapter.getCount()) {
                    final ChatMessage message = messageAdapter.getMessageAt(position);
                    if (!TextUtils.isEmpty(message.getAuthor())) {
                        // Starts a hold that outlasts the finger: new messages stay buffered until
                        // the popup is dismissed.
                        touchHeld = true;
                        popupShowing = true;
                        userActionPopup.show(view, message.getAuthor(), lastTouchPoint.x);
                    }
                }
                // Returns true even when nothing opens, which consumes the long press so the item
                // click does not also fire.
                return true;
            }
        });
        privateLayout = root.findViewById(R.id.web_chat_private_layout);
        privateRecipientView = (TextView) root.findViewById(R.id.web_chat_private_msg_user_to);
        root.findViewById(R.id.web_chat_private_msg_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                hidePrivatePanel();
            }
        });
        root.findViewById(R.id.web_chat_user_list_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                // Toggles the user list. Showing it makes the panel visible (0 is View.VISIBLE)
                // and narrows the message list by the panel width through its right margin.
                if (userListShown) {
                    hideUserList();
                } else {
                    final int width = (int) getResources().getDimension(R.dimen.global_chat_user_list_width);
                    userListPanel.setVisibility(0);
                    final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mListView.getLayoutParams();
                    lp.rightMargin = width;
                    mListView.setLayoutParams(lp);
                    mListView.requestLayout();
                    userListShown = true;
                }
            }
        });
        root.findViewById(R.id.web_chat_message_delete_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                messageInput.setText("");
            }
        });
        userListView = (ListView) root.findViewById(R.id.web_chat_User_list);
        userAdapter = new UserListAdapter(getActivity());
        userListView.setAdapter(userAdapter);
        userListPanel = root.findViewById(R.id.web_chat_user_list_panel);
        userListWidth = getResources().getDimensionPixelSize(R.dimen.global_chat_user_list_width);
        userListShown = false;
        // The list starts hidden whenever the view is built.
        hideUserList();
        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(final AdapterView<?> parent, final android.view.View view, final int position, final long id) {
                if (position < userAdapter.getCount()) {
                    // Tapping a user adds their login as a mention.
                    insertMention(((ChatUserInfoShort) userAdapter.getItems().get(position)).getLogin());
                }
            }
        });
        userListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public final boolean onItemLongClick(final AdapterView<?> parent, final android.view.View view, final int position, final long id) {
                // Centers the popup on the pressed row. The touch flags are not set here, so
                // messages keep flowing while it is open.
                if (position < userAdapter.getCount()) {
                    final ChatUserInfoShort user = (ChatUserInfoShort) userAdapter.getItems().get(position);
                    final int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    userActionPopup.show(view, user.getLogin(), location[0] + view.getWidth() / 2);
                }
                return true;
            }
        });
        return root;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Passes the end of the fragment's life on to the adapter.
        messageAdapter.onDestroy();
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        final FragmentActivity activity = this.getActivity();
        // getActivity() can already be null here, and in that case nothing is cleared.
        if (activity != null && activity instanceof WebActivity) {
            ((WebActivity) activity).setListener(null);
        }
    }

    /**
     * Called through the EventBus only between onResume and onPause, since the subscription exists
     * only then. The send tasks post this event.
     */
    public final void onEvent(final GlobalChatRefreshEvent event) {
        fetchMessages();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Set before anything else, so callbacks still in flight stop rescheduling polls.
        isPaused = true;
        unregisterGlobalChat();
        EventBus.getDefault().unregister(this);
        // Drops every queued poll, retry and delayed fetch on the handler at once.
        mCallbackHandler.removeCallbacksAndMessages(null);
        if (smilesDialog.isVisible()) {
            // Dismissing with state loss allowed avoids an exception if the state has already been
            // saved.
            smilesDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        isPaused = false;
        // Clears a hold left by a touch that the pause interrupted, so buffered messages are not
        // held back forever.
        touchHeld = false;
        registerGlobalChat();
        // Starts the five-second poll chain and the 20-second user poll again.
        fetchMessages();
        fetchGlobalUsers();
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
        final Resources resources = this.getResources();
        final boolean showTimestamps = preferences.getBoolean(this.getString(R.string.settings_chat_show_time_key), false);
        this.messageAdapter.setTimeVisible(showTimestamps);
        final boolean fontShadow = preferences.getBoolean(resources.getString(R.string.settings_font_shadow_key), false);
        // Defaults to background index 1. An index past the end of CHAT_BACKGROUND_IDS gives
        // resource 0, and setBackgroundResource(0) removes the background.
        final int backgroundNumber = preferences.getInt(resources.getString(R.string.settings_chat_background_key), 1);
        int backgroundResource = 0;
        if (backgroundNumber < SettingsActivity.CHAT_BACKGROUND_IDS.length) {
            backgroundResource = SettingsActivity.CHAT_BACKGROUND_IDS[backgroundNumber];
        }
        mListView.setBackgroundResource(backgroundResource);
        final int defaultFontSize = (int) resources.getDimension(R.dimen.settings_chat_font_size_default);
        // The default size is the pixel value of a dimen, truncated to int.
        final int fontSize = preferences.getInt(resources.getString(R.string.settings_font_size_key), defaultFontSize);
        final String typefaceKey = preferences.getString(resources.getString(R.string.settings_chat_typeface_key), "Default");
        Typeface typeface = FontManager.getInstance().getTypeface(typefaceKey);
        // A typeface name FontManager does not know falls back to the system default.
        if (typeface == null) {
            typeface = Typeface.DEFAULT;
        }
        this.messageAdapter.setBackgroundRes(backgroundResource);
        this.messageAdapter.setFontStyle(fontShadow, typeface, fontSize);
        // Subscribes last, after every setting has been applied.
        EventBus.getDefault().register(this);
    }

    private void registerGlobalChat() {
        SessionService.get().getChatService().globalRegister().enqueue(registerCallback);
    }

    private void insertMention(final String login) {
        // Your own login is never added as a mention.
        if (!SessionService.get().getCurrentUser().username.equals(login)) {
            // Matches the login as a whole word, so it is not added twice.
            final Pattern p = Pattern.compile("\\b" + login + "\\b");
            final String oldText = messageInput.getText().toString();
            if (!p.matcher(oldText).find()) {
                // Adds a separator only when needed. "hello" becomes "hello,bob, ", "" becomes
                // "bob, ", and "alice, " becomes "alice, bob, ".
                if (oldText.length() > 0 && !oldText.endsWith(",") && !oldText.endsWith(", ")) {
                    messageInput.append(",");
                }
                messageInput.append(login + ", ");
            }
        }
    }

    private void hideUserList() {
        // Clears the right margin so the message list takes the full width again. The panel is
        // then made invisible.
        final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mListView.getLayoutParams();
        lp.rightMargin = 0;
        mListView.requestLayout();
        userListPanel.setVisibility(View.INVISIBLE);
        userListShown = false;
    }

    /**
     * Sends one private message and reports a ban if the server replies 403. It keeps only the
     * application context, so the toast can still show after the activity is gone.
     */
    public static final class SendPrivateMessageTask extends RetryCallback<ResponseBody> {
        private String mMessage;
        private String recipient;
        private Context mContext;

        public SendPrivateMessageTask(final String message, final String recipient, final Context activity) {
            this.mMessage = message;
            this.recipient = recipient;
            this.mContext = activity.getApplicationContext();
        }

        @Override
        public final void onCustomError(final int httpCode, final ResponseBody content) {
            super.onCustomError(httpCode, content);
            switch (httpCode) {
                case 403:
                    final Gson gson = new Gson();
                    BanInfo json = null;
                    try {
                        // content.string() consumes the body. An IOException leaves json null, and
                        // then no toast appears.
                        json = gson.fromJson(content.string(), BanInfo.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // A missing or zero banUntil shows nothing. The value is passed to Date as
                    // milliseconds since the epoch.
                    if (json != null && json.banUntil > 0L) {
                        final Date dateTime = new Date(json.banUntil);
                        final SimpleDateFormat formatter = new SimpleDateFormat();
                        formatter.format(dateTime);
                        final Resources r = mContext.getResources();
                        Toast.makeText(this.mContext, r.getString(R.string.web_chat_you_baned, formatter.format(dateTime)), 1).show();
                        break;
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public final void run() {
            // Enqueues the private send with this object as its own callback.
            SessionService.get().getChatService().privateSend(this.recipient, this.mMessage).enqueue(this);
        }

        @Override
        public final void success(final Response<ResponseBody> response) {
            super.success(response);
            // Posting GlobalChatRefreshEvent makes this fragment's onEvent fetch at once, so the sent
            // message shows up without waiting for the 5-second poll.
            EventBus.getDefault().post(GlobalChatRefreshEvent.instance);
        }
    }

    /**
     * Gson fills banUntil from the matching JSON field. If the field is absent it stays 0.
     */
    public static class BanInfo {
        long banUntil;
    }

    /**
     * The global-chat counterpart of SendPrivateMessageTask. It has the same ban handling and the
     * same refresh event on success.
     */
    public static final class SendGlobalMessageTask extends RetryCallback<ResponseBody> {
        private String mMessage;
        private Context mContext;

        public SendGlobalMessageTask(final String message, final Context activity) {
            this.mMessage = message;
            this.mContext = activity.getApplicationContext();
        }

        @Override
        public final void onCustomError(final int httpCode, final ResponseBody content) {
            super.onCustomError(httpCode, content);
            switch (httpCode) {
                case 403:
                    final Gson gson = new Gson();
                    BanInfo json = null;
                    try {
                        json = gson.fromJson(content.string(), BanInfo.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (json != null && json.banUntil > 0L) {
                        final Date dateTime = new Date(json.banUntil);
                        final SimpleDateFormat formatter = new SimpleDateFormat();
                        formatter.format(dateTime);
                        final Resources r = mContext.getResources();
                        Toast.makeText(this.mContext, r.getString(R.string.web_chat_you_baned, formatter.format(dateTime)), 1).show();
                        break;
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public final void run() {
            // Enqueues the global send with this object as its own callback.
            SessionService.get().getChatService().globalSend(this.mMessage).enqueue(this);
        }

        @Override
        public final void success(final Response<ResponseBody> response) {
            super.success(response);
            // Posting GlobalChatRefreshEvent makes this fragment's onEvent fetch at once, so the sent
            // message shows up without waiting for the 5-second poll.
            EventBus.getDefault().post(GlobalChatRefreshEvent.instance);
        }
    }

    /**
     * An inner class, so it reads and updates the fragment's indices, buffer and touch state
     * directly.
     */
    public final class FetchMessagesCallback extends BaseCallback<ChatMessageShort[]> {
        @Override
        public final void onComplete() {
            super.onComplete();
            // Schedules the next poll five seconds after this request finishes, unless the
            // fragment is paused.
            if (!isPaused) {
                mCallbackHandler.postDelayed(fetchRunnable, 5000);
            }
        }

        @Override
        public final void success(final Response<ChatMessageShort[]> result) {
            super.success(result);
            // Every new message in one response goes in at the same position, so the batch is
            // stored in reverse. If two messages are waiting and a, b and c arrive, the buffer
            // becomes p0, p1, c, b, a.
            final int insertPosition = pendingMessages.size();
            for (final ChatMessageShort chatMessageShort : result.body()) {
                boolean add = false;
                // Each type has its own counter. With lastGlobalIndex 10, global messages 9, 11
                // and 12 give: 9 skipped, 11 and 12 added, counter 12.
                if (chatMessageShort.getType() == ChatMessage.MessageType.GLOBAL && lastGlobalIndex < chatMessageShort.getIndex()) {
                    lastGlobalIndex = chatMessageShort.getIndex();
                    add = true;
                }
                if (chatMessageShort.getType() == ChatMessage.MessageType.PRIVATE && lastPrivateIndex < chatMessageShort.getIndex()) {
                    lastPrivateIndex = chatMessageShort.getIndex();
                    add = true;
                }
                if (add) {
                    // The HTML is prepared before wrapping the message in a ChatMessage for the
                    // adapter.
                    chatMessageShort.setupHtml();
                    pendingMessages.add(insertPosition, new ChatMessage(chatMessageShort));
                }
            }
            // Flushes at once unless a touch or popup hold is active. In that case the release or
            // the popup's dismissal flushes later.
            if (pendingMessages.size() > 0) {
                if (!touchHeld) {
                    messageAdapter.addMessages(pendingMessages);
                    pendingMessages.clear();
                }
            }
        }
    }
}
