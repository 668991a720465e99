/*
 * Generates the legal moves for one player's roll on a 24-cell board, stored as per-cell piece
 * counts for white and black, and picks one of them. The dice-array getAllMoves builds whole-turn
 * sequences. It calls the board overload for the first die, then the Move overload to extend each
 * result by the next die. Each Move therefore carries the board after its steps plus the lists of
 * from and to cells taken so far. Both single-step generators ask tryMove for a target cell, and
 * tryMove in turn consults isBanField and isAnyFishkaForward. getBestMove and printLogAlle read
 * the current board and colour from Desc's static fields.
 */
package org.zalvario.games.longnards.engine;

import android.util.Log;

import java.util.Collections;
import java.util.HashSet;

/**
 * Every member is static and the class keeps no state of its own; all positions come in as arrays
 * or inside Move objects.
 */
public class Hardbot {


    /**
     * Builds whole-turn sequences for a roll. Colour 0 is white and 1 is black, matching the
     * single-step generators. fromhead is the number of pieces still allowed to leave the head
     * cell this turn.
     */
    public static HashSet<Move> getAllMoves(int[] whitecells, int[] blackcells, int[] dices, int color, int fromhead ) {
        // For different dice both orders are tried. A first step that cannot be followed is only
        // kept in singlemoves, and singles are returned only when no two-step sequence exists in
        // either order. Example: with dice 3 and 5, if any piece can play 3 then 5 or 5 then 3,
        // every lone 3 or lone 5 move is dropped. This branch passes 1 as the head allowance for
        // each first step rather than the fromhead argument.
        if(dices[0]!=dices[1]) {
            HashSet<Move> beformoves = new HashSet<Move>();
            beformoves = getAllMoves(whitecells, blackcells, dices[0], color, 1);

            HashSet<Move> nextmoves = new HashSet<Move>();
            HashSet<Move> singlemoves = new HashSet<Move>();

            if (beformoves.size() > 0) {
                for (Move m : beformoves) {
                    HashSet<Move> temp = new HashSet<Move>();
                    temp = getAllMoves(m, dices[1], color);
                    if (temp.size() > 0)
                        nextmoves.addAll(temp);
                    else
                        singlemoves.add(m);
                }
            } else {
                // No move exists for the first die, so the other die alone is tried from the
                // starting board.
                HashSet<Move> temp = new HashSet<Move>();
                temp = getAllMoves(whitecells, blackcells, dices[1], color, 1);
                singlemoves.addAll(temp);
            }


            beformoves = new HashSet<Move>();
            // Second pass with the dice swapped, adding to the same two sets.
            beformoves = getAllMoves(whitecells, blackcells, dices[1], color, 1);

            if(beformoves.size()>0) {
                for (Move m : beformoves) {
                    HashSet<Move> temp = new HashSet<Move>();
                    temp = getAllMoves(m, dices[0], color);
                    if (temp.size() > 0)
                        nextmoves.addAll(temp);
                    else
                        singlemoves.add(m);
                }
            }
            else
            {
                HashSet<Move> temp = new HashSet<Move>();
                temp = getAllMoves(whitecells, blackcells, dices[0], color, 1);
                singlemoves.addAll(temp);
            }

            // Single-die moves are returned only when neither order produced a full two-step
            // sequence.
            if (nextmoves.size() == 0)
                nextmoves.addAll(singlemoves);

            return nextmoves;

        }
        else
        {
            // Doubles: every step uses dices[0], and the loop adds dices.length minus one further
            // steps. A sequence is therefore at most as long as the array. When no sequence of the
            // current level can be extended, the loop stops and that level is returned, so the
            // result holds the longest sequences reached. Example: with {4,4,4,4}, if no two-step
            // sequence allows a third 4, the two-step set comes back. An empty first set is
            // returned empty.
            HashSet<Move> beformoves = new HashSet<Move>();
            beformoves = getAllMoves(whitecells, blackcells, dices[0], color, fromhead);
            HashSet<Move> nextmoves = new HashSet<Move>();


            if(beformoves.size()==0)
            {
                // пеходов нет
            }
            else
            {
                for(Move mm : beformoves)
                {
                    // Logs each first-step move with its cells and scoring fields.
                    Log.e( " \u00d4\u00f8\u03a9\u00d4\u00f8\u03a9\u00d4\u00f8\u03a9\u00d4\u00f8\u03a9 0 "+ mm.getFromToStr()+" PW="+mm.points+" DP="+mm.defBlock+" AP"+mm.atackBlock, ">>"+mm.toString());
                }

                for(int i = 1; i < dices.length; i++)
                {
                    nextmoves = new HashSet<Move>();



                    for(Move m : beformoves) {
                        HashSet<Move> temp = new HashSet<Move>();
                        temp = getAllMoves(m, dices[0], color);
                        Log.e("tempMoves.size()="+temp.size(),"sfsdf");
                        nextmoves.addAll(temp);
                    }

                    if(nextmoves.size()>0)
                        beformoves = nextmoves;
                    else
                        break;
                }

            }

            return  beformoves;



        }


    }

