/*
 * Holds the board as static state: checker counts per point for each colour, checkers borne off, a
 * saved snapshot of all of these, the colour to move and the head value. startTurn lays the board
 * out from the mover's side in boardState and passes it with the packed dice to
 * AANative.getAllMove. buildMoveTree turns the returned flat list back into 1-based points and
 * stores each legal sequence as a path in a MoveTree. As the player moves, addPlayerMove records
 * each pair and advances the tree, and the query methods read the children of its current node.
 * restoreBoards rolls the board and tree back to the last saveBoards snapshot, while other helpers
 * convert numbering, hit-test taps, count pips, classify positions and save or restore the turn
 * through a Bundle.
 */
package org.zalvario.games.longnards.engine;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import android.util.Log;
import org.zalvario.games.longnards.grafics.AnimationState;
import org.zalvario.games.longnards.grafics.BoardAnimator;
import org.zalvario.games.longnards.grafics.BoardRenderer;
import org.zalvario.games.longnards.rules.AANative;

public final class Desc {
    /**
     * Borne-off counts at the last saveBoards or newGame; restoreBoards copies them back into
     * whiteOff and blackOff.
     */
    public static int savedWhiteOff;
    public static int savedBlackOff;
    /**
     * Checkers borne off so far; evaluateWhite and evaluateBlack add them to the on-board count
     * when looking for a fifteenth checker in flight.
     */
    public static int whiteOff;
    public static int blackOff;
    /**
     * Checker counts per point, index 0-23 for 1-based points 1-24; white starts at index 23 and
     * black at index 11. volatile covers only the array reference, which setWhites and setBlacks
     * replace, not the elements.
     */
    private static volatile int[] whites = new int[24];
    private static volatile int[] blacks = new int[24];
    /**
     * Filled by rotateBoards so that index i holds the count at index (i + 12) mod 24; read them
     * only after that call.
     */
    public static int[] rotatedWhites = new int[24];
    public static int[] rotatedBlacks = new int[24];
    /**
     * 0 while white moves, 1 while black moves; buildMoveTree and fillMoveArray map points by it,
     * so it must be set before startTurn or restoreState.
     */
    public static volatile int currentColor = 0;
    /**
     * Written into boardState slot 24 for the native move generator; while it is 0 or less,
     * findPositionAt ignores taps on the mover's head point.
     */
    public static int head = 1;
    /**
     * Snapshot written by saveBoards and newGame and read back by restoreBoards; boardChanged
     * compares the live counts against it.
     */
    public static int[] savedWhites = new int[24];
    public static int[] savedBlacks = new int[24];
    /**
     * Flat list from AANative.getAllMove, read in blocks of 8 by buildMoveTree; kept so saveState
     * can store it and restoreState can rebuild the tree.
     */
    private static int[] rawMoves;
    public static final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    /**
     * Index 0 gives '0' as in hexDigits; indexes 1-15 give the letters G to U.
     */
    public static final char[] letterDigits = {'0', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U'};
   /**
    * Black's 1-based points in travel order; positionIndex looks up a point's place here, and
    * black's pip count and move distances are built on that place.
    */
   public static final int[] positionOrder = {12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 24, 23, 22, 21, 20, 19, 18, 17, 16, 15, 14, 13};
   /**
    * 26 slots filled by fillBoardState and handed to the native move generator.
    */
   public static int[] boardState = new int[26];
    // The checker counts under their older names: the same arrays as whites/blacks.
    public static volatile int[] cellsCountWhite = whites;
    public static volatile int[] cellsCountBlack = blacks;
    // Black's way in 1-based points, from its head (12) to its last home point (13).
    public static final int[] blackPath = positionOrder;
    /**
     * Legal sequences for the turn: children of the current node are start points and their
     * children are destinations. addPlayerMove walks down it; restoreBoards puts current back at
     * the root.
     */
    private static final MoveTree moveTree = new MoveTree();
    public static Lock lock = new ReentrantLock();
    /**
     * Flat from/to pairs played this turn, in order; restoreState replays them pair by pair to
     * return the tree to the same node.
     */
    private static ArrayList<Integer> playerMoves = new ArrayList(8);

    /**
     * Linear search of positionOrder. A point not found gives 0, which is also the place of point
     * 12. Example: 24 gives 12, 13 gives 23.
     */
    public static int positionIndex(int position) {
        for (int i = 0; i < 24; ++i) {
            if (positionOrder[i] != position) continue;
            return i;
        }
        return 0;
    }

    /**
     * Index of a 1-based point on black's way (blackPath); 0 also for a point not on it.
     */
    public static int findNoCellBlack(int position) {
        return positionIndex(position);
    }

    /**
     * True when every checker of the side to move on these boards stands in its home: points 1-6
     * for white, 13-18 for black.
     */
    public static boolean isAllFishkaInHouse(int[] whiteCells, int[] blackCells) {
        // White's home is indices 0-5 and black's 12-17; any checker outside fails the test.
        // Borne-off checkers are not in the arrays and so are not counted.
        int[] cells = currentColor == 0 ? whiteCells : blackCells;
        int home = currentColor == 0 ? 0 : 12;
        for (int i = 0; i < 24; ++i) {
            if (cells[i] > 0 && (i < home || i >= home + 6)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the side to move may bear off from the 1-based point with the die: all its
     * checkers are home and the die equals the point's distance to the exit, or is larger and no
     * checker of that side stands farther from the exit.
     */
    public static boolean avaibleFromHome(int[] whiteCells, int[] blackCells, int position, int dice) {
        if (!isAllFishkaInHouse(whiteCells, blackCells)) {
            return false;
        }
        int[] cells = currentColor == 0 ? whiteCells : blackCells;
        // Distance to the exit: for white the point itself, for black the point minus 12, so 13 is
        // 1 and 18 is 6.
        int distance = currentColor == 0 ? position : position - 12;
        if (distance < 1 || distance > 6 || dice < distance) {
            return false;
        }
        // A die larger than the distance is allowed only when no checker stands on the higher home
        // points. Example: white on point 3 with a 5 needs points 4-6 empty; with a 3 the loop
        // does not run. Black on 15 checks 16-18.
        for (int p = position + 1; dice > distance && p <= position - distance + 6; ++p) {
            if (cells[p - 1] > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the side to move has a move from the 1-based point at this stage of the turn.
     */
    public static synchronized boolean isMovable(int from) {
        // findChild on the current node: true when some remaining sequence starts from this point.
        return Desc.moveTree.current.findChild(from) != null;
    }

    public static void setBlackTurn() {
        Log.i("Desc", "setCurrentColor 1");
        currentColor = 1;
    }

    /**
     * Swaps the halves and flips the signs: result[i] is minus rotated[(i + 12) mod 24], so
     * result[0] = -rotated[12]. The index arithmetic assumes 24 entries.
     */
    public static int[] negateRotated(int[] rotated) {
        int[] result = new int[rotated.length];
        for (int i = 0; i < rotated.length; ++i) {
            result[i] = -rotated[i < 12 ? i + 12 : i - 12];
        }
        return result;
    }

    /**
     * Index 0 takes index 12 and index 12 takes index 0. The rotated arrays are shared, so
     * getActiveBoard and findPositionAt call this before they read them.
     */
    public static void rotateBoards() {
        for (int i = 0; i < 12; ++i) {
            Desc.rotatedWhites[i] = Desc.whites[i + 12];
            Desc.rotatedBlacks[i] = Desc.blacks[i + 12];
        }
        for (int i = 12; i < 24; ++i) {
            Desc.rotatedWhites[i] = Desc.whites[i - 12];
            Desc.rotatedBlacks[i] = Desc.blacks[i - 12];
        }
    }

    public static int getBlackAt(int pos) {
        return Desc.blacks[pos];
    }

    public static List<Integer> getPlayerMoves() {
        // Returns the field itself, which addPlayerMove, restoreBoards and startTurn change;
        // restoreState replaces it with a new list.
        return playerMoves;
    }

    public static synchronized boolean hasMove(int from, int to) {
        return Desc.moveTree.contains(from, to);
    }

    /**
     * Moves a 0-based index into the other half: 3 gives 15 and 15 gives 3.
     */
    public static int mirrorPosition(int pos) {
        return pos < 12 ? pos + 12 : pos - 12;
    }

    /**
     * Only reports: when a colour's on-board total is above 15 it logs and posts a
     * FiskaOverflowEvent on the default EventBus, and the counts stay as they are.
     */
    private static void checkFiskaLimit(int[] fishkas) {
        int sum = 0;
        for (int f : fishkas) {
            sum += f;
        }
        if (sum > 15) {
            Log.e("Desc", "ERRORR : more than 15 fiskas");
            EventBus.getDefault().post(new FiskaOverflowEvent());
        }
    }

    public static synchronized boolean hasSingleMove(int from) {
        // A pair whose destination is 0, a value that buildMoveTree leaves unmapped.
        return Desc.moveTree.contains(from, 0);
    }

    public static void removeWhite(int whiteIndex) {
        Desc.whites[whiteIndex] = Desc.whites[whiteIndex] - 1;
        // The index is 0-based; the log prints 23 minus it.
        Log.d("Desc", "whites[" + (23 - whiteIndex) + "]--");
    }

    /**
     * Layout of boardState: slots 0-23 are points from the mover's side, slot 24 holds the static
     * head value and slot 25 the packed dice.
     */
    public static void fillBoardState(int packedDice) {
        // fillMoveArray zeroes all 26 slots, so the head and dice must be written after it or they
        // would be wiped.
        Desc.fillMoveArray(boardState, Desc.isBlackTurn());
        boardState[Desc.whites.length + 1] = packedDice;
        boardState[Desc.whites.length] = Desc.head;
    }

    // Each block of 8 raw values holds up to four from/to pairs, ended early by a 0/0 pair.
    private static synchronized void buildMoveTree() {
        Desc.moveTree.clear();
        if (rawMoves != null) {
            int p;
            int to;
            int from;
            int i;
            // Integer division drops any trailing values short of a full block.
            int numAttempts = rawMoves.length / 8;
            ArrayList<Integer> attempt = new ArrayList<Integer>(8);
            for (i = 0; i < numAttempts; ++i) {
                attempt.clear();
                for (p = 0; p < 4; ++p) {
                    from = rawMoves[i * 8 + p * 2];
                    to = rawMoves[i * 8 + p * 2 + 1];
                    if (from == 0 && to == 0) break;
                    // Maps 0-based boardState slots back to 1-based points, the inverse of
                    // fillMoveArray. For white, slot s is point 24 - s, so raw (3, 8) becomes (21,
                    // 16).
                    if (Desc.currentColor == 0) {
                        from = 24 - from;
                        if (to != 0) {
                            to = 24 - to;
                        }
                    } else {
                        // For black, slots 0-11 are points 12 down to 1 and slots 12-23 are points
                        // 24 down to 13, so raw (2, 14) becomes (10, 22). A destination of 0 stays
                        // 0 for both colours.
                        from = from < 12 ? 12 - from : 36 - from;
                        if (to != 0) {
                            to = to < 12 ? 12 - to : 36 - to;
                        }
                    }
                    attempt.add(from);
                    attempt.add(to);
                }
                // A block that opens with 0/0 yields no pair and is skipped. Any other block goes
                // into the tree as one path of alternating from and to values.
                if (attempt.size() <= 0) continue;
                Desc.moveTree.addPath(attempt);
            }
        }
    }

    /**
     * Destinations for the next step from this start point, with duplicates removed by the set;
     * the set is empty when the point has no move.
     */
    public static synchronized Collection<Integer> getMovesFrom(int from) {
        Set<Integer> destinations = new HashSet<>();
        MoveTree.TreeNode node = Desc.moveTree.current.findChild(from);
        if (node != null) {
            for (MoveTree.TreeNode pos : node.getChildren()) {
                destinations.add(pos.value);
            }
        }
        return destinations;
    }

    public static void newGame() {
        Log.d("GameController", "Desc new Game");
        // Start layout: white to move, all 15 white checkers at index 23 (point 24) and all 15
        // black at index 11 (point 12). The snapshot is set to match, so boardChanged starts
        // false.
        currentColor = 0;
        Arrays.fill(whites, 0);
        Arrays.fill(blacks, 0);
        whites[23] = 15;
        whites[22] = 0;
        whites[21] = 0;
        whites[20] = 0;
        whites[19] = 0;
        whites[18] = 0;
        whites[17] = 0;
        whites[16] = 0;
        whites[15] = 0;
        whites[14] = 0;
        whites[13] = 0;
        whites[12] = 0;
        whites[11] = 0;
        whites[10] = 0;
        whites[9] = 0;
        whites[8] = 0;
        whites[7] = 0;
        whites[6] = 0;
        whites[5] = 0;
        whites[4] = 0;
        whites[3] = 0;
        whites[2] = 0;
        whites[1] = 0;
        whites[0] = 0;
        blacks[23] = 0;
        blacks[22] = 0;
        blacks[21] = 0;
        blacks[20] = 0;
        blacks[19] = 0;
        blacks[18] = 0;
        blacks[17] = 0;
        blacks[16] = 0;
        blacks[15] = 0;
        blacks[14] = 0;
        blacks[13] = 0;
        blacks[12] = 0;
        blacks[11] = 15;
        blacks[10] = 0;
        blacks[9] = 0;
        blacks[8] = 0;
        blacks[7] = 0;
        blacks[6] = 0;
        blacks[5] = 0;
        blacks[4] = 0;
        blacks[3] = 0;
        blacks[2] = 0;
        blacks[1] = 0;
        blacks[0] = 0;
        whiteOff = 0;
        blackOff = 0;
        // copyOf gives the snapshot its own arrays, so later changes to the live boards do not
        // reach it.
        savedBlacks = Arrays.copyOf(blacks, 24);
        savedWhites = Arrays.copyOf(whites, 24);
        savedBlackOff = 0;
        savedWhiteOff = 0;
    }

    /**
     * Reads locals[0] to locals[3], so at least four values are needed. It returns target when one
     * die equals it or the sum of the first two, three or four does.
     */
    public static int nearestSum(int[] locals, int target) {
        for (int l : locals) {
            if (l != target) continue;
            return target;
        }
        if (locals[0] + locals[1] == target || locals[0] + locals[1] + locals[2] == target || locals[0] + locals[1] + locals[2] + locals[3] == target) {
            return target;
        }
        // Otherwise it returns the smallest die above target; values of 100 or more are never
        // picked. With {3, 5, 0, 0} and target 4 this gives 5.
        int min = 100;
        for (int l : locals) {
            if (l <= target || l >= min) continue;
            min = l;
        }
        if (min < 100) {
            return min;
        }
        // Otherwise it returns the first running sum that reaches target, else target itself. With
        // {3, 5, 0, 0} and target 7 the sums are 3 and then 8, so 8.
        int sum = 0;
        for (int l : locals) {
            if ((sum += l) < target) continue;
            return sum;
        }
        return target;
    }

    public static void setWhites(int[] whites) {
        // copyOf pads or cuts to 24 entries. cellsCountWhite is re-pointed here because it would
        // otherwise keep the old array.
        Desc.whites = Arrays.copyOf(whites, 24);
        cellsCountWhite = Desc.whites;
    }

    /**
     * Point 24 gives 0 and point 1 gives 23; anything above 24 gives 0.
     */
    public static int reverseIndex(int index) {
        if (index > 24) {
            return 0;
        }
        return 24 - index;
    }

    /**
     * White's pip count: each checker weighs its 1-based point, so 15 checkers on point 24 give
     * 360.
     */
    public static int evaluateWhite() {
        boolean hasLast;
        int sum = 0;
        int whiteSum = Desc.whiteOff;
        for (int i = 0; i < 24; ++i) {
            sum += (i + 1) * Desc.whites[i];
            whiteSum += Desc.whites[i];
        }
        // whiteSum is on-board plus borne-off checkers. At 14, one checker is missing from the
        // arrays, and its point is added from BoardAnimator.targetPosition while animating for
        // white and from AnimationState.pointerIndex while that is visible for white. Both can
        // apply at once.
        hasLast = whiteSum == 14;
        if (BoardAnimator.animating && hasLast && Desc.currentColor == 0) {
            sum += BoardAnimator.targetPosition;
        }
        return AnimationState.visible && hasLast && AnimationState.color == 0 ? sum + AnimationState.pointerIndex : sum;
    }

    public static int getWhiteAt(int pos) {
        return Desc.whites[pos];
    }

    /**
     * Steps from a to b along the mover's path. For white this is a - b, so 24 to 19 gives 5. For
     * black it is the gap between their places in positionOrder, so 12 to 7 gives 5. Any other
     * colour gives -1.
     */
    public static int movesBetween(int a, int b) {
        if (Desc.currentColor == 0) {
            return a - b;
        }
        if (Desc.currentColor == 1) {
            return Desc.positionIndex(b) - Desc.positionIndex(a);
        }
        return -1;
    }

    /**
     * Black's pip count: a checker weighs 24 minus its place on black's path, so point 12 weighs
     * 24 and point 13 weighs 1. Here sum counts checkers and blackSum holds the pips.
     */
    public static int evaluateBlack() {
    	int blackSum = 0;
        int sum = Desc.blackOff;
        for (int i = 0; i < 24; ++i) {
            blackSum += (24 - Desc.positionIndex(i + 1)) * Desc.blacks[i];
            sum += Desc.blacks[i];
        }
        // Same 14-checker rule as evaluateWhite; the in-flight point is also weighed through
        // positionIndex.
        boolean hasLast = sum == 14;
        if (BoardAnimator.animating && hasLast && Desc.currentColor == 1) {
            blackSum += 24 - Desc.positionIndex(BoardAnimator.targetPosition);
        }
        return AnimationState.visible && hasLast && AnimationState.color == 1 ? blackSum + (24 - Desc.positionIndex(AnimationState.pointerIndex)) : blackSum;
    }

    /**
     * r uses fillMoveArray's layouts from the other side's view. For playerColor 1 it follows
     * white's path with white positive; otherwise black's path with black positive. A point with
     * white checkers shows only them.
     */
    public static int classifyPosition(int playerColor) {
        int[] r = new int[24];
        boolean hasSingle = false;
        if (playerColor == 1) {
            for (int i = 0; i < 24; ++i) {
                int reversed = 23 - i;
                if (Desc.whites[reversed] > 0) {
                    r[i] = Desc.whites[reversed];
                    continue;
                }
                if (Desc.blacks[reversed] <= 0) continue;
                r[i] = -Desc.blacks[reversed];
            }
        } else {
            for (int i = 0; i < 24; ++i) {
                int index = i < 12 ? 11 - i : 35 - i;
                if (Desc.whites[index] > 0) {
                    r[i] = -Desc.whites[index];
                    continue;
                }
                if (Desc.blacks[index] <= 0) continue;
                r[i] = Desc.blacks[index];
            }
        }
        // Tested in order, first match wins. Any checker of that side in the first six slots of
        // its path gives PRIMARY. Otherwise all 15 in slots 18-23 give SECONDARY, and all 15 in
        // slots 6-23 give BLOCKED; anything else is OPEN. Borne-off checkers are not in r, so once
        // any are off neither 15-check can hold.
        for (int i = 0; i < 6; ++i) {
            if (r[i] <= 0) continue;
            hasSingle = true;
            break;
        }
        if (hasSingle) {
            return Outcome.PRIMARY;
        }
        int local = 0;
        for (int i = 18; i < 24; ++i) {
            if (r[i] <= 0) continue;
            local += r[i];
        }
        if (local == 15) {
            return Outcome.SECONDARY;
        }
        local = 0;
        for (int i = 6; i < 24; ++i) {
            if (r[i] <= 0) continue;
            local += r[i];
        }
        if (local == 15) {
            return Outcome.BLOCKED;
        }
        return Outcome.OPEN;
    }

    /**
     * Returns the live or rotated array itself; with invert, the rotated arrays are refreshed
     * first.
     */
    public static int[] getActiveBoard(boolean invert) {
        if (invert) {
            Desc.rotateBoards();
            return Desc.isWhiteTurn() ? rotatedWhites : rotatedBlacks;
        }
        return Desc.isWhiteTurn() ? whites : blacks;
    }

    /**
     * Compares only the per-point counts with the snapshot; borne-off counts are not checked.
     */
    public static boolean boardChanged() {
        boolean changed = false;
        for (int i = 0; i < 24; ++i) {
            if (Desc.whites[i] == savedWhites[i] && Desc.blacks[i] == savedBlacks[i]) continue;
            changed = true;
            break;
        }
        return changed;
    }

    /**
     * 1-based counterpart of mirrorPosition: 13 gives 1, 12 gives 24 and 24 gives 12.
     */
    public static int flipPosition(int pos) {
        return pos > 12 ? pos - 12 : pos + 12;
    }

    public static boolean isBlackTurn() {
        return currentColor == 1;
    }

    public static boolean isWhiteTurn() {
        return currentColor == 0;
    }

    public static int getCurrentColor() {
        return currentColor;
    }

    public static synchronized boolean hasMoveTo(int to) {
        // Looks two levels down, at every start point's destinations for the current step.
        for (MoveTree.TreeNode stone : Desc.moveTree.current.getChildren()) {
            for (MoveTree.TreeNode pos : stone.getChildren()) {
                if (to != pos.value) continue;
                return true;
            }
        }
        return false;
    }

    public static int[] getWhites() {
        return Desc.whites;
    }

    public static synchronized Collection<Integer> getAllDestinations() {
        Set<Integer> destinations = new HashSet<>();
        for (MoveTree.TreeNode stone : Desc.moveTree.current.getChildren()) {
            for (MoveTree.TreeNode pos : stone.getChildren()) {
                destinations.add(pos.value);
            }
        }
        return destinations;
    }

    /**
     * Packs four values big-endian with a[0] in the top byte, so {3, 5, 0, 0} gives 0x03050000.
     * Each value must fit in 8 bits, since a larger one overlaps the byte to its left.
     */
    public static int packBytes(int[] a) {
        int result = a[0];
        for (int i = 1; i < 4; ++i) {
            result = result << 8 | a[i];
        }
        return result;
    }

    public static int countWhites() {
        int sum = 0;
        for (int w = 0; w < 24; ++w) {
            sum += Desc.whites[w];
        }
        return sum;
    }

    /**
     * restoreState replays these pairs through advanceTo in this same order.
     */
    public static synchronized void addPlayerMove(int fromPos, int toPos) {
        playerMoves.add(fromPos);
        playerMoves.add(toPos);
        Desc.moveTree.advanceTo(fromPos, toPos);
    }

    public static void addBlack(int pos) {
        Log.d("Desc", "blacks[" + (23 - pos) + "]++");
        Desc.blacks[pos] = Desc.blacks[pos] + 1;
        // Additions run checkFiskaLimit; removals do not.
        Desc.checkFiskaLimit(Desc.blacks);
    }

    public static void setTurnColor(int color) {
        Log.i("Desc", "setCurrentColor " + color);
        currentColor = color;
    }

    public static int toggleColor() {
        // XOR with 1 swaps 0 and 1.
        currentColor ^= 1;
        return currentColor;
    }

    /**
     * Lays the board out from the mover's view, mover positive and opponent negative, after
     * zeroing the whole array. Without rotate, slot i is point 24 - i. With rotate, slot i follows
     * black's path from point 12: slot 11 is point 1 and slot 12 is point 24. A point with white
     * checkers shows only them.
     */
    public static void fillMoveArray(int[] moves, boolean rotate) {
        Arrays.fill(moves, 0);
        if (rotate) {
            for (int i = 0; i < 24; ++i) {
                int index = i < 12 ? 11 - i : 35 - i;
                if (Desc.whites[index] > 0) {
                    moves[i] = -Desc.whites[index];
                    continue;
                }
                if (Desc.blacks[index] <= 0) continue;
                moves[i] = Desc.blacks[index];
            }
        } else {
            for (int i = 0; i < 24; ++i) {
                int index = 23 - i;
                if (Desc.whites[index] > 0) {
                    moves[i] = Desc.whites[index];
                    continue;
                }
                if (Desc.blacks[index] <= 0) continue;
                moves[i] = -Desc.blacks[index];
            }
        }
    }

    /**
     * Hit-tests a screen point against the stacks of the side to move and returns a 1-based point,
     * or 0 on a miss. The rotated board uses shifted numbers, so a hit there is mapped back with
     * flipPosition.
     */
    public static int findPositionAt(int x, int y, boolean rotated) {
        int[] nonEmptyBoard;
        int forbiddenPos;
        if (rotated) {
            Desc.rotateBoards();
            if (Desc.isWhiteTurn()) {
                nonEmptyBoard = rotatedWhites;
                // forbiddenPos is the mover's head point on the board in use: whites[23] sits at
                // rotated point 12 and blacks[11] at rotated point 24.
                forbiddenPos = 12;
            } else {
                nonEmptyBoard = rotatedBlacks;
                forbiddenPos = 24;
            }
        } else if (Desc.isWhiteTurn()) {
            nonEmptyBoard = whites;
            forbiddenPos = 24;
        } else {
            nonEmptyBoard = blacks;
            forbiddenPos = 12;
        }
        int i = 1;
        while (i <= 24) {
            // Only occupied points are tested, and the head point only while head is above 0.
            // Points are tried from 1 to 24 and the first hit wins.
            if (nonEmptyBoard[i - 1] > 0 && (i != forbiddenPos || head > 0)) {
                int stones = nonEmptyBoard[i - 1];
                int pointX = BoardRenderer.getColumnX(i);
                int lastY = BoardRenderer.getSlotY(i, stones);
                int top;
                int bottom;
                // Upper points stack downwards, lower points stack upwards.
                if (i > 12) {
                    top = BoardRenderer.getSlotY(i, 1) - BoardRenderer.cellSize / 2;
                    bottom = lastY + BoardRenderer.cellSize / 2;
                } else {
                    top = lastY - BoardRenderer.cellSize / 2;
                    bottom = BoardRenderer.getSlotY(i, 1) + BoardRenderer.cellSize / 2;
                }
                // The box is one cell wide around the column and runs from the first to the last
                // checker's slot, plus half a cell at each end.
                if (new Rect(pointX - BoardRenderer.cellSize / 2, top, pointX + BoardRenderer.cellSize / 2, bottom).contains(x, y)) {
                    return rotated ? Desc.flipPosition(i) : i;
                }
            }
            ++i;
        }
        return 0;
    }

    public static void setBlacks(int[] blacks) {
        Desc.blacks = Arrays.copyOf(blacks, 24);
        cellsCountBlack = Desc.blacks;
    }

    public static int relativeDistance(int color, int from, int to) {
        if (color == 1) {
            // For black both ends move to the other half, except a destination of 24, which stays.
            // Black from 13 to 5 becomes 1 to 17, giving 16.
            to = to != 24 ? Desc.mirrorPosition(to) : to;
            from = Desc.mirrorPosition(from);
        }
        return to - from;
    }

    public static void setStartPosition(int[] board) {
        // Same view as fillMoveArray: the mover's 15 at slot 0 and the opponent's 15 at slot 12.
        Arrays.fill(board, 0);
        board[0] = 15;
        board[12] = -15;
    }

    public static int[] getBlacks() {
        return Desc.blacks;
    }

    /**
     * Copies element by element into the live arrays, so the cellsCount aliases stay valid. It
     * also resets the tree to its root and clears the moves played, undoing the turn back to the
     * last saveBoards.
     */
    public static synchronized void restoreBoards() {
        for (int i = 0; i < 24; ++i) {
            Desc.whites[i] = savedWhites[i];
            Desc.blacks[i] = savedBlacks[i];
        }
        Desc.whiteOff = savedWhiteOff;
        Desc.blackOff = savedBlackOff;
        Desc.moveTree.current = Desc.moveTree.root;
        playerMoves.clear();
    }

    public static synchronized boolean hasMoves() {
        return Desc.moveTree.current.getChildren().size() > 0;
    }

    public static void setWhiteTurn() {
        Log.i("Desc", "setCurrentColor 0");
        currentColor = 0;
    }

    public static int countBlacks() {
        int sum = 0;
        for (int w = 0; w < 24; ++w) {
            sum += Desc.blacks[w];
        }
        return sum;
    }

    /**
     * Order matters: boardState must be filled before the native call reads it, and buildMoveTree
     * maps the result by currentColor, which must already name the mover. dice is the packed value
     * stored in slot 25.
     */
    public static synchronized void startTurn(int dice) {
        Log.i("Desc", "newTurn :" + dice);
        playerMoves.clear();
        Desc.fillBoardState(dice);
        rawMoves = AANative.getAllMove(boardState);
        Log.d("Desc", "rawMoves:" + Arrays.toString(rawMoves));
        Desc.buildMoveTree();
    }

    public static void addWhite(int pos) {
        Log.d("Desc", "whites[" + (23 - pos) + "]++");
        Desc.whites[pos] = Desc.whites[pos] + 1;
        Desc.checkFiskaLimit(Desc.whites);
    }

    /**
     * Writes values into the existing snapshot arrays rather than replacing them.
     */
    public static void saveBoards() {
        for (int i = 0; i < 24; ++i) {
            savedWhites[i] = Desc.whites[i];
            savedBlacks[i] = Desc.blacks[i];
        }
        Desc.savedWhiteOff = Desc.whiteOff;
        Desc.savedBlackOff = Desc.blackOff;
    }

    /**
     * Stores the raw moves, played pairs and head, then clears the move tree; restoreState
     * rebuilds the tree from the raw moves. currentColor and the boards are not stored here.
     */
    public static synchronized void saveState(Bundle outState) {
        outState.putIntArray("Desc all moves key", rawMoves);
        outState.putIntegerArrayList("Desc player moves key", playerMoves);
        Desc.moveTree.clear();
        outState.putInt("Desc head key", head);
    }

    /**
     * The side to move may bear off only when white has nothing on points 7-24, or black has
     * nothing on 1-12 or 19-24. A checker still animating toward a point outside the home also
     * blocks it.
     */
    public static boolean isBearOffPossible() {
        if (currentColor == 0) {
            for (int i = 7; i <= 24; ++i) {
                if (whites[i - 1] <= 0) continue;
                return false;
            }
            if (BoardAnimator.animating && !BoardAnimator.finished && currentColor == 0 && BoardAnimator.targetPosition > 6) {
                return false;
            }
        } else {
            for (int i = 1; i < 13; ++i) {
                if (blacks[i - 1] <= 0) continue;
                return false;
            }
            for (int i = 19; i < 25; ++i) {
                if (blacks[i - 1] <= 0) continue;
                return false;
            }
            if (BoardAnimator.animating && !BoardAnimator.finished && currentColor == 1 && (BoardAnimator.targetPosition < 13 || BoardAnimator.targetPosition > 18)) {
                return false;
            }
        }
        return true;
    }

    public static int invertIndex(int i) {
        return 23 - i;
    }

    public static int nextPosition(int pos) {
        // 0 gives 25; otherwise 24 - pos, so 1 gives 23 and 24 gives 0.
        return pos == 0 ? 25 : 24 - pos;
    }

    public static void removeBlack(int pos) {
        Log.d("Desc", "blacks[" + (23 - pos) + "]--");
        Desc.blacks[pos] = Desc.blacks[pos] - 1;
    }

    public static synchronized void restoreState(Bundle savedInstanceState) {
        // buildMoveTree maps by currentColor, so the colour must be restored before this runs. The
        // played pairs are then replayed in order to return the tree's current node to where it
        // was.
        rawMoves = savedInstanceState.getIntArray("Desc all moves key");
        Desc.buildMoveTree();
        playerMoves = savedInstanceState.getIntegerArrayList("Desc player moves key");
        if (playerMoves != null) {
            for (int i = 0; i < playerMoves.size(); i += 2) {
                Desc.moveTree.advanceTo((int)playerMoves.get(i), (int)playerMoves.get(i + 1));
            }
        }
        // Bundle.getInt gives 0 when the key is absent.
        head = savedInstanceState.getInt("Desc head key");
    }

    /**
     * Result codes of classifyPosition as plain ints; values() hands out a copy, so callers cannot
     * change ALL.
     */
    public static final class Outcome {
        public static final int OPEN = 1;
        public static final int BLOCKED = 2;
        public static final int PRIMARY = 3;
        public static final int SECONDARY = 4;
        // The same outcomes by the names of the win types: mars, koks and home mars.
        public static final int MARS = BLOCKED;
        public static final int KOKS = PRIMARY;
        public static final int HOME_MARS = SECONDARY;
        private static final int[] ALL = {OPEN, BLOCKED, PRIMARY, SECONDARY};

        public static int[] values() {
            return ALL.clone();
        }

        protected Outcome() {
        }
    }

    /**
     * Posted by checkFiskaLimit; it carries no data.
     */
    public static final class FiskaOverflowEvent {
    }

    /**
     * A from/to pair that Android can pass in a Parcel.
     */
    public static class Movement implements Parcelable {
        public final int fromPos;
        public final int toPos;
        /**
         * Android uses this static CREATOR to rebuild instances from a Parcel.
         */
        public static final Creator<Movement> CREATOR = new Creator<Movement>(){

            public Movement createFromParcel(Parcel p) {
                return new Movement(p);
            }

            public Movement[] newArray(int size) {
                return new Movement[size];
            }
        };

        public Movement(int fromPos, int toPos) {
            this.fromPos = fromPos;
            this.toPos = toPos;
        }

        /**
         * Reads in the order writeToParcel writes: from, then to.
         */
        private Movement(Parcel parcel) {
            this.fromPos = parcel.readInt();
            this.toPos = parcel.readInt();
        }

        @Override
        public String toString() {
            return this.fromPos + " -> " + this.toPos;
        }

        /**
         * 0: the parcel holds no file descriptors.
         */
        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(this.fromPos);
            parcel.writeInt(this.toPos);
        }
    }
}
