/*
 * Represents one game action as a type code, an int payload and a player color, and can be passed
 * between Android components as a Parcelable. The three factory methods fill the payload according
 * to the type: one die value, two die values, or from/to point pairs for checker moves.
 * calcMovePoints reads those pairs through Desc.relativeDistance to total the distance moved. The
 * parcel constructor and writeToParcel must keep the same field order.
 */
package org.zalvario.games.longnards.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import org.zalvario.games.longnards.engine.Desc;

public class GameMove implements Parcelable {
    public static final int MOVE_TYPE_ONE_DICE = 0;
    public static final int MOVE_TYPE_TWO_DICES = 1;
    public static final int MOVE_TYPE_FISHKA_MOVE = 2;

    public static final Creator<GameMove> CREATOR = new Creator<GameMove>() {
        @Override
        public GameMove createFromParcel(Parcel parcel) {
            return new GameMove(parcel);
        }

        @Override
        public GameMove[] newArray(int i) {
            return new GameMove[i];
        }
    };
    /**
     * 0-one dice 1-two dices 2-move
     */
    public int type;
    public int[] data;
    public int color;

    public GameMove() {
    }

    public GameMove(Parcel parcel) {
        type = parcel.readInt();
        // The length is written ahead of the array; a negative length leaves data null instead of
        // allocating an array.
        int len = parcel.readInt();
        if (len >= 0) {
            data = new int[len];
            parcel.readIntArray(data);
        }
        color = parcel.readInt();
    }

    public static GameMove diceThrow(int color, int dice) {
        GameMove move = new GameMove();
        move.type = MOVE_TYPE_ONE_DICE;
        move.data = new int[]{dice};
        move.color = color;
        return move;
    }

    public static GameMove dicesThrow(int color, int dice1, int dice2) {
        GameMove move = new GameMove();
        move.type = MOVE_TYPE_TWO_DICES;
        move.data = new int[]{dice1, dice2};
        move.color = color;
        return move;
    }

    /**
     * The payload is read in pairs: element 2k is a start point and element 2k+1 its target, as
     * calcMovePoints expects. A null varargs array becomes an empty payload.
     */
    public static GameMove move(int color, int... fishkaTo) {
        GameMove move = new GameMove();
        move.type = MOVE_TYPE_FISHKA_MOVE;
        if (fishkaTo == null) {
            move.data = new int[]{};
        } else {
            move.data = fishkaTo;
        }
        move.color = color;
        return move;
    }

    /**
     * Sums Desc.relativeDistance over each from/to pair for this move's color; dice types and an
     * empty payload give 0. For data {a, b, c, d} the result is distance(a, b) plus distance(c,
     * d).
     */
    public int calcMovePoints() {
        int sum = 0;
        if (isMove() && data != null && data.length != 0) {
            for (int i = 0; i < data.length; i = i + 2) {
                int points = Desc.relativeDistance(color, data[i], data[i + 1]);
                sum = sum + points;
            }
        }
        return sum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isDice() {
        return type == MOVE_TYPE_ONE_DICE;
    }

    public boolean isDices() {
        return type == MOVE_TYPE_TWO_DICES;
    }

    public boolean isMove() {
        return type == MOVE_TYPE_FISHKA_MOVE;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{\"type\":");
        sb.append(type);
        sb.append(",\"data\":");
        sb.append(Arrays.toString(data));
        sb.append(" ,\"color\":");
        sb.append(color);
        sb.append("}");
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(type);
        // The length goes first so the parcel constructor can size data before reading the
        // elements.
        parcel.writeInt(data.length);
        parcel.writeIntArray(data);
        parcel.writeInt(color);
    }
}
