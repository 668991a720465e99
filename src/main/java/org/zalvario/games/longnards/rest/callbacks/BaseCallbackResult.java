/*
 * Holds the outcome of one request, keyed by a UUID: either the converted result with its raw
 * response, or the RetrofitError. Setting either one marks the holder complete, and nothing in the
 * class clears that flag. Equality and hash code use only the UUID, so holders can be found in
 * sets and maps by UUID alone.
 */
package org.zalvario.games.longnards.rest.callbacks;

import java.util.UUID;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class BaseCallbackResult<T> {

    /**
     * Package-private and assigned only in the constructor.
     */
    UUID mUid;

    private RetrofitError error;
    private T result;
    private Response response;
    private boolean complete;

    public BaseCallbackResult(UUID uid) {
        mUid = uid;
    }

    public RetrofitError getError() {
        return error;
    }

    public void setError(RetrofitError error) {
        this.error = error;
        complete = true;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result, Response response) {
        this.result = result;
        complete = true;
        this.response = response;
    }

    public boolean isComplete() {
        return complete;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) return false;

        if (this == o) return true;

        if (!(o instanceof BaseCallbackResult)) {
            return false;
        }

        BaseCallbackResult<?> callback = (BaseCallbackResult<?>) o;

        return mUid.equals(callback.getUid());
    }

    public UUID getUid() {
        return mUid;
    }

    @Override
    public int hashCode() {
        return mUid.hashCode();
    }

    public Response getResponse() {
        return response;
    }
}
