/*
 * Holds one entry of a medal's record: a timestamp, a score and a place. Gson maps them from the
 * short JSON keys d, s and p, and as a Parcelable the constructor reads the three values in the
 * order writeToParcel writes them.
 */
package org.zalvario.games.longnards.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MedalHistory implements Parcelable {

    @SerializedName("d")
    public long timestamp;

    @SerializedName("s")
    public int score;

    @SerializedName("p")
    public int place;

    public MedalHistory() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The long goes first, then the two ints, and the Parcel constructor depends on this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.timestamp);
        dest.writeInt(this.score);
        dest.writeInt(this.place);
    }

    protected MedalHistory(Parcel in) {
        this.timestamp = in.readLong();
        this.score = in.readInt();
        this.place = in.readInt();
    }

    public static final Parcelable.Creator<MedalHistory> CREATOR = new Parcelable.Creator<MedalHistory>() {
        @Override
        public MedalHistory createFromParcel(Parcel source) {
            return new MedalHistory(source);
        }

        @Override
        public MedalHistory[] newArray(int size) {
            return new MedalHistory[size];
        }
    };
}
