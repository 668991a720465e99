/*
 * Decides one of three achievements by variant and supplies the matching icon and text resources.
 * Variant 0 reads the board after the player's own move and needs six negative points in a row
 * counted from the first positive point, with the board mirrored for color 0. Variant 1 needs the
 * player's latest roll and their previous roll both to be doublets. Every other variant needs
 * three doublets in a row from the player. Each branch reads the last moves entry first, so an
 * empty list throws IndexOutOfBoundsException. A roll counts as a doublet when data[0] equals
 * data[1].
 */
package app.rules;

import java.util.ArrayList;

import achievements.Achievement;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.engine.Desc;
import org.zalvario.games.longnards.rest.model.GameMove;

public class DoubletRule extends Achievement {

    /**
     * 0 and 1 pick the first two tests and resource sets. Every other value, including negatives,
     * gets the three-doublet test.
     */
    public final int variant;

    public DoubletRule(int variant) {
        this.variant = variant;
    }

    @Override
    public boolean checkBoard(int color, ArrayList moves, int[] finalBoard) {
        switch (variant) {
            case 0:
                GameMove lastMove = (GameMove) moves.get(moves.size() - 1);
                if (lastMove.color == color && lastMove.isMove()) {
                    if (color == 0) {
                        finalBoard = Desc.mirrorBoard(finalBoard);
                    }
                    // home stops at the first positive point. If there is none, home equals the
                    // array length and the chain loop never runs.
                    int home = 0;
                    for (; home < finalBoard.length; home++) {
                        if (finalBoard[home] > 0) {
                            break;
                        }
                    }
                    int chain = 0;
                    // Counting starts at home itself, which is positive and so leaves chain at 0.
                    // Each later negative point extends the run, any other point resets it, and
                    // the loop exits once six is reached. Example: a positive count on point 2 and
                    // negatives on points 3 to 8 give chain 6 and true.
                    for (int i = home; i < finalBoard.length && chain < 6; i++) {
                        if (finalBoard[i] < 0) chain++;
                        else chain = 0;
                    }
                    if (chain >= 6) {
                        return true;
                    }
                }
                break;
            case 1:
                lastMove = (GameMove) moves.get(moves.size() - 1);
                if (lastMove.color == color && lastMove.isDices()) {
                    int[] lastMoveData = lastMove.data;
                    if (lastMoveData[0] == lastMoveData[1]) {
                        // the player's previous roll must be a doublet as well
                        for (int i = moves.size() - 2; i >= 0; i--) {
                            // Entries by the other player and the player's non-dice entries are
                            // skipped. The player's own previous roll decides alone: a doublet
                            // returns true, and anything else ends the search with false.
                            if (((GameMove) moves.get(i)).color == color && ((GameMove) moves.get(i)).isDices()) {
                                if (((GameMove) moves.get(i)).data[0] == ((GameMove) moves.get(i)).data[1]) {
                                    return true;
                                } else {
                                    break;
                                }
                            }
                        }
                    }
                }
                break;
            default:
                lastMove = (GameMove) moves.get(moves.size() - 1);
                if (lastMove.color == color && lastMove.isDices()) {
                    int[] lastMoveData = lastMove.data;
                    if (lastMoveData[0] == lastMoveData[1]) {
                        // three doublets in a row by the same player
                        int count = 1;
                        // The walk goes back over the player's earlier rolls only, adding one for
                        // each doublet until the count reaches 3. The first non-doublet ends it.
                        // Example: rolls 4-4, 5-2, 6-6, 6-6 (newest last) reach count 2, stop at
                        // 5-2 and give false.
                        for (int i = moves.size() - 2; i >= 0; i--) {
                            if (((GameMove) moves.get(i)).isDices() && ((GameMove) moves.get(i)).color == color) {
                                if (((GameMove) moves.get(i)).data[0] == ((GameMove) moves.get(i)).data[1]) {
                                    if (++count == 3) {
                                        return true;
                                    }
                                } else {
                                    break;
                                }
                            }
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
                return R.drawable.trophy_56;
            case 1:
                return R.drawable.trophy_38_1;
            default:
                return R.drawable.trophy_38_3;
        }
    }

    @Override
    public int getTitleRes() {
        switch (variant) {
            case 0:
                return R.string.achievement_doublet_north_title;
            case 1:
                return R.string.achievement_doublet_title;
            default:
                return R.string.achievement_doubled_doublet_title;
        }
    }

    @Override
    public int getDescriptionRes() {
        switch (variant) {
            case 0:
                return R.string.achievement_doublet_north_desc;
            case 1:
                return R.string.achievement_doublets_desc;
            default:
                return R.string.achievement_doubled_doublet_desc;
        }
    }

    @Override
    public int getHintRes() {
        switch (variant) {
            case 0:
                return R.string.achievement_doublet_north_hint;
            case 1:
                return R.string.achievement_doublet_hint;
            default:
                return R.string.achievement_doubled_doublet_hint;
        }
    }

}