    /**
     * Extends an earlier sequence by one step of die toMove. It starts from the board and head
     * allowance stored in oldMove. Each new Move gets oldMove's from and to lists followed by its
     * own step.
     */
    public static HashSet<Move> getAllMoves(Move oldMove, int toMove, int color)
    {
        int[] whitecells = oldMove.whitecells;
        int[] blackcells = oldMove.blackcells;
        int fromhead = oldMove.fromhead;
        HashSet<Move> res = new HashSet<Move>();


        // When every piece is home and the cell numbered by the die holds one of the mover's
        // pieces, that bear-off is returned as the only move. Example: with die 4, white bears off
        // from cell 4 and black from cell 16. Otherwise the code falls through to the general
        // scan, which can still bear off via avaibleFromHome.
        if (Desc.isAllFishkaInHouse(whitecells, blackcells)) // all pieces are home: try to bear off from the dice cell
        {

                if (color == 0) {


                    if(whitecells[toMove-1]>0) {

                        Move m = new Move();
                        m.setWhite(whitecells);
                        m.setBlack(blackcells);
                        m.dice = toMove;
                        m.cellfrom =  toMove;
                        // A target of 0 marks a piece leaving the board, so only the source count
                        // is decremented.
                        m.cellto = 0;

                        for(int i = 0; i < oldMove.cellsfrom.size(); i++)
                            m.cellsfrom.add(oldMove.cellsfrom.get(i));
                        for(int i = 0; i < oldMove.cellsto.size(); i++)
                            m.cellsto.add(oldMove.cellsto.get(i));

                        m.cellsfrom.add(m.cellfrom);
                        m.cellsto.add(m.cellto);

                        m.whitecells[m.cellfrom - 1]--;
                        res.add(m);
                        return res;

                    }

                }
                else
                {
                    if(blackcells[toMove-1+12]>0) {

                        Move m = new Move();
                        m.setWhite(whitecells);
                        m.setBlack( blackcells);
                        m.dice = toMove;
                        m.cellfrom = toMove+12;
                        m.cellto = 0;

                        for(int i = 0; i < oldMove.cellsfrom.size(); i++)
                            m.cellsfrom.add(oldMove.cellsfrom.get(i));
                        for(int i = 0; i < oldMove.cellsto.size(); i++)
                            m.cellsto.add(oldMove.cellsto.get(i));

                        m.cellsfrom.add(m.cellfrom);
                        m.cellsto.add(m.cellto);

                        m.blackcells[m.cellfrom-1]--;
                        res.add(m);
                        return res;

                    }

                }


        }

            // Scans every cell. The head cell, 24 for white and 12 for black, is skipped once the
            // head allowance has dropped to zero or below.
            for (int i = 0; i < 24; i++) {

               if( !(  (color == 0 && i == 23) && (fromhead<=0) ||
                        (color == 1 && i == 11) && (fromhead<=0))) {


                   if(((color == 0 && whitecells[i] > 0) || (color == 1 && blackcells[i] > 0))) {

                       int cellto = tryMove(whitecells, blackcells, i + 1, toMove, color);
                       // tryMove returns 0 both for a blocked step and for one past the end of the
                       // path. A 0 result is therefore accepted only when Desc.avaibleFromHome
                       // allows bearing off from this cell with this die.
                       if (cellto > 0 || (Desc.avaibleFromHome(whitecells, blackcells, i + 1, toMove) && cellto == 0)) {

                           Move m = new Move();

                           m.setWhite(whitecells);
                           m.setBlack(blackcells);
                           m.dice = toMove;
                           m.cellfrom = i + 1;
                           m.cellto = cellto;

                           for(int in = 0; in < oldMove.cellsfrom.size(); in++)
                               m.cellsfrom.add(oldMove.cellsfrom.get(in));
                           for(int in = 0; in < oldMove.cellsto.size(); in++)
                               m.cellsto.add(oldMove.cellsto.get(in));

                           m.cellsfrom.add(m.cellfrom);
                           m.cellsto.add(m.cellto);

                           if (color == 0) {
                               m.whitecells[m.cellfrom - 1]--;
                               if (cellto != 0)
                                   m.whitecells[m.cellto - 1]++;

                               // Taking a piece from the head uses one unit of allowance; e.g.
                               // fromhead 1 becomes 0, and later steps built on this Move skip the
                               // head.
                               if (m.cellfrom == 24)
                                   m.fromhead = fromhead - 1;
                           } else {
                               m.blackcells[m.cellfrom - 1]--;
                               if (cellto != 0)
                                   m.blackcells[m.cellto - 1]++;

                               if (m.cellfrom == 12)
                                   m.fromhead = fromhead - 1;

                           }
                           res.add(m);

                       }
                   }
               }
            }

        return res;

    }

