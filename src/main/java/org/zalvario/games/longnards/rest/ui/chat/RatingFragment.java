/*
 * Shows the player's rating and ladder positions, a top-players list read through loaders, and
 * runs the matchmaking flow for rated games. Tapping start sends joinRating. On success a
 * countdown wait dialog opens and ratingStatus is polled every 4 seconds through
 * PendingRatingCallback until a status code reports a match, a cancellation or a timeout.
 * searchStartMillis is nonzero while a search runs: it is saved in the instance state, restarts
 * polling in onResume, and is cleared when the search ends. Sprinter info is fetched on create,
 * stored as JSON in AppSettings and passed to the top-list adapter.
 */
package org.zalvario.games.longnards.rest.ui.chat;

import okhttp3.ResponseBody;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Response;

import java.util.List;

import org.zalvario.games.longnards.AppLog;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.db.UserProvider;
import org.zalvario.games.longnards.db.model.StoredUser;
import org.zalvario.games.longnards.db.model.TopListUser;
import org.zalvario.games.longnards.dialogs.AlertDialog2;
import org.zalvario.games.longnards.dialogs.WaitDialog;
import org.zalvario.games.longnards.rest.SessionService;
import org.zalvario.games.longnards.rest.badge.MedalHelper;
import org.zalvario.games.longnards.rest.callback.BaseCallback;
import org.zalvario.games.longnards.rest.model.GameState;
import org.zalvario.games.longnards.rest.model.SprinterInfo;
import org.zalvario.games.longnards.rest.model.StatusResponse;
import org.zalvario.games.longnards.rest.model.UserProfile;
import org.zalvario.games.longnards.rest.toplist.TopListAdapter;
import org.zalvario.games.longnards.rest.ui.RestGameActivity;
import org.zalvario.games.longnards.settings.AppSettings;

import nl.qbusict.cupboard.CupboardFactory;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Uses the raw LoaderCallbacks type, so onLoadFinished receives an Object and casts it to Cursor;
 * the fragment is also set as the target fragment of the wait dialog.
 */
public final class RatingFragment extends Fragment implements LoaderManager.LoaderCallbacks, WaitDialog.WaitDialogListener {
	private Button startButton;
	private TextView positionView;
	private TextView ratingValueView;
	/**
	 * Set true in onCreate and onResume and false in onPause; callbacks check it so responses that
	 * arrive after the fragment leaves the foreground do nothing.
	 */
	private boolean active = false;
	private Handler mHandler;
	/**
	 * Stays -1 until the current user's row loads or saved state restores it; the start button
	 * refuses to search while it is negative.
	 */
	private int rating = -1;
	/**
	 * Non-null while the status poll loop is running; pollRunnable re-enqueues whichever instance
	 * is current, and onPause uses it to decide whether to cancel the search.
	 */
	private PendingRatingCallback pendingRatingCallback;
	/**
	 * Wall-clock time the search began, or 0 when no search is running; the remaining countdown
	 * seconds are derived from it.
	 */
	private long searchStartMillis;
	private UserProfile profile;
	private StickyListHeadersListView topPlayersList;
	private TopListAdapter topListAdapter;
	/**
	 * Set when the user cancels the wait dialog, so a later timeout code is reported as a
	 * cancellation.
	 */
	private boolean waitCancelled;
	private Uri currentUserUri;
	private Gson gson = new Gson();
	/**
	 * Last sprinter JSON applied, kept so a recreated view can reuse it without reading settings.
	 */
	private String cachedSprintersJson;
	private WaitDialog waitDialog;
	private SessionService.OnProfileLoadListener profileListener = new SessionService.OnProfileLoadListener() {
		@Override
		public void onProfileLoaded(UserProfile profile) {
			updateProfile(profile);
		}
	};

	/**
	 * Looks the dialog up by tag rather than using the field, so a dialog the fragment manager
	 * recreated is also found; returns early when the fragment is detached.
	 */
	private void dismissWaitDialog() {
		AppLog.d("RatingFragment", "dissmisRatingProgressDialog");
		if (getFragmentManager() == null) {
			return;
		}
		WaitDialog pd = (WaitDialog) getFragmentManager().findFragmentByTag(
				"WaitProgressDialog");
		if (pd != null) {
			AppLog.d("RatingFragment", "dissmiss");
			pd.dismiss();
		}
	}

	/**
	 * Each call creates a new callback, and that callback becomes the one the poll loop keeps
	 * using.
	 */
	private void startPendingRating() {
		AppLog.d("RatingFragment", "startPendingRating");
		pendingRatingCallback = new PendingRatingCallback();
		SessionService.get().getGameService().ratingStatus()
				.enqueue(pendingRatingCallback);
	}

