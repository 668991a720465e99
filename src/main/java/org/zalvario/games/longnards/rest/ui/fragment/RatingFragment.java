/*
 * Shows the current user's rating and ladder position and a list of top players, both read from a
 * content provider through two cursor loaders, and runs a rating opponent search over the REST
 * game service. Pressing start joins the rating queue; on success a 60-second countdown dialog
 * appears and the status endpoint is polled every 4 seconds through a Handler until the server
 * reports a match (which opens RestGameActivity), a cancel or a timeout. The search start time
 * survives instance-state saves, so onResume can restart polling, while onPause stops polling,
 * cancels the search and closes the dialog. A separate button asks the server for the game state
 * and reopens a running timed game.
 */
package org.zalvario.games.longnards.rest.ui.fragment;

import android.content.Context;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import nl.qbusict.cupboard.CupboardFactory;

import org.zalvario.games.longnards.L;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.db.UserProvider;
import org.zalvario.games.longnards.db.model.StoredUser;
import org.zalvario.games.longnards.db.model.TopListUser;
import org.zalvario.games.longnards.dialogs.StyledAlertDialog;
import org.zalvario.games.longnards.dialogs.WaitProgressDialog;
import org.zalvario.games.longnards.rest.SessionService;
import org.zalvario.games.longnards.rest.callbacks.BaseCallback;
import org.zalvario.games.longnards.rest.model.GameState;
import org.zalvario.games.longnards.rest.model.StatusResponse;
import org.zalvario.games.longnards.rest.ui.RestGameActivity;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class RatingFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor>, WaitProgressDialog.CancelListener {
    public static final String TAG = "RatingFragment";

    /**
     * Bundle key for mStartSearchMillis, written only while a search is active.
     */
    public static final String BUNDLE_KEY_START_SEARCH = "start search millis";
    /**
     * Delay between status polls while the server reports the player as still queued.
     */
    public static final long RATING_STATUS_PERIOD_MILLIS = 4000;

    private ListView mListView;

    private Button mStartRatingButton;
    /**
     * Held loosely: it is looked up again by the tag "WaitProgressDialog" before each use, because
     * the fragment manager may have recreated the dialog.
     */
    private WaitProgressDialog waitDialog;
    private TopListAdapter mTopListAdapter;

    private TextView mRatingTextView;
    private TextView mPositionTextView;

    /**
     * The current user's row, built as USER_URI plus the session username; onCreateLoader reads
     * it, so it must be set before the loaders start.
     */
    private Uri mCurrentUserUri;

    /**
     * Callback of the active polling chain. It is set in startPendingRating and cleared in
     * onPause; requestStatusRunnable reads the field when it runs, not when it was posted.
     */
    private PendingRatingCallback mPendingCallback;

    /**
     * True while the fragment is resumed. Network callbacks check it before touching the UI or
     * starting follow-up work.
     */
    private boolean isFront = false;

    /**
     * Wall-clock time the search started. A value above zero means a search is in progress; every
     * final status code resets it to 0. It also drives the remaining countdown.
     */
    private long mStartSearchMillis;
    /**
     * Set by onCancel from the wait dialog. It lets status code 2 show the cancelled message
     * instead of the timeout message.
     */
    private boolean mIsCancelled;
    /**
     * Created on the main thread in onCreate, so posted polls run there. onPause removes all its
     * messages, and so does each new poll before posting.
     */
    private Handler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isFront = true;
        mCurrentUserUri = Uri.withAppendedPath(UserProvider.USER_URI, SessionService.get().getCurrentUsername());
        // initLoader reuses an existing loader after a configuration change instead of querying
        // again.
        getLoaderManager().initLoader(R.id.loader_current_user_name, null, this);
        getLoaderManager().initLoader(R.id.loader_top_list, null, this);
        mHandler = new Handler();

        L.d(TAG, "onCreate:" + savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        L.d(TAG, "onActivityCreated:");
        // Picks up a dialog that the fragment manager restored after the activity was recreated.
        waitDialog = (WaitProgressDialog) getActivity().getSupportFragmentManager().findFragmentByTag(
                "WaitProgressDialog");

        // Restoring the start time makes onResume resume polling for the search that was in
        // flight.
        if (savedInstanceState != null && savedInstanceState.containsKey(BUNDLE_KEY_START_SEARCH)) {
            mStartSearchMillis = savedInstanceState.getLong(BUNDLE_KEY_START_SEARCH);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.aa_rating_fragment_layout, container, false);

        mStartRatingButton = ((Button) v.findViewById(R.id.web_rating_start_rating));
        mStartRatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                L.d(TAG, "Start find rating");
                // The button stays disabled until JoinRatingCallback re-enables it on success or
                // failure, which prevents duplicate join requests.
                mStartRatingButton.setEnabled(false);
                startRating();
            }
        });

        mRatingTextView = (TextView) v.findViewById(R.id.web_profile_rating_value);
        mPositionTextView = (TextView) v.findViewById(R.id.web_profile_position_value);

        mListView = ((ListView) v.findViewById(R.id.web_rating_top_players_list));

        v.findViewById(R.id.web_rating_info_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoDialog();
            }
        });

        mTopListAdapter = new TopListAdapter(getActivity());
        mListView.setAdapter(mTopListAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position <= mTopListAdapter.getCount()) {
                    String username = mTopListAdapter.getItem(position).username;
                    UserProfileDialog dlg = UserProfileDialog.newInstance(username);
                    dlg.show(getActivity().getSupportFragmentManager(), "DialogFragment");
                }
            }
        });

        v.findViewById(R.id.web_rating_restore_rating).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreRatingGame();
            }
        });

        L.d(TAG, "onCreateView");
        
        return v;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        L.d(TAG, "onSaveInstanceState :" + outState);
        // Saved only when positive, so a restored fragment without the key keeps the default 0 and
        // does not poll.
        if (mStartSearchMillis > 0) {
            outState.putLong(BUNDLE_KEY_START_SEARCH, mStartSearchMillis);
        }
        super.onSaveInstanceState(outState);
    }

    private void showInfoDialog() {
        StyledAlertDialog dlg = StyledAlertDialog.newAlertInstance(getString(R.string.info), getString(R.string.rating_memo),
                null, true);
        dlg.show(getActivity().getSupportFragmentManager());
    }

    private void startRating() {
        // The start time is taken before the request, so the countdown measures from the tap
        // rather than from the server's reply.
        mStartSearchMillis = System.currentTimeMillis();
        mIsCancelled = false;
        SessionService.get().getGameService().joinRating(new JoinRatingCallback());
    }

    /**
     * Shows the countdown dialog only when none is visible under the shared tag. This fragment
     * becomes the dialog's target fragment, and the dialog is shown by the activity's support
     * fragment manager.
     */
    private void showWaitDialog(int seconds) {
        L.d(TAG, "showWaitDialog call:" + seconds);
        if (getActivity() != null) {
            waitDialog = (WaitProgressDialog) getActivity().getSupportFragmentManager().findFragmentByTag(
                    "WaitProgressDialog");
            if (waitDialog == null || !waitDialog.isVisible()) {
                L.d(TAG, "showWaitDialog :" + seconds);
                waitDialog =
                        WaitProgressDialog.newInstanceWithCountDown(getResources().getString(R.string.rating_search_oponent), seconds, null);
                waitDialog.setTargetFragment(this, 0);
                waitDialog.show(getActivity().getSupportFragmentManager(), "WaitProgressDialog");
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        isFront = true;
        L.d(TAG, "onResume");
        // restartLoader re-queries the top list on every resume, and SessionService is asked for a
        // top-list update.
        getLoaderManager().restartLoader(R.id.loader_top_list, null, this);
        SessionService.get().requestTopListUpdate();
        // A positive start time means a search was in progress before the pause, so polling starts
        // again.
        if (mStartSearchMillis > 0) {
            startPendingRating();
        }
    }


    @Override
    public void onPause() {
        L.d(TAG, "onPause");
        isFront = false;
        // Drops any scheduled status poll so nothing runs while the fragment is paused.
        mHandler.removeCallbacksAndMessages(null);
        // Only when polling was active: the callback is unregistered, the search is cancelled and
        // the dialog is dismissed. mStartSearchMillis is left set, so the next onResume starts
        // polling again.
        if (mPendingCallback != null) {
            SessionService.get().removeCallback(mPendingCallback.getUid());
            mPendingCallback = null;
            SessionService.get().cancelFindRatingGame();
            dissmisRatingProgressDialog();
        }
        super.onPause();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        switch (id) {
            case R.id.loader_current_user_name:
                cursorLoader = new CursorLoader(getActivity(), mCurrentUserUri, null, null, null, null);
                break;
            case R.id.loader_top_list:
                cursorLoader = new CursorLoader(getActivity(), UserProvider.TOPLIST_URI, null, null, null, null);
                break;
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null or empty cursor is ignored, so the views keep their previous values.
        if (cursor == null || !cursor.moveToFirst()) {
            return;
        }

        switch (loader.getId()) {
            case R.id.loader_current_user_name:
                // Cupboard maps the first row to a StoredUser, whose rating and ladder position
                // fill the two header texts.
                StoredUser user = CupboardFactory.cupboard().withCursor(cursor).get(StoredUser.class);
                mRatingTextView.setText(String.valueOf(user.rating));
                mPositionTextView.setText(String.valueOf(user.ladderPosition));
                break;
            case R.id.loader_top_list:
                List<TopListUser> users = CupboardFactory.cupboard().withCursor(cursor).list(TopListUser.class);
                // setItems also computes display positions before the list is redrawn.
                mTopListAdapter.setItems(users);
                mTopListAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        //nop
    }

    private void dissmisRatingProgressDialog() {
        L.d(TAG, "dissmisRatingProgressDialog");
        if (getFragmentManager() != null) {
            WaitProgressDialog dlg = ((WaitProgressDialog) getFragmentManager().findFragmentByTag("WaitProgressDialog"));
            if (dlg != null) {
                L.d(TAG, "dissmiss");
                dlg.dismiss();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.d(TAG, "onDestroy");
    }

    /**
     * Adapter for the top-player rows; its items are the list passed to setItems.
     */
    private static class TopListAdapter extends BaseAdapter {

        /**
         * Starts empty with room for 50 entries; setItems replaces the whole list.
         */
        private List<TopListUser> mItems = new ArrayList<TopListUser>(50);
        private Context mContext;

        public TopListAdapter(Context context) {
            // The application context is kept so the adapter, which outlives views, does not hold
            // the activity.
            mContext = context.getApplicationContext();
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public TopListUser getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler uses the position, not the id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are recycled. A new view is inflated only when convertView is null, and
            // its three TextViews are cached in a ViewHolder tag.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.aa_top_list_row_layout, null);
                holder = new ViewHolder();
                holder.positionTextView = (TextView) convertView.findViewById(R.id.aa_top_list_position);
                holder.loginTextView = (TextView) convertView.findViewById(R.id.aa_top_list_username);
                holder.ratingTextView = (TextView) convertView.findViewById(R.id.aa_top_list_rating);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            TopListUser user = getItem(position);
            holder.positionTextView.setText(String.valueOf(user.position));
            holder.loginTextView.setText(user.username);
            holder.ratingTextView.setText(String.valueOf(user.rating));

            return convertView;
        }

        private static class ViewHolder {
            TextView positionTextView;
            TextView loginTextView;
            TextView ratingTextView;
        }

        public List<TopListUser> getItems() {
            return mItems;
        }

        /**
         * Keeps the given list itself and assigns dense ranks over consecutive entries: an entry
         * with the same rating as the one before shares its position, otherwise the position goes
         * up by one. For example, ratings 1500, 1500, 1400 give positions 1, 1, 2. Only neighbours
         * are compared, so correct ranks depend on the list already being in rating order.
         */
        public void setItems(List<TopListUser> items) {
            this.mItems = items;
            int lastPosition = 0;
            int lastRating = 0;
            for (int i = 0; i < items.size(); i++) {
                TopListUser user = items.get(i);
                if (lastRating == user.rating) {
                    user.position = lastPosition;
                } else {
                    user.position = ++lastPosition;
                    lastRating = user.rating;
                }
            }
        }
    }


    /**
     * Each search or resume gets a new callback instance, and the first status request is sent at
     * once.
     */
    private void startPendingRating() {
        L.d(TAG, "startPendingRating");
        mPendingCallback = new PendingRatingCallback();
        SessionService.get().getGameService().ratingStatus(mPendingCallback);
    }

    private Runnable requestStatusRunnable = new Runnable() {
        @Override
        public void run() {
            SessionService.get().getGameService().ratingStatus(mPendingCallback);
        }
    };

    /**
     * Handles the reply to joining the rating queue. The button is re-enabled in both outcomes.
     */
    public class JoinRatingCallback extends BaseCallback<Response> {
        @Override
        public void success(Response statusResponse, Response response) {
            super.success(statusResponse, response);
            L.d("BaseCallback", "join rating success callback");
            // When the reply comes while paused, neither the dialog nor polling starts here, but
            // mStartSearchMillis is already set, so onResume starts polling.
            if (isFront) {
                // 60 seconds is the same search length that checkWaitDialogVisibility counts down
                // from.
                showWaitDialog(60);
                startPendingRating();
            }
            mStartRatingButton.setEnabled(true);
        }

        @Override
        public void failure(RetrofitError error) {
            super.failure(error);
            L.d("BaseCallback", "join rating failed :" + error);
            if (isFront && getActivity() != null) {
                Toast.makeText(getActivity(), "Failed join rating", Toast.LENGTH_SHORT).show();
            }
            mStartRatingButton.setEnabled(true);
        }
    }

    /**
     * Handles each status poll. The code's own comments and log messages name 0 as found, 3 as in
     * queue, 1 as cancelled and 2 as timeout. Any other code schedules no further poll.
     */
    public class PendingRatingCallback extends BaseCallback<StatusResponse> {
        @Override
        public void success(StatusResponse statusResponse, Response response) {
            super.success(statusResponse, response);
            L.d("BaseCallback", "PendingRatingCallback code:" + statusResponse.getCode());
            // Replies that come after detach or pause are dropped; onPause has already removed the
            // callback and cancelled the search.
            if (getActivity() == null || !isFront) {
                return;
            }
            switch (statusResponse.getCode()) {
                case 0:
                    L.d("BaseCallback", "rating finding success");
                    dissmisRatingProgressDialog();
                    // Clearing the start time keeps onResume from polling again after returning
                    // from the game activity.
                    mStartSearchMillis = 0;

                    Intent intent = new Intent(getActivity(), RestGameActivity.class);
                    startActivity(intent);

                    break;
                case 3:
                    //in queue
                    checkWaitDialogVisibility();
                    // Removing pending messages first keeps at most one poll queued.
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.postDelayed(requestStatusRunnable, RATING_STATUS_PERIOD_MILLIS);
                    break;
                case 1:
                    L.d("BaseCallback", "rating finding cancelled");
                    Toast.makeText(getActivity(), R.string.web_rating_start_rating_cancelled, Toast.LENGTH_SHORT).show();
                    // All three final codes clear the start time and dismiss the dialog.
                    mStartSearchMillis = 0;
                    dissmisRatingProgressDialog();
                    break;
                case 2:
                    L.d("BaseCallback", "rating finding timeout is cancelled:" + mIsCancelled);
                    Toast.makeText(
                            getActivity(),
                            mIsCancelled ? R.string.web_rating_start_rating_cancelled : R.string.web_rating_start_rating_timeout,
                            Toast.LENGTH_SHORT).show();
                    mStartSearchMillis = 0;
                    dissmisRatingProgressDialog();
                    break;
            }
        }
    }

    /**
     * Shows the dialog again, with the seconds left, if it is not visible, for example after
     * recreation. The seconds left are 60 minus the whole seconds elapsed: a search started 25.4 s
     * ago gives 60 - 25 = 35.
     */
    private void checkWaitDialogVisibility() {
        if (getActivity() != null) {
            waitDialog = (WaitProgressDialog) getActivity().getSupportFragmentManager().findFragmentByTag(
                    "WaitProgressDialog");
            if (waitDialog == null || !waitDialog.isVisible()) {
                int delta = 60 - (int) ((System.currentTimeMillis() - mStartSearchMillis) / 1000);
                showWaitDialog(delta);
            }
        }
    }

    @Override
    public void onCancel(Bundle bundle) {
        mIsCancelled = true;
        SessionService.get().cancelFindRatingGame();
    }

    /**
     * Asks the server for the game state, passing -1 as the first argument.
     */
    private void restoreRatingGame() {
        GameStateCallback gameStateCallback = new GameStateCallback();
        SessionService.get().getGameService().requestState(-1, gameStateCallback);
    }

    private class GameStateCallback extends BaseCallback<GameState> {
        @Override
        public void success(GameState gameState, Response response) {
            super.success(gameState, response);
            if (getActivity() != null) {
                // The game activity opens only for a state with its timer flag set and state not
                // 3. Any other state shows the restore error.
                if (gameState.timer && gameState.state != 3) {
                    Intent intent = new Intent(getActivity(), RestGameActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), R.string.web_rating_restore_rating_error, Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void failure(RetrofitError error) {
            super.failure(error);
        }

        /**
         * A bad-request reply shows the same restore error message when the fragment is still
         * attached.
         */
        @Override
        public void onBadRequestError(RetrofitError error) {
            super.onBadRequestError(error);
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.web_rating_restore_rating_error, Toast.LENGTH_LONG).show();
            }
        }
    }
}
