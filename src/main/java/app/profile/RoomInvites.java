/*
 * Lists custom game rooms, polls the server for them while the page is resumed and visible, and
 * creates or joins rooms. refreshTask enqueues a list request; RoomListCallback fills the adapter,
 * switches between the empty view and the list, stamps lastRefreshTime and reposts refreshTask ten
 * seconds later, so polling is a self-renewing chain. Create and join requests go through
 * RoomJoinCallback, tracked in pendingCalls and cancelled before each new request and on pause;
 * success opens RestGameActivity. onResume and setUserVisibleHint start the chain through
 * scheduleRefresh, and onPause clears every handler message to stop it.
 */
package app.profile;

import org.zalvario.games.longnards.AppLog.AppLogger;
import app.dialogs.MessageDialogFragment;
import app.dialogs.OptionsDialogFragment;
import app.join.CustomRoomJoiner;

import app.net.ApiError;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.api.ApiResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.zalvario.games.longnards.rest.SessionService;
import org.zalvario.games.longnards.rest.callbacks.ResponseCallback;
import org.zalvario.games.longnards.rest.model.GameState;
import org.zalvario.games.longnards.rest.model.UserProfile;
import org.zalvario.games.longnards.rest.model.WebCustomRoom;
import org.zalvario.games.longnards.rest.ui.BaseRestActivity;
import org.zalvario.games.longnards.rest.ui.RestGameActivity;

public class RoomInvites extends Fragment implements OptionsDialogFragment.OptionsConfirmListener {
    private ListView roomList;
    private TextView emptyView;
    private RoomListAdapter roomAdapter;
    /**
     * Wall-clock millis of the last completed list request; 0 means none yet, so the first
     * scheduleRefresh posts at once.
     */
    private long lastRefreshTime;
    /**
     * Created in onCreateView without a looper argument, so it uses the creating thread's looper
     * and refreshTask runs there.
     */
    private Handler handler;
    private RoomListCallback roomListCallback;

    /**
     * Only sends the request; rescheduling happens in RoomListCallback.onComplete.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            AppLogger.append2("CustomRoomsFragment", "Request custom room list");
            SessionService.get().getGameRoomWebService().getCustomRooms().enqueue(roomListCallback);
        }
    };

    /**
     * Holds only create and join callbacks; the list callback is never added, so
     * cancelPendingCalls leaves polling alone.
     */
    private List<ResponseCallback> pendingCalls = new ArrayList<>();

    private CustomRoomJoiner roomMenu;

    /**
     * The two helpers keep exactly one of the list and the empty view visible; INVISIBLE keeps
     * each view's layout space.
     */
    static void showList(RoomInvites fragment) {
        fragment.emptyView.setVisibility(View.INVISIBLE);
        fragment.roomList.setVisibility(View.VISIBLE);
    }

    static void showEmpty(RoomInvites fragment) {
        fragment.emptyView.setVisibility(View.VISIBLE);
        fragment.roomList.setVisibility(View.INVISIBLE);
    }

    /**
     * Each callback is cancelled before the list is cleared, so no old create or join result
     * reaches this fragment after a new request.
     */
    private void cancelPendingCalls() {
        for (ResponseCallback call : pendingCalls) {
            call.cancell();
        }
        pendingCalls.clear();
    }

    // refreshes the room list at most every 10 seconds while the page is visible
    private void scheduleRefresh() {
        // Delay counts from the last completion. Trace: last refresh 4000 ms ago gives delay 6000
        // and a delayed post; 12000 ms ago gives -2000 and an immediate post. When hidden or not
        // resumed the queued task is removed; handler is null before onCreateView.
        if (isResumed() && visibleToUser) {
            long msFromLastRequest = System.currentTimeMillis() - lastRefreshTime;
            long delay = 10000L - msFromLastRequest;
            if (lastRefreshTime == 0 || delay <= 0) {
                handler.post(refreshTask);
            } else {
                handler.postDelayed(refreshTask, delay);
            }
            return;
        }
        if (handler != null) {
            handler.removeCallbacks(refreshTask);
        }
    }

    /**
     * A viewer join sends flag 1 and passes color -1 to the game; a player join sends 0 and color
     * 1. The wait dialog stays until the callback's onComplete.
     */
    public static void joinRoom2(RoomInvites fragment, final String roomue, final String password, final boolean forViewer) {
        ((BaseRestActivity) fragment.getActivity()).showWaitDialog(fragment.getString(R.string.joining_room));
        fragment.cancelPendingCalls();
        final RoomJoinCallback callback = fragment.new RoomJoinCallback(forViewer ? -1 : 1);
        fragment.pendingCalls.add(callback);
        SessionService.get().getGameRoomWebService().joinRoom(password, roomue, forViewer ? 1 : 0).enqueue(callback);
    }

