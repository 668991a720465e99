/*
 * Awards one of two board achievements, chosen by variant, and supplies that achievement's icon
 * and text resources. Variant 0 reads only the final board and needs fifteen points that each hold
 * exactly one of the player's checkers. Any other variant needs the player's latest entry to be a
 * move that leaves seven or more checkers on one point other than the starting point. Positive
 * counts are color 0's checkers and negative counts are color 1's.
 */
package app.rules;

import java.util.ArrayList;

import achievements.Achievement;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.rest.model.GameMove;

public class AllCheckersRule extends Achievement {

    /**
     * Set once at construction. 0 selects the single-checker test and any other value selects the
     * stacking test, both here and in every resource getter.
     */
    public final int variant;

    public AllCheckersRule(int variant) {
        this.variant = variant;
    }

    @Override
    public boolean checkBoard(int color, ArrayList moves, int[] finalBoard) {
        switch (variant) {
            case 0:
                if (color == 0) {
                    int total = 0;
                    // The scan runs upward from point 0 and stops at the first point holding two
                    // or more of the player's checkers, so later points are never counted. Empty
                    // points and opponent points are skipped. Example: fifteen points at +1 count
                    // 15 and return true, but a +2 on point 3 ends the count at what came before
                    // it.
                    for (int i = 0; i < finalBoard.length; i++) {
                        if (finalBoard[i] == +1) total++;
                        if (finalBoard[i] > +1) break;
                    }
                    if (total >= 15) {
                        return true;
                    }
                } else {
                    int total = 0;
                    for (int i = 0; i < finalBoard.length; i++) {
                        if (finalBoard[i] == -1) total++;
                        if (finalBoard[i] < -1) break;
                    }
                    if (total >= 15) {
                        return true;
                    }
                }
                break;
            default:
                // The last list entry is read directly, so an empty moves list throws
                // IndexOutOfBoundsException.
                GameMove last = (GameMove) moves.get(moves.size() - 1);
                if (last.isMove() && last.color == color) {
                    // seven or more checkers on one point other than the starting point
                    for (int i = 0; i < finalBoard.length; i++) {
                        // && binds tighter than ||, so this is two separate tests: color 0 with +7
                        // or more anywhere but point 0, or color 1 with -7 or less anywhere but
                        // point 12.
                        if (color == 0 && finalBoard[i] >= 7 && i != 0 || color == 1 && finalBoard[i] <= -7 && i != 12) {
                            return true;
                        }
                    }
                }
        }
        return false;
    }

    @Override
    public int getIconRes() {
        switch (variant) {
            case 0:
                return R.drawable.trophy_9;
            default:
                return R.drawable.trophy_43;
        }
    }

    @Override
    public int getTitleRes() {
        switch (variant) {
            case 0:
                return R.string.achievement_all_title;
            default:
                return R.string.achievement_overbearing_title;
        }
    }

    @Override
    public int getDescriptionRes() {
        switch (variant) {
            case 0:
                return R.string.achievement_all_desc;
            default:
                return R.string.achievement_overbearing_desc;
        }
    }

    @Override
    public int getHintRes() {
        switch (variant) {
            case 0:
                return R.string.achievement_all_hint;
            default:
                return R.string.achievement_overbearing_hint;
        }
    }

}
