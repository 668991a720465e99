/*
 * One race player's standing: the player name, points and losses, read from the JSON keys u, p and
 * l, plus a number no. All four fields travel in a Parcel and are written and read in the same
 * order.
 */
package org.zalvario.games.longnards.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TopRacePlayer implements Parcelable {

    /**
     * Expose with both flags false keeps Gson from reading or writing no when the Gson instance
     * honours Expose, so its value is carried only by parcels.
     */
    @Expose(deserialize = false, serialize = false)
    public int no;

    @SerializedName("u")
    public String player;

    @SerializedName("p")
    public int points;

    @SerializedName("l")
    public int loses;

    public TopRacePlayer() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.no);
        dest.writeString(this.player);
        dest.writeInt(this.points);
        dest.writeInt(this.loses);
    }

    protected TopRacePlayer(Parcel in) {
        this.no = in.readInt();
        this.player = in.readString();
        this.points = in.readInt();
        this.loses = in.readInt();
    }

    public static final Parcelable.Creator<TopRacePlayer> CREATOR = new Parcelable.Creator<TopRacePlayer>() {
        @Override
        public TopRacePlayer createFromParcel(Parcel source) {
            return new TopRacePlayer(source);
        }

        @Override
        public TopRacePlayer[] newArray(int size) {
            return new TopRacePlayer[size];
        }
    };
}
