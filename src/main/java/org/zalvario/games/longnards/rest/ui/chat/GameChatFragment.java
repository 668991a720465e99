/*
 * Shows the in-game chat with the opponent: a header with name, rating, avatar and premium badge,
 * a message list, and an input row for text and smileys. Messages arrive by polling. onResume runs
 * refreshRunnable, which asks for messages after lastMessageIndex, and the callback appends the
 * new ones and schedules the same runnable 7 seconds later. The opponent's profile is read from
 * the local user provider through a CursorLoader once a name is known. EventBus events, received
 * only between onResume and onPause, set the opponent, toggle the sync button and force an early
 * refresh after a sent message.
 */
package org.zalvario.games.longnards.rest.ui.chat;

import nl.qbusict.cupboard.CupboardFactory;

import okhttp3.ResponseBody;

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
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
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

import retrofit2.Response;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.zalvario.games.longnards.AppLog;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.SettingsActivity;
import org.zalvario.games.longnards.chat.ChatInvalidateMessage;
import org.zalvario.games.longnards.chat.IgnoreStore;
import org.zalvario.games.longnards.chat.SmileRegistry;
import org.zalvario.games.longnards.chat.SmileTextWatcher;
import org.zalvario.games.longnards.chat.SmilesDialog;
import org.zalvario.games.longnards.db.UserProvider;
import org.zalvario.games.longnards.db.model.StoredUser;
import org.zalvario.games.longnards.dialogs.AlertDialog2;
import org.zalvario.games.longnards.rest.SessionService;
import org.zalvario.games.longnards.rest.badge.ChatAdapter;
import org.zalvario.games.longnards.rest.callback.AvatarImageLoader;
import org.zalvario.games.longnards.rest.callback.BaseCallback;
import org.zalvario.games.longnards.rest.callback.ClaimUserCallback;
import org.zalvario.games.longnards.rest.callback.RetryCallback;
import org.zalvario.games.longnards.rest.model.chat.ChatMessage;
import org.zalvario.games.longnards.rest.ui.RestGameActivity;
import org.zalvario.games.longnards.settings.FontManager;

/**
 * Acts as its own loader callback, smiley-picker listener and alert-dialog target; because
 * LoaderCallbacks is used as a raw type, onLoadFinished has to cast its data to Cursor.
 */
