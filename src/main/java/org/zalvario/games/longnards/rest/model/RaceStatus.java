/*
 * Carries a player's race state as sent under short JSON keys: the phase, minutes to the end,
 * points and losses with their limits, the games played, thresholds and medals. Gson fills the
 * public fields. As a Parcelable, the object writes them in one order that the Parcel constructor
 * reads back the same way, and the nested RaceGame array is rebuilt through RaceGame.CREATOR.
 */
package org.zalvario.games.longnards.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class RaceStatus implements Parcelable {

    /**
     * Phase of the race. The parcel stores its ordinal, so reordering the constants changes how
     * parceled values read back.
     */
    public enum STATE {
        IDLE,
        WAIT,
        RUNNING,
        FINISHING
    }

    @SerializedName("s")
    public STATE state;

    @SerializedName("e")
    public int endsInMin;

    @SerializedName("m")
    public int maxLoses;

    @SerializedName("u")
    public String username;

    @SerializedName("p")
    public int points;

    @SerializedName("l")
    public int loses;

    @SerializedName("t")
    public int threshold;

    @SerializedName("g")
    public RaceGame[] games;

    @SerializedName("ts")
    public int[] thresholds;

    @SerializedName("ms")
    public String[] medals;

    public RaceStatus() {

    }

    /**
     * The text lists the scalar fields and the games but leaves out thresholds and medals.
     */
    @Override
    public String toString() {
        return "RaceStatus{" +
                "state=" + state +
                ", endsInMin=" + endsInMin +
                ", maxLoses=" + maxLoses +
                ", username='" + username + '\'' +
                ", points=" + points +
                ", loses=" + loses +
                ", threshold=" + threshold +
                ", games=" + Arrays.toString(games) +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * state is written as its ordinal, or -1 for null. The three arrays go last, and the typed
     * array lets each RaceGame write itself with the same flags.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.state == null ? -1 : this.state.ordinal());
        dest.writeInt(this.endsInMin);
        dest.writeInt(this.maxLoses);
        dest.writeString(this.username);
        dest.writeInt(this.points);
        dest.writeInt(this.loses);
        dest.writeInt(this.threshold);
        dest.writeTypedArray(this.games, flags);
        dest.writeIntArray(this.thresholds);
        dest.writeStringArray(this.medals);
    }

    /**
     * Reads in exactly the write order, and -1 restores a null state.
     */
    protected RaceStatus(Parcel in) {
        int tmpState = in.readInt();
        this.state = tmpState == -1 ? null : STATE.values()[tmpState];
        this.endsInMin = in.readInt();
        this.maxLoses = in.readInt();
        this.username = in.readString();
        this.points = in.readInt();
        this.loses = in.readInt();
        this.threshold = in.readInt();
        this.games = in.createTypedArray(RaceGame.CREATOR);
        this.thresholds = in.createIntArray();
        this.medals = in.createStringArray();
    }

    public static final Parcelable.Creator<RaceStatus> CREATOR = new Parcelable.Creator<RaceStatus>() {
        @Override
        public RaceStatus createFromParcel(Parcel source) {
            return new RaceStatus(source);
        }

        @Override
        public RaceStatus[] newArray(int size) {
            return new RaceStatus[size];
        }
    };
}