    /**
     * Same single-step rules as the Move overload, but it starts from a bare board. Each result's
     * from and to lists therefore hold only this one step.
     */
    public static HashSet<Move> getAllMoves(int[] whitecells, int[] blackcells, int toMove, int color, int fromhead)
    {

       HashSet<Move> res = new HashSet<Move>();


        // The inner if/else is the whole body of this condition. The bear-off shortcut is only
        // tried when every piece is home.
        if ( (Desc.isAllFishkaInHouse(whitecells, blackcells)  ))
            if (color == 0) {


                    if(whitecells[toMove-1]>0) {

                        Move m = new Move();
                        m.setWhite(whitecells);
                        m.setBlack(blackcells);
                        m.dice = toMove;
                        m.cellfrom =  toMove;
                        m.cellto = 0;


                        m.cellsfrom.add(m.cellfrom);
                        m.cellsto.add(m.cellto);

                        m.whitecells[m.cellfrom - 1]--;
                        res.add(m);
                        return res;

                    }

                }
                else
                {
                    if(blackcells[toMove-1+12]>0) {

                        Move m = new Move();
                        m.setWhite(whitecells);
                        m.setBlack( blackcells);
                        m.dice = toMove;
                        m.cellfrom = toMove+12;
                        m.cellto = 0;



                        m.cellsfrom.add(m.cellfrom);
                        m.cellsto.add(m.cellto);

                        m.blackcells[m.cellfrom-1]--;
                        res.add(m);
                        return res;

                    }

                }




            // The general scan, with the same head-cell skip and bear-off acceptance as the Move
            // overload.
            for (int i = 0; i < 24; i++) {

               if( ! ((
                          (color == 0 && i == 23) && (fromhead<=0) ||
                          (color == 1 && i == 11) && (fromhead<=0))) ) {


                   if ((color == 0 && whitecells[i] > 0) || (color == 1 && blackcells[i] > 0)) {

                       int cellto = tryMove(whitecells, blackcells, i + 1, toMove, color);

                       if (cellto > 0 || (Desc.avaibleFromHome(whitecells, blackcells, i + 1, toMove) && cellto == 0)) {

                           Move m = new Move();

                           m.setWhite(whitecells);
                           m.setBlack(blackcells);
                           m.dice = toMove;
                           m.cellfrom = i + 1;
                           m.cellto = cellto;


                           m.cellsfrom.add(m.cellfrom);
                           m.cellsto.add(m.cellto);


                           if (color == 0) {
                               m.whitecells[m.cellfrom - 1]--;


                               if (m.cellto != 0)
                                   m.whitecells[m.cellto - 1]++;


                               if (m.cellfrom == 24) {

                                   m.fromhead = fromhead - 1;
                               }
                           } else {
                               m.blackcells[m.cellfrom - 1]--;

                               if (m.cellto != 0)
                                   m.blackcells[m.cellto - 1]++;


                               if (m.cellfrom == 12) {

                                   m.fromhead = fromhead - 1;
                               }

                           }
                           res.add(m);

                       }
                   }
               }
            }


        return res;

    }


    /**
     * Returns the destination cell for moving one piece from cellFrom by dice, or 0 when there is
     * none. The target must hold no opponent piece and must not be refused by isBanField.
     */
    public static int tryMove(int[] whitecells, int[] blackcells, int cellFrom, int dice, int color)
    {
        if(color == 0)
        {
            // White moves toward lower numbers. From cell 24 with die 5 it lands on 19; from cell
            // 3 with die 5 the target is -2, which is out of range, so 0 comes back.
            int checkCellTo = cellFrom - dice;
            if (checkCellTo >= 1 && checkCellTo <= 24) {
                if (blackcells[checkCellTo - 1] > 0)
                    return 0;
                else {
                    if (!isBanField(whitecells, blackcells, checkCellTo, color)) {
                        return checkCellTo;
                    } else
                        return 0;
                }
            } else
                return 0;

        }
        else if(color==1)
        {
            // Black follows the cell order in Desc.blackPath. Its position on that path is found,
            // advanced by dice, and mapped back to a cell number; running past the end of the path
            // yields 0.
            int i = Desc.findNoCellBlack(cellFrom);
            int checkCellTo = i+dice;
            if (checkCellTo >= Desc.blackPath.length) {
                return 0;
            } else {

                checkCellTo = Desc.blackPath[checkCellTo];

                if (whitecells[checkCellTo - 1] > 0)
                    return 0;
                else {
                    if (!isBanField(whitecells, blackcells, checkCellTo, color)) {
                        return checkCellTo;
                    }
                    else
                        return 0;

                }

            }
        }
        else
        {
            return 0;
        }
    }


