package org.zalvario.games.longnards.achieve;

import android.support.annotation.NonNull;

import java.util.ArrayList;

import org.zalvario.games.longnards.engine.GameStats;
import org.zalvario.games.longnards.rest.model.GameMove;

@SuppressWarnings("rawtypes")
public abstract class Achievement implements Comparable {
	private long date;
	private String name;
	
    /**
     * Returns the resource ID of the achievement icon drawable.
     *
     * @return the resource ID of the icon drawable
     */
	public abstract int getIconRes ();

    /**
     * Returns the resource ID of the achievement title.
     *
     * @return the resource ID of the title
     */
	public abstract int getNameRes ();

    /**
     * Returns the resource ID of the achievement label.
     *
     * @return the resource ID of the label
     */	
	public abstract int getLabelRes ();

    /**
     * Returns the resource ID of the achievement key.
     *
     * @return the resource ID of the key
     */	
	public abstract int getKeyRes ();

    /**
     * Returns <code>true</code> if the achievement has been met.
     *
     * @param playerColor the color of the player meeting the achievement
     * @param outcome the outcome of the finished game
     * @param moves the moves made during the current game
     * @param board the state of the game board
     * @param stats the game statistics
     * @return <code>true</code> if the achievement has been met
     */
	public boolean isMet (int playerColor, 
			  			  int outcome, 
			  			  ArrayList<GameMove> moves,
			  			  int[] board,
			  			  GameStats stats) {
		return false;
	}

    /**
     * Returns <code>true</code> if the achievement has been met.
     *
     * @param playerColor the color of the player meeting the achievement
     * @param moves the moves made during the current game
     * @param board the state of the game board
     * @return <code>true</code> if the achievement has been met
     */	
	public boolean isMetOnMove (int playerColor, 
						  ArrayList<GameMove> moves,
						  int[] board) {
		return false;
	}

    /**
     * Applies a specified game move to the game board.
     *
     * @param move the move to apply to the game board
     * @param board the game board to apply the move to
     */		
	protected static void applyMove (GameMove move, int[] board) {
		// Color 0 takes a checker from f and adds one at t; the other color does the opposite, so
		// the two colors are stored with opposite signs. A target of 24 means the checker leaves
		// the board, so no square is updated.
		int f, t, i;
		
		if (move.isMove()) {
			// data holds from/to pairs; for example {12, 8, 8, 24} moves a checker from 12 to 8
			// and then from 8 off the board. An odd length would read past the end.
			for (i = 0; i < move.data.length; i += 2) {
				f = move.data[i];
				t = move.data[i + 1];				
				if (move.color == 0) {
					--board[f] ;
					if (t != 24)
						++board[t];
				} else {
					++board[f];
					if (t != 24)
						--board[t] ;
				}
			}
		}
	}

    /**
     * Returns the date when this achievement has been unlocked
     *
     * @return the date when this achievement has been unlocked
     */	
	public final long getDate() {
		return date;
	}
	
    /**
     * Sets the date when this achievement has been unlocked
     *
     * @param date the date when this achievement has been unlocked
     */	
	public final void setDate(long date) {
		this.date = date;
	}


    /**
     * Returns the name of the achievement.
     *
     * @return the name of the achievement
     */		
	public final String getName() {
		return name;
	}

    /**
     * Sets the name of the achievement.
     *
     * @param name the name of the achievement
     */		
	public final void setName(String name) {
		this.name = name;
	}
	
    /**
     * Orders achievements by unlock date and, when the dates are equal, by name.
     *
     * @param another a second achievement to compare with
     * @return a negative, zero or positive value as this achievement sorts before, with or after the other
     */		
	@Override
	public int compareTo(@NonNull Object another) {
		int d;
		Achievement x = (Achievement) another;
		// Still-locked achievements have date 0 and sort before every unlocked one.
		d = Long.compare(date, x.date);		
		// Throws NullPointerException if this name was never set, which happens when no
		// AchieveManager has been constructed.
		return d == 0 ? name.compareTo(x.name) : d;
	}
	
    /**
     * Returns achievement title
     *
     * @return achievement title
     */		
	@Override
	public String toString () {
		return name;
	}

}
