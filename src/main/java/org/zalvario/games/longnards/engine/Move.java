/*
 * Holds a candidate board after a move, as white and black piece counts for each of the 24 cells,
 * and scores it against the current board in Desc so candidates can be sorted best first.
 * calcPoint picks the side from Desc.currentColor and adds four parts: pip progress times 1000,
 * positional scores for each quarter of the board, a home-block bonus, and street (blocking)
 * scores for defence and attack. compareTo sorts by points, highest first. cellsfrom and cellsto
 * record the single steps of the move, and isPass tests whether a chain of those steps leads from
 * one cell to another. hashCode and both equals methods depend only on the two board arrays.
 */
package org.zalvario.games.longnards.engine;

import java.util.ArrayList;
import java.util.Arrays;

public class Move  implements Comparable<Move>{
	/**
	 * Index i holds the count for cell i+1.
	 */
	public int[] whitecells = new int[24];
	public int[] blackcells = new int[24];
	
	public int cellfrom = 0;
	
	public int cellto;
	public int dice;
	public int fromhead;
	/**
	 * Filled by calcPoint; defBlock and atackBlock are the street parts already included in
	 * points.
	 */
	public int points = 0, defBlock = 0, atackBlock = 0; 
	public int totalDices;
	
	/**
	 * Parallel to cellsto: entry i of each list forms one step.
	 */
	public ArrayList<Integer> cellsfrom = new ArrayList<Integer>();	
	
	public ArrayList<Integer> cellsto = new ArrayList<Integer>();
	
	public int stackdef = 0; /*количество камней в просто стреду white*/
	
	/**
	 * Copies white.length entries, so an array longer than 24 throws.
	 */
	public void setWhite(int[] white) {
		for (int i = 0; i < white.length; i++)
			this.whitecells[i] = white[i];
	}
	
	@Override
	public int hashCode() {
		int result = Arrays.hashCode(whitecells);
		result = 31 * result + Arrays.hashCode(blackcells);
		return result;
	}
	
	@Override
	public boolean equals(Object o) {
		return hashCode() == o.hashCode();
	}
	
	public void setBlack(int[] black) {
		for (int i = 0; i < black.length; i++)
			this.blackcells[i] = black[i];
	}
	
	public String toString() {		
		return Arrays.toString(whitecells) + "//" + Arrays.toString(blackcells);
	}
	
	public void calcPoint() {
		if (Desc.currentColor == 0) {
			points = getPointsForWhite();
			
			// Each term compares both boards. defBlock is the current board's score minus the
			// candidate's, and atackBlock is the candidate's minus the current board's.
			defBlock = getDefStreetPointsWhite(Desc.cellsCountWhite , Desc.cellsCountBlack) -  
					getDefStreetPointsWhite(whitecells, blackcells); 
					//поощряем если блоки становяться длиннее в защите
					
			atackBlock = getDefStreetPointsBlack(whitecells, blackcells) - 
						 getDefStreetPointsBlack(Desc.cellsCountWhite, Desc.cellsCountBlack); 
					
			
			//добавляем очки за домашний блок
			points += gethomeBlockWhite(Desc.cellsCountWhite , Desc.cellsCountBlack) -  
					gethomeBlockWhite(whitecells, blackcells);
					
			
		} else {
			points = getPointsForBlack();
			
			defBlock = getDefStreetPointsBlack(Desc.cellsCountWhite, Desc.cellsCountBlack) - 
					getDefStreetPointsBlack(whitecells, blackcells);
					//поощряем если блоки становяться длиннее в защите
			
			atackBlock = getDefStreetPointsWhite(whitecells, blackcells) - 
						 getDefStreetPointsWhite(Desc.cellsCountWhite, Desc.cellsCountBlack); 
			
			// A home block is worth 100000 on a board, so this difference is 0 or ±100000. For
			// example, a block present now but gone in the candidate adds +100000.
			points += gethomeBlockBlack(Desc.cellsCountWhite, Desc.cellsCountBlack) -  
					gethomeBlockBlack(whitecells, blackcells);
		}
		
		points += defBlock + atackBlock;
	}
	
