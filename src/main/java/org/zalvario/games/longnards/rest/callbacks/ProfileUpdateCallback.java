/*
 * Shows a long toast confirming the profile update on a 200 response and asks SessionService to
 * refresh the current user's profile.
 */
package org.zalvario.games.longnards.rest.callbacks;

import android.content.Context;
import android.widget.Toast;

import okhttp3.ResponseBody;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.rest.SessionService;

import retrofit2.Response;

public class ProfileUpdateCallback extends ResponseCallback<ResponseBody> {

    Context context;

    public ProfileUpdateCallback(Context context) {
        super();
        // Keeping the application context means the callback holds no reference to the Activity
        // passed in.
        this.context = context.getApplicationContext();
    }

    @Override
    public void success(Response<ResponseBody> response) {
        Toast.makeText(context, R.string.message_profile_updated, Toast.LENGTH_LONG).show();
        SessionService service = SessionService.get();
        service.updateUserProfile(service.getCurrentUsername());
    }


}
