/*
 * Shows a short toast with a caller-chosen string resource when a request returns 200, and
 * otherwise keeps the base callback's default handling.
 */
package org.zalvario.games.longnards.rest.callbacks;

import android.content.Context;
import android.widget.Toast;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class ResponseCallback2 extends ResponseCallback<ResponseBody> {

    private Context context;
    private int messageResId;

    public ResponseCallback2(Context context, int messageResId) {
        // The application context avoids holding the caller's Activity.
        this.context = context.getApplicationContext();
        this.messageResId = messageResId;
    }

    @Override
    public void success(Response<ResponseBody> response) {
        String message = context.getString(messageResId);
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }


}
