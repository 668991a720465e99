/*
 * Base Retrofit callback that turns each response or failure into overridable hooks. doCall
 * remembers the call and enqueues it. Each response first runs onComplete, logs timing, clears
 * SessionService's connection-lost flag and dispatches on the status code. It then also calls
 * onError for codes outside 200–300. A network failure marks the connection as lost and calls
 * onError with null. processErrorAsync reads an error body on a background pool and hands the text
 * to onErrorProcessed on the UI thread.
 */
package org.zalvario.games.longnards.rest.callback;

import okhttp3.ResponseBody;

import android.os.AsyncTask;

import de.greenrobot.event.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;

import org.zalvario.games.longnards.AppLog;
import org.zalvario.games.longnards.rest.SessionService;

/**
 * Base callback.
 */
public abstract class BaseCallback<T> implements Callback<T> {
    public static final String TAG = "BaseCallback";
    /**
     * OkHttp adds these headers to responses with the send and receive times in milliseconds.
     */
    public static final String HEADER_SENT_MILLIS = "OkHttp-Sent-Millis";
    public static final String HEADER_RECEIVE_MILLIS = "OkHttp-Received-Millis";

    private Call<T> call;

    /**
     * Finds both timestamp headers and logs their difference, e.g. sent 1000 and received 1250
     * logs 250 ms. If either header is missing or fails Long.decode, only the URL is logged.
     */
    private void logTime(Response<T> r) {
        if (r != null) {
            long sent = -1;
            long received = -1;
            long time = -1;

            try {
                for (String key : r.headers().names()) {
                    if (HEADER_SENT_MILLIS.equals(key)) {
                        sent = Long.decode(r.headers().get(key));
                    } else if (HEADER_RECEIVE_MILLIS.equals(key)) {
                        received = Long.decode(r.headers().get(key));
                    }
                }
            } catch (Exception e) {
                AppLog.e(TAG, e.getMessage());
            }

            if (sent != -1 && received != -1) {
                time = received - sent;
                AppLog.d(TAG, r.raw().request().url() + " time: " + time + " ms");
            } else {
                AppLog.d(TAG, r.raw().request().url() + "");
            }
        }
    }

    /**
     * Cancels the call last passed to doCall; before any doCall it does nothing.
     */
    public void cancell() {
        if (call != null) {
            call.cancel();
        }
    }

    public void doCall(Call<T> call) {
        // The call is stored before enqueue so cancell can reach it while it is in flight.
        this.call = call;
        call.enqueue(this);
    }

    public void onBadRequestError(ResponseBody errorResponse) {
        // override
    }

    public void onComplete() {
        // override
    }

    /**
     * Only raises SessionService's connection-lost flag; RetryCallback overrides this to schedule
     * retries.
     */
    protected void onConnectionFailed() {
        SessionService sessionService = SessionService.get();
        if (!sessionService.isConnectionLost()) {
            sessionService.setConnectionLost(true);
        }
    }

    public void onConversionError() {
        // override
    }

    public void onCustomError(int errorCode, ResponseBody errorResponse) {
        // override
    }

    public void onError(Response<T> response) {
        // override
    }

    protected void onErrorProcessed(int code, String message) {
        // override
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // onComplete runs before the other hooks on the failure path as well.
        onComplete();

        onConnectionFailed();
        // Overrides of onError must accept null here, since there is no response.
        onError(null);
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        onComplete();

        logTime(response);
        // Any response, even an error status, counts as the connection being back.
        SessionService sessionService = SessionService.get();
        if (sessionService.isConnectionLost()){
            sessionService.setConnectionLost(false);
        }
        final int responseCode = response.code();

        switch (responseCode) {
            case 200:
                // Only exactly 200 reaches success. A code such as 204 triggers no hook at all,
                // because it also passes the onError check below.
                success(response);
                break;
            case 400:
                onBadRequestError(response.errorBody());
                break;
            case 401:
                onUnAuthorized();
                break;
            case 404:   // Connection problems
                onConnectionFailed();
                break;
            case 409:
                onUserConflicted();
                break;
            default:
                // Codes 401, 404 and 409 are matched above, so this covers the remaining 4xx codes
                // such as 403. A 5xx code reaches no specific hook.
                if (responseCode > 400 && responseCode < 500) {
                    onCustomError(responseCode, response.errorBody());
                }
                break;
        }

        // This runs in addition to the switch, e.g. 401 calls onUnAuthorized and then onError.
        // Code 300 is excluded by the bounds.
        if (responseCode < 200 || responseCode > 300) {
            onError(response);
        }
    }

    protected void onUnAuthorized() {
        EventBus.getDefault().post(new SessionService.SessionTimeOutEvent());
    }

    public void onUnknownError () {
        // override
    }

    protected void onUserConflicted() {
        EventBus.getDefault().post(new SessionService.UserConflictEvent());
    }

    /**
     * Reading the body is I/O, so it happens on AsyncTask's pool. If the read fails, it is treated
     * as a connection failure and onErrorProcessed is not called.
     */
    protected void processErrorAsync(final int errorCode, final ResponseBody errorResponse) {
        Runnable runnable = new Runnable() {
            @Override
            public final void run() {
                String errorMessage;
                try {
                    errorMessage = errorResponse.string();
                } catch (IOException e) {
                    e.printStackTrace();
                    onConnectionFailed();
                    errorMessage = null;
                }

                if (errorMessage != null) SessionService.get().postOnUiThread(new ErrorProcessedTask(errorCode, errorMessage));
            }
        };
        AsyncTask.THREAD_POOL_EXECUTOR.execute(runnable);
    }

    public void success(Response<T> response) {
        // override
    }

    /**
     * The inner class is non-static so it can call the enclosing callback's onErrorProcessed,
     * which it does on the UI thread.
     */
    private final class ErrorProcessedTask implements Runnable {
        private int code;
        private String errorMessage;

        ErrorProcessedTask(int code, String errorMessage) {
            this.code = code;
            this.errorMessage = errorMessage;
        }

        @Override
        public final void run() {
            onErrorProcessed(code, errorMessage);
        }
    }

}
