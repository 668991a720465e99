/*
 * Sends dice, move, game-state and win-type requests through SessionService and passes the replies
 * on to every registered GameStateListener. Each request gets an inner callback that is added to
 * the callbacks list before the request goes out and removes itself in onComplete, so the list
 * holds the requests still in flight. One Handler runs the win-type ping and the retries that
 * callbacks schedule after failures. pause cancels everything in flight and every posted task, and
 * resume sets the inFront flag that game-state retries depend on.
 */
package org.zalvario.games.longnards.rest;

import org.zalvario.games.longnards.AppLog.AppLogger;

import okhttp3.ResponseBody;

import android.os.Handler;
import android.util.Log;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.zalvario.games.longnards.db.model.GameHistory;
import org.zalvario.games.longnards.engine.GameController;
import org.zalvario.games.longnards.rest.callbacks.ResponseCallback;
import org.zalvario.games.longnards.rest.model.GameState;

public class GameRequestSender implements GameController.GameListener {
	private static final String TAG = "GameRequestSender";
	/**
	 * Delay in milliseconds before a delayed win-type ping runs.
	 */
	public static long WIN_TYPE_DELAY_MILLIS = 15 * 1000;
	/**
	 * Wait before retrying a dice, game-state or move request; dice pairs retry without it.
	 */
	public static long SEND_DELAY_MILLIS = 10 * 1000;

	public interface GameStateListener {
		void onStateReceived(GameState state);
		void onStatusReceived(List<GameHistory.WinType> status);
		void onDiceReceived(int dice);
		void onDicesReceived(int dice1, int dice2);
		void onMoveSentSuccess();
		void onGameOverError();
	}

	/**
	 * Kept as a set, so adding the same listener twice registers it once.
	 */
	private Set<GameStateListener> mListeners;

	/**
	 * Requests in flight; pause cancels whatever is still here.
	 */
	private final List<ResponseCallback> callbacks = new ArrayList<>();

	/**
	 * Set by resume and cleared by pause; only game-state retries check it.
	 */
	private boolean inFront;

	private final Runnable winTypeRunnable = GameRequestSender.this::sendWinTypeRequest;

	/**
	 * Created with no Looper argument, so this object must be built on a thread that has a Looper,
	 * and every ping and retry runs on that thread.
	 */
	private final Handler callbackHandler = new Handler();

	public GameRequestSender() {
		this.mListeners = new HashSet<>();
	}
	
	/**
	 * Older StatusCallbacks are dropped from the list before the new one is tracked, but their
	 * calls are not cancelled.
	 */
	private void sendWinTypeRequest() {
		Log.d("APAI", "WinType Request");
		deleteWinTypeRequest();
		StatusCallback callback = new StatusCallback();
		callbacks.add(callback);
		SessionService.get().getGameService().getStatus().enqueue(callback);
	}

	public class StatusCallback extends ResponseCallback<List<GameHistory.WinType>> {

		@Override
		public void onComplete() {
			super.onComplete();
			callbacks.remove(this);
		}

		@Override
		public void success(Response<List<GameHistory.WinType>> response) {
			super.success(response);
			List<GameHistory.WinType> statuses = response.body();
			// A list with fewer than three entries counts as no usable status, and listeners hear
			// nothing.
			if (statuses.size() < 3) {
				return;
			}
			for (GameStateListener mListener : mListeners) {
				mListener.onStatusReceived(statuses);
			}
			// A non-null first entry also reports game over to every listener.
			if (statuses.get(0) != null) {
				notifyGameOverError();
			}
		}
	}

	private void notifyGameOverError() {
		for (GameStateListener mListener : mListeners) {
			mListener.onGameOverError();
		}
	}

	public void addListener(GameStateListener listener) {
		mListeners.add(listener);
	}

	/**
	 * Forgets tracked status requests and unschedules any pending ping; a status call already sent
	 * is not cancelled.
	 */
	public void cancelPingWinType() {
		deleteWinTypeRequest();
		AppLogger.log(TAG, "cancelPingWinType");
		callbackHandler.removeCallbacks(winTypeRunnable);
	}

	public void deleteWinTypeRequest() {
		// Walks backward so that removing by index does not shift entries not yet visited.
		for (int i = callbacks.size() - 1; i >= 0; i--) {
			ResponseCallback responseCallback = callbacks.get(i);
			if (responseCallback instanceof StatusCallback) {
				callbacks.remove(i);
			}
		}
	}

