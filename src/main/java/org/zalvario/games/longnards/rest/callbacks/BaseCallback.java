/*
 * Base Retrofit callback that turns each outcome into overridable hooks and shared session
 * signals. A success clears SessionService's connection-lost flag. A failure is routed first by
 * whether any HTTP response exists, then by its status, to hooks that mark the connection lost or
 * post session-timeout or user-conflict events on the default EventBus. onComplete runs before any
 * outcome-specific step on both paths, and subclasses override it and the empty hooks. Each
 * instance carries a UUID that alone decides equality and hash code.
 */
package org.zalvario.games.longnards.rest.callbacks;

import android.util.Log;

import de.greenrobot.event.EventBus;

import java.util.UUID;

import org.zalvario.games.longnards.rest.SessionService;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class BaseCallback<T> implements Callback<T> {

    public static final String TAG = "BaseCallback";

    /**
     * Identity of the callback: two callbacks built with the same UUID compare equal.
     */
    protected UUID uuid;
    private Status status;
    private static final Integer BAD_REQUEST = 400;
    private static final Integer UNAUTHORIZED = 401;
    private static final Integer NOT_FOUND = 404;
    private static final Integer CONFLICTED = 409;

    public BaseCallback() {
        uuid = UUID.randomUUID();
        status = Status.Pending;
    }

    public BaseCallback(UUID uuid) {
        this.uuid = uuid;
        status = Status.Pending;
    }

    @Override
    public void success(T t, Response response) {
        SessionService sessionService = SessionService.get();
        if (sessionService.isConnectionLost()) {
            sessionService.setConnectionLost(false);
        }
        // onComplete is called before the status changes, so an override still sees Pending.
        onComplete();
        status = Status.Success;
    }

    @Override
    public void failure(RetrofitError error) {
        // Completion comes first so that a later hook can undo it, as BaseRetryCallback does when
        // it schedules another attempt.
        onComplete();
        status = Status.Error;
        // Errors without an HTTP response are fully handled inside checkEmptyResponseError, so
        // getResponse is read here only when it is non-null.
        if (!checkEmptyResponseError(error)) {
            int status = error.getResponse().getStatus();
            // Routing examples: 400 goes to onBadRequestError, 401 posts a timeout event, 404 is
            // treated like a lost connection and 409 posts a conflict event. Codes such as 403 or
            // 422 reach onCustomError. A 500, or any status below 400, falls through to
            // onUnknownError.
            if (BAD_REQUEST.equals(status)) {
                onBadRequestError(error);
            } else if (UNAUTHORIZED.equals(status)) {
                onUnAuthorized();
            } else if (NOT_FOUND.equals(status)) {
                onConnectionFailed();
            } else if (CONFLICTED.equals(status)) {
                onUserConflicted();
            } else if (status > BAD_REQUEST && status < 500) {
                onCustomError(error, status);
            } else {
                onUnknownError(error);
            }
        }
    }

    public void onComplete() {
    }

    public UUID getUid() {
        return uuid;
    }

    /**
     * Returns true when no HTTP response came back, after dispatching on the error kind. Network
     * failures mark the connection lost, conversion failures and unexpected errors go to their
     * hooks, and the HTTP kind is only logged.
     */
    private boolean checkEmptyResponseError(RetrofitError error) {
        if (error.getResponse() == null) {
            switch (error.getKind()) {
                case NETWORK:
                    onConnectionFailed();
                    break;
                case CONVERSION:
                    onConversionError();
                    Log.e(TAG, "Conversion error :" + error.getUrl());
                    break;
                case UNEXPECTED:
                    onUnknownError(error);
                    break;
                case HTTP:
                    Log.e(TAG, "Shit happens :" + error.getUrl());
                    break;
            }
            return true;
        } else {
            return false;
        }
    }

    public void onBadRequestError(RetrofitError error) {

    }

    /**
     * Writes the shared flag only on the change from connected to lost, so repeated failures leave
     * it alone.
     */
    protected void onConnectionFailed() {
        SessionService sessionService = SessionService.get();
        if (!sessionService.isConnectionLost()) {
            sessionService.setConnectionLost(true);
        }
    }

    protected void onUnAuthorized() {
        EventBus.getDefault().post(new SessionService.SessionTimeOutEvent());
    }

    protected void onUserConflicted() {
        EventBus.getDefault().post(new SessionService.UserConflictEvent());
    }

    public void onConversionError() {

    }

    public void onUnknownError(RetrofitError error) {

    }

    public void onCustomError(RetrofitError error, int status) {

    }

    /**
     * Any BaseCallback with the same UUID is equal, whatever its subclass or type parameter.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) return false;

        if (this == o) return true;

        if (!(o instanceof BaseCallback)) {
            return false;
        }

        BaseCallback<?> baseCallback = (BaseCallback<?>) o;

        return uuid.equals(baseCallback.getUid());
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    public enum Status {
        Pending,
        Success,
        Error
    }

}
