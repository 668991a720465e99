/*
 * Holds one board cell's screen rectangle and its number.
 */
package org.zalvario.games.longnards.engine;

import android.graphics.Rect;

final public class BoardCell {
	/**
	 * Rectangle of cell
	 */
	public Rect rect;
	
	public int no;
}
