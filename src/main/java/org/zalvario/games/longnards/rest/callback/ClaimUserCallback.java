/*
 * Claims a username through the user service with retries, showing the claim-success toast on 200
 * and also on 403.
 */
package org.zalvario.games.longnards.rest.callback;

import okhttp3.ResponseBody;

import android.content.Context;
import android.widget.Toast;

import retrofit2.Response;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.rest.SessionService;

public final class ClaimUserCallback extends RetryCallback<ResponseBody> {
    private String mUsername;
    private Context mContext;

    public ClaimUserCallback(String username, Context context) {
        mUsername = username;
        mContext = context;
    }

    @Override
    public final void onCustomError(int code, ResponseBody errorResponse) {
        super.onCustomError(code, errorResponse);
        switch (code) {
            case 403:
                // shown the same as a successful claim
                Toast.makeText(mContext, R.string.web_profile_claim_success, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public final void run() {
        // RetryCallback posts run for the first attempt and for each retry. The request is
        // enqueued directly rather than through doCall, so BaseCallback's stored call stays unset.
        SessionService.get().getUserService().claimUser(mUsername).enqueue(this);
    }

    @Override
    public final void success(Response<ResponseBody> response) {
        super.success(response);
        Toast.makeText(mContext, R.string.web_profile_claim_success, Toast.LENGTH_SHORT).show();
    }

}
