/*
 * Holds one top list row stored through Cupboard, built from a name and rating or from
 * SprinterInfo.
 */
package org.zalvario.games.longnards.db.model;

import org.zalvario.games.longnards.rest.model.SprinterInfo;

public class TopListUser {

	public Long _id;
	public String username;
	public int rating;
	public transient int position;
	
	public TopListUser() {
		
	}
	
	public TopListUser(String username, int rating) {
		this.username = username;
		this.rating = rating;
	}

	public TopListUser(SprinterInfo sprinterInfo) {
		username = sprinterInfo.username;
		// The transient position is set only here, one above the source number, so a no of 0 gives
		// position 1.
		position = sprinterInfo.no + 1;
		rating = sprinterInfo.rating;
    }

}
