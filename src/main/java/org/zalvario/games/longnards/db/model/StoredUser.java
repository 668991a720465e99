/*
 * Holds a locally stored player profile row, copied from a server UserProfile. The win, loss and
 * leave counters start at 0 when the no-argument constructor is used, while the other boxed fields
 * stay null until set.
 */
package org.zalvario.games.longnards.db.model;

import nl.qbusict.cupboard.annotation.Index;

import java.util.Date;

import org.zalvario.games.longnards.rest.model.UserProfile;

public class StoredUser {

	public Long _id;

	/**
	 * Names must match exactly to collide here, but the provider looks rows up by lower(name).
	 */
	@Index(unique=true)
	public String name; 
	
	public String avatarUrl;
	
	public String achievements;
	
	public Integer rating;
	
	public String deviceOs;
	
	/**
	 * Filled from the profile's ban time; isBanned treats a time in the future as an active ban.
	 */
	public Date dateCreated;
	
	public Integer ladderPosition;

	public Integer avatarCrc32;
	
	public Integer wins = 0;
	public Integer winsMars = 0;
	public Integer winsKoks = 0;
	public Integer winsHomeMars = 0;
	
	public Integer loses = 0;
	
	public Integer leaves = 0;
	
	public boolean ignored;
	
	public Integer premium;
	
	public StoredUser() {
		
	}
	
	public StoredUser(UserProfile profile) {
		name = profile.username;
		avatarUrl = profile.avatarUrl;
		avatarCrc32 = profile.avaCrc32;
		// profile.ratingStatistic must be non-null, whereas a missing currentDevice leaves
		// deviceOs null.
		wins = profile.ratingStatistic.wins;
		winsMars = profile.ratingStatistic.winsMars;
		winsKoks = profile.ratingStatistic.winsKoks;
		winsHomeMars = profile.ratingStatistic.winsHomeMars;
		loses = profile.ratingStatistic.loses;
		leaves = profile.ratingStatistic.leaves;
		if (profile.currentDevice != null) {
			deviceOs = profile.currentDevice.os;
		}
		ladderPosition = profile.ladderPosition;
		rating = profile.rating;
		dateCreated = new Date(profile.ban);
		// Stored as 1 or 0; isPremium is true only for 1, so a null value reads as not premium.
		premium = profile.premium ? 1 : 0;
	}

	public boolean isBanned() {
	    // For example, a ban value of 0 gives the epoch, which lies in the past, so the user is
	    // not banned.
	    return dateCreated != null && dateCreated.getTime() > (new Date().getTime());
    }

	public boolean isPremium() {
		return premium != null && premium == 1;
	}

}
