/*
 * Holds one finished game, stored as a Cupboard row and passed between components as a Parcelable.
 * It is filled from a server HistoryBrief or from a Parcel. The Parcel constructor must read
 * fields in the same order writeToParcel writes them. _id is not parcelled, so it is null after
 * unparcelling.
 */
package org.zalvario.games.longnards.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.zalvario.games.longnards.rest.model.HistoryBrief;

public class GameHistory implements Parcelable {

	/**
	 * Boxed so that it stays null until the row has an id.
	 */
	public Long _id;

	public String winner;

	public String loser;
	
	public long date;
	
	public int ratingDiff;

	public String uid;
	
	public int leftCount;
	
	public WinType type;
	
	public GameHistory() {
		
	}

	protected GameHistory(Parcel in) {
		winner = in.readString();
		loser = in.readString();
		date = in.readLong();
		ratingDiff = in.readInt();
		uid = in.readString();
		leftCount = in.readInt();
		int typeValue = in.readInt();
		// An ordinal past the end of WinType falls back to STANDARD.
		if (typeValue < WinType.values().length) {
			type = WinType.values()[typeValue];
		} else {
			type = WinType.STANDARD;
		}
	}

	@Override
    public int describeContents() {
	    return 0;
    }

	public void setFromBrief(String username, HistoryBrief g) {
		date = g.d;
		leftCount = 0;
		// The sign of g.r decides the winner: g.r = 12 makes username the winner with a ratingDiff
		// of 12, g.r = -12 makes g.p the winner with a ratingDiff of 12, and g.r = 0 counts as a
		// loss with a ratingDiff of 0. uid is left unchanged.
		if (g.r > 0) {
			winner = username;
			loser = g.p;
			ratingDiff = g.r;
		} else {
			loser = username;
			winner = g.p;
			ratingDiff = -g.r;
		}
		if (g.t >= 0 && g.t < WinType.values().length) {
			type = WinType.values()[g.t];
		} else {
			type = WinType.STANDARD;
		}
    }

	public static final Parcelable.Creator<GameHistory> CREATOR = new Parcelable.Creator<GameHistory>() {
		@Override
		public GameHistory createFromParcel(Parcel in) {
			return new GameHistory(in);
		}

		@Override
		public GameHistory[] newArray(int size) {
			return new GameHistory[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(winner);
		dest.writeString(loser);
		dest.writeLong(date);
		dest.writeInt(ratingDiff);
		dest.writeString(uid);
		dest.writeInt(leftCount);
		// type must be non-null; its ordinal is what the Parcel carries.
		dest.writeInt(type.ordinal());
	}

	
	/**
	 * Read back by ordinal, so reordering these constants changes the meaning of values already
	 * parcelled or received.
	 */
	public static enum WinType {
		STANDARD,
		MARS,
		KOKS,
		HOME_MARS,
		LEAVE,
		LOSE;
	}
}