	/**
	 * A new dialog is shown only if none with the tag is visible, so repeated polls don't stack
	 * dialogs; sec is the countdown length.
	 */
	private void showWaitDialog(int sec) {
		AppLog.d("RatingFragment", "showWaitDialog call:" + sec);
		if (getActivity() != null) {
			waitDialog = (WaitDialog) getActivity()
					.getSupportFragmentManager().findFragmentByTag(
							"WaitProgressDialog");
			if (waitDialog == null || !waitDialog.isVisible()) {
				AppLog.d("RatingFragment", "showWaitDialog :" + sec);
				waitDialog = WaitDialog.newCountdownDialog(
						getResources().getString(
								R.string.rating_search_oponent), sec);
				waitDialog.setTargetFragment(this, 0);
				waitDialog.show(getActivity().getSupportFragmentManager(),
						"WaitProgressDialog");
			}
		}
	}

	/**
	 * Example: rating 1500 with day +12, week 0 and month -7 gives "1500 / +12 / +0 / -7". Before
	 * the view exists, the profile is only stored.
	 */
	private void updateProfile(UserProfile profile) {
		this.profile = profile;
		if (ratingValueView != null) {
			String ratingValue = profile.rating + " / "
					+ formatDiff(profile.dayDiff) + " / "
					+ formatDiff(profile.weekDiff) + " / "
					+ formatDiff(profile.monthDiff);
			ratingValueView.setText(ratingValue);

			StringBuilder builder = new StringBuilder();
			builder.append(profile.ladderPosition);
			// The period positions are shown only when dayPosition is positive; otherwise only the
			// ladder position appears.
			if (profile.dayPosition > 0) {
				builder.append(" / ").append(profile.dayPosition)
						.append(" / ").append(profile.weekPosition).append(" / ")
						.append(profile.monthPosition);
			}
			positionView.setText(builder.toString());
		}
	}

	public final class PendingRatingCallback extends BaseCallback<StatusResponse> {

		@Override
		public void success(Response<StatusResponse> apiResponse) {
			super.success(apiResponse);
			StatusResponse response = apiResponse.body();
			AppLog.d("BaseCallback",
					"PendingRatingCallback code:" + response.getCode());
			// Results are ignored once the fragment is detached or paused.
			if (getActivity() == null || !active) {
				return;
			}

			switch (response.getCode()) {
			// opponent found
			case 0:
				AppLog.d("BaseCallback", "rating finding success");
				dismissWaitDialog();
				// Clearing the start time keeps onResume from restarting polling after the player
				// returns from the game.
				searchStartMillis = 0L;
				Intent intent = new Intent(getActivity(),
						RestGameActivity.class);
				intent.putExtra(RestGameActivity.RATING_KEY, rating);
				getActivity().startActivityForResult(intent,
						100);
				break;
			// search cancelled
			case 1:
				AppLog.d("BaseCallback", "rating finding cancelled");
				Toast.makeText(getActivity(),
						R.string.web_rating_start_rating_cancelled,
						Toast.LENGTH_SHORT).show();
				searchStartMillis = 0L;
				dismissWaitDialog();
				break;
			// search timed out
			case 2:
				AppLog.d("BaseCallback", "rating finding timeout is cancelled:"
						+ waitCancelled);
				Toast.makeText(
						getActivity(),
						waitCancelled ? R.string.web_rating_start_rating_cancelled
								: R.string.web_rating_start_rating_timeout,
						Toast.LENGTH_SHORT).show();
				searchStartMillis = 0L;
				dismissWaitDialog();
				break;
			// still searching: show the countdown for the remaining time and poll again
			case 3:
				if (getActivity() != null) {
					waitDialog = (WaitDialog) getActivity()
							.getSupportFragmentManager().findFragmentByTag(
									"WaitProgressDialog");

					// The countdown is rebuilt only when no dialog is showing, for example after
					// the fragment resumes.
					if (waitDialog == null || !waitDialog.isVisible()) {
						long spent = System.currentTimeMillis()
								- searchStartMillis;
						// Example: a search started 18 s ago gives spent 18000 and a 42-second
						// countdown.
						int timeout = 60 - (int) (spent / 1000L);
						showWaitDialog(timeout);
					}
				}
				// Clears earlier posts so only one poll is ever scheduled.
				mHandler.removeCallbacksAndMessages(null);
				mHandler.postDelayed(pollRunnable, 4000L);
				break;
			}

		}
	}

	private Runnable pollRunnable = new Runnable() {

		@Override
		public void run() {
			SessionService.get().getGameService().ratingStatus()
					.enqueue(pendingRatingCallback);
		}
	};

