/*
 * Describes a user-created room by owner name, password flag and rating, and can be sorted by
 * owner.
 */
package org.zalvario.games.longnards.rest.model;

import android.support.annotation.NonNull;

public class WebCustomRoom implements Comparable<WebCustomRoom> {
    public String user;
    public boolean pass;
    public int rating;

    /**
     * Orders by user name ignoring case. A null name sorts before any non-null name and is equal
     * to another null.
     */
    @Override
    public int compareTo(@NonNull WebCustomRoom webCustomRoom) {
        if (user == null) return webCustomRoom.user == null ? 0 : -1;
        if (webCustomRoom.user == null) return 1;
        return user.compareToIgnoreCase(webCustomRoom.user);
    }
}
