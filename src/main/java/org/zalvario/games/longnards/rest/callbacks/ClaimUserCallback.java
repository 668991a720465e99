/*
 * Retrying callback that claims a chat user. Each run sends claimUser for the stored username with
 * itself as the callback, and BaseRetryCallback repeats the request when the connection fails. A
 * success shows a short toast, and a 403 answer, which arrives through onCustomError, shows the
 * same message.
 */
package org.zalvario.games.longnards.rest.callbacks;

import android.content.Context;
import android.widget.Toast;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.rest.SessionService;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ClaimUserCallback extends BaseRetryCallback<Response> {

    private String mUsername;
    private Context mContext;

    public ClaimUserCallback(String username, Context context) {
        super();
        this.mUsername = username;
        this.mContext = context;
    }

    @Override
    public void run() {
        SessionService.get().getUserService().claimUser(mUsername, this);
    }

    @Override
    public void success(Response response, Response response2) {
        super.success(response, response2);
        Toast.makeText(mContext, R.string.web_profile_claim_success, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCustomError(RetrofitError error, int status) {
        super.onCustomError(error, status);
        // Among the custom statuses only 403 produces a toast; other 4xx codes end quietly once
        // they are marked complete.
        switch (status) {
            case 403:
                Toast.makeText(mContext, R.string.web_profile_claim_success, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void failure(RetrofitError error) {
        super.failure(error);
    }


}
