/*
 * Lists the rooms the user can watch and lets them join one as a spectator. Rooms are fetched from
 * the user service on every resume and sorted by kind into three sections of a sticky-header list.
 * Tapping a row stores that room and shows a confirmation dialog, and the dialog's onOk then
 * requests observation by the room's guid. A successful join starts the game activity. Both
 * request callbacks are kept in fields so onPause can cancel whichever is in flight.
 */
package org.zalvario.games.longnards.rest.ui;

import okhttp3.ResponseBody;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import org.zalvario.games.longnards.dialogs.StyledAlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;


import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.rest.SessionService;
import org.zalvario.games.longnards.rest.callback.BaseCallback;
import org.zalvario.games.longnards.rest.model.ErrorResponse;
import org.zalvario.games.longnards.rest.model.ObservableRoom;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import widgets.RoomsAdapter;

public class ObservableRoomsActivity extends BaseRestActivity implements StyledAlertDialog.AlertDialogListener {
    public static final int NO_TRANSITION = 0;

    private RoomsAdapter roomsAdapter;
    private RoomsCallback roomsCallback;
    private JoinRoomCallback joinCallback;
    /**
     * Set when a row is tapped and read back in onOk, so a later tap before confirming replaces
     * the room that gets joined.
     */
    private ObservableRoom chosenRoom;

    private class RoomsCallback extends BaseCallback<ObservableRoom[]> {

        @Override
        public void success(Response<ObservableRoom[]> response) {
            super.success(response);
            ObservableRoom[] rooms = response.body();
            distributeRooms(rooms);
        }
    }

    /**
     * Sorts by kind: 0 goes to water, 1 to master, 2 to partner, and any other kind is left out.
     * Sections are added as master, partner, water, so the order differs from kind order. For
     * kinds [2, 0, 1], section 0 holds the kind-1 room, section 1 the kind-2 room and section 2
     * the kind-0 room.
     */
    private void distributeRooms(ObservableRoom[] rooms) {
        final ArrayList<ObservableRoom> master = new ArrayList<>();
        final ArrayList<ObservableRoom> partner = new ArrayList<>();
        final ArrayList<ObservableRoom> water = new ArrayList<>();
        for (ObservableRoom r : rooms){
            switch (r.kind){
                case 0 :
                    water.add(r);
                    break;
                case 1 :
                    master.add(r);
                    break;
                case 2 :
                    partner.add(r);
                    break;
            }
        }
        this.roomsAdapter.addSection(0, master);
        this.roomsAdapter.addSection(1, partner);
        this.roomsAdapter.addSection(2, water);
        // Sections are added first and the list is redrawn once, after all three are in place.
        this.roomsAdapter.notifyDataSetChanged();
    }

    /**
     * Takes the activity as a parameter so the refresh button's lambda can reach loadRooms, which
     * is private.
     */
    public static void onRefreshClick(ObservableRoomsActivity activity, View view) {
        activity.loadRooms();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish() so this closing animation replaces the default exit
        // transition.
        overridePendingTransition(R.anim.poetto_npuszke_modal_close, R.anim.nothing);
    }

    /**
     * The adapter position is mapped back to its room, whose player1 and player2 fill the
     * confirmation message. Confirmation comes back through onOk, not through this method.
     */
    public static void onRoomClicked(final ObservableRoomsActivity activity, AdapterView parent, View view, int location, long id) {
        ObservableRoom room = activity.roomsAdapter.getItem(location);
        final StyledAlertDialog messageDialogFragment = StyledAlertDialog.newPromptInstance(activity.getString(R.string.room_join_confirm_title), activity.getString(R.string.room_join_confirm_message, room.player1, room.player2), null);
        // Stored before the dialog is shown, because onOk receives no room and relies on this
        // field.
        activity.chosenRoom = room;
        messageDialogFragment.show(activity.getSupportFragmentManager(), "StyledAlertDialog");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.pritch_chmoke_modal_open, R.anim.poetto_npuszke_modal_close);
        setContentView(R.layout.activity_rooms_list);
        findViewById(R.id.rooms_refresh).setOnClickListener(v -> onRefreshClick(this, v));
        findViewById(R.id.rooms_close).setOnClickListener(v -> finish());
        StickyListHeadersListView listView = (StickyListHeadersListView) findViewById(R.id.rooms_list);
        roomsAdapter = new RoomsAdapter(this);
        listView.setAdapter(roomsAdapter);
        listView.setOnItemClickListener((adapterView, view, i, l) -> onRoomClicked(ObservableRoomsActivity.this, adapterView, view, i, l));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // joinCallback stays null until a join is confirmed, and roomsCallback until the first
        // load, so both need the checks.
        if (roomsCallback != null) {
            roomsCallback.cancell();
        }
        if (joinCallback != null){
            joinCallback.cancell();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Loading here instead of in onCreate refreshes the list each time the activity returns to
        // the front, including after the game activity closes.
        loadRooms();
    }
    /**
     * Each call replaces roomsCallback, so onPause cancels only the most recent rooms request.
     */
    private void loadRooms() {
        (roomsCallback = new RoomsCallback()).doCall(SessionService.get().getUserService().allObservableRooms());
    }
    @Override
    public void onOk(int requestId, Bundle bundle) {
        // Ignores requestId and bundle and acts on whatever room was tapped last.
        joinRoom(chosenRoom);
    }
    /**
     * Like loadRooms, it keeps the newest callback so onPause can cancel it.
     */
    public void joinRoom(ObservableRoom room) {
        (joinCallback = new JoinRoomCallback()).doCall(SessionService.get().getUserService().observeByGuid(room.guid));
    }

    public class JoinRoomCallback extends BaseCallback<ResponseBody> {
        @Override
        public void onBadRequestError(ResponseBody errorBody) {
            // The error body can be read only once, so the toast path depends on reading it here.
            // A body that does not parse to an ErrorResponse can leave the result null, and
            // then no toast is shown.
            Gson gson = new Gson();
            // The base handling runs before the body is parsed.
            super.onBadRequestError(errorBody);
            try {
                ErrorResponse response = gson.fromJson(errorBody.string(), ErrorResponse.class);
                if (response != null) {
                    Toast.makeText(ObservableRoomsActivity.this, response.description, Toast.LENGTH_SHORT).show();
                }
            } catch (IOException | JsonParseException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void success(Response<ResponseBody> response) {
            super.success(response);
            Intent rest = new Intent(ObservableRoomsActivity.this, RestGameActivity.class);
            // -1 opens the game as a spectator
            rest.putExtra("player color key", -1);
            // Started for a result under request code 100.
            startActivityForResult(rest, 100);
        }
    }
}
