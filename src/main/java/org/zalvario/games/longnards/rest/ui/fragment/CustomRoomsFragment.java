/*
 * Shows the server's list of custom game rooms and lets the user create a room or join one. While
 * the fragment is resumed, a Handler polls the list: onResume posts the first request, and each
 * completed ListRoomsCallback schedules the next one ten seconds later, but only if it is still
 * the current callback. Tapping a room opens a password dialog or a join prompt, and the dialogs
 * report back through the implemented listener interfaces. Create and join both show a wait
 * dialog, send the request with a tracked RoomCallback and open the game screen on success.
 */
package org.zalvario.games.longnards.rest.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.dialogs.CreateRoomDialog;
import org.zalvario.games.longnards.dialogs.EnterPasswordDialog;
import org.zalvario.games.longnards.dialogs.StyledAlertDialog;
import org.zalvario.games.longnards.rest.SessionService;
import org.zalvario.games.longnards.rest.callbacks.BaseCallback;
import org.zalvario.games.longnards.rest.model.WebCustomRoom;
import org.zalvario.games.longnards.rest.ui.BaseRestActivity;
import org.zalvario.games.longnards.rest.ui.RestGameActivity;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class CustomRoomsFragment extends Fragment implements CreateRoomDialog.ICreateRoomController,
        EnterPasswordDialog.IEnterPasswordListener, StyledAlertDialog.AlertDialogListener {

    /**
     * Request codes passed to setTargetFragment so dialog results can be told apart. onOk checks
     * only the prompt code.
     */
    private static final int DLG_CREATE_ROOM_ID = 0x1;
    private static final int DLG_ENTER_PASSWORD_ID = 0x2;
    private static final int DLG_ENTER_PROMPT = 0x3;
    /**
     * Bundle key that carries the room owner's username through the password or prompt dialog back
     * to the join request.
     */
    private static final String DLG_BUNDLE_ARG_USERNAME = "username";

    RoomsAdapter mAdapter;
    ListView mListView;
    TextView mNoRoomsTextView;
    Handler mHandler;
    ListRoomsCallback mRoomsCallback;
    public static final String TAG = "CustomRoomsFragment";

    /**
     * Reads mRoomsCallback when the runnable runs, so the callback replaced in onResume is the one
     * used for the next poll.
     */
    private Runnable mRequestRoomsRunnable = new Runnable() {
        @Override
        public void run() {
            SessionService.get().getGameRoomWebService().getCustomRooms(mRoomsCallback);
        }
    };

    private static final long ROOMS_REQUEST_PERIOD_MILLIS = 10000;

    /**
     * Create and join callbacks, tracked so clearCallbacks can unregister them from the session
     * service by uid before each new request and on destroy.
     */
    List<BaseCallback> mCallbacks = new ArrayList<BaseCallback>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.web_rooms_fragment_layout, container, false);
        mNoRoomsTextView = (TextView) view.findViewById(R.id.web_rooms_view_no_rooms);

        mAdapter = new RoomsAdapter(getActivity());
        mListView = (ListView) view.findViewById(R.id.lv_rooms_list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if(position<mAdapter.getCount()) {
                    WebCustomRoom room = mAdapter.getItem(position);
                    // A password-protected room asks for a password first. An open room gets a
                    // confirmation prompt, which later joins with an empty password. The owner's
                    // username travels in the dialog's bundle.
                    if (room.pass){
                        Bundle bundle = new Bundle();
                        bundle.putString(DLG_BUNDLE_ARG_USERNAME, room.user);
                        EnterPasswordDialog dlg = EnterPasswordDialog.newInstance(bundle);
                        dlg.setTargetFragment(CustomRoomsFragment.this, DLG_ENTER_PASSWORD_ID);
                        dlg.show(getActivity().getSupportFragmentManager());
                    } else {
                        showJoinRoomPrompt(mAdapter.getItem(position).user);
                    }
                }
            }
        });
        view.findViewById(R.id.btroomsCreate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCreateRoomDialog();
            }
        });
        // The handler is created here, before onResume first posts to it.
        mHandler = new Handler();
        mRoomsCallback = new ListRoomsCallback();
        return view;
    }

    private void showJoinRoomPrompt(String userName) {
        Bundle bundle = new Bundle();
        bundle.putString(DLG_BUNDLE_ARG_USERNAME, userName);
        StyledAlertDialog dlg = StyledAlertDialog.newPromptInstance(getString(R.string.web_rooms_room_joining),
                getString(R.string.web_rooms_room_joining_prompt, userName), bundle);
        dlg.setTargetFragment(this, DLG_ENTER_PROMPT);
        dlg.show(getActivity().getSupportFragmentManager());
    }

    private void showCreateRoomDialog() {
        CreateRoomDialog dlg = new CreateRoomDialog();
        dlg.setTargetFragment(this, DLG_CREATE_ROOM_ID);
        dlg.show(getActivity().getSupportFragmentManager());
    }

    private void requestJoinRoom(String username, String password) {
        ((BaseRestActivity)getActivity()).showWaitDialog(getString(R.string.connect));
        // Unregisters any earlier create or join callback so only the latest request is tracked.
        clearCallbacks();
        BaseCallback<Response> createCallback = new RoomCallback();
        mCallbacks.add(createCallback);
        SessionService.get().getGameRoomWebService().joinRoom(password,username,createCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh callback starts a new polling chain. A callback still in flight from before the
        // pause fails the identity check in onComplete and stops rescheduling, so only one chain
        // runs.
        mRoomsCallback = new ListRoomsCallback();
        mHandler.post(mRequestRoomsRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops polling while paused; pending room callbacks stay registered until destroy.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearCallbacks();
    }

    /**
     * Removes each tracked callback from the session service by its uid, then forgets them
     * locally.
     */
    private void clearCallbacks() {
        for (BaseCallback callback : mCallbacks) {
            SessionService.get().removeCallback(callback.getUid());
        }
        mCallbacks.clear();
    }

    private void showNoRooms() {
        mNoRoomsTextView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.INVISIBLE);
    }
    private void showRoomsList() {
        mNoRoomsTextView.setVisibility(View.INVISIBLE);
        mListView.setVisibility(View.VISIBLE);
    }
    /**
     * Receives each room-list poll. Comparing against mRoomsCallback decides which instance may
     * keep polling.
     */
    public class ListRoomsCallback extends BaseCallback<List<WebCustomRoom>> {

        @Override
        public void onBadRequestError(RetrofitError error) {
            // errors are ignored
        }

        /**
         * Example: after a pause and resume, the old callback completes with isResumed true but is
         * no longer mRoomsCallback, so it does not post a second timer.
         */
        @Override
        public void onComplete() {
            super.onComplete();
            // poll the room list again while the fragment is visible
            if (isResumed() && this == mRoomsCallback) {
                mHandler.postDelayed(mRequestRoomsRunnable, ROOMS_REQUEST_PERIOD_MILLIS);
            }
        }

        @Override
        public void success(List<WebCustomRoom> webCustomRooms, Response response) {
            super.success(webCustomRooms, response);
            // An empty reply shows the no-rooms text and hides the list. The adapter is updated in
            // both cases.
            if (webCustomRooms.size() == 0) {
                showNoRooms();
            } else {
                showRoomsList();
            }
            mAdapter.addRooms(webCustomRooms);
        }
    }

    /**
     * Holds the last room list received, replacing its items wholesale on each poll.
     */
    private static class RoomsAdapter extends BaseAdapter {
        private List<WebCustomRoom> mRooms;
        private Context mContext;

        public RoomsAdapter(Context context) {
            mRooms = new ArrayList<WebCustomRoom>();
            mContext = context;
        }

        @Override
        public int getCount() {
            return mRooms.size();
        }

        @Override
        public WebCustomRoom getItem(int i) {
            return mRooms.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int pos, View conv, ViewGroup viewGroup) {
            View row = conv;
            ViewHolder holder;
            // Inflates a row and caches its views on first use; recycled rows reuse the holder
            // from their tag.
            if (row == null) {
                row = View.inflate(mContext, R.layout.web_rooms_row_layout, null);
                holder = new ViewHolder();
                holder.user = (TextView) row.findViewById(R.id.web_rooms_list_user);
                holder.rating = (TextView) row.findViewById(R.id.web_rooms_list_rating);
                holder.password = (CheckBox) row.findViewById(R.id.web_rooms_list_password);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }
            WebCustomRoom room = mRooms.get(pos);
            holder.user.setText(room.user);
            holder.rating.setText(String.valueOf(room.rating));
            holder.password.setChecked(room.pass);
            return row;
        }

        public void addRooms(List<WebCustomRoom> rooms) {
            // Skips the refresh only when both the old and new lists are empty. Otherwise the
            // contents are replaced and the list is redrawn.
            if (mRooms.size() !=0 || rooms.size() != 0) {
                mRooms.clear();
                mRooms.addAll(rooms);
                notifyDataSetChanged();
            }

        }

        private static class ViewHolder {
            TextView user;
            TextView rating;
            CheckBox password;
        }
    }

    /**
     * Handles both create and join replies. On success it opens the game screen if the fragment is
     * still attached, and on completion it dismisses the wait dialog shown before the request.
     */
    public class RoomCallback extends BaseCallback<Response> {
        @Override
        public void success(Response webUserRoom, Response response2) {
            super.success(webUserRoom, response2);
            // getActivity is null once the fragment is detached, so a reply arriving after the
            // screen is gone does nothing here.
            if(getActivity() != null) {
                Intent intentGame = new Intent(getActivity(), RestGameActivity.class);
                startActivity(intentGame);
            }
        }

        @Override
        public void onBadRequestError(RetrofitError error) {
            // errors are ignored
        }

        @Override
        public void onComplete() {
            super.onComplete();
            if(getActivity() != null) {
                ((BaseRestActivity)getActivity()).cancelWaitDialog();
            }
        }
    }

    /**
     * Called by the create dialog with its chosen password. It follows the same wait-dialog and
     * tracked-callback steps as joining.
     */
    @Override
    public void requestCreateGame(String password) {
        ((BaseRestActivity)getActivity()).showWaitDialog(getString(R.string.web_rooms_room_creating));
        clearCallbacks();
        BaseCallback<Response> createCallback = new RoomCallback();
        mCallbacks.add(createCallback);
        SessionService.get().getGameRoomWebService().createRoom(password, createCallback);
    }

    /**
     * Password dialog result: the bundle returns the room owner's name stored when the dialog was
     * opened.
     */
    @Override
    public void onPasswordTyped(String password, Bundle args) {
        String username = args.getString(DLG_BUNDLE_ARG_USERNAME);
        requestJoinRoom(username, password);
    }

    @Override
    public void onOk(int requestCode, Bundle args) {
        // Only the join prompt is handled here; it joins an open room with an empty password.
        switch (requestCode) {
            case DLG_ENTER_PROMPT:
                String username = args.getString(DLG_BUNDLE_ARG_USERNAME);
                requestJoinRoom(username,"");
                break;
        }
    }
}