	/**
	 * Each white piece on index i weighs i+1, and the result is old minus new. Moving one piece
	 * from cell 9 to cell 4 gives 5. A piece borne off counts 0, so bearing off from cell 3 gains
	 * 3.
	 */
	public int getWhiteValue() {
		int sumnew = 0, sumold = 0;
		
		for (int i = 0; i < 24; i++) {
			sumold += Desc.cellsCountWhite[i]*(i+1);
			sumnew += whitecells[i]*(i+1);
		}

		return sumold - sumnew;
	}
	
	/**
	 * Black pieces are weighted by Desc.findNoCellBlack of their cell, and each piece not on the
	 * board weighs 24. The constant 24 cancels in the difference, so bearing off a piece of weight
	 * w adds 24 - w.
	 */
	public int getBlackValue() {
		int sumnew = 0, sumold = 0;
		int countOld = 0, countNew = 0;
		for (int i = 0; i < 24; i++) {
			sumold += Desc.findNoCellBlack(i+1)*Desc.cellsCountBlack[i];
			countOld += Desc.cellsCountBlack[i];
			sumnew += Desc.findNoCellBlack(i+1) * blackcells[i] ;
			countNew += blackcells[i];
		}
		
		int countOutOld = 24 - countOld;
		int countOutNew = 24 - countNew;
		
		sumnew += countOutNew * 24;
		sumold += countOutOld * 24;
		
		return sumnew - sumold;
	}

	/**
	 * Returns a positive value when the other move scores higher, so sorting puts the best move
	 * first.
	 */
	public int compareTo(Move anotherMove) {
		return anotherMove.points - this.points;
	}
	
	public int getPointsForWhite() {
		int points = getWhiteValue() * 1000;
		// The baseline always uses getPosPointsWhite on the current board. Only the candidate
		// switches to the second function once index 23 (white's head) is empty.
		if(Desc.cellsCountWhite[23] == 0)
			/*Исползуем вторую функцию, когда вышли из головы, либо еще не были*/
			points += getPosPointsWhite2(whitecells, blackcells) - getPosPointsWhite(Desc.cellsCountWhite, Desc.cellsCountBlack);
		else	
			points += getPosPointsWhite(whitecells, blackcells) - getPosPointsWhite(Desc.cellsCountWhite, Desc.cellsCountBlack);
		
		return points;
	}
	
	public int getPointsForBlack() {
		int points = getBlackValue() * 1000;
		
		// Index 11 is black's head. While it holds pieces, both boards use getPosPointsBlack.
		if(Desc.cellsCountBlack[11] > 0)
			/*Исползуем первую функцию, когда не вышли из головы*/
			points += getPosPointsBlack(whitecells, blackcells) - getPosPointsBlack(Desc.cellsCountWhite, Desc.cellsCountBlack);
		else	
			points += getPosPointsBlack2(whitecells, blackcells) - getPosPointsBlack(Desc.cellsCountWhite, Desc.cellsCountBlack);
		return points;
	}
	
	public int getDefStreetPointsWhite(int[] whites, int[] blacks) {
		/*Находим первую используемую мшку, с которой начан отсчет защиты*/
		int startPos = 0;
		// startPos is the 1-based number of the highest cell holding white, or 0 if none does.
		for (int i = 24; i > 0; i--) {
			if (whites[i-1] > 0) {
				startPos = i; i = 0;
			}
		}
		if (startPos == 0)
			return 0;  // не осталось фишек
		int streetvalue = 0, streetscount = 0;
		int emptyplace = 0, startstreet = 0, emptycellno = 0;
		// Walks down through the lower cells. A run of black-held cells between white pieces
		// counts only when longer than 3, so streetscount is either 0 or at least 4.
		for (int i = startPos - 1; i > 0; i--) {
			if (whites[i-1] > 0) {
				if (streetvalue > 3)
					streetscount += streetvalue;
				streetvalue = 0; startstreet = 0; emptyplace = 0;
			}
			else
				if (blacks[i-1]> 0) {
					if (startstreet == 0) {
						startstreet = i;
					}
					streetvalue ++;
				} else {
					if (startstreet == 0) {
						startstreet = i;
					}
					// Only when white is to move can one empty cell be borrowed into a run, and
					// only if black pieces lie at or before it along black's path.
					if (emptyplace == 0  && isBlackBefore(startstreet, blacks) && Desc.currentColor == 0) { // табло white
						emptycellno = i;
					    emptyplace = 1;
					    streetvalue ++; // условно прибавляем
					} else {						
						if (streetvalue > 3)
							streetscount += streetvalue;
						else
							if (emptyplace == 1 && isWhiteBefore(startstreet, whites) && Desc.currentColor == 0) { // на табло white возвращаемся к пустой клетке
								// The borrowed cell did not complete a run, so the scan jumps back
								// below it.
								i = emptycellno - 1; 
							}
						streetvalue = 0; startstreet = 0; emptyplace = 0;
					}
				}
		}
		// Example: with streetscount 4, white to move gets 80, and at 5 or more gets 60 + 20 per
		// cell. The other side gets 15 per cell, capped at 90.
		if (Desc.currentColor != 0) { // на табло black
			if (streetscount > 6)
				return 6 * 15; 
			else
			    return streetscount * 15;
		} else { 
			if (streetscount >= 5)
				return 60 + 20 * streetscount;
			else	
				return streetscount * 20;
		}
	}
	