    public static void onRoomItemClick(RoomInvites fragment, AdapterView parent, View view, int position, long id) {
        // Only positions inside the adapter's rooms are handled; roomMenu's checkAndJoin decides
        // the password and viewer choice and calls back into joinRoom2.
        if (position < fragment.roomAdapter.getCount()) {
            final WebCustomRoom room = fragment.roomAdapter.getRoom(position);
            fragment.roomMenu.checkAndJoin(room, (roomue, password, forViewer) -> joinRoom2(fragment, roomue, password, forViewer));
        }
    }

    @Override
    public void onOptionsConfirmed(String name, boolean pass, boolean canViewed) {
        ((BaseRestActivity) getActivity()).showWaitDialog(getString(R.string.creating_room));
        cancelPendingCalls();
        final RoomJoinCallback callback = new RoomJoinCallback(0);
        pendingCalls.add(callback);
        SessionService.get().getGameRoomWebService().createRoom(name, pass ? 1 : 0, canViewed ? 1 :0).enqueue(callback);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.room_fragment, container, false);
        emptyView = rootView.findViewById(R.id.emptyList);
        roomAdapter = new RoomListAdapter(getActivity());
        roomList = rootView.findViewById(R.id.roomList);
        roomList.setAdapter(roomAdapter);
        roomList.setOnItemClickListener((parent, view, position, id) -> onRoomItemClick(this, parent, view, position, id));
        rootView.findViewById(R.id.createButton).setOnClickListener(v -> OptionsDialogFragment.newInstance().show(getParentFragmentManager(), "options dialog"));
        handler = new Handler();
        roomListCallback = new RoomListCallback();
        rootView.findViewById(R.id.tutorialButton).setOnClickListener(v -> StartGameActivity.showTutorialActivity(getActivity()));
        rootView.findViewById(R.id.multiButton).setOnClickListener(v -> StartGameActivity.showRaceActivity(getActivity()));
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelPendingCalls();
        handler.removeCallbacksAndMessages(null);
        AppLogger.append2("CustomRoomsFragment", "on pause");
        roomMenu = null;
    }


    @Override
    public void onResume() {
        super.onResume();
        // An immediate refresh is posted here when the page is not visible to the user; while
        // visible, scheduleRefresh below starts the polling chain.
        if (!visibleToUser) {
            handler.post(refreshTask);
        }
        AppLogger.append2("CustomRoomsFragment", "on resume");
        scheduleRefresh();
        // Rebuilt on every resume with the current activity and its fragment manager, and dropped
        // again in onPause.
        roomMenu = new CustomRoomJoiner(getActivity(), getActivity().getSupportFragmentManager());
    }

    /**
     * Last value passed to setUserVisibleHint; false until the first call.
     */
    boolean visibleToUser;

    @Override
    public void setUserVisibleHint(boolean visibleToUser) {
        super.setUserVisibleHint(visibleToUser);
        // Acting only on a change keeps a repeated hint from posting a second refresh.
        if (this.visibleToUser != visibleToUser) {
            this.visibleToUser = visibleToUser;
            scheduleRefresh();
        }
    }

    public class RoomListCallback extends ResponseCallback<List<WebCustomRoom>> {

        @Override
        public void onComplete() {
            super.onComplete();
            lastRefreshTime = System.currentTimeMillis();
            if (isResumed() && visibleToUser) {
                handler.postDelayed(refreshTask, 10000L);
            }
        }

        @Override
        public void success(ApiResponse<List<WebCustomRoom>> apiResponse) {
            super.success(apiResponse);
            List<WebCustomRoom> rooms = apiResponse.getBody();
            // The response list is sorted in place by WebCustomRoom's natural order before the
            // adapter copies it.
            if (rooms.size() == 0) {
                showEmpty(RoomInvites.this);
            } else {
                Collections.sort(rooms);
                RoomInvites.showList(RoomInvites.this);
            }
            roomAdapter.setRooms(rooms);
        }
    }

    public class RoomJoinCallback extends ResponseCallback<ApiError> {
        /**
         * 1 joins as a player, -1 as a viewer, 0 is the room creator; sent to the game screen as
         * "player color key".
         */
        int playerColor;

        public RoomJoinCallback(int playerColor) {
            this.playerColor = playerColor;
        }

        @Override
        public void onBadRequestError(ApiError error) {
            super.onBadRequestError(error);
            // getMessage declares IOException, so the message is read on a background thread and
            // the dialog is posted back to the UI thread while an activity is still attached.
            new Thread() {
                @Override
                public void run() {
                    try {
                        final String msessage = error.getMessage();
                        if (RoomInvites.this.getActivity() != null) {
                            RoomInvites.this.getActivity().runOnUiThread(() ->
                                    MessageDialogFragment.newInstance(getString(R.string.join_room_error), msessage).show(getParentFragmentManager(), "MessageDialog"));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }

        @Override
        public void onComplete() {
            // Hides the wait dialog opened by joinRoom2 or onOptionsConfirmed, if the fragment is
            // still attached.
            super.onComplete();
            if (RoomInvites.this.getActivity() != null) {
                ((BaseRestActivity) RoomInvites.this.getActivity()).hideWaitDialog();
            }
        }

        @Override
        public void success(ApiResponse<ApiError> apiResponse) {
            super.success(apiResponse);
            if (RoomInvites.this.getActivity() == null) {
                return;
            }
            // The game opens with the chosen color and, when a profile is loaded, its rating;
            // request code 100 routes the result to the hosting activity's onActivityResult.
            final Intent intent = new Intent(getActivity(), RestGameActivity.class);
            final int flags = RestGameActivity.DEFAULT_FLAG;
            intent.putExtra("player color key", playerColor);
            UserProfile currentProfile = SessionService.get().getCurrentProfile();
            if (currentProfile != null) {
                intent.putExtra("rating key", currentProfile.rating);
            }
            getActivity().startActivityForResult(intent, 100);
        }
    }

    /**
     * Any state other than 3 opens the game screen without extras; state 3 and a bad request both
     * show the same unavailable-room dialog.
     */
    class GameStateCallback extends ResponseCallback<GameState> {
        @Override
        public void onBadRequestError(ApiError error) {
            super.onBadRequestError(error);
            if (getActivity() == null) {
                return;
            }
            MessageDialogFragment.newInstance(getString(R.string.join_room_error), getString(R.string.room_is_unavailable))
                    .show(getParentFragmentManager(), "MessageDialog");
        }

        @Override
        public void success(ApiResponse<GameState> apiResponse) {
            super.success(apiResponse);
            if (getActivity() == null) {
                return;
            }
            GameState gameState = apiResponse.getBody();
            if (gameState.state != 3) {
                if (getActivity() == null) {
                    return;
                }
                final Intent intent = new Intent(getActivity(), RestGameActivity.class);
                getActivity().startActivityForResult(intent, 100);
            } else {
                MessageDialogFragment.newInstance(getString(R.string.join_room_error), getString(R.string.room_is_unavailable))
                        .show(getParentFragmentManager(), "MessageDialog");
            }
        }
    }

    private static class RoomListAdapter extends BaseAdapter {
        /**
         * Owns its own list; setRooms copies the given rooms into it rather than keeping the
         * caller's list.
         */
        private List<WebCustomRoom> rooms = new ArrayList<>();
        private Context context;

        public RoomListAdapter(Context context) {
            this.context = context;
        }

        public void setRooms(List<WebCustomRoom> roomList) {
            // Both empty means nothing changed, so the redraw from notifyDataSetChanged is
            // skipped.
            if (rooms.size() == 0 && roomList.size() == 0) {
                return;
            }
            rooms.clear();
            rooms.addAll(roomList);
            RoomListAdapter.this.notifyDataSetChanged();
        }

        public WebCustomRoom getRoom(int position) {
            return rooms.get(position);
        }

        @Override
        public int getCount() {
            return rooms.size();
        }

        @Override
        public Object getItem(int position) {
            return rooms.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        private static class RoomViewHolder {
            TextView userText;
            TextView ratingText;
            CheckBox passCheckBox;
            ImageView viewedIcon;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RoomViewHolder holder;
            // A new row is inflated only when no recycled view exists; recycled rows reuse the
            // holder stored in the tag, avoiding repeated findViewById calls.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.room_list_item, null);
                holder = new RoomViewHolder();
                holder.userText = convertView.findViewById(R.id.userText);
                holder.ratingText = convertView.findViewById(R.id.ratingText);
                holder.passCheckBox = convertView.findViewById(R.id.passCheckBox);
                holder.viewedIcon = convertView.findViewById(R.id.viewedIcon);
                convertView.setTag(holder);
            } else {
                holder = (RoomViewHolder) convertView.getTag();
            }
            WebCustomRoom room = rooms.get(position);
            holder.userText.setText(room.user);
            holder.ratingText.setText(String.valueOf(room.rating));
            holder.passCheckBox.setChecked(room.pass);
            // INVISIBLE rather than GONE keeps every row's layout the same whether or not viewers
            // are allowed.
            holder.viewedIcon.setVisibility(room.canViewed ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }
    }

}
