/*
 * Runs a matchmaking join: start() shows a wait dialog, records the search start time and asks the
 * subclass to send the join request through joinRace2. JoinRatingCallback then switches the dialog
 * to a countdown and begins polling through observeQueueStatus with a PendingRatingCallback. That
 * callback re-posts a poll every 4 seconds while the code is 3, and ends the search on codes 0, 1
 * and 2, starting RestGameActivity on 0. The fields activity, resumed, searchStartMillis,
 * joinStatus and waitDialog are shared by the callbacks and the host's lifecycle calls. The host
 * must call resume()/pause() in step with its own lifecycle so that polling stops while paused and
 * restarts afterwards.
 */
package app.join;

import org.zalvario.games.longnards.AppLog.AppLogger;

import http.RawBody;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.dialogs.WaitDialogFragment;

import com.google.gson.Gson;

import api.ApiCall;
import api.ApiResponse;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.rest.SessionService;
import org.zalvario.games.longnards.rest.callbacks.ResponseCallback;
import org.zalvario.games.longnards.rest.callbacks.ThreadedCallback;
import org.zalvario.games.longnards.rest.model.ErrorResponse;
import org.zalvario.games.longnards.rest.model.StatusResponse;
import org.zalvario.games.longnards.rest.model.UserProfile;
import org.zalvario.games.longnards.rest.ui.RestGameActivity;

public abstract class AbstractJoinController implements WaitDialogFragment.WaitResultListener {
    private final static String TAG = "AbstractJoinController";

    /**
     * Length of the countdown shown while waiting for an opponent; updateCountdown also subtracts
     * the elapsed seconds from it.
     */
    private static final int JOINRACE_TIMEOUT_SECONDS = 60;

    /**
     * Workflow markers; start() moves through Join to Check, polling sets Pending, a user cancel
     * sets Cancel, and terminal codes set Done, which case 2 reads to choose its message.
     */
    private enum JoinWorkflowStatus {
        Check,
        Join,
        Pending,
        Cancel,
        Done
    }

    /**
     * Set to null by destroy(); callbacks and showWaitDialog check it before touching the UI.
     */
    private FragmentActivity activity;
    /**
     * Wall-clock time the search began; a nonzero value means a search is under way, so resume()
     * polls again, and terminal status codes reset it to 0.
     */
    private long searchStartMillis;
    /**
     * Cached dialog; cleared on dismiss and re-resolved by tag, which also recovers it after the
     * activity is recreated.
     */
    private WaitDialogFragment waitDialog;
    private final Gson gson;
    /**
     * Current poll callback; pause() uses its presence to decide whether to cancel and unregister.
     */
    private PendingRatingCallback pendingRatingCallback;

    private final static String SEARCH_START_MILLIS_KEY = "start search millis";

    private final static String JOIN_STATUS_KEY = "join workflow status";
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the controller; it schedules the repeat polls.
     */
    private final Handler handler;
    private Runnable finishAction;

    /**
     * True between resume() and pause(); responses arriving while false end the join instead of
     * updating the dialog.
     */
    private boolean resumed = false;

    /**
     * Reads the field when it runs, so each repeat poll uses whichever callback is current at that
     * moment.
     */
    private final Runnable pendingRatingTask = new Runnable() {
        @Override
        public void run() {
            observeQueueStatus(pendingRatingCallback);
        }
    };

    private JoinWorkflowStatus joinStatus;

    public AbstractJoinController(FragmentActivity activity, Runnable finishAction) {
        this.activity = activity;
        this.gson = new Gson();
        this.joinStatus = null;
        this.handler = new Handler();
        this.finishAction = finishAction;
    }

    /**
     * After this, finishJoin skips finishAction and showWaitDialog returns without doing anything,
     * because both depend on the cleared references.
     */
    public void destroy() {
        Log.d(TAG, "destroy");
        activity = null;
        finishAction = null;
        dismissWaitDialog();
    }