	public int getDefStreetPointsBlack(int[] whites, int[] blacks) {
		/*Находим первую используемую мшку, с которой начан отсчет защиты*/
		int startPos = -1;
		// Walks Desc.blackPath, the 1-based cell numbers in black's order, to find the first path
		// position holding black.
		for (int i = 0; i < 24; i++) {
			if (blacks[Desc.blackPath[i]-1] > 0) {
				startPos = i; i = 25;
			}
		}
		if (startPos == -1)
			return 0;  // не осталось фишек
		int streetvalue = -1, streetscount = 0;
		int emptyplace = 0, startstreet = 0, emptycellno = 0;
		for (int i = startPos + 1; i < 24; i++) {
			if (blacks[Desc.blackPath[i]-1] > 0) {
				if (streetvalue > 3)
					streetscount += streetvalue;
				streetvalue = 0; startstreet = 0; emptyplace = 0;
			}
			else
				if (whites[Desc.blackPath[i]-1]> 0) {
					if (startstreet == 0) {
						startstreet = i;
					}
					streetvalue ++;
				} 
				else {
					if (startstreet == 0) {
						startstreet = i;
					}
					// Mirrors the white walk: an empty cell is borrowed only when black is to move
					// and white lies at or beyond it.
					if (emptyplace == 0  && isWhiteBefore(startstreet, whites) && Desc.currentColor == 1) { // табло black
						emptycellno = i;
					    emptyplace = 1;
					    streetvalue ++; // условно прибавляем
					    
					} else {
						if (streetvalue > 3)
							streetscount += streetvalue;
						else
							if (emptyplace == 1 && isWhiteBefore(startstreet, whites) && Desc.currentColor == 1) { // на табло black возвращаемся к пустой клетке
								// The scan resumes past the borrowed cell.
								i = emptycellno + 1; 
							}
						streetvalue = 0; startstreet = 0; emptyplace = 0;
						
					}
				}
		}
		
		// Overwritten on every call, so after calcPoint it holds the count from whichever board
		// was scored last.
		this.stackdef = streetscount;
		
		if (Desc.currentColor != 1) {
			if (streetscount > 6) 
				return 6 * 15;
			else
			    return streetscount * 15;
		} else {
			if (streetscount >= 5)
				return 60 + 20 * streetscount;
				else
					return streetscount * 20;
		}
	}
	
	/**
	 * pos is a cell number from 1 to 24. It is converted to a position on black's path, and that
	 * position and every earlier one are checked for black.
	 */
	private boolean isBlackBefore(int pos, int[] blacks) {
		if (pos < 1 || pos > 24) return false;
		boolean result = false;
		int blackpos = Desc.findNoCellBlack(pos);
		for (int i = blackpos; i >= 0; i--) {
			if (blacks[Desc.blackPath[i]-1] > 0) {
				return true;
			}	
		}
		return result;
	}
	
