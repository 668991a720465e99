/*
 * Serves as the base Retrofit callback. doCall remembers the call so it can be cancelled and
 * enqueues it with this object, and Retrofit then invokes onResponse or onFailure. Both paths call
 * onComplete first, log the request and route the outcome by status code to hooks that subclasses
 * can override. Along the way they keep the shared SessionService's connection-lost flag and last
 * request time up to date. processErrorAsync reads an error body off the main thread and hands the
 * text to onErrorProcessed on the UI thread.
 */
package org.zalvario.games.longnards.rest.callbacks;

import android.os.AsyncTask;

import events.ConsentManager;

import java.io.IOException;
import java.util.concurrent.Executor;

import org.zalvario.games.longnards.AppLog.AppLogger;

import okhttp3.ResponseBody;

import org.zalvario.games.longnards.rest.SessionService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ResponseCallback<T> implements Callback<T> {
    public static final String HEADER_RECEIVE_MILLIS = "OkHttp-Received-Millis";
    public static final String HEADER_SENT_MILLIS = "OkHttp-Sent-Millis";
    public static final String TAG = "BaseCallback";

    private Call<T> call;

    /**
     * Carries a status code and error text to onErrorProcessed when processErrorAsync posts it to
     * the UI thread.
     */
    private class ErrorProcessingTask implements Runnable {
        private int code;
        private String message;

        ErrorProcessingTask(int code, String message) {
            this.code = code;
            this.message = message;
        }

        @Override
        public void run() {
            onErrorProcessed(code, message);
        }
    }

    private void logError(Call<T> call, Throwable t) {
        StringBuilder sb = new StringBuilder();
        if (call != null) {
            if (call.request() != null) {
                sb.append(call.request().url().toString());
            }
        }
        String errorData = "Error " + sb.toString() + " :" + t.getMessage();
        AppLogger.log(TAG, errorData);
    }

    /**
     * Computes the round trip from the timestamps OkHttp puts in these headers; for example, sent
     * 1000 and received 1250 logs 250 ms. If either header is missing or fails to parse, only the
     * URL is logged.
     */
    private void logTime(Response<T> response) {
        if (response != null) {
            long time1 = -1, time2 = -1;
            try {
                for (String header : response.headers().names()) {
                    if (HEADER_SENT_MILLIS.equals(header)) {
                        time1 = Long.decode(response.headers().get(header));
                    } else if (HEADER_RECEIVE_MILLIS.equals(header)) {
                        time2 = Long.decode(response.headers().get(header));
                    }
                }
            } catch (Exception e) {
                AppLogger.log(TAG, e.getMessage());
            }
            if (time1 != -1 && time2 != -1) {
                AppLogger.log(TAG, response.raw().request().url().toString() + " time: " + (time2 - time1) + " ms");
            } else {
                AppLogger.log(TAG, "" + response.raw().request().url().toString());
            }
        }
    }

    public void cancell() {
        if (call != null) {
            call.cancel();
        }
    }

    public void doCall(Call<T> c) {
        call = c;
        c.enqueue(this);
    }

    public void onBadRequestError(ResponseBody response) {
    }

    public void onComplete() {
    }

    /**
     * Marks the connection as lost in SessionService; ThreadedCallback overrides this to retry
     * instead.
     */
    protected void onConnectionFailed() {
        SessionService service = SessionService.get();
        if (!service.isConnectionLost()) {
            service.setConnectionLost(true);
        }
    }

    public void onCustomError(int statusCode, final ResponseBody response) {
    }

    public void onError(final Response<T> response) {

    }

    protected void onErrorProcessed(int code, String message) {

    }

    /**
     * A transport failure reaches onError with a null response, so overrides of onError must
     * handle null.
     */
    @Override
    public void onFailure(Call<T> call, Throwable t) {
        logError(call, t);
        onComplete();
        onConnectionFailed();
        onError(null);
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        onComplete();

        logTime(response);
        SessionService service = SessionService.get();
        // Any HTTP response, even an error, shows the server is reachable, so the lost flag is
        // cleared before dispatch.
        if (service.isConnectionLost()) {
            service.setConnectionLost(false);
        }
        int code = response.code();
        switch (code) {
            case 200:
                success(response);
                break;
            case 400:
                onBadRequestError(response.errorBody());
                break;
            case 401:
                onUnAuthorized();
                break;
            case 404:
                onConnectionFailed();
                break;
            case 409:
                onUserConflicted();
                break;
            default:
                // Only 4xx codes not handled above reach onCustomError, while 5xx codes go only to
                // onError.
                if (code > 400 && code < 500) {
                    onCustomError(code, response.errorBody());
                }
        }
        // Codes 201 to 300 fall outside both this test and the 200 case. A 204, for example,
        // triggers no hook and does not update the last request time.
        if (code < 200 || code > 300) {
            onError(response);
        }
        if (code == 200) {
            SessionService.get().setLastRequestTime();
        }
    }

    public void success(Response<T> response) {
    }

    protected void onUnAuthorized() {
        ConsentManager.getBus().post(new SessionService.SessionTimeOutEvent());
    }

    protected void onUserConflicted() {
        ConsentManager.getBus().post(new SessionService.UserConflictEvent());
    }

    protected void processErrorAsync(final int code, final ResponseBody response) {
        Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String errorMessage = null;
                try {
                    // Reading the body can block on the network, which is why this runs on the
                    // AsyncTask thread pool. If reading fails, the connection is marked lost and
                    // nothing reaches onErrorProcessed.
                    errorMessage = response.string();
                } catch (IOException e) {
                    e.printStackTrace();
                    onConnectionFailed();
                }
                if (errorMessage == null) {
                    return;
                }
                SessionService.get().postOnUiThread(new ErrorProcessingTask(code, errorMessage));
            }
        });
    }
}