	/**
	 * Restoring the start time lets onResume continue a search that was running before recreation.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		AppLog.d("RatingFragment", "onActivityCreated:");
		waitDialog = (WaitDialog) getActivity().getSupportFragmentManager()
				.findFragmentByTag("WaitProgressDialog");
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("start search millis")) {
			searchStartMillis = savedInstanceState
					.getLong("start search millis");
		}
	}

	/**
	 * Starts loaders for the current user's row, keyed by the lowercased username, and for the top
	 * list, then requests sprinter info once per creation.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		active = true;
		currentUserUri = Uri.withAppendedPath(UserProvider.USER_URI,
				SessionService.get().getCurrentUsername().toLowerCase());
		getLoaderManager().initLoader(R.id.loader_current_user_name, null,
				RatingFragment.this);
		getLoaderManager().initLoader(R.id.loader_top_list, null, this);
		mHandler = new Handler();
		AppLog.d("RatingFragment", "onCreate:" + savedInstanceState);
		if (savedInstanceState != null) {
			rating = savedInstanceState
					.getInt("rating bundle key", -1);
		}
		SessionService.get().getUserService().getSprinters()
				.enqueue(new SprintersCallback());
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		Loader<Cursor> curLoader = null;
		switch (id) {
		case R.id.loader_current_user_name:
			curLoader = new CursorLoader(getActivity(), currentUserUri, null,
					null, null, null);
			break;
		case R.id.loader_top_list:
			curLoader = new CursorLoader(getActivity(),
					UserProvider.TOPLIST_URI, null, null, null, null);
		}
		return curLoader;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.aa_rating_fragment_layout, container,
				false);
		startButton = (Button) view.findViewById(R.id.web_rating_start_rating);
		startButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppLog.d("RatingFragment", "Start find rating");
				// A negative rating means the user's row has not loaded yet.
				if (rating < 0) {
					Toast.makeText(getActivity(),
							R.string.web_rating_cant_start_rating,
							Toast.LENGTH_SHORT).show();
				} else {
					// The button stays disabled until the join response arrives, which prevents
					// duplicate joins; success and onError both re-enable it.
					startButton.setEnabled(false);
					searchStartMillis = System
							.currentTimeMillis();
					waitCancelled = false;
					SessionService.get().getGameService().joinRating()
							.enqueue(new JoinRatingCallback());
				}
			}
		});

		ratingValueView = (TextView) view
				.findViewById(R.id.web_profile_rating_value);
		positionView = (TextView) view
				.findViewById(R.id.web_profile_position_value);
		topPlayersList = (StickyListHeadersListView) view
				.findViewById(R.id.web_rating_top_players_list);

		view.findViewById(R.id.web_rating_info_button).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AlertDialog2
								.newDialog(
										getString(R.string.info),
										getString(R.string.rating_memo))
								.show(getActivity().getSupportFragmentManager(),
										"StyledAlertDialog");
					}
				});

		topListAdapter = new TopListAdapter(getContext());
		// Prefers the JSON held in memory and falls back to the value persisted in settings.
		if (TextUtils.isEmpty(cachedSprintersJson)) {
			applySprintersJson(AppSettings.getInstance().getSprintersValue());
		} else {
			applySprintersJson(cachedSprintersJson);
		}
		topPlayersList.setAdapter(topListAdapter);
		view.findViewById(R.id.web_rating_restore_rating).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// On success the restore callback reopens the game screen unless the
						// returned state is over.
						SessionService.get().getGameService()
								.requestState(-1)
								.enqueue(new RestoreStateCallback());

					}
				});

		view.findViewById(R.id.web_rating_info_text_button).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AlertDialog2
								.newDialog(
										getString(R.string.info),
										getString(R.string.rating_text_memo))
								.show(getActivity().getSupportFragmentManager(),
										"StyledAlertDialog");
					}
				});

		// Fills the rating views at once from the session's current user when one is available.
		if (SessionService.get().getCurrentUser() != null) {
			updateProfile(SessionService.get().getCurrentUser());
		}
		

		AppLog.d("RatingFragment", "onCreateView");

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppLog.d("RatingFragment", "onDestroy");
	}

	@Override
	public void onLoadFinished(Loader loader, Object objData) {
		Cursor data = (Cursor) objData;
		// Only the first row is used; an empty or null cursor leaves the views unchanged.
		if (data != null && data.moveToFirst()) {
			switch (loader.getId()) {
			case R.id.loader_current_user_name:
				StoredUser currentUser = CupboardFactory.cupboard().withCursor(data).get(StoredUser.class);
				rating = currentUser.rating;
				// Values from the user row are shown only while no richer profile has arrived from
				// the session.
				if (profile == null) {
					ratingValueView.setText(String.valueOf(currentUser.rating));
					positionView.setText(String
							.valueOf(currentUser.ladderPosition));	
				}
				break;
			case R.id.loader_top_list:
				List<TopListUser> top = CupboardFactory.cupboard().withCursor(data).list(TopListUser.class);
				// Medal thresholds are updated from the new list before the adapter gets it.
				MedalHelper.getInstance().updateThresholds(top);
				topListAdapter.setRatingList(top);
				break;
			}
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}

	@Override
	public void onPause() {
		AppLog.d("RatingFragment", "onPause");
		active = false;
		SessionService.get().unregisterOnProfileListener(profileListener);
		// Removing posted polls first keeps any scheduled poll from firing after pause.
		mHandler.removeCallbacksAndMessages(null);
		// The search is cancelled only if a poll loop was running.
		if (pendingRatingCallback != null) {
			pendingRatingCallback.cancell();
			pendingRatingCallback = null;
			SessionService.get().cancelFindRatingGame();
			dismissWaitDialog();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		active = true;
		SessionService.get().registerOnProfileListener(profileListener);
		AppLog.d("RatingFragment", "onResume");
		// restartLoader rather than initLoader reloads the top list each time the fragment becomes
		// visible.
		getLoaderManager().restartLoader(R.id.loader_top_list, null, this);
		SessionService.get().requestTopListUpdate();

		// Resumes a search that was interrupted by a pause or by recreation.
		if (searchStartMillis > 0L) {
			startPendingRating();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		AppLog.d("RatingFragment", "onSaveInstanceState :" + outState);
		// The key is written only during a search, which matches the containsKey check in
		// onActivityCreated.
		if (searchStartMillis > 0L) {
			outState.putLong("start search millis",
					searchStartMillis);
		}
		outState.putInt("rating bundle key", rating);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Polling is not stopped here; the loop keeps running until a status code ends it, and the
	 * flag makes a timeout code read as a cancellation.
	 */
	@Override
	public void onWaitCancelled() {
		waitCancelled = true;
		SessionService.get().cancelFindRatingGame();
	}