    public void loadState(Bundle savedInstanceState) {
        Log.d(TAG, "loadData");
        if (savedInstanceState == null) {
            return;
        }
        // getLong yields 0 when the key is absent, which leaves resume() from restarting a poll.
        searchStartMillis = savedInstanceState.getLong(SEARCH_START_MILLIS_KEY);
        joinStatus = (JoinWorkflowStatus) savedInstanceState.getSerializable(JOIN_STATUS_KEY);
    }

    public void saveState(Bundle outState) {
        Log.d(TAG, "saveData");
        if (outState == null) {
            return;
        }
        outState.putLong(SEARCH_START_MILLIS_KEY, searchStartMillis);
        outState.putSerializable(JOIN_STATUS_KEY, joinStatus);
    }

    public void start() {
        Log.d(TAG, "start");
        // Countdown 0 makes showWaitDialog create the dialog through newInstance, without a
        // countdown, while the join request is in flight.
        showWaitDialog(activity.getString(R.string.msg_join_race), 0, true);
        // Recorded before the request so that a resume() after recreation sees a search in
        // progress.
        searchStartMillis = System.currentTimeMillis();
        joinStatus = JoinWorkflowStatus.Join;
        joinRace2();
        // joinRace2 only enqueues the request, so this runs before any response arrives.
        joinStatus = JoinWorkflowStatus.Check;
    }

    protected abstract void joinRace2();

    /**
     * Restarts polling with a fresh callback whenever a search was started and not yet ended, for
     * example after the activity returns from the background.
     */
    public void resume() {
        Log.d(TAG, "resume");
        resumed = true;
        if (searchStartMillis > 0) {
            AppLogger.log(TAG, "startPendingRating");
            joinStatus = JoinWorkflowStatus.Pending;
            pendingRatingCallback = new PendingRatingCallback();
            observeQueueStatus(pendingRatingCallback);
        }
    }

    /**
     * Removes any scheduled poll, cancels the live poll callback, asks the server to unregister
     * through cancelRequest with default handling only, and closes the dialog. searchStartMillis
     * is kept, so the next resume() polls again.
     */
    public void pause() {
        Log.d(TAG, "pause");
        resumed = false;
        handler.removeCallbacksAndMessages(null);
        if (pendingRatingCallback != null) {
            pendingRatingCallback.cancell();
            pendingRatingCallback = null;
            cancelRequest(new ResponseCallback<RawBody>() {
                @Override
                public void onResponse(ApiCall<RawBody> call, ApiResponse<RawBody> response) {
                    super.onResponse(call, response);
                }
            });
            dismissWaitDialog();
        }
    }

    public void dismissWaitDialog() {
        AppLogger.log(TAG, "dissmisRatingProgressDialog");
        WaitDialogFragment dialog = findWaitDialog();
        if (dialog != null) {
            AppLogger.log(TAG, "dissmissDialog");
            // The listener is detached first so that the closing dialog cannot reach onResult;
            // dismissAllowingStateLoss also works after the host's state has been saved.
            dialog.setListener(null);
            dialog.dismissAllowingStateLoss();
            waitDialog = null;
        }
    }

    /**
     * Resolves the dialog lazily from the FragmentManager by tag; returns null when nothing is
     * cached and the activity is gone.
     */
    private WaitDialogFragment findWaitDialog() {
        if (waitDialog == null && activity != null) {
            FragmentManager fm = activity.getSupportFragmentManager();
            waitDialog = (WaitDialogFragment) fm.findFragmentByTag(getWaitDialogTag());
        }
        return waitDialog;
    }

    protected abstract String getWaitDialogTag();

    public class JoinRatingCallback extends ResponseCallback<RawBody> {
        @Override
        public void success(ApiResponse<RawBody> response) {
            super.success(response);
            AppLogger.log("BaseCallback", "join rating success callback");
            // If the host was paused while the join was in flight, the join ends here instead of
            // starting a poll.
            if (!resumed) {
                finishJoin(AbstractJoinController.this);
                return;
            }
            showWaitDialog(activity.getString(R.string.msg_wait), JOINRACE_TIMEOUT_SECONDS, true);
            startPendingRating(AbstractJoinController.this);
        }

