/*
 * Wires a join button to one user's room: findRoom looks the room up and enables the button only
 * on success. A click sends an observe request whose success opens RestGameActivity with a player
 * color of -1 and the current rating. A bad-request reply shows the server's error description,
 * and completion notifies the owner activity. Both in-flight callbacks are kept in fields so that
 * cancelCallbacks can cancel them.
 */
package app.join;

import http.RawBody;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import api.ApiResponse;

import java.io.IOException;

import org.zalvario.games.longnards.rest.SessionService;
import org.zalvario.games.longnards.rest.callbacks.ResponseCallback;
import org.zalvario.games.longnards.rest.model.ErrorResponse;
import org.zalvario.games.longnards.rest.model.ObservableRoom;
import org.zalvario.games.longnards.rest.model.UserProfile;
import org.zalvario.games.longnards.rest.ui.BaseRestActivity;
import org.zalvario.games.longnards.rest.ui.RestGameActivity;

public class RoomSearchController {
    private final static int ACTIVITY_REQUEST_ID = 100;
    private final View joinButton;
    private final String username;
    private ResponseCallback<ObservableRoom> roomCallback;
    private RoomStartCallback joinCallback;
    private final Activity ownerActivity;

    /**
     * The button starts disabled and stays so until findRoom succeeds; its click handler is set
     * here once.
     */
    public RoomSearchController(View joinButton, String username,Activity ownerActivity) {
        this.joinButton = joinButton;
        this.username = username;
        this.joinButton.setEnabled(false);
        this.joinButton.setOnClickListener(this::onJoinClick);
        this.ownerActivity = ownerActivity;
    }

    private void onJoinClick(View v) {
        // Each click replaces the stored callback, so cancelCallbacks cancels only the latest
        // request.
        joinCallback = new RoomStartCallback();
        SessionService.get().getUserService().observe(username).enqueue(joinCallback);
    }

    public class RoomStartCallback extends ResponseCallback<RawBody> {
        @Override
        public void success(ApiResponse<RawBody> response) {
            super.success(response);
            if ( getActivity()==null){
                return;
            }

            Intent intent = new Intent(getActivity(), RestGameActivity.class);
            intent.putExtra("player color key", -1);
            UserProfile profile = SessionService.get().getCurrentProfile();
            if ( profile!=null ){
                intent.putExtra("rating key",profile.rating);
            }
            getActivity().startActivityForResult(intent,ACTIVITY_REQUEST_ID);
        }

        @Override
        public void onBadRequestError(RawBody body) {
            if ( getActivity()==null){
                return;
            }


            Gson gson = new Gson();
            super.onBadRequestError(body);
            try {
                String result = body.asString();
                ErrorResponse errorResponse = gson.fromJson(result,ErrorResponse.class);
                if (errorResponse != null) {
                    Toast.makeText(getActivity(),errorResponse.description,Toast.LENGTH_SHORT).show();
                }
            } catch (IOException | JsonParseException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onComplete() {
            super.onComplete();
            if ( getActivity()==null){
                return;
            }
            // The owner activity must be a BaseRestActivity, or this cast throws.
            BaseRestActivity activity = (BaseRestActivity) getActivity();
            activity.onRequestCompleted();
        }
    }

    public Activity getActivity() {
        return ownerActivity;
    }

    /**
     * Fields are set to null after cancelling, so repeated calls do nothing more.
     */
    public void cancelCallbacks(){
        if ( roomCallback!=null ){
            roomCallback.cancell();
            roomCallback=null;
        }
        if ( joinCallback!=null ){
            joinCallback.cancell();
            joinCallback=null;
        }
    }

    public void findRoom(){
        // Only success enables the button; a failed lookup leaves it disabled.
        roomCallback = new ResponseCallback<ObservableRoom>(){
            @Override
            public void success(ApiResponse<ObservableRoom> response) {
                super.success(response);
                joinButton.setEnabled(true);
            }
        };
        SessionService.get().getUserService().findRoomByUsername(username).enqueue(roomCallback);
    }
}
