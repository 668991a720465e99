/*
 * Callback that sends one chat message through the chat service's globalSend when run, enqueuing
 * itself as the response handler. Only the application context is kept, so the task does not hold
 * on to an activity. A 403 response body is parsed with Gson, and a successful send stores
 * InstanceHolder.instance in ConsentManager.
 */
package app.chat;

import network.ApiError;
import response.ApiResponse;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;

import org.zalvario.games.longnards.rest.SessionService;
import org.zalvario.games.longnards.rest.callbacks.NoOpCallback;
import org.zalvario.games.longnards.rest.callbacks.ThreadedCallback;

import consent.ConsentManager;
import stickers.InstanceHolder;

public class GlobalSendTask extends ThreadedCallback<ApiError> {

    private String message;
    private Context appContext;

    public GlobalSendTask(String message, Context context) {
        this.message = message;
        appContext = context.getApplicationContext();
    }

    @Override
    public void onCustomError(int code, ApiError error) {
        super.onCustomError(code, error);
        // Only 403 responses get the body parsed; other error codes go only to the superclass
        // handling.
        if(code == 403) {
            Gson gson = new Gson();
            try {
                // If reading or parsing the body throws IOException, the trace is printed and the
                // method returns.
                NoOpCallback result = gson.fromJson(error.getBody(), NoOpCallback.class);
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
    }

    @Override
    public void run() {
        SessionService.get().getChatService().globalSend(message).enqueue(this);
    }

    @Override
    public void success(ApiResponse<ApiError> c) {
        super.success(c);
        ConsentManager.getInstance().store(InstanceHolder.instance);
    }
}