    /**
     * Refuses a target when the mover would then hold a run of more than five consecutive occupied
     * cells, counting the target itself. The rule applies only while isAnyFishkaForward finds no
     * opponent piece in its zone. White's run is measured along neighbours in Desc.blackPath
     * order, black's along plain cell numbers.
     */
    private static boolean isBanField(int[] cellsWhite, int[] cellsBlack, int cell, int color)
    {
        boolean isBanField = false;

        if(!isAnyFishkaForward(cellsWhite,cellsBlack,cell, color)) {
            // Starts at 1 for the target cell itself. Example: five adjacent own cells next to the
            // target give 6, which exceeds 5, so the target is banned.
            int countfield = 1;

            if (color == 0)
            {
                int cellpos = Desc.findNoCellBlack(cell);
                int i;
                for (i = cellpos - 1; i >= 0; ) {
                    if (cellsWhite[Desc.blackPath[i] - 1] > 0) {
                        i--;
                        countfield++;
                    } else {
                        // Setting the index out of range ends the scan at the first gap in the
                        // run.
                        i = -1;// exit from loop
                    }
                }
                for (i = cellpos + 1; i < Desc.blackPath.length; ) {
                    if (cellsWhite[Desc.blackPath[i] - 1] > 0) {
                        i++;
                        countfield++;
                    } else {
                        i = Desc.blackPath.length;// exit from loop
                    }
                }
                if (countfield > 5)
                    isBanField = true;
            } else {
                // color black
                int i;
                // The scan stops at cell 1 and, in the next loop, at cell 24, so black's run does
                // not wrap around the board.
                for (i = cell - 1; i > 0; ) {
                    if (cellsBlack[i - 1] > 0) {
                        i--;
                        countfield++;
                    } else {
                        i = -1;
                    }
                }
                for (i = cell + 1; i <= 24; ) {
                    if (cellsBlack[i - 1] > 0) {
                        i++;
                        countfield++;
                    } else {
                        i = 25;
                    }
                }


                if (countfield > 5)
                    isBanField = true;

            }

        }

        return isBanField;

    }

    /**
     * For black this is true if white has any piece on cells 1 to 6; for white, if black has any
     * piece on cells 13 to 18. A true result lifts the run rule in isBanField.
     */
    private static boolean isAnyFishkaForward(int cellsWhite[],int cellsBlack[], int cell, int color)
    {

        if(color==1) {
            for (int i = 1; i < 7; i++) {
                if (cellsWhite[i - 1] > 0)
                    return true;
            }
        }
        else
        if(color==0) {
            for (int i = 13; i < 19; i++) {
                if (cellsBlack[i - 1] > 0)
                    return true;
            }
        }

        return false;
    }

    /**
     * Logs every full-turn sequence for the position in Desc, showing source, target and the
     * remaining head allowance.
     */
    public static void printLogAlle(int[] dices, int fromhead)
    {
        HashSet<Move> resa = Hardbot.getAllMoves(Desc.cellsCountWhite, Desc.cellsCountBlack, dices, Desc.currentColor, fromhead);



        for (Move m : resa)
        {
            Log.e(" ss "+m.cellfrom+"->"+m.cellto+" h="+m.fromhead,m.toString());

        }

    }

    /**
     * Scores each sequence with calcPoint before comparing, because Collections.min uses Move's
     * own ordering. Returns null when the roll allows no move, so callers must check for null
     * before playing the result.
     */
    public static Move getBestMove(int[] dices, int fromhead)
    {
        HashSet<Move> resa  = new HashSet<Move>();
        resa = getAllMoves(Desc.cellsCountWhite, Desc.cellsCountBlack, dices, Desc.currentColor, fromhead);
        if(resa.size()!=0) {
            for (Move m : resa) {
                m.calcPoint();
                Log.e("" + m.hashCode(), "" + m.points);
            }
            Move m = Collections.min(resa);
            Log.e("RES==" + m.hashCode(), "" + m.points);
            return Collections.min(resa);
        }
        else
            return null;
    }


}
