/*
 * Adds retrying on top of ResponseCallback: the subclass's run method performs the request, and
 * start posts it to a Handler. Each call to onConnectionFailed (a transport failure, a 404 or an
 * unreadable error body) posts it again after ten seconds, until the retry budget, ten by default,
 * runs out. Status flags record whether the request started, completed and succeeded.
 */
package org.zalvario.games.longnards.rest.callbacks;

import android.os.Handler;

import retrofit2.Response;

public abstract class ThreadedCallback<T> extends ResponseCallback<T> implements Runnable {
    public static final int RETRY_COUNT = 10;
    public static final int RETRY_DELAY = 10 * 1000;

    /**
     * Created when the callback is constructed, so it posts to that thread's Looper, which must
     * exist.
     */
    Handler mHandler = new Handler();
    private boolean isComplete;
    private boolean isStarted;
    private boolean isSuccessful;
    private int mRetryCount = RETRY_COUNT;

    public void cancel() {
        mHandler.removeCallbacks(this);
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
        } else {
            isComplete = true;
        }
    }

    public void setRetryCount(int retryCount) {
        mRetryCount = retryCount;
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
