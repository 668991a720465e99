/*
 * Adds delayed retries to BaseCallback. start posts run on a Handler bound to the thread that
 * created the callback. Each connection failure reposts it after RETRY_DELAY ms while attempts
 * remain, i.e. up to 10 retries, 10 s apart. Subclasses issue their request in run, and cancel
 * stops any pending retry.
 */
package org.zalvario.games.longnards.rest.callback;

import android.os.Handler;

import retrofit2.Response;

public abstract class RetryCallback<T> extends BaseCallback<T> implements Runnable {
	public static final int RETRY_COUNT = 10;
	public static final int RETRY_DELAY = 10000;

	private boolean isSuccessful;
	private boolean isComplete;
	private boolean isStarted;

	private int mRetryCount = RETRY_COUNT;

	Handler mHandler = new Handler();

	public void cancel() {
		mHandler.removeCallbacks(this);
		// Zeroing the count means a response still in flight cannot schedule another retry.
		mRetryCount = 0;
		isComplete = true;
	}

	public int getRetryCount() {
		return mRetryCount;
	}

	public boolean isComplete() {
		return isComplete;
	}

	public boolean isStarted() {
		return isStarted;
	}

	public boolean isSuccessful() {
		return isSuccessful;
	}

	@Override
	public void onComplete() {
		super.onComplete();
		isComplete = true;
	}

	@Override
	public void onConnectionFailed() {
		if (mRetryCount > 0) {
			mRetryCount--;
			mHandler.postDelayed(this, RETRY_DELAY);
			// In onFailure, onComplete has already set isComplete to true; this resets it while a
			// retry is pending.
			isComplete = false;
		} else {
			isComplete = true;
		}
	}

	public void setRetryCount(int retryCount) {
		// The value is ignored.
	}

	public void start() {
		mHandler.post(this);
		isStarted = true;
	}

	@Override
	public void success(Response<T> response) {
		isSuccessful = true;
		isComplete = true;
	}

}
