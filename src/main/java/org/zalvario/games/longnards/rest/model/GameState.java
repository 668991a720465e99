/*
 * Holds one game as sent by the server: phase, whose turn it is, the board before and after the
 * last step, dice, clocks, move list, result and players. from builds it from a JSON message with
 * Gson. The Parcel constructor and writeToParcel mirror each other field for field so the state
 * can be passed between Android components. Moves and surrenders go through the parcel as Gson
 * JSON strings rather than as typed arrays.
 */
package org.zalvario.games.longnards.rest.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Arrays;

import org.zalvario.games.longnards.db.model.GameHistory;
import org.json.JSONObject;

public class GameState implements Parcelable {

    public static final Creator<GameState> CREATOR = new Creator<GameState>() {
        @Override
        public GameState createFromParcel(Parcel parcel) {
            return new GameState(parcel);
        }

        @Override
        public GameState[] newArray(int i) {
            return new GameState[i];
        }
    };

    /**
     * Values for state, the game phase, from waiting through to finished.
     */
    public static final int GAME_STATE_WAIT = 0;
    public static final int GAME_STATE_DISPUTE = 1;
    public static final int GAME_STATE_GAME = 2;
    public static final int GAME_STATE_OVER = 3;
    public int state;
    public boolean active;
    public int turn;
    /**
     * These arrays are pre-sized because readIntArray fills an existing array, so the parcel
     * constructor needs them before it reads. Each board array has 24 points.
     */
    public int[] descBefore = new int[24];
    public int[] descCurrent = new int[24];
    public int[] dices = new int[2];
    public boolean timer;
    /**
     * The two clock arrays go through the parcel only when timer is true.
     */
    public int[] timeleft = new int[2];
    public int[] timeturn = new int[2];
    public GameMove[] moves;
    public String guid;
    public int color;
    public int winner;
    public GameHistory.WinType winType;
    public int diff;
    public String player1;
    public String player2;
    public GameHistory.WinType[] surrenders;

    public GameState() {
    }

    public GameState(Parcel parcel) {
        state = parcel.readInt();
        active = parcel.readInt() == 1;
        turn = parcel.readInt();
        parcel.readIntArray(descBefore);
        parcel.readIntArray(descCurrent);
        parcel.readIntArray(dices);
        timer = parcel.readInt() == 1;
        // The clocks are present only when the writer's timer flag was set; reading them otherwise
        // would shift every later field.
        if (timer) {
            parcel.readIntArray(timeleft);
            parcel.readIntArray(timeturn);
        }
        color = parcel.readInt();
        winner = parcel.readInt();
        // A null or empty string means there is no win type; any other string must match a WinType
        // constant name, because valueOf throws for unknown names.
        String wt = parcel.readString();
        if (!TextUtils.isEmpty(wt)) {
            winType = GameHistory.WinType.valueOf(wt);
        }
        diff = parcel.readInt();
        player1 = parcel.readString();
        player2 = parcel.readString();
        guid = parcel.readString();
        // Moves and surrenders arrive as the JSON text that writeToParcel produced. A null array
        // was written as JSON null and reads back as null.
        Gson gson = new GsonBuilder().create();
        moves = gson.fromJson(parcel.readString(), GameMove[].class);
        surrenders = gson.fromJson(parcel.readString(), GameHistory.WinType[].class);
    }

    /**
     * Converts the JSONObject back to text and lets Gson map its keys onto the public fields by
     * name.
     */
    public static GameState from(JSONObject message) {
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(message.toString(), GameState.class);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(" state:").append(state)
                .append(" active:")
                .append(active)
                .append(" turn:")
                .append(turn)
                .append("\n desc:")
                .append(Arrays.toString(descCurrent))
                .append("\n time:")
                .append(Arrays.toString(timeleft))
                .append("\n moves:")
                .append(Arrays.toString(moves))
                .append("\n winType:")
                .append(winType)
                .append(" winner:")
                .append(winner)
                .append("\n surr:")
                .append(Arrays.toString(surrenders));
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(state);
        parcel.writeInt(active ? 1 : 0);
        parcel.writeInt(turn);
        parcel.writeIntArray(descBefore);
        parcel.writeIntArray(descCurrent);
        parcel.writeIntArray(dices);
        parcel.writeInt(timer ? 1 : 0);
        if (timer) {
            parcel.writeIntArray(timeleft);
            parcel.writeIntArray(timeturn);
        }
        parcel.writeInt(color);
        parcel.writeInt(winner);
        // The win type is stored by constant name so the reader can restore it with valueOf; it is
        // null when there is no win type.
        parcel.writeString(winType == null ? null : winType.toString());
        parcel.writeInt(diff);
        parcel.writeString(player1);
        parcel.writeString(player2);
        parcel.writeString(guid);
        Gson gson = new GsonBuilder().create();
        parcel.writeString(gson.toJson(moves));
        parcel.writeString(gson.toJson(surrenders));
    }
}
