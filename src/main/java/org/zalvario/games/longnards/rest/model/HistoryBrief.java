/*
 * Compact data record of one string, two ints and a long.
 */
package org.zalvario.games.longnards.rest.model;

public class HistoryBrief {
    public String p;
    public int r;
    public int t;
    public long d;
}
