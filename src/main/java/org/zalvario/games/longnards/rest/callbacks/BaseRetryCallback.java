/*
 * Retrofit callback that is also the Runnable issuing its own request: a subclass's run sends the
 * call with itself as the callback, so a failed connection simply reposts the same object. start
 * posts the first run to a Handler. Each connection failure, including a 404 that BaseCallback
 * routes there, reposts it after 10 seconds until the retry budget is used up. The flags tell
 * callers whether the callback has started, finished and succeeded.
 */
package org.zalvario.games.longnards.rest.callbacks;

import android.os.Handler;

import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class BaseRetryCallback<T> extends BaseCallback<T> implements Runnable {

    public static final int RETRY_COUNT = 10;
    public static final int RETRY_DELAY = 10000;

    private int mRetryCount = RETRY_COUNT;
    /**
     * Bound to the constructing thread's Looper, so instances must be built on a thread that has
     * one, and every run happens on that thread.
     */
    Handler mHandler = new Handler();
    private boolean isComplete;
    private boolean isStarted;
    private boolean isSuccessful;

    public BaseRetryCallback() {
        super();
    }

    public void start() {
        mHandler.post(this);
        isStarted = true;
    }

    @Override
    public void onComplete() {
        super.onComplete();
        isComplete = true;
    }

    @Override
    public void success(T t, Response response) {
        super.success(t, response);
        isSuccessful = true;
        isComplete = true;
    }

    /**
     * Replaces the base behaviour, so retries never set SessionService's connection-lost flag.
     * With the default count of 10, a request is tried at most 11 times, 10 seconds apart.
     */
    @Override
    public void onConnectionFailed() {
        if (mRetryCount > 0) {
            mRetryCount--;
            mHandler.postDelayed(this, RETRY_DELAY);
            // Undoes the completion that onComplete set at the start of failure, because another
            // attempt is pending.
            isComplete = false;
        } else {
            isComplete = true;
        }
    }

    @Override
    public void onBadRequestError(RetrofitError error) {
        super.onBadRequestError(error);
        isComplete = true;
    }

    @Override
    public void onConversionError() {
        super.onConversionError();
        isComplete = true;
    }

    @Override
    public void onUnknownError(RetrofitError error) {
        super.onUnknownError(error);
        isComplete = true;
    }

    @Override
    public void onCustomError(RetrofitError error, int status) {
        super.onCustomError(error, status);
        isComplete = true;
    }

    /**
     * Zeroing the count means a reply still in flight ends the callback instead of scheduling
     * another attempt.
     */
    public void cancel() {
        mHandler.removeCallbacks(this);
        mRetryCount = 0;
        isComplete = true;
    }

    public int getRetryCount() {
        return mRetryCount;
    }

    public void setRetryCount(int retryCount) {
        this.mRetryCount = retryCount;
    }

    public boolean isStarted() {
        return isStarted;
    }

    public boolean isSuccessful() {
        return isSuccessful;
    }

    public boolean isComplete() {
        return isComplete;
    }

}
