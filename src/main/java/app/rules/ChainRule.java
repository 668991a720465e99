/*
 * Decides one of two achievements by variant and supplies the matching icon and text resources.
 * Variant 0 reads the board after the player's own move and needs a positive count on point 0
 * followed by at least six negative points from point 1 on. For color 0 the board is mirrored
 * first. Any other variant passes when the opponent's latest entry is a move carrying no steps.
 * Both branches read the last moves entry, so an empty list throws IndexOutOfBoundsException.
 */
package app.rules;

import java.util.ArrayList;

import achievements.Achievement;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.engine.Desc;
import org.zalvario.games.longnards.rest.model.GameMove;

public class ChainRule extends Achievement {

    /**
     * 0 selects the chain test. Any other value selects the empty-move test and the second set of
     * resources.
     */
    public final int variant;

    public ChainRule(int variant) {
        this.variant = variant;
    }

    @Override
    public boolean checkBoard(int color, ArrayList moves, int[] finalBoard) {
        switch (variant) {
            case 0:
                GameMove last = (GameMove) moves.get(moves.size() - 1);
                if (last.color == color && last.isMove()) {
                    if (color == 0) {
                        // Mirroring color 0's board lets one set of sign tests below serve both
                        // colors. Only the local parameter is reassigned.
                        finalBoard = Desc.mirrorBoard(finalBoard);
                    }
                    if (finalBoard[0] > 0) {
                        int currentChain = 0;
                        // scan the first six points, then keep going while the opponent's run continues
                        for (int i = 1; i < 6 || finalBoard[i] < 0; i++) {
                            if (finalBoard[i] < 0) {
                                currentChain++;
                            } else {
                                break;
                            }
                        }
                        // currentChain holds only the run that starts at point 1; the first gap
                        // ends the scan.
                        if (currentChain >= 6) {
                            return true;
                        }
                    }
                }
                break;
            default:
                // Passes when the latest entry is a move by the other color (color ^ 1) whose data
                // is null or empty, meaning it carries no from/to pairs.
                last = (GameMove) moves.get(moves.size() - 1);
                if (last.isMove() && last.color == (color ^ 1)) {
                    int[] lastMoveData = last.data;
                    if (lastMoveData == null || lastMoveData.length == 0) {
                        return true;
                    }
                }
        }
        return false;
    }

    @Override
    public int getIconRes() {
        switch (variant) {
            case 0:
                return R.drawable.trophy_13_1;
            default:
                return R.drawable.trophy_13_3;
        }
    }

    @Override
    public int getTitleRes() {
        switch (variant) {
            case 0:
                return R.string.achievement_chain_title;
            default:
                return R.string.achievement_chaos_title;
        }
    }

    @Override
    public int getDescriptionRes() {
        switch (variant) {
            case 0:
                return R.string.achievement_chain_desc;
            default:
                return R.string.achievement_chaos_desc;
        }
    }

    @Override
    public int getHintRes() {
        switch (variant) {
            case 0:
                return R.string.achievement_chain_hint;
            default:
                return R.string.achievement_chaos_hint;
        }
    }

}