        @Override
        public void onError(ApiResponse<RawBody> response) {
            super.onError(response);
            AppLogger.log("BaseCallback", "join rating failed ");
            if (resumed && activity != null) {
                try {
                    // A missing body, a read failure or a null parse result (empty JSON makes Gson
                    // return null, so .description throws) all fall into the catch, which shows
                    // the exception message instead.
                    String result = response.errorBody().asString();
                    String errorMessage = gson.fromJson(result, ErrorResponse.class).description;
                    Toast toast = Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } catch (Exception e) {
                    e.printStackTrace();
                    String error = "Ошибка :" + e.getMessage();
                    Toast toast = Toast.makeText(activity, error, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
            // Runs whether or not a toast was shown, so a failed join always closes the dialog and
            // runs finishAction.
            finishJoin(AbstractJoinController.this);
        }
    }

    public class PendingRatingCallback extends ResponseCallback<StatusResponse> {
        @Override
        public void onError(ApiResponse<StatusResponse> response) {
            super.onError(response);
            finishJoin(AbstractJoinController.this);
        }

        @Override
        public void success(ApiResponse<StatusResponse> response) {
            super.success(response);
            StatusResponse result = response.body();
            AppLogger.log("BaseCallback", "PendingRatingCallback code:" + result.getCode() + " status:" + joinStatus);
            if (activity == null) {
                return;
            }

            // A status that arrives while paused ends the join rather than scheduling another
            // poll.
            if (!resumed) {
                finishJoin(AbstractJoinController.this);
                return;
            }

            switch (result.getCode()) {
                // opponent found
                case 0: {
                    AppLogger.log("BaseCallback", "rating finding success");
                    searchStartMillis = 0;
                    startRaceActivity(AbstractJoinController.this);
                    joinStatus = JoinWorkflowStatus.Done;
                    finishJoin(AbstractJoinController.this);
                    break;
                }
                // search cancelled
                case 1: {
                    joinStatus = JoinWorkflowStatus.Done;
                    AppLogger.log("BaseCallback", "rating finding cancelled");
                    Toast.makeText(activity, R.string.msg_search_is_cancelled, Toast.LENGTH_SHORT).show();
                    // This branch clears searchStartMillis and closes the dialog, so a later
                    // resume() does not poll again.
                    searchStartMillis = 0;
                    finishJoin(AbstractJoinController.this);
                    break;
                }
                // no opponent within the timeout
                case 2: {
                    AppLogger.log("BaseCallback", "rating finding timeout is cancelled:" + joinStatus);
                    // If onResult's cancel already completed and set Done, a timeout code is
                    // reported as a cancellation; otherwise, for example with joinStatus Pending,
                    // the timeout message is shown.
                    int messageId = joinStatus == JoinWorkflowStatus.Done ? R.string.msg_search_is_cancelled : R.string.msg_search_timeout;
                    Toast.makeText(activity, messageId, Toast.LENGTH_SHORT).show();
                    joinStatus = JoinWorkflowStatus.Done;
                    searchStartMillis = 0;
                    finishJoin(AbstractJoinController.this);
                    break;
                }
                // still waiting, poll again later
                case 3: {
                    // Existing callbacks are cleared before posting so that at most one poll is
                    // pending; the next poll runs 4000 ms later with pendingRatingTask.
                    updateCountdown(AbstractJoinController.this);
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(pendingRatingTask, 4000);
                    break;
                }
            }
        }
    }

    /**
     * Static helper used by the inner callbacks; it runs the host's finishAction first and then
     * closes the dialog.
     */
    static void finishJoin(AbstractJoinController controller) {
        if (controller.finishAction != null) {
            controller.finishAction.run();
        }
        controller.dismissWaitDialog();
    }

    static void startPendingRating(AbstractJoinController controller) {
        AppLogger.log(TAG, "startPendingRating");
        controller.joinStatus = JoinWorkflowStatus.Pending;
        // A new callback for each search, so a callback cancelled by pause() is never reused.
        controller.pendingRatingCallback = controller.new PendingRatingCallback();
        controller.observeQueueStatus(controller.pendingRatingCallback);
    }

    protected abstract void observeQueueStatus(PendingRatingCallback pendingRatingCallback);

    public abstract void cancelRequest(ResponseCallback<RawBody> callback);

    /**
     * Reuses the cached or tagged dialog and updates its message, button and countdown; otherwise
     * it builds a new one. The listener is set again each time so that cancel clicks reach
     * onResult.
     */
    public void showWaitDialog(String message, int countdown, boolean cancellButton) {
        AppLogger.log(TAG, "showWaitDialog call:" + countdown + " message:" + message);
        if (activity == null) {
            return;
        }
        if (waitDialog == null) {
            FragmentManager fm = activity.getSupportFragmentManager();
            waitDialog = (WaitDialogFragment) fm.findFragmentByTag(getWaitDialogTag());
        }

        // create dialog
        if (waitDialog == null) {
            AppLogger.log(TAG, "showWaitDialog :" + countdown);
            // Only a positive countdown takes the manual-arguments path; zero or negative values
            // create a plain dialog through newInstance.
            if (countdown > 0) {
                waitDialog = new WaitDialogFragment();
                Bundle data = new Bundle();
                data.putString("message", message);
                data.putBundle("bundle", null);
                data.putInt("countdown", countdown);
                // Monotonic uptime, unlike searchStartMillis, which uses wall-clock time.
                data.putLong("create time", SystemClock.uptimeMillis());
                data.putBoolean("is cancel button", cancellButton);
                waitDialog.setArguments(data);
            } else {
                waitDialog = WaitDialogFragment.newInstance(message, null, cancellButton);
            }
            waitDialog.show(activity.getSupportFragmentManager(), getWaitDialogTag());
        } else {
            waitDialog.setCancelButtonVisible(cancellButton);
            waitDialog.setMessage(message);
            waitDialog.setCountdown(countdown);
        }

        waitDialog.setListener(this);
    }

    static void startRaceActivity(AbstractJoinController controller) {
        Intent intent = new Intent(controller.activity, RestGameActivity.class);
        controller.addRatingExtras(intent);
        // Request code 100; subclasses add their own extras through addRatingExtras first.
        controller.activity.startActivityForResult(intent, 100);
    }

    static void updateCountdown(AbstractJoinController controller) {
        if (controller.activity != null) {
            Fragment fragment = controller.findWaitDialog();
            // Only re-shows the dialog when it is missing or hidden, such as after recreation, so
            // a visible countdown keeps running undisturbed.
            if (fragment == null || !fragment.isVisible()) {
                // Remaining seconds, truncated: a search started 45.7 s ago gives 60 - 45 = 15;
                // past 60 s the value is zero or negative, and a newly created dialog then has no
                // countdown.
                int second = JOINRACE_TIMEOUT_SECONDS - (int) ((System.currentTimeMillis() - controller.searchStartMillis) / 1000);
                controller.showWaitDialog(controller.activity.getString(R.string.msg_wait), second, true);
            }
        }
    }

    /**
     * Called by the wait dialog when the user cancels. It marks Cancel, swaps the dialog to a
     * cancelling message without a button, and sends cancelRequest through a ThreadedCallback; on
     * completion it ends the join only if still resumed and attached, then marks Done.
     */
    @Override
    public void onResult(Bundle data) {
        AppLogger.log(TAG, "onCancel");
        joinStatus = JoinWorkflowStatus.Cancel;
        showWaitDialog(activity.getString(R.string.msg_cancel) + "...", 0, false);
        new ThreadedCallback<RawBody>() {
            @Override
            public void run() {
                cancelRequest(this);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                AppLogger.log("BaseCallback", "onCancel success");
                if (resumed && activity != null) {
                    finishJoin(AbstractJoinController.this);
                }
                joinStatus = JoinWorkflowStatus.Done;
            }
        }.start();
    }

    /**
     * Default extras: the current profile's rating, when a profile exists.
     */
    protected void addRatingExtras(Intent intent) {
        UserProfile profile = SessionService.get().getCurrentProfile();
        if (profile != null) {
            intent.putExtra("rating key", profile.rating);
        }
    }
}
