/*
 * Handles a successful rating-reset request by showing a long confirmation toast and then asking
 * the session service to reload the current user's profile.
 */
package org.zalvario.games.longnards.rest.callbacks;

import android.content.Context;
import android.widget.Toast;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.rest.SessionService;

import retrofit.client.Response;

public class ResetRatingCallback extends BaseCallback<Response> {
    Context mContext;

    public ResetRatingCallback(Context context) {
        super();
        // Keeps the application context so the toast does not depend on the caller's screen.
        mContext = context.getApplicationContext();
    }

    @Override
    public void success(Response response, Response response2) {
        super.success(response, response2);
        Toast.makeText(mContext, R.string.web_profile_reset_rating_success, Toast.LENGTH_LONG).show();
        // update user profile
        SessionService service = SessionService.get();
        service.updateUserProfile(service.getCurrentUsername());
    }
}
