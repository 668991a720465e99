/*
 * Shows the player's rating screen: rating and ladder-position text, a sticky-header top list
 * filled by three cursor loaders, and buttons that start a game, look for a rated match or ask the
 * server for game state. Profile data comes two ways: the SessionService profile listener, live
 * only between onResume and onPause, and the local user-profile loader, which writes the text only
 * while no server profile has arrived. Sprinter info is fetched in onCreate and kept as JSON in
 * preferences and in cachedSprinters, so onCreateView can fill the adapter before any reply. The
 * helpers are built in onActivityCreated, and every later lifecycle method calls them without a
 * null check.
 */
package app.profile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.db.DatabaseHelper;
import app.dialogs.MessageDialogFragment;
import app.http.HttpError;
import app.join.AppUtils;
import app.join.BillingDisabledRunnable;
import app.join.ProfileHelper;
import org.zalvario.games.longnards.AppLog.AppLogger;
import app.net.ApiResponse;
import app.settings.PreferenceUtils;
import app.sprinters.SprinterStore;
import app.ui.adapters.TopListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.db.UserProvider;
import org.zalvario.games.longnards.db.model.MaxTopListUser;
import org.zalvario.games.longnards.db.model.StoredUser;
import org.zalvario.games.longnards.db.model.TopListUser;
import org.zalvario.games.longnards.rest.SessionService;
import org.zalvario.games.longnards.rest.callbacks.ResponseCallback;
import org.zalvario.games.longnards.rest.model.GameState;
import org.zalvario.games.longnards.rest.model.SprinterInfo;
import org.zalvario.games.longnards.rest.model.UserProfile;
import org.zalvario.games.longnards.rest.ui.RestGameActivity;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class MHED7q extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>
{
	private static final String TAG = "RatingFragment";

	/**
	 * Loader ids, also passed to sprinterAdapter.setItems as section keys so each list is stored
	 * apart.
	 */
	private static final int       USER_PROFILE_LOADER   = 1;
	private static final int       SPRINTERS_LOADER      = 3;
	private static final int       MAX_SPRINTERS_LOADER  = 4;
	/**
	 * findRating goes to primaryHelper when dev mode is off and to secondaryHelper when it is on.
	 */
	private              ProfileHelper primaryHelper;
	private              BillingDisabledRunnable secondaryHelper;

	private StickyListHeadersListView listView;
	private TopListAdapter            sprinterAdapter;
	/**
	 * -1 means no rating is known, and onFindRatingClick refuses to search while the value is
	 * negative; it is set from the profile loader, the profile listener or the saved bundle.
	 */
	private int                       rating = -1;
	private Uri    profileUri;

	private TextView ratingText;
	private TextView positionText;
	private Button   startButton;
	private Button   findButton;

	/**
	 * Held in a final field so onResume and onPause register and unregister the same listener
	 * instance.
	 */
	private final SessionService.OnProfileLoadListener profileListener = this::updateProfile;
	private       UserProfile                          profile;

	private final Gson gson = new Gson();

	/**
	 * Last sprinter JSON, kept even while the view is absent so onCreateView can replay it.
	 */
	private String cachedSprinters;

	SharedPreferences.OnSharedPreferenceChangeListener preferenceListener =
			(sharedPreferences, s) ->
			{
				// Only these two preference keys refresh the start button label; other keys are
				// ignored.
				if (s.equals("fa9c09a827d243b399e2") || s.equals("5fbe22a7880274601273"))
					updateStartText();
			};

	private void updateSprinters(String s)
	{
		// Stored before the checks so the JSON survives when the adapter does not exist yet, as
		// before onCreateView.
		cachedSprinters = s;
		// Null or empty input stops here, leaving the adapter's current sprinter data untouched.
		if (TextUtils.isEmpty(s))
			return;
		if (sprinterAdapter != null)
		{
			GsonBuilder builder = new GsonBuilder();
			Gson gson = builder.create();
			SprinterInfo[] sprinterInfos = gson.fromJson(s, SprinterInfo[].class);
			sprinterAdapter.setSprinterInfos(sprinterInfos);
		}
	}

	private void updateProfile(UserProfile profile)
	{
		// The profile is cached even with no view, and a null profile leaves the text as it was.
		this.profile = profile;
		if (ratingText != null && profile != null)
		{
			rating = this.profile.rating;
			// Negative diffs print with their own minus sign, e.g. dayDiff -3 shows as -3; zero
			// and positive ones go through formatDiff's "+" branch.
			String ratingString =
					profile.rating + " / " + formatDiff(profile.dayDiff) + " / " +
							formatDiff(profile.weekDiff) + " / " + formatDiff(profile.monthDiff);

			ratingText.setText(ratingString);

			StringBuilder scoreString = new StringBuilder();
			scoreString.append(profile.ladderPosition);
			// Details after the ladder position are appended only when dayPosition is above zero;
			// otherwise the ladder position stands alone.
			if (profile.dayPosition > 0)
				scoreString.append(" / ").append(profile.dayPosition).append(" / ").append(
						profile.weekDiff).append(" / ").append(profile.monthDiff);

			positionText.setText(scoreString.toString());
		}
	}

	static void openGame(MHED7q fragment)
	{
		// Called only from GameStateCallback.success after its getActivity null check; the
		// activity starts the game with request code 100 and the current rating as an extra.
		Intent intent = new Intent(fragment.getActivity(), RestGameActivity.class);
		int flag = RestGameActivity.DEFAULT_FLAG;
		intent.putExtra("rating key", fragment.rating);
		fragment.getActivity().startActivityForResult(intent, 100);
	}

	private class GameStateCallback extends ResponseCallback<GameState>
	{
		@Override
		public void success(ApiResponse<GameState> response)
		{
			super.success(response);
			// The reply may arrive after the fragment is detached, and getString and the dialog
			// need an attached activity.
			if (getActivity() == null)
				return;
			GameState gameState = response.body();
			// State 3 shows a dialog instead of opening a new game; any other state opens the
			// game.
			boolean hasGameInProgress = gameState.state == 3;
			if (hasGameInProgress)
			{
				MessageDialogFragment fragment = MessageDialogFragment
						.newInstance(
								getString(R.string.exit_without_resign_title),
								getString(R.string
										.exit_without_resign_message));

				fragment.show(getParentFragmentManager(), "MessageDialog");
			}
			else
				openGame(MHED7q.this);
		}

		@Override
		public void onBadRequestError(HttpError response)
		{
			super.onBadRequestError(response);
			if (getActivity() == null)
				return;
			MessageDialogFragment fragment = MessageDialogFragment
					.newInstance(
							getString(R.string.exit_without_resign_title),
							getString(R.string.exit_without_resign_message));
			fragment.show(getParentFragmentManager(), "MessageDialog");
		}

		@Override
		public void onComplete()
		{
			super.onComplete();
			// Runs after success or failure, re-enabling the buttons that onRequestStateClick
			// disabled.
			onStateRequestComplete(MHED7q.this);
		}
	}

	static void onStateRequestComplete(MHED7q fragment)
	{
		fragment.setButtonsEnabled(true);
	}

	public static void onFindRatingClick(final MHED7q fragment, View view)
	{
		AppLogger.debug(TAG, "Start find rating");
		// With no rating loaded, a no_profile dialog is shown and the buttons stay enabled.
		if (fragment.rating < 0)
		{
			MessageDialogFragment dialogFragment =
					MessageDialogFragment.newInstance(fragment.getString(R.string.exit_without_resign_title),
							fragment.getString(R.string.no_profile));

			dialogFragment.show(fragment.getParentFragmentManager(), "MessageDialog");
		}
		else
		{
			(PreferenceUtils.getInstance().isDevMode() ? fragment.secondaryHelper :
					fragment.primaryHelper).findRating();
			// The buttons stay disabled until enableButtons, a finished state request or the next
			// onResume turns them back on.
			fragment.setButtonsEnabled(false);
		}
	}

	public static void onRequestStateClick(MHED7q fragment, View view)
	{
		fragment.setButtonsEnabled(false);
		Toast.makeText(fragment.getActivity(), R.string.before_game_exit_message, Toast.LENGTH_SHORT)
				.show();
		SessionService service = SessionService.get();
		// The request runs asynchronously; the inner callback is bound to this fragment instance.
		service.getGameService().requestState(-1).enqueue(fragment.new GameStateCallback());
	}

	private String formatDiff(int d)
	{
		if (d >= 0)
			return AppUtils.concatIndex("+", d);
		else
			return String.valueOf(d);
	}

	private void setButtonsEnabled(boolean enabled)
	{
		// Needs the views from onCreateView; calling it earlier throws a NullPointerException.
		startButton.setEnabled(enabled);
		findButton.setEnabled(enabled);
	}

	public static void enableButtons(MHED7q fragment)
	{
		fragment.setButtonsEnabled(true);
	}

	private void updateStartText()
	{
		boolean devMode = PreferenceUtils.getInstance().isDevMode();
		int textId;
		if (devMode)
			textId = R.string.start_match;
		else
			textId = R.string.start_game;
		startButton.setText(textId);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		AppLogger.debug(TAG, "onActivityCreated:");
		// Both helpers restore from the same bundle that onSaveInstanceState writes to.
		primaryHelper = new ProfileHelper(getActivity(), new HelperCallback(this, 1));
		primaryHelper.restore(savedInstanceState);

		secondaryHelper = new BillingDisabledRunnable(getActivity(),
				new DelayedRunnable(this, 2));
		secondaryHelper.restore(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The URI is keyed by the current username and must exist before initLoader, which may
		// call onCreateLoader at once.
		profileUri = Uri.withAppendedPath(UserProvider.CONTENT_URI,
				SessionService.get().getCurrentUsername());
		LoaderManager.getInstance(this).initLoader(USER_PROFILE_LOADER, null, this);
		LoaderManager.getInstance(this).initLoader(SPRINTERS_LOADER, null, this);
		LoaderManager.getInstance(this).initLoader(MAX_SPRINTERS_LOADER, null, this);
		AppLogger.debug(TAG, "onCreate:" + savedInstanceState);
		// Reads the rating written under the same key in onSaveInstanceState; -1 when absent.
		if (savedInstanceState != null)
			rating = savedInstanceState.getInt("rating bundle key", -1);
		// Sprinter info is refreshed from the network on every create, whatever is already cached.
		SessionService.get().getUserService().getSprinters().enqueue(new SprinterCallback());
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		switch (id)
		{
			case USER_PROFILE_LOADER:
				return new CursorLoader(getActivity(), profileUri,
						null, null, null, null);
			case SPRINTERS_LOADER:
				return new CursorLoader(getActivity(), UserProvider.TOP_LIST_URI,
						null, null, null, null);
			case MAX_SPRINTERS_LOADER:
				return new CursorLoader(getActivity(), UserProvider.MAX_TOP_LIST_URI,
						null, null, null, null);
			default:
				// Unknown ids get no loader.
				return null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState)
	{
		View layout = inflater.inflate(R.layout.fragment_rating, container, false);
		startButton = layout.findViewById(R.id.button_start_game);
		startButton.setOnClickListener(new FragmentClickListener(this, 0x0));
		ratingText = layout.findViewById(R.id.rating);
		positionText = layout.findViewById(R.id.text_position);
		listView = layout.findViewById(R.id.top_list);
		View view = layout.findViewById(R.id.view_max_players);
		view.setOnClickListener(new DialogClickListener(this, 0x0));
		sprinterAdapter = new TopListAdapter(getContext());
		// In-memory JSON wins; otherwise the JSON stored after the last successful fetch is used.
		if (TextUtils.isEmpty(cachedSprinters))
			updateSprinters(PreferenceUtils.getInstance().getSprinterKey());
		else
			updateSprinters(cachedSprinters);
		listView.setAdapter(sprinterAdapter);

		findButton = layout.findViewById(R.id.button_find_rating);
		findButton.setOnClickListener(new FragmentButtonListener(this, 0x0));

		layout.findViewById(R.id.button_request_state).setOnClickListener(
				new FragmentClickListener(this, 1));
		layout.findViewById(R.id.button_exit_profile).setOnClickListener(
				new DialogClickListener(this, 1));
		layout.findViewById(R.id.button_start_game_database).setOnClickListener(
				new FragmentButtonListener(this, 1));
		// Fills the text at once from the session's current profile; if that is null, the text
		// waits for a loader or the listener.
		updateProfile(SessionService.get().getCurrentProfile());
		AppLogger.debug(TAG, "onCreateView");

		return layout;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		primaryHelper.destroy();
		secondaryHelper.destroy();
		AppLogger.debug(TAG, "onDestroy");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data)
	{
		// A null or empty cursor is ignored, so earlier text and lists stay as they were.
		if (!(data != null && data.moveToFirst()))
			return;

		int id = loader.getId();
		switch (id)
		{
			case USER_PROFILE_LOADER:
				StoredUser user = DatabaseHelper.getInstance().fromCursor(data)
						.getSingle(StoredUser.class);
				rating = user.rating;
				// A server profile takes precedence: the stored rating is still kept, but the text
				// is written only when no profile has arrived.
				if (profile == null)
				{
					ratingText.setText(String.valueOf(user.rating));
					positionText.setText(String.valueOf(user.ladderPosition));
				}
				break;
			case SPRINTERS_LOADER:

				List<TopListUser> users =
						DatabaseHelper.getInstance().fromCursor(data).getList(
								TopListUser.class);
				SprinterStore.getInstance();
				// Index 9 is read only when the list holds at least 10 rows.
				if (users.size() > 9)
					users.get(9);
				users.get(users.size() - 1);
				sprinterAdapter.setItems(SPRINTERS_LOADER, users);
				break;
			case MAX_SPRINTERS_LOADER:
				List<MaxTopListUser> maxUsers =
						DatabaseHelper.getInstance().fromCursor(data).getList(
								MaxTopListUser.class);
				// Each row is converted with base() so both sections hand the adapter the same
				// element type.
				List<TopListUser> convertedList = new ArrayList<>(maxUsers.size());
				for (MaxTopListUser maxUser : maxUsers)
					convertedList.add(maxUser.base());
				sprinterAdapter.setItems(MAX_SPRINTERS_LOADER,
						convertedList);
				break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{

	}

	@Override
	public void onPause()
	{
		AppLogger.debug(TAG, "onPause");
		// Undoes onResume's registrations so no callbacks touch the paused fragment.
		SessionService.get().unregisterOnProfileListener(profileListener);
		primaryHelper.pause();
		secondaryHelper.pause();
		PreferenceUtils.getInstance().removePrefsListener(preferenceListener);
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		SessionService.get().registerOnProfileListener(profileListener);
		AppLogger.debug(TAG, "onResume");
		LoaderManager loaderManager = LoaderManager.getInstance(this);
		// Loaders are restarted on every resume so the data is re-queried, and the session is
		// asked to refresh the top list.
		loaderManager.restartLoader(USER_PROFILE_LOADER, null, this);
		LoaderManager.getInstance(this).restartLoader(MAX_SPRINTERS_LOADER, null, this);
		LoaderManager.getInstance(this).restartLoader(SPRINTERS_LOADER, null, this);
		SessionService.get().requestTopListUpdate();
		primaryHelper.resume();
		secondaryHelper.resume();
		updateStartText();
		PreferenceUtils.getInstance().addPrefsListener(preferenceListener);
		// Resets buttons that a pending request may have left disabled.
		setButtonsEnabled(true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		AppLogger.debug(TAG, "onSaveInstanceState :" + outState);
		// Saved under the key that onCreate reads back.
		outState.putInt("rating bundle key", rating);
		primaryHelper.save(outState);
		secondaryHelper.save(outState);
		super.onSaveInstanceState(outState);
	}

	/**
	 * The fetched array is stored in SprinterStore, saved to preferences as JSON, then parsed back
	 * by updateSprinters into the adapter.
	 */
	public class SprinterCallback extends ResponseCallback<SprinterInfo[]>
	{
		@Override
		public void success(ApiResponse<SprinterInfo[]> result)
		{
			super.success(result);
			SprinterInfo[] sprinterInfos = result.body();
			SprinterStore.getInstance().saveSprinters(sprinterInfos);
			String sinterString = gson.toJson(sprinterInfos);
			PreferenceUtils.getInstance().setSprinterKey(sinterString);
			updateSprinters(sinterString);
		}
	}
}
