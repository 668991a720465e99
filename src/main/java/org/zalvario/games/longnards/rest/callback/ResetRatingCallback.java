/*
 * On a 200 response, shows the reset-rating toast and asks SessionService to refresh the current
 * user's profile.
 */
package org.zalvario.games.longnards.rest.callback;

import okhttp3.ResponseBody;

import android.content.Context;
import android.widget.Toast;

import retrofit2.Response;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.rest.SessionService;

public final class ResetRatingCallback extends BaseCallback<ResponseBody> {
    Context mContext;

    public ResetRatingCallback(Context context) {
        // Holding the application context rather than the caller's context keeps the callback from
        // holding on to it.
        mContext = context.getApplicationContext();
    }

    @Override
    public final void success(Response<ResponseBody> response) {
        Toast.makeText(mContext, R.string.web_profile_reset_rating_success, Toast.LENGTH_LONG).show();
        SessionService sessionService = SessionService.get();
        sessionService.updateUserProfile(sessionService.getCurrentUsername());
    }

}
