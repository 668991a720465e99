/*
 * A medal held by a user, with an id, name, description, a date as text, a tag and a score
 * history, read from short JSON keys. As a Parcelable, it writes the strings in order followed by
 * the MedalHistory array, which the Parcel constructor rebuilds through MedalHistory.CREATOR.
 */
package org.zalvario.games.longnards.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UserMedal implements Parcelable {

    @SerializedName("i")
    public String id;

    @SerializedName("n")
    public String name;

    @SerializedName("l")
    public String description;

    @SerializedName("d")
    public String date;

    @SerializedName("t")
    public String tag;

    @SerializedName("h")
    public MedalHistory[] histories;

    public UserMedal() {
    }

    /**
     * Identity is the id alone and allows null: two medals with null ids are equal, and both hash
     * to 0.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserMedal userMedal = (UserMedal) o;

        return id != null ? id.equals(userMedal.id) : userMedal.id == null;

    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.date);
        dest.writeString(this.tag);
        // The history array goes last as a typed array, so each MedalHistory writes its own fields
        // with the given flags.
        dest.writeTypedArray(this.histories, flags);
    }

    protected UserMedal(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.description = in.readString();
        this.date = in.readString();
        this.tag = in.readString();
        this.histories = in.createTypedArray(MedalHistory.CREATOR);
    }

    public static final Parcelable.Creator<UserMedal> CREATOR = new Parcelable.Creator<UserMedal>() {
        @Override
        public UserMedal createFromParcel(Parcel source) {
            return new UserMedal(source);
        }

        @Override
        public UserMedal[] newArray(int size) {
            return new UserMedal[size];
        }
    };
}
