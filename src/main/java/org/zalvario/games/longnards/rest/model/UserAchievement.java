/*
 * Links an achievement record to a tag, date and id; the fields are package-private.
 */
package org.zalvario.games.longnards.rest.model;

import java.util.Date;

public class UserAchievement {
    String tag;

    Date date;

    Long _id;

    Achievement achievement;
}
