/*
 * Holds a username and rating tied to a day, week or month period.
 */
package org.zalvario.games.longnards.rest.model;

public class SprinterInfo {
    public String username;
    public int rating;
    public int no;
    public enum  Period{
        day, week, month
    }
    public Period period;
}