	public void pause() {
		inFront = false;
		// Each tracked request is cancelled before the list is emptied.
		for (ResponseCallback callback : callbacks) {
			callback.cancell();
		}
		cancelPingWinType();
		callbacks.clear();
		// The null token drops every posted task, including pending retries, not only the win-type
		// runnable.
		callbackHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void pingWinType(boolean delayed) {
		AppLogger.log(TAG, "pingWinType delayed:" + delayed);
		// Removing first keeps a single pending ping: two delayed calls 5 s apart run it once, 15
		// s after the second call.
		callbackHandler.removeCallbacks(winTypeRunnable);
		if (delayed) {
			callbackHandler.postDelayed(winTypeRunnable, WIN_TYPE_DELAY_MILLIS);
		}
		else {
			callbackHandler.post(winTypeRunnable);
		}
	}

	public void removeListener(GameStateListener listener) {
		mListeners.remove(listener);
	}

	@Override
	public void requestDice() {
		AppLogger.log(TAG, "requestDice");
		cancelPingWinType();
		DiceCallback diceCallback = new DiceCallback();
		callbacks.add(diceCallback);
		SessionService.get().requestDice(diceCallback);
	}

	public class DiceCallback extends ResponseCallback<Integer> {
		@Override
		public void onComplete() {
			callbacks.remove(this);
		}

		@Override
		public void onConnectionFailed() {
			super.onConnectionFailed();
			// Retries the whole request 10 s later, which cancels the win-type ping again.
			callbackHandler.postDelayed(()-> requestDice(), SEND_DELAY_MILLIS);
		}

		@Override
		public void onCustomError(int statusCode, ResponseBody errorBody) {
			super.onCustomError(statusCode, errorBody);
			// A 405 status means game over for every listener; dice pairs and moves handle it the
			// same way.
			if (statusCode == 405) {
				notifyGameOverError();
			}
		}

		@Override
		public void success(Response<Integer> response) {
			super.success(response);
			for (GameStateListener listener : mListeners) {
				listener.onDiceReceived(response.body());
			}
		}
	}

	@Override
	public void requestDices() {
		AppLogger.log(TAG, "requestDices");
		DicesCallback dicesCallback = new DicesCallback();
		callbacks.add(dicesCallback);
		SessionService.get().requestDices(dicesCallback);
	}

	public class DicesCallback extends ResponseCallback<int[]> {
		@Override
		public void onComplete() {
			callbacks.remove(this);
		}

		@Override
		public void onConnectionFailed() {
			super.onConnectionFailed();
			// Unlike single dice, this retry is posted with no delay.
			callbackHandler.post(()-> requestDices());
		}

		@Override
		public void onCustomError(int statusCode, ResponseBody errorBody) {
			super.onCustomError(statusCode, errorBody);
			if (statusCode == 405) {
				notifyGameOverError();
			}
		}

		@Override
		public void success(Response<int[]> response) {
			int[] dices = response.body();
			for (GameStateListener listener : mListeners) {
				listener.onDicesReceived(dices[0], dices[1]);
			}
		}
	}

	@Override
	public void requestNewState(int phase) {
		AppLogger.log("APAI", "requestNewState " + phase);
		// Only one game state request may be pending at a time
		for (ResponseCallback callback : callbacks) {
			if (callback instanceof GameStateCallback) {
				AppLogger.log("APAI", "requestNewState found exists request - return ");
				return;
			}
		}
		GameStateCallback stateCallback = new GameStateCallback(phase);
		callbacks.add(stateCallback);
		SessionService.get().requestGameState(phase, stateCallback);
	}

	public class GameStateCallback extends ResponseCallback<GameState> {

		int turn;

		public GameStateCallback(int turn) {
			this.turn = turn;
		}

		private void retryRequest() {
			requestNewState(turn);
		}

		@Override
		public void onComplete() {
			callbacks.remove(this);
		}

		@Override
		public void onFailure(retrofit2.Call<GameState> call, Throwable t) {
			super.onFailure(call, t);
			// Retries only while in front, after 10 s, and through requestNewState, so the retry
			// is skipped if another state request is tracked by then.
			if (inFront) {
				callbackHandler.postDelayed(this::retryRequest, SEND_DELAY_MILLIS);
			}
		}

		@Override
		public void success(Response<GameState> response) {
			super.success(response);
			GameState state = response.body();
			for (GameStateListener listener : mListeners) {
				listener.onStateReceived(state);
			}
		}
	}

	public void resume() {
		inFront = true;
	}

	@Override
	public void sendMove(int[] move, int phase, String stateUid) {
		cancelPingWinType();
		MoveSendCallback moveSendCallback = new MoveSendCallback(move, phase, stateUid);
		callbacks.add(moveSendCallback);
		SessionService.get().sendMove(move, moveSendCallback, phase, stateUid);
	}

	public class MoveSendCallback extends ResponseCallback<ResponseBody> {
		int[] data;
		int turn;
		String guid;

		public MoveSendCallback(int[] data, int turn, String guid) {
			this.data = data;
			this.turn = turn;
			this.guid = guid;
		}

		private void retryMove() {
			sendMove(data, turn, guid);
		}

		@Override
		public void onComplete() {
			callbacks.remove(this);
		}

		@Override
		public void onConnectionFailed() {
			super.onConnectionFailed();
			// Resends the same move, phase and state uid 10 s later, and sendMove cancels the
			// win-type ping again.
			callbackHandler.postDelayed(this::retryMove, SEND_DELAY_MILLIS);
		}

		@Override
		public void onCustomError(int statusCode, ResponseBody errorBody) {
			super.onCustomError(statusCode, errorBody);
			if (statusCode == 405) {
				notifyGameOverError();
			}
		}

		@Override
		public void onError(Response<ResponseBody> response) {
			super.onError(response);
			if (response != null) {
				AppLogger.log("BaseCallback", "move request failed:" + response.body());
			}
			else {
				AppLogger.log("BaseCallback", "move request failed connection issue");
			}
		}

		@Override
		public void success(Response<ResponseBody> response) {
			super.success(response);
			for (GameStateListener listener : mListeners) {
				listener.onMoveSentSuccess();
			}
		}
	}

	/**
	 * Drops the tracked state request so that the check in requestNewState lets a fresh one
	 * through; the dropped call is not cancelled.
	 */
	public void sync() {
		for (ResponseCallback callback : callbacks) {
			if (callback instanceof GameStateCallback) {
				callbacks.remove(callback);
				// Breaking right after the removal stops the for-each loop from advancing over a
				// changed list, which would throw ConcurrentModificationException.
				break;
			}
		}
		requestNewState(-1);
	}
}
