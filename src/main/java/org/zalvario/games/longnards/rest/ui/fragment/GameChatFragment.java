/*
 * Shows the in-game chat with the opponent. While the fragment is resumed, it polls the game
 * service on a handler loop and appends only messages whose index is above the last one seen. It
 * shows the opponent's name, rating and avatar, read by a cursor loader from the local user
 * provider. The opponent's name comes from saved state or from the first OpponentConnected event;
 * once the name is known, the loader starts and the profile is refreshed. A successful send posts
 * ChatInvalidateMessage, which triggers an immediate poll. The claim and ignore prompts report
 * back to onOk by request code.
 */
package org.zalvario.games.longnards.rest.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.qbusict.cupboard.CupboardFactory;

import org.zalvario.games.longnards.L;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.SettingsActivity;
import org.zalvario.games.longnards.chat.ChatInvalidateMessage;
import org.zalvario.games.longnards.chat.EmoticonWatcher;
import org.zalvario.games.longnards.chat.IgnoreList;
import org.zalvario.games.longnards.chat.Smile;
import org.zalvario.games.longnards.chat.SmileGetter;
import org.zalvario.games.longnards.chat.SmilesScrollDialog;
import org.zalvario.games.longnards.db.UserProvider;
import org.zalvario.games.longnards.db.model.StoredUser;
import org.zalvario.games.longnards.dialogs.StyledAlertDialog;
import org.zalvario.games.longnards.rest.SessionService;
import org.zalvario.games.longnards.rest.callbacks.BaseCallback;
import org.zalvario.games.longnards.rest.callbacks.BaseRetryCallback;
import org.zalvario.games.longnards.rest.callbacks.ClaimUserCallback;
import org.zalvario.games.longnards.rest.callbacks.ImageLoaderCallback;
import org.zalvario.games.longnards.rest.chat.GlobalChatAdapter;
import org.zalvario.games.longnards.rest.model.chat.ChatMessage;
import org.zalvario.games.longnards.rest.ui.RestGameActivity;
import org.zalvario.games.longnards.settings.FontManager;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GameChatFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        StyledAlertDialog.AlertDialogListener, SmilesScrollDialog.SmileSelectedListener {

    public static final String TAG = "GameChatFragment";

    /**
     * Pause in milliseconds between the end of one poll and the start of the next: 7 * 1000 = 7000
     * ms.
     */
    public static final long REQUEST_MESSAGES_DELAY = 7 * 1000;

    private String mUsername;
    private String mAvatarFile;
    private int mRating;

    private ListView mListView;
    private Handler mHandler;
    /**
     * Index of the newest message seen, sent with every poll; -1 means none yet, so on the first
     * poll every message with an index above -1 counts as new.
     */
    private int mGameChatIndex = -1;

    private GlobalChatAdapter mChatAdapter;

    private TextView mRatingTextView;
    private TextView mUsernameTextView;
    private ImageView mAvatarView;

    /**
     * Keeps messages across view recreation. It is filled from saved state in onCreate or in
     * onSaveInstanceState, and onCreateView feeds it into each new adapter.
     */
    private ArrayList<ChatMessage> mSavedMessages;

    private SmilesScrollDialog mSmileDialog;
    private EmoticonWatcher mEmoticonWatcher;
    private EditText mMessageEditText;
    private ImageLoaderCallback mAvatarLoaderCallback;

    public static final String ARG_USERNAME = "username";
    public static final String ARG_RATING = "rating";
    public static final String ARG_AVATAR = "avatar";
    public static final String ARG_GAME_CHAT_INDEX = "game chat index";
    public static final String BUNDLE_CHAT_MESSAGES = "bundle messages";

    public static final String BUNDLE_USERNAME_ARGUMENT = "bundle username";

    public GameChatFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the opponent and chat position are restored. The loader starts only if a
        // name was saved; otherwise it waits for onEvent(OpponentConnected).
        if (savedInstanceState != null) {
            mUsername = savedInstanceState.getString(ARG_USERNAME);
            mRating = savedInstanceState.getInt(ARG_RATING, 0);
            mAvatarFile = savedInstanceState.getString(ARG_AVATAR);
            mGameChatIndex = savedInstanceState.getInt(ARG_GAME_CHAT_INDEX, -1);
            mSavedMessages = savedInstanceState.getParcelableArrayList(BUNDLE_CHAT_MESSAGES);
            if (!TextUtils.isEmpty(mUsername)) {
                getLoaderManager().initLoader(R.id.loader_user_name_profile, null, this);
            }
        }

        // The handler drives the polling loop. It is created in onCreate, so it runs on the thread
        // that calls the fragment lifecycle.
        mHandler = new Handler();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARG_USERNAME, mUsername);
        outState.putString(ARG_AVATAR, mAvatarFile);
        outState.putInt(ARG_RATING, mRating);
        outState.putInt(ARG_GAME_CHAT_INDEX, mGameChatIndex);
        outState.putParcelableArrayList(BUNDLE_CHAT_MESSAGES, mChatAdapter.getMessages());

        // Holds the adapter's messages so that a later onCreateView can refill a fresh adapter
        // even when no bundle is passed back.
        mSavedMessages = mChatAdapter.getMessages();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.game_chat_fragment_layout, container, false);
        mMessageEditText = (EditText) v.findViewById(R.id.game_chat_edit_text);
        mAvatarView = (ImageView) v.findViewById(R.id.game_chat_avatar);
        mUsernameTextView = (TextView) v.findViewById(R.id.game_chat_username);
        // The name is null until restored or delivered by OpponentConnected; onEvent fills the
        // view later in that case.
        if (mUsername != null) {
            mUsernameTextView.setText(mUsername);
        }
        mRatingTextView = (TextView) v.findViewById(R.id.game_chat_rating);

        v.findViewById(R.id.game_chat_claim).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askForClaimUser();
            }
        });
        v.findViewById(R.id.game_chat_ignore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askForIgnoreUser();
            }
        });

        v.findViewById(R.id.game_chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });

        v.findViewById(R.id.game_chat_smiles).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSmileDialog();
            }
        });

        mEmoticonWatcher = new EmoticonWatcher(mMessageEditText, getResources());
        mSmileDialog = new SmilesScrollDialog();
        // With the target fragment set, the dialog can deliver onSmileSelected back to this
        // fragment.
        mSmileDialog.setTargetFragment(this, 0);

        mListView = (ListView) v.findViewById(R.id.game_chat_list_view);

        // A new adapter is built for each view, so earlier messages survive only through
        // mSavedMessages.
        mChatAdapter = new GlobalChatAdapter(getActivity());
        if (mSavedMessages != null) {
            mChatAdapter.addNewItems(mSavedMessages);
        }

        mListView.setAdapter(mChatAdapter);

        return v;
    }

    /**
     * Does nothing until the opponent is known. The request code R.id.dialog_claim routes the OK
     * press to onOk, and the bundle carries the name.
     */
    private void askForClaimUser() {
        if (!TextUtils.isEmpty(mUsername)) {
            Bundle bundle = new Bundle();
            bundle.putString(BUNDLE_USERNAME_ARGUMENT, mUsername);
            StyledAlertDialog dlg = StyledAlertDialog.newPromptInstance(getString(R.string.claim), getString(R.string.web_profile_claim_prompt, mUsername), bundle);
            dlg.setTargetFragment(this, R.id.dialog_claim);
            dlg.show(getActivity().getSupportFragmentManager(), "StyledAlertDialog");
        }
    }

    private void askForIgnoreUser() {
        if (!TextUtils.isEmpty(mUsername)) {
            Bundle bundle = new Bundle();
            bundle.putString(BUNDLE_USERNAME_ARGUMENT, mUsername);
            StyledAlertDialog dlg = StyledAlertDialog.newPromptInstance(getString(R.string.ignore), getString(R.string.web_chat_ignore_prompt, mUsername), bundle);
            dlg.setTargetFragment(this, R.id.dialog_ignore);
            dlg.show(getActivity().getSupportFragmentManager(), "StyledAlertDialog");
        }
    }

    private void showSmileDialog() {
        // Checks the tag so a second copy isn't shown while one is already in the fragment
        // manager.
        if (getActivity().getSupportFragmentManager().findFragmentByTag("SmilesScrollDialog") == null) {
            mSmileDialog.show(getActivity().getSupportFragmentManager());
        }
    }

    private void sendMessage() {
        // Empty input is ignored. The text is copied to a String before the field is cleared, and
        // the field clears at once, whatever the outcome of the asynchronous send.
        if (!TextUtils.isEmpty(mMessageEditText.getText())) {
            new GameChatSendCallback(mMessageEditText.getText().toString(), getActivity()).start();
            mMessageEditText.setText("");
        }
    }

    /**
     * A static class holding only the application context, so a pending or retried send keeps no
     * reference to the fragment or activity.
     */
    private static class GameChatSendCallback extends BaseRetryCallback<Response> {

        private String mMessage;
        private Context mContext;

        public GameChatSendCallback(String message, Context context) {
            mMessage = message;
            mContext = context.getApplicationContext();
        }

        @Override
        public void run() {
            // Issues the send request with this object as its callback.
            SessionService.get().getGameService().sendMessage(mMessage, this);
        }

        @Override
        public void success(Response response, Response response2) {
            super.success(response, response2);
            // Any resumed chat fragment registered on the bus polls at once, so the sent message
            // shows without waiting up to 7 seconds.
            EventBus.getDefault().post(new ChatInvalidateMessage());
        }

        @Override
        public void onCustomError(RetrofitError error, int status) {
            super.onCustomError(error, status);
            // Only 403 is handled here. The body is parsed as a ban response, and a positive until
            // value is read as epoch milliseconds and shown in the default date format. A read
            // failure is logged and no toast appears.
            switch (status) {
                case HttpURLConnection.HTTP_FORBIDDEN: {
                    Gson gson = new Gson();
                    GlobalChatFragment.BannedResponse response;
                    try {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(error.getResponse().getBody().in()));
                        response = gson.fromJson(reader, GlobalChatFragment.BannedResponse.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                    if (response != null && response.until > 0) {
                        Date date = new Date(response.until);
                        SimpleDateFormat formater = new SimpleDateFormat();
                        formater.format(date);
                        Resources res = mContext.getResources();
                        Toast.makeText(mContext, res.getString(R.string.web_chat_you_baned, formater.format(date)), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        L.d(TAG, "onCreateLoader " + id + " mUser:" + mUsername);
        CursorLoader cursorLoader = null;
        Uri uri;
        switch (id) {
            case R.id.loader_user_name_profile:
                // The lookup path uses the lower-cased opponent name. mUsername must be non-null
                // here, which the callers ensure before they start the loader.
                uri = Uri.withAppendedPath(UserProvider.USER_URI, mUsername.toLowerCase());
                cursorLoader = new CursorLoader(getActivity(),
                        uri,
                        null,
                        null,
                        null,
                        null
                );
                break;
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        L.d(TAG, "onLoadFinished " + loader.getId() + " mUser:" + mUsername);
        // A null or empty cursor leaves the rating and avatar as they were. Only the first row is
        // used.
        if (cursor == null || !cursor.moveToFirst())
            return;
        switch (loader.getId()) {
            case R.id.loader_user_name_profile:
                // Cupboard maps the current cursor row onto StoredUser fields.
                StoredUser user = CupboardFactory.cupboard().withCursor(cursor).get(StoredUser.class);
                mRatingTextView.setText(String.valueOf(user.rating));
                // With no avatar file the placeholder is shown; otherwise the full URL is built
                // from the user name and file.
                if (TextUtils.isEmpty(user.avatarUrl)) {
                    mAvatarView.setImageResource(R.drawable.aa_web_no_avatar);
                } else {
                    startDownloadAvatar(SessionService.get().getAvatarUrl(user.name, user.avatarUrl));
                }
                break;
        }
    }

    /**
     * Cancels any earlier load before starting a new one. The field always refers to the latest
     * load, which onPause cancels.
     */
    private void startDownloadAvatar(String avatarUrl) {
        if (mAvatarLoaderCallback != null) {
            mAvatarLoaderCallback.cancel();
        }

        mAvatarLoaderCallback = new ImageLoaderCallback(mAvatarView);
        mAvatarLoaderCallback.loadImage(avatarUrl, true);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        Log.d(TAG, "onLoaderReset" + loader.getId());
    }

    @Override
    public void onOk(int requestCode, Bundle args) {
        switch (requestCode) {
            case R.id.dialog_claim:
                ClaimUserCallback callback = new ClaimUserCallback(getUsername(), getActivity());
                callback.start();
                break;
            case R.id.dialog_ignore:
                IgnoreList.addToIgnor(getActivity(), mUsername);
                Toast toast = Toast.makeText(getActivity(), getString(R.string.web_chat_ignore_toast, getUsername()), Toast.LENGTH_LONG);
                toast.show();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers for events, then polls at once. That run also drops any stale scheduled poll.
        // Next it reapplies display preferences and, if the opponent is known, refreshes the
        // profile and re-reads the stored user row.
        EventBus.getDefault().register(this);
        mRequestMessagesRunnable.run();
        configureAdapterFromPref();
        if (mUsername != null) {
            SessionService.get().updateUserProfile(mUsername);
            getLoaderManager().restartLoader(R.id.loader_user_name_profile, null, this);
        }
    }

    private void configureAdapterFromPref() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Resources res = getResources();
        // The defaults apply when a setting was never stored: time shown, no shadow, background
        // index 1, font size from the dimension resource, and the "Default" typeface name.
        boolean showtime = pref.getBoolean(getString(R.string.settings_chat_show_time_key), true);
        mChatAdapter.setShowTime(showtime);

        boolean shadow = pref.getBoolean(res.getString(R.string.settings_font_shadow_key), false);
        int storedIndex = pref.getInt(res.getString(R.string.settings_chat_background_key), 1);
        int bacgroundId = 0;
        // An index past the end of the table leaves the id at 0, and setBackgroundResource(0)
        // clears the list background.
        if (storedIndex < SettingsActivity.CHAT_BACKGROUND_RES_IDS.length) {
            bacgroundId = SettingsActivity.CHAT_BACKGROUND_RES_IDS[storedIndex];
        }
        mListView.setBackgroundResource(bacgroundId);

        // The dimension is in pixels, truncated to int. It is used only when no font size is
        // stored.
        int fontSize = (int) res.getDimension(R.dimen.settings_chat_font_size_default);
        fontSize = pref.getInt(res.getString(R.string.settings_font_size_key), fontSize);

        String typefaceName = pref.getString(res.getString(R.string.settings_chat_typeface_key), "Default");
        Typeface typeface = FontManager.get().getTypeface(typefaceName);
        // An unknown typeface name falls back to the system default.
        if (typeface == null) {
            typeface = Typeface.DEFAULT;
        }

        mChatAdapter.setBackgroundId(bacgroundId);
        mChatAdapter.setMessagesConfiguration(shadow, typeface, fontSize, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        // Stops the polling loop. A request already in flight still calls onComplete, which posts
        // again only while the fragment is resumed.
        mHandler.removeCallbacksAndMessages(null);
        // Stops an avatar download still running when the fragment leaves the foreground.
        if (mAvatarLoaderCallback != null) {
            mAvatarLoaderCallback.cancel();
        }
    }

    /**
     * Only the first connection sets the opponent; later events are ignored while a name is
     * already held.
     */
    public void onEvent(SessionService.OpponentConnected event) {
        if (TextUtils.isEmpty(mUsername)) {
            mUsername = event.username;
            mUsernameTextView.setText(event.username);
            getLoaderManager().initLoader(R.id.loader_user_name_profile, null, this);
            SessionService.get().updateUserProfile(event.username);
        }
    }

    private Runnable mRequestMessagesRunnable = new Runnable() {
        @Override
        public void run() {
            // Removes everything queued on this handler. A manual run from onResume or an
            // invalidate event then replaces the pending poll instead of adding a second one; the
            // next run is posted from onComplete.
            mHandler.removeCallbacksAndMessages(null);
            SessionService.get().getGameService().getMessages(mGameChatIndex, mObtainMessagesCallback);
        }
    };

    public void onEvent(ChatInvalidateMessage event) {
        mRequestMessagesRunnable.run();
    }

    private BaseCallback<ChatMessage[]> mObtainMessagesCallback = new BaseCallback<ChatMessage[]>() {
        @Override
        public void onComplete() {
            super.onComplete();
            // The next poll is scheduled only after the current one finishes, on success or
            // failure, and only while resumed. This way requests never overlap.
            if (isResumed()) mHandler.postDelayed(mRequestMessagesRunnable, REQUEST_MESSAGES_DELAY);
        }

        @Override
        public void success(ChatMessage[] chatMessages, Response response) {
            super.success(chatMessages, response);
            List<ChatMessage> newMessagesList = new ArrayList<>();
            // Walks the response from last to first, keeping messages with an index above the last
            // seen. For example, with a last index of 5 and response indexes 4, 5, 6, 7, the loop
            // visits 7, 6, 5, 4 and keeps [7, 6]. Each kept message is turned into a Spanned with
            // smile images.
            for (int i = chatMessages.length - 1; i >= 0; i--) {
                ChatMessage message = chatMessages[i];
                if (message.getIndex() > mGameChatIndex) {
                    String html = ChatMessage.getNewMessageHTML(message.getMessage());
                    message.setSpanned(Html.fromHtml(html, SmileGetter.get(), null));
                    newMessagesList.add(message);
                }
            }
            // An empty response changes nothing. Otherwise the index becomes that of the
            // response's last element (7 in the example), and the activity is notified even if the
            // filter kept nothing.
            if (chatMessages.length > 0) {
                mChatAdapter.addNewItems(newMessagesList);
                mGameChatIndex = chatMessages[chatMessages.length - 1].getIndex();

                // Only a RestGameActivity host gets the new-message callback.
                if (getActivity() instanceof RestGameActivity) {
                    RestGameActivity activity = (RestGameActivity) GameChatFragment.this.getActivity();
                    activity.onChatNewMessages();
                }
            }
        }
    };

    @Override
    public void onSmileSelected(String smile) {
        // The two extra characters are the braces around the smile code. For example, 190
        // characters of text plus an 8-character smile plus 2 gives 200 and is rejected. Smiles
        // whose id is 0 are silently skipped.
        if (mMessageEditText.getText().length() + smile.length() + 2 >= 200) {
            Toast.makeText(getActivity(), R.string.web_chat_message_too_long, Toast.LENGTH_LONG).show();
        } else {
            int smileId = Smile.getSmileID(smile);
            if (smileId != 0) {
                mEmoticonWatcher.insert("{" + smile + "}", smileId);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the adapter and destroys the profile loader when the fragment itself is
        // destroyed, not merely its view.
        mChatAdapter.onDestroy();
        getLoaderManager().destroyLoader(R.id.loader_user_name_profile);
    }

    /**
     * Null or empty until the opponent is known.
     */
    public String getUsername() {
        return mUsername;
    }
}
