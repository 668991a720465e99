package org.zalvario.games.longnards.engine;

import android.graphics.Rect;

/**
 * Board point used for drawing and hit tests.
 */
public class DescTriangle {

	/**
	 * Геометрия треугольника
	 */
	public Rect rect;
	
	/**
	 * Номер треугольника
	 */
	public int no;
}
