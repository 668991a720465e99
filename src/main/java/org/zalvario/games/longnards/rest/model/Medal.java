/*
 * Holds one medal's data, with default and localized texts, an icon and a creation time, and
 * carries it between Android components as a Parcelable. Fields are filled by setters after the
 * no-argument constructor, or read back from a Parcel in the same order that writeToParcel puts
 * them. The CREATOR rebuilds instances from parcels. Two medals are equal when their ids are
 * equal.
 */
package org.zalvario.games.longnards.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.join.AppUtils;

public class Medal implements Parcelable {

    private String id;
    private String name;
    private String description;

    private String nameRu;
    private String descriptionRu;

    private String icon;

    private long dateCreated;

    private String tag;

    /**
     * Starts with an empty icon and stamps the creation time from AppUtils, so a medal built in
     * code has both set before any setter runs.
     */
    public Medal() {
        this.icon = "";
        this.dateCreated = AppUtils.currentTimeMillisNow();
    }

    public long getDateCreated() {
        return dateCreated;
    }

    public String getDescription() {
        return description;
    }

    public String getDescriptionRu() {
        return descriptionRu;
    }

    public String getId() {
        return id;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getNameRu() {
        return nameRu;
    }

    public void setDateCreated(long dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDescriptionRu(String descriptionRu) {
        this.descriptionRu = descriptionRu;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameRu(String nameRu) {
        this.nameRu = nameRu;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Equality and hashCode use only id, so two medals with different texts but the same id count
     * as one, for example in a set. id has to be set before either method is called.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Medal medal = (Medal) o;

        return id.equals(medal.id);

    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed order that the Parcel constructor reads back step by step, so
     * adding or moving a field means changing both places the same way.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.nameRu);
        dest.writeString(this.descriptionRu);
        dest.writeString(this.icon);
        dest.writeLong(this.dateCreated);
        dest.writeString(this.tag);
    }

    protected Medal(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.description = in.readString();
        this.nameRu = in.readString();
        this.descriptionRu = in.readString();
        this.icon = in.readString();
        this.dateCreated = in.readLong();
        this.tag = in.readString();
    }

    public static final Creator<Medal> CREATOR = new Creator<Medal>() {
        @Override
        public Medal createFromParcel(Parcel source) {
            return new Medal(source);
        }

        @Override
        public Medal[] newArray(int size) {
            return new Medal[size];
        }
    };
}