	/**
	 * Unlike isBlackBefore, pos here is a path index from 0 to 23. Its cell number and every
	 * higher cell up to 24 are checked for white.
	 */
	private boolean isWhiteBefore(int pos, int[] whites) {
		if (pos < 0 || pos > 23) return false;
		boolean result = false;
		int blackpos = Desc.blackPath[pos];
		for (int i = blackpos; i <= 24; i++) {
			if (whites[i-1] > 0) {
				return true;
			}	
		}
		return result;
	}
	
	private int getPosPointsWhite(int[] whites, int[] blacks) {
		int q24_19 = 0, q18_13 = 0, q13_7 = 0, q6_1 = 0;
		boolean ishead = true;
		if (isBlackBefore(24, blacks)) { 
			// The first occupied cell found from 24 downward is treated as the head and scores
			// nothing; each further occupied cell scores 10.
			for (int i = 24; i >= 19; i--) {
				if (whites[i-1] > 0) {
					if (ishead) {
						ishead = false;
					} else
						q24_19 += 10;
				}
			}
		}
		// The first occupied cell scores 8 and each further one adds 5, so three occupied cells
		// give 18.
		for (int i = 13; i <= 18; i++) {
			if  (whites[i-1] > 0) {	
				if (q18_13 == 0)
					q18_13 = 8;
				else
					q18_13 += 5;
			}
				
		}
		
		if (isBlackBefore(11, blacks)) {
			for (int i=7; i < 12; i++){
				if (whites[i-1] > 0) {
					q18_13 += 11;
				}	
			}
		}
		
		int k; 
		if (isBlackBefore(6, blacks))
			k = 3;
		else
			k = 1;
		
		for (int i=1; i < 7; i++){
			if (whites[i-1] > 0) {
				q13_7 += k;
			}
		}

		if (isBlackBefore(1, whites))
			k = 3;
		else
			k = 1;

		
		// A single piece adds k, and a pair adds nothing. Taller stacks add (count-2)*(i-6)+k, and
		// since i-6 ≤ 0 they lose value on low cells: 4 pieces on cell 2 with k=1 give 2*(-4)+1 =
		// -7.
		for (int i = 1; i < 7; i++){
			if (whites[i-1] > 0) {
				if (whites[i-1] == 1)
				    q6_1 += k;
				if (whites[i-1] > 2)
					q6_1 += (whites[i-1] - 2)*(i - 6) + k;
			}
		}
		
		return q24_19 + q18_13 + q13_7 + q6_1;  
	}
	
	
	private int getPosPointsWhite2(int[] whites, int[] blacks) {
		int q24_19 = 0, q18_13 = 0, q13_7 = 0, q6_1 = 0;

		for (int i = 24; i >= 19; i--) {
			if (whites[i-1] > 0) {
				// Once the head is empty, any pieces left in 19..24 count against the position.
				q24_19 -= whites[i-1];
			}
		}
		for (int i = 13; i <= 18; i++) {
			if  (whites[i-1] > 0) {	
				// While the running total is 0, an occupied cell adds 16 - i (cell 13 adds 3, cell
				// 18 adds -2). Otherwise it adds 3. Cell 16 adds 0, so the next occupied cell uses
				// the formula again.
				if (q18_13 == 0)
					q18_13 += 17 - i - 1;
				else
					q18_13 += 3;
			}
				
		}
		
		int k; 
		
		k = 3;
		
		
		for (int i = 1; i < 7; i++){
			if (whites[i-1] > 0) {
				if (whites[i-1] == 1)
					q6_1 += k;
				if (whites[i-1] > 2)
					q6_1 += (whites[i-1] - 2)*(i - 6) + k;			}
		}
		
		return q24_19 + q18_13 + q13_7 + q6_1;  
	}
	
