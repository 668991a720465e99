/*
 * Describes one game in a race: the opponent, how the game was won and the points. Gson reads them
 * from the JSON keys u, t and p, and the object is passed between components as a Parcelable.
 */
package org.zalvario.games.longnards.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import org.zalvario.games.longnards.db.model.GameHistory;

public class RaceGame implements Parcelable {

    @SerializedName("u")
    public String opponent;

    @SerializedName("t")
    public GameHistory.WinType type;

    @SerializedName("p")
    public int points;

    public RaceGame() {

    }

    @Override
    public String toString() {
        return "RaceGame{" +
                "opponent='" + opponent + '\'' +
                ", type=" + type +
                ", points=" + points +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The win type is written as its enum ordinal, or -1 when it is null. The Parcel constructor
     * maps -1 back to null and any other value through WinType.values(), so ordinal 2 comes back
     * as the third constant, and the enum order has to match on both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.opponent);
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeInt(this.points);
    }

    protected RaceGame(Parcel in) {
        this.opponent = in.readString();
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : GameHistory.WinType.values()[tmpType];
        this.points = in.readInt();
    }

    public static final Parcelable.Creator<RaceGame> CREATOR = new Parcelable.Creator<RaceGame>() {
        @Override
        public RaceGame createFromParcel(Parcel source) {
            return new RaceGame(source);
        }

        @Override
        public RaceGame[] newArray(int size) {
            return new RaceGame[size];
        }
    };
}
