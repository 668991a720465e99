/*
 * A BaseCallback whose bad-request hook is explicitly empty; all other handling is unchanged.
 */
package org.zalvario.games.longnards.rest.callbacks;

import retrofit.RetrofitError;

/**
 * Callback that ignores 400 errors
 */
public class BlankCallback<T> extends BaseCallback<T> {

    @Override
    public void onBadRequestError(RetrofitError error) {
    }

}
