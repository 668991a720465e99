package org.zalvario.games.longnards.rest.callback;

import okhttp3.ResponseBody;

import android.content.Context;
import android.widget.Toast;

import retrofit2.Response;

/**
 * Base callback with ability to show toast messages.
 */
public class ToastSuccessCallback extends BaseCallback<ResponseBody> {
    private Context mContext;
    private int messageResId;
    private Object[] mParams;

    /**
     * Callback which will display a toast after success.
     * @param context The Context in which this message will be shown.
     * @param messageResId id of localized string resources.
     */
    public ToastSuccessCallback(Context context, int messageResId) {
        // The application context is kept, so the callback does not hold an activity alive while
        // the request is pending.
        this.mContext = context.getApplicationContext();
        this.messageResId = messageResId;
    }

    @Override
    public void success(Response<ResponseBody> response) {
        // mParams is never assigned in this class, so the plain getString form is the one used
        // here.
        String text = (mParams == null) ? mContext.getString(messageResId) : mContext.getString(messageResId, mParams);
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }

}