public final class GameChatFragment extends Fragment implements
		LoaderManager.LoaderCallbacks, SmilesDialog.SmileListener,
		AlertDialog2.AlertDialogListener {

	private EditText messageInput;
	private ImageView avatarView;
	private TextView usernameView;
	private TextView ratingView;

	/**
	 * Empty until restored from saved state or set by the first OpponentConnected event, after
	 * which that event no longer overwrites it; claim and ignore both act on this value.
	 */
	private String mUsername;
	/**
	 * Rating from the last loaded profile, kept across recreation through the saved state.
	 */
	private int rating;
	private String avatarUrl;
	private SmileTextWatcher smileInserter;

	private SmilesDialog smilesDialog;
	/**
	 * True only between onResume and onPause; refreshRunnable and the invalidate event check it,
	 * so no message request starts while paused.
	 */
	private boolean resumed;

	private static final String TAG = "GameChatFragment";
	/**
	 * Latest avatar request, cancelled before a new one replaces it and on pause, so an older load
	 * does not finish into the view later.
	 */
	private AvatarImageLoader avatarLoader;
	private Handler mHandler;
	private ListView mListView;
	private View syncButton;

	private ChatAdapter chatAdapter;
	/**
	 * Messages restored from saved state or copied on save, replayed into the new adapter each
	 * time onCreateView runs.
	 */
	private ArrayList<ChatMessage> savedMessages;
	/**
	 * -1 until the first non-empty response; sent as the cursor of each request and used to drop
	 * messages already shown.
	 */
	private int lastMessageIndex = -1;

	@Override
	public void onDialogButtonClicked(int id, Bundle args) {
		// The id is the request code passed to setTargetFragment by the claim or ignore button,
		// and both cases read mUsername at click time, not the username stored in the dialog's
		// bundle.
		switch (id) {
		case R.id.dialog_ignore:
			IgnoreStore.add(mUsername);
			Toast.makeText(getActivity(),
					getString(R.string.web_chat_ignore_toast, mUsername),
					Toast.LENGTH_LONG).show();
			break;
		case R.id.dialog_claim:
			new ClaimUserCallback(mUsername, getActivity()).start();
			break;
		}
	}

	/**
	 * Being a static class holding only the application context, it keeps no reference to this
	 * fragment or its activity while the call is pending.
	 */
	private static final class SendMessageTask extends
			RetryCallback<ResponseBody> {

		private String mMessage;
		private Context mContext;

		public SendMessageTask(String message, Context context) {
			mMessage = message;
			mContext = context.getApplicationContext();
		}

		@Override
		public void run() {
			// Passes itself as the Retrofit callback, so the overrides below receive the outcome
			// of this send.
			SessionService.get().getGameService()
					.sendMessage(mMessage)
					.enqueue(this);
		}

		@Override
		public void onCustomError(int httpCode, ResponseBody errorResponse) {
			super.onCustomError(httpCode, errorResponse);
			switch (httpCode) {
			// On 403 the error body is parsed as ban info. If reading the body throws, info stays
			// null and no toast is shown, and a banUntil of zero or less also shows nothing.
			case 403:
				Gson gson = new Gson();
				GlobalChatFragment.BanInfo info = null;
				try {
					info = gson.fromJson(
							errorResponse.string(),
							GlobalChatFragment.BanInfo.class);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (info != null && info.banUntil > 0) {
					// banUntil is passed to Date as milliseconds since the epoch; the default
					// SimpleDateFormat renders it in the device locale's pattern.
					Date date = new Date(info.banUntil);
					SimpleDateFormat format = new SimpleDateFormat();
					format.format(date);
					Resources resources = mContext.getResources();
					Toast.makeText(
							mContext,
							resources
									.getString(
											R.string.web_chat_you_baned,
											format.format(date)),
							Toast.LENGTH_LONG).show();
				}
				break;
			}
		}

		@Override
		public void success(Response<ResponseBody> response) {
			super.success(response);
			// Triggers an immediate refresh in any resumed chat fragment, so the sent line appears
			// without waiting for the next poll.
			EventBus.getDefault().post(
					new ChatInvalidateMessage());
		}
	}

	@Override
	public void onSmileSelected(String name) {
		// The smile is inserted as its name in braces, which is why the length check adds 2. With
		// 190 characters typed, a 5-letter name gives 197 and is inserted, while 193 gives exactly
		// 200 and is rejected, since the test is >= 200.
		String smile = "{" + name + "}";
		if (messageInput.getText().length() + name.length() + 2 >= 200) {
			Toast.makeText(getActivity(), R.string.web_chat_message_too_long,
					Toast.LENGTH_LONG).show();
		} else {
			// A resource id of 0 means no drawable is known for the name, and the pick is silently
			// ignored.
			int resid = SmileRegistry.getSmileResource(name);
			if (resid != 0) {
				smileInserter.insertSmile(smile, resid);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The profile loader starts here only for a restored non-empty name; otherwise it waits
		// for OpponentConnected.
		if (savedInstanceState != null) {
			mUsername = savedInstanceState.getString("username");
			rating = savedInstanceState.getInt("rating",
					0);
			avatarUrl = savedInstanceState.getString("avatar");
			lastMessageIndex = savedInstanceState.getInt("game chat index", -1);
			savedMessages = savedInstanceState
					.getParcelableArrayList("bundle messages");

			if (!TextUtils.isEmpty(mUsername)) {
				getLoaderManager().initLoader(
						R.id.loader_user_name_profile, null,
						this);
			}
		}
		// Created on the main thread in onCreate, so refreshRunnable and the polling delays run on
		// the UI thread.
		mHandler = new Handler();

	}

	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
		Loader<Cursor> loader = null;
		AppLog.d(TAG,
				"onCreateLoader " + loaderId + " mUser:" + mUsername);
		switch (loaderId) {
		case R.id.loader_user_name_profile:

			// Reached only after mUsername is non-empty; the provider row is addressed by the
			// lowercased name appended to USER_URI.
			Uri uri = Uri.withAppendedPath(
					UserProvider.USER_URI,
					mUsername.toLowerCase());
			loader = new CursorLoader(getActivity(), uri, null, null,
					null, null);

			break;
		}
		return loader;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.game_chat_fragment_layout,
				container, false);

		messageInput = (EditText) view
				.findViewById(R.id.game_chat_edit_text);
		avatarView = (ImageView) view
				.findViewById(R.id.game_chat_avatar);
		usernameView = (TextView) view
				.findViewById(R.id.game_chat_username);
		// Shows a restored name at once instead of waiting for the profile load.
		if (mUsername != null) {
			usernameView.setText(mUsername);
		}
		ratingView = (TextView) view
				.findViewById(R.id.game_chat_rating);

		view.findViewById(R.id.game_chat_claim)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Does nothing until an opponent is known; the request code
						// R.id.dialog_claim routes the confirmation to onDialogButtonClicked.
						if (!TextUtils.isEmpty(mUsername)) {
							Bundle data = new Bundle();
							data.putString("bundle username", mUsername);
							AlertDialog2 dialog = AlertDialog2
									.newOkDialog(
											getString(R.string.claim),
											getString(
													R.string.web_profile_claim_prompt,
													mUsername),
											data);
							dialog.setTargetFragment(
									GameChatFragment.this,
									R.id.dialog_claim);
							dialog.show(getActivity()
									.getSupportFragmentManager(),
									"StyledAlertDialog");
						}
					}
				});

		view.findViewById(R.id.game_chat_ignore)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same flow as claim, but the request code R.id.dialog_ignore selects the
						// ignore branch.
						if (!TextUtils.isEmpty(mUsername)) {
							Bundle data = new Bundle();
							data.putString("bundle username", mUsername);
							AlertDialog2 dialog = AlertDialog2
									.newOkDialog(
											getString(R.string.ignore),
											getString(
													R.string.web_chat_ignore_prompt,
													mUsername),
											data);
							dialog.setTargetFragment(
									GameChatFragment.this,
									R.id.dialog_ignore);
							dialog.show(getActivity()
									.getSupportFragmentManager(),
									"StyledAlertDialog");
						}
					}
				});

		view.findViewById(R.id.game_chat_send)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Empty input sends nothing; the field is cleared right after the send
						// starts, without waiting for the server's reply.
						if (!TextUtils.isEmpty(messageInput.getText())) {
							new SendMessageTask(messageInput.getText()
									.toString(), getActivity())
									.start();
							messageInput.setText("");
						}
					}
				});

		view.findViewById(R.id.game_chat_smiles)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tag check keeps a second smiles dialog from opening while one is
						// already shown.
						if (getActivity().getSupportFragmentManager()
								.findFragmentByTag(
										"SmilesScrollDialog") == null) {
							smilesDialog.showDialog(getActivity()
									.getSupportFragmentManager());
						}
					}
				});

		// Both are rebuilt with each view so they bind to the current EditText; targeting this
		// fragment routes picks to onSmileSelected.
		smileInserter = new SmileTextWatcher(messageInput, getResources());
		smilesDialog = new SmilesDialog();
		smilesDialog.setTargetFragment(GameChatFragment.this, 0);

		syncButton = view.findViewById(R.id.game_chat_sync_button);
		syncButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentActivity activity = getActivity();
				// Outside RestGameActivity the sync button does nothing.
				if (activity != null && activity instanceof RestGameActivity) {
					((RestGameActivity) activity)
							.onExtraBackPressed();
				}
			}
		});

		mListView = (ListView) view.findViewById(R.id.game_chat_list_view);
		chatAdapter = new ChatAdapter(getActivity());
		// Restored messages go into the adapter before it is attached, so the list reappears at
		// once after recreation.
		if (savedMessages != null) {
			chatAdapter.addMessages(savedMessages);
		}

		mListView.setAdapter(chatAdapter);

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// chatAdapter is created in onCreateView, so this relies on the view having been created
		// before destruction.
		chatAdapter.onDestroy();

		getLoaderManager().destroyLoader(R.id.loader_user_name_profile);
	}

	public void onEvent(ChatInvalidateMessage event) {
		if (resumed) {
			refreshRunnable.run();
		}
	}

	public void onEvent(
			SessionService.HideSyncButton event) {
		if (syncButton != null) {
			syncButton.setVisibility(View.INVISIBLE);
		}
	}

	public void onEvent(
			SessionService.OpponentConnected event) {
		// Only the first opponent name is taken. It then starts the profile loader and asks the
		// server to refresh that profile.
		if (TextUtils.isEmpty(mUsername)) {
			mUsername = event.username;
			usernameView.setText(event.username);

			getLoaderManager().initLoader(
					R.id.loader_user_name_profile, null,
					this);
			SessionService.get().updateUserProfile(event.username);
		}
	}

	public void onEvent(
			SessionService.ShowSyncButton event) {
		if (syncButton != null) {
			syncButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		Cursor cursor = (Cursor) data;
		AppLog.d(TAG, "onLoadFinished " + loader.getId()
				+ " mUser:" + mUsername);
		// With no stored row yet the header stays unchanged; a later restart in onResume queries
		// again.
		if (cursor != null && cursor.moveToFirst()) {
			switch (loader.getId()) {
			case R.id.loader_user_name_profile:
				StoredUser user = CupboardFactory.cupboard()
						.withCursor(cursor).get(StoredUser.class);
				rating = user.rating;
				ratingView.setText(String.valueOf(user.rating));

				// Banned users get a URL from getAvatarUrl even when they have no avatar of their
				// own.
				if (!TextUtils.isEmpty(user.avatarUrl)
						|| user.isBanned()) {
					String url = SessionService.getAvatarUrl(
							user.name, user.avatarUrl,
							user.isBanned());
					if (avatarLoader != null) {
						avatarLoader.cancel();
					}
					avatarLoader = new AvatarImageLoader(avatarView);
					avatarLoader.displayAvatar(url, true);
				} else {
					avatarView.setImageResource(R.drawable.aa_web_no_avatar);
				}

				if (user.isPremium()) {
					usernameView
							.setCompoundDrawablesWithIntrinsicBounds(
									getResources().getDrawable(
											R.drawable.vip),
									null,
									null,
									null);
				} else {
					usernameView.setCompoundDrawables(null,
							null, null, null);
				}

				// This local shadows the field, which was updated a few lines above.
				int rating = this.rating;
				boolean premium = user.isPremium();
				if (getActivity() != null
						&& getActivity() instanceof RestGameActivity) {
					((RestGameActivity) getActivity())
							.showTurnStatus(rating, premium);
				}
				break;
			}
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {
		Log.d(TAG,
				"onLoaderReset" + loader.getId());
	}

	@Override
	public void onPause() {
		super.onPause();
		resumed = false;
		EventBus.getDefault()
				.unregister(this);
		// Drops the pending poll. A request still in flight will post refreshRunnable again on
		// completion, but run then finds resumed false and stops the chain.
		mHandler.removeCallbacksAndMessages(null);
		if (avatarLoader != null) {
			avatarLoader.cancel();
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		resumed = true;

		EventBus.getDefault().register(this);
		// Fetches at once on resume instead of waiting for the first 7-second delay.
		refreshRunnable.run();

		SharedPreferences defaultPreferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		Resources resources = getResources();
		boolean timeVisible = defaultPreferences.getBoolean(
				getString(R.string.settings_chat_show_time_key),
				false);
		chatAdapter.setTimeVisible(
				timeVisible);

		// font settings
		boolean addShadow = defaultPreferences.getBoolean(
				resources.getString(R.string.settings_font_shadow_key),
				false);
		// The stored index defaults to 1; an index past the array end leaves backgroundId at 0
		// instead of throwing.
		int backgroundIndex = defaultPreferences
				.getInt(resources
						.getString(R.string.settings_chat_background_key),
						1);
		int backgroundId = 0;
		if (backgroundIndex < SettingsActivity.CHAT_BACKGROUND_IDS.length) {
			backgroundId = SettingsActivity.CHAT_BACKGROUND_IDS[backgroundIndex];
		}
		// getDimension returns pixels as a float, truncated here, so the stored font size is also
		// in pixels.
		int defaultFontSize = (int) resources
				.getDimension(R.dimen.settings_chat_font_size_default);
		int fontSize = defaultPreferences.getInt(
				resources.getString(R.string.settings_font_size_key),
				defaultFontSize);
		String typefaceName = defaultPreferences
				.getString(
						resources.getString(R.string.settings_chat_typeface_key),
						"Default");

		// A typeface name the FontManager does not know falls back to Typeface.DEFAULT.
		Typeface typeface = FontManager.getInstance().getTypeface(typefaceName);
		if (typeface == null) {
			typeface = Typeface.DEFAULT;
		}

		chatAdapter.setBackgroundRes(backgroundId);
		chatAdapter.setFontStyle(
				addShadow, typeface, fontSize);

		// Requests a fresh profile from the server and restarts the loader so the header re-reads
		// the local row.
		if (mUsername != null) {
			SessionService.get().updateUserProfile(mUsername);
			getLoaderManager().restartLoader(
					R.id.loader_user_name_profile, null,
					this);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("username", mUsername);
		outState.putString("avatar", avatarUrl);
		outState.putInt("rating", rating);
		outState.putInt("game chat index", lastMessageIndex);
		outState.putParcelableArrayList(
				"bundle messages",
				chatAdapter.getMessages());
		// Keeps a copy so that if the view is recreated without a new onCreate, onCreateView can
		// still replay the messages.
		savedMessages = chatAdapter.getMessages();
	}

	private Runnable refreshRunnable = new Runnable() {
		@Override
		public final void run() {
			// Clears any scheduled poll first, so an early run triggered by an event does not
			// leave a second delayed poll behind.
			mHandler.removeCallbacksAndMessages(null);

			if (resumed) {
				SessionService.get().getGameService()
						.getMessages(lastMessageIndex)
						.enqueue(messagesCallback);
				AppLog.d(TAG, "Chat message request:"
						+ lastMessageIndex);
			}
		}
	};

	private BaseCallback<ChatMessage[]> messagesCallback = new BaseCallback<ChatMessage[]>() {

		@Override
		public void success(Response<ChatMessage[]> response) {
			super.success(response);
			List<ChatMessage> newMessages = new ArrayList<>();
			ChatMessage[] messages = response.body();
			// Walks the array from its end and keeps only indices above lastMessageIndex. With
			// indices [5, 6, 7] and lastMessageIndex 5, newMessages becomes [7, 6] and
			// lastMessageIndex becomes 7, taken from the array's last element.
			for (int i = messages.length - 1; i >= 0; i--) {
				ChatMessage message = messages[i];
				if (message.getIndex() > lastMessageIndex) {
					// Messages without an author get their line breaks converted before the HTML
					// is built.
					if (TextUtils.isEmpty(message.getAuthor())) {
						message.addBrOnNewLine();
					}
					message.setupHtml();
					newMessages.add(message);
				}
			}
			// An empty response leaves the adapter and lastMessageIndex untouched. A non-empty one
			// whose messages were all filtered out still calls addMessages with an empty list and
			// onBoardPageVisible.
			if (messages.length > 0) {
				chatAdapter.addMessages(newMessages);
				lastMessageIndex = messages[messages.length - 1].getIndex();

				if (getActivity() instanceof RestGameActivity) {
					((RestGameActivity) getActivity())
							.onBoardPageVisible();
				}
			}
		}

		@Override
		public void onComplete() {
			super.onComplete();
			// Removing callbacks before posting leaves exactly one delayed poll queued, even if
			// run was triggered early while a delay was pending.
			mHandler.removeCallbacksAndMessages(null);
			// poll for new messages again after a delay
			mHandler.postDelayed(refreshRunnable,
					7000);
		}
	};

}