	private int getPosPointsBlack(int[] whites, int[] blacks) {
		int q24_19 = 0, q18_13 = 0, q13_7 = 0, q6_1 = 0;
		
		int i;
		// ishead is shared by three loops, so only the first occupied black cell in scan order
		// scores nothing, wherever it lies.
		boolean ishead = true;
		/*прямая от головы*/ 
		if (isWhiteBefore(0, whites)) { 
			for (i = 12; i >= 7; i--) {
				if (blacks[i-1] > 0) {
					if (ishead) {
						ishead = false;
					} else
					q13_7 += 10;
				}
			}
		}
		
		for (i = 1; i <= 6; i++) {
			if  (blacks[i-1] > 0) {
				if (ishead) {
					ishead = false;
				} else
					if (q6_1 == 0)
						q6_1 = 8;
					else
						q6_1 += 5;
			}
				
		}
		
		if (isWhiteBefore(18, whites)) {
				for (i=19; i < 24; i++){
					if (blacks[i-1] > 0) {
						if (ishead) {
							ishead = false;
						} else
							q24_19 += 11;
					}	
				}
		}
		
		int k; 
		if (isWhiteBefore(18, whites))
		    k = 3;
		else
			k = 1;
		// Same stacking rule as white, with i-18 as the factor, so tall stacks on cells 13..17
		// lose value.
		for (i=13; i < 19; i++){
			if (blacks[i-1] > 0) { // уже стоят
				if (blacks[i-1]  == 1)
					q18_13 += k;
				if (blacks[i-1]  > 2)
					q18_13 += (blacks[i-1]  - 2)*(i-18) + k;
			}
		}
		
		return q24_19 + q18_13 + q13_7 + q6_1;  
	}
	
	/*когда вышли из головы*/
	private int getPosPointsBlack2(int[] whites, int[] blacks) {
		int q24_19 = 0, q18_13 = 0, q13_7 = 0, q6_1 = 0;
		
		int i;
		
		for (i = 12; i >= 7; i--) {
			if (blacks[i-1] > 0) {
				q13_7 -= blacks[i-1];
			}
		}
		
		for (i = 1; i <= 6; i++) {
			if  (blacks[i-1] > 0) {
				// The test is on q13_7, not q6_1, so one rule applies to all six cells. If no
				// black piece is left on 7..12, pieces on cells 2 and 5 give 4 + 1 = 5; otherwise
				// each occupied cell adds 3.
				if (q13_7 == 0)
					q6_1 += 7 - i - 1;
				else
					q6_1 += 3;
			}
				
		}
		
		int k; 
		if (isWhiteBefore(18, whites))
		    k = 3;
		else
			k = 1;
	
		
		for (i=13; i < 19; i++){
			if (blacks[i-1] > 0) { // уже стоят
				if (blacks[i-1]  == 1)
					q18_13 += k;
				if (blacks[i-1]  > 2)
					q18_13 += (blacks[i-1]  - 2)*(i-18) + k;
			}
		}
		
		return q24_19 + q18_13 + q13_7 + q6_1;  
	}
	
	public String getFromToStr() {
		StringBuffer strb = new StringBuffer();
		for (int i = 0; i < cellsfrom.size(); i++) {
			strb.append("  " + String.valueOf(cellsfrom.get(i)) + ">>" + String.valueOf(cellsto.get(i)) + "\\//");
		}
		return strb.toString();
	}
	
	public class PairCells {
		public int from, to;
		public PairCells next;
		public PairCells(int f, int t) {
			from = f;
			to = t;
		}
		public String toString() {
			return from + "->" + to;
		}
	}
	
	public int getStreetPointsWhite(int[] whites, int[] blacks) {
		return 0;
	}
	
	/**
	 * Steps 24→19 and 19→15 give "24>19;19>15;". With no steps the result is ";".
	 */
	public String toStrings() {
		String s;
		StringBuffer sb = new StringBuffer();
		if (cellsfrom.size() > 0) {
			for (int i = 0; i < cellsfrom.size(); i++) {
				sb.append(String.valueOf(cellsfrom.get(i)) + ">" + String.valueOf(cellsto.get(i)) + ";");
			}
			s = sb.toString();
		} else
			s = ";";
		return s;
	}
	
