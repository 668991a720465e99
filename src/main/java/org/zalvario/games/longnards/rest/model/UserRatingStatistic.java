/*
 * Per-user counts of wins by kind, losses and leaves.
 */
package org.zalvario.games.longnards.rest.model;

public class UserRatingStatistic {

    public Long _id;
   
    public int wins = 0;

    
    public int winsMars = 0;

    
    public int winsKoks = 0;

    
    public int winsHomeMars = 0;

    public int loses = 0;

    public int leaves = 0;

    /**
     * True only when all four win counters are zero; losses and leaves are not considered.
     */
    public boolean isNeverWin() {
        return (wins == 0 && winsMars == 0 && winsHomeMars == 0 && winsKoks == 0);
    }

}