	private final class RestoreStateCallback extends BaseCallback<GameState> {

		@Override
		public void onBadRequestError(ResponseBody t) {
			super.onBadRequestError(t);
			if (getActivity() != null) {
				Toast.makeText(getActivity(), R.string.web_rating_restore_error,
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void success(
				Response<GameState> response) {
			super.success(response);
			if (getActivity() != null) {
				GameState gameState = response.body();
				// Any state other than over opens the game screen with the current rating; a
				// finished game shows the restore error instead.
				if (gameState.state != GameState.GAME_STATE_OVER) {
					Intent intent = new Intent(getActivity(),
							RestGameActivity.class);
					intent.putExtra(RestGameActivity.RATING_KEY, rating);
					getActivity().startActivityForResult(intent,
							100);
				} else {
					Toast.makeText(getActivity(),
							R.string.web_rating_restore_error, Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	}

	public final class JoinRatingCallback extends
			BaseCallback<ResponseBody> {

		@Override
		public void success(
				Response<ResponseBody> response) {
			super.success(response);
			AppLog.d("BaseCallback", "join rating success callback");
			// If the fragment paused before the response arrived, no dialog or polling starts
			// here, but searchStartMillis is still set, so onResume starts polling.
			if (active) {
				showWaitDialog(60);
				startPendingRating();
			}
			// The button is re-enabled whether or not the fragment is active.
			startButton.setEnabled(true);
		}

		@Override
		public void onError(Response<ResponseBody> response) {
			super.onError(response);
			AppLog.d("BaseCallback", "join rating failed ");
			if (active) {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "Failed join rating",
							Toast.LENGTH_SHORT).show();
				}
			}
			startButton.setEnabled(true);
		}
	}

	public final class SprintersCallback extends BaseCallback<SprinterInfo[]> {
		@Override
		public void success(Response<SprinterInfo[]> response) {
			super.success(response);
			SprinterInfo[] infos = response.body();
			MedalHelper.getInstance().setRedDiceUsers(infos);
			// The JSON is persisted so later views can show sprinter info before a new response
			// arrives.
			String json = gson.toJson(infos);
			AppSettings.getInstance().setSprintersValue(json);
			applySprintersJson(json);
		}

	}

	/**
	 * The adapter is null before onCreateView; the JSON is still stored, and onCreateView applies
	 * it later.
	 */
	private void applySprintersJson(String cachedSprintersJson) {
		this.cachedSprintersJson = cachedSprintersJson;
		if (!TextUtils.isEmpty(cachedSprintersJson) && topListAdapter != null) {
			SprinterInfo[] infos = new GsonBuilder().create().fromJson(
					cachedSprintersJson, SprinterInfo[].class);
			topListAdapter.setInfos(infos);
		}
	}
	
	/**
	 * Example: 5 gives "+5", 0 gives "+0", and -3 gives "-3".
	 */
	private static String formatDiff(int diff) {
		if (diff >= 0) {
			return "+" + diff;
		} else {
			return String.valueOf(diff);
		}
	}
}
