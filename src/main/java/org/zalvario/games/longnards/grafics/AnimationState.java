/*
 * Keeps one shared, static pointer state (position, color, visibility) and draws the matching
 * checker bitmap centered on that position.
 */
package org.zalvario.games.longnards.grafics;

import android.graphics.Canvas;

public final class AnimationState {
	public static volatile float x, y;

	public static int color;
	public static volatile boolean visible = false;

	public static volatile int pointerIndex;

	public static void drawPointer(Canvas canvas) {
		// A zero x or y is treated as unset; color 0 picks the light bitmap.
		if (visible && x != 0 && y != 0) {
			if (color == 0) {
				canvas.drawBitmap(BoardRenderer.checkerLight, x - BoardRenderer.checkerLight.getWidth() / 2, y
						- BoardRenderer.checkerLight.getHeight() / 2, null);
			} else {
				canvas.drawBitmap(BoardRenderer.checkerDark, x - BoardRenderer.checkerDark.getWidth() / 2, y
						- BoardRenderer.checkerLight.getHeight() / 2, null);
			}
		}
	}
}
