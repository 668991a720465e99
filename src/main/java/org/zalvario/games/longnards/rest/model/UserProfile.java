/*
 * Account profile data: credentials, dates, ban and enabled flags, win and loss counters,
 * leaderboard positions with day, week and month changes, avatar details, the current device and
 * rating statistics.
 */
package org.zalvario.games.longnards.rest.model;

import java.util.Date;

public class UserProfile {

    public Long _id;

    public String username;

    public String password;

    public Date dateCreated;

    /**
     * lastLogin defaults to the moment the object is constructed, and the boxed counters start at
     * zero rather than null.
     */
    public Date lastLogin = new Date();

    public int enabled;

    public Integer win = 0;

    public int weekPosition;
    public int weekDiff;

    public int dayPosition;
    public int dayDiff;

    public int monthPosition;
    public int monthDiff;

    public Integer leaves = 0;

    public Device currentDevice;

    public String avatarUrl;

    public Integer avaCrc32 = 0;

    public Long ban = 0L;

    public Integer rating = 0;

    public Integer ladderPosition;

    public Integer winm = 0;

    public Integer losem = 0;

    public Integer lose = 0;

    public boolean premium;
    
    public UserRatingStatistic ratingStatistic;
}