	/*Проверяем домашний блок*/
	private int gethomeBlockBlack(int[] whites, int[] blacks) {
		int result = 0;
		
		int index;
		boolean isAnyBlackInBlackBase = false; // наличие фишек в блэковском доме
		// The bonus applies only if black has a piece on cells 7..12, white occupies more than two
		// of cells 1..6, and black has none there. Cells are counted, not pieces.
		for (index = 6; index < 12; index++) {
			if (blacks[index] > 0) {
				isAnyBlackInBlackBase = true;
			}
		}
		
		if (isAnyBlackInBlackBase) { //если есть имеет смысл смотреть					
			boolean isAnyBlackinWhiteHome = false;
			int countWhitesInWhiteHome = 0;
			for (index = 0; index < 6; index++) {
				if (whites[index] > 0) {
					countWhitesInWhiteHome++;
				}
				if (blacks[index] > 0) {
					isAnyBlackinWhiteHome = true;
				}
			}
			if (!isAnyBlackinWhiteHome && countWhitesInWhiteHome > 2) {	
				result = 100000; // этот блок дает нам 100000 очков
			}
		}
		
		return result;
		
	}
	
	/*Проверяем домашний блок*/
	private int gethomeBlockWhite(int[] whites, int[] blacks) {
		int result = 0;
		
		int index;
		boolean isAnyWhiteInBase = false; // наличие белых фишек в базе
		// Mirror of the black check: white on 19..24, black occupying more than two of cells
		// 13..18, and no white piece there.
		for (index = 18; index < 24; index++) {
			if (whites[index] > 0) {
				isAnyWhiteInBase = true;
			}
		}
		
		if (isAnyWhiteInBase) { //если есть имеет смысл смотреть					
			boolean isAnyWhiteInBlackHome = false;
			int countBlackInBlackHome = 0;
			for (index = 12; index < 18; index++) {
				if (whites[index] > 0) {
					isAnyWhiteInBlackHome = true;
				}
				if (blacks[index] > 0) {
					countBlackInBlackHome++;
				}
			}
			if (!isAnyWhiteInBlackHome && countBlackInBlackHome > 2) {	
				result = 100000; // этот блок дает нам 100000 очков
			}
		}
		
		return result;
		
	}
	
	/**
	 * This overload is chosen only when the argument's static type is Move; it compares every cell
	 * of both arrays.
	 */
	public boolean equals(Move anotherMove) {
		
		for (int i = 0; i < whitecells.length; i++) {
			if (whitecells[i] != anotherMove.whitecells[i]) {
				return false;
			}
		}
		
		for (int i = 0; i < blackcells.length; i++) {
			if (blackcells[i] != anotherMove.blackcells[i]) {
				return false;
			}
		}
		
		return true;
	}
	
	private ArrayList<PairCells> getAllAvaible() {
		ArrayList<PairCells> cells = new ArrayList<PairCells>();
		for (int i = 0; i < cellsfrom.size(); i++) {
				// Inserting at 0 reverses the order of the steps.
				cells.add(0, new PairCells(cellsfrom.get(i), cellsto.get(i))); 
		}
		return cells;
	}

	public boolean isPass(int ifrom, int ito) {
		ArrayList<PairCells> cells = getAllAvaible();
		
		// Each mask from 1 to 2^n-1 picks a subset of steps, keeping list order. For n=2 the masks
		// 1, 2 and 3 give {s0}, {s1} and {s0,s1}.
		final int variants = (int) Math.pow(2, cells.size());  // number of possible subsets
				
		for (int i = 1; i < variants; i++) {			
			ArrayList<PairCells> curcells = new ArrayList<PairCells>();
			
			for (int j = 0; j < cells.size(); j++) {
				final int mask = (int) Math.pow(2, j);
				int r = i & mask;
				if (r != 0) 
					curcells.add(cells.get(j));
			}
			
			if (isValidPass(curcells, ifrom, ito))
				return true;
		}
		return false;
	}

	/**
	 * The subset must start at ifrom, and each step must begin where the last one ended. It
	 * succeeds as soon as a step lands on ito: with steps 24→19 and 19→15, the pair 24 to 15
	 * succeeds on the second step.
	 */
	private static boolean isValidPass(ArrayList<PairCells> arr, int ifrom, int ito) {
		if (arr.size() == 0)
			return false;
		if (arr.get(0).from != ifrom)
			return false;
		else {
			if (arr.get(0).to == ito)
				return true;
		}
		for (int i = 1; i < arr.size(); i++) {
			if (arr.get(i-1).to == arr.get(i).from) {
				if (arr.get(i).to == ito)
					return true;
			} else 
				return false;
		}
		return false;
	}
	
}
