package org.zalvario.games.longnards.grafics;

import android.graphics.Canvas;

import java.util.Collection;

import org.zalvario.games.longnards.engine.Desc;

/**
 * подсветка перетаскиваемой шашки
 */
public final class BoardAnimator {
	
	/**
	 * нужно подсвечивать перетаскивание шашки
	 */
	public static volatile boolean selected = false;
	
	/**
	 * цвет шашки, 1 - тёмные
	 */
	public static int color = 0;

	/**
	 *  показать подсветку в текущей точке
	 */
	public static int selectedCell;

	/**
	 *  координаты для показа подсветки в точке перетаскивания
	 */
	public static volatile int x = 0;
	public static volatile int y = 0;
	
	/**
	 * шашка рисуется в точке перетаскивания x, y
	 */
	public static volatile boolean dragged = false;
	
	/**
	 * если false, под шашкой рисуется свечение
	 */
	public static boolean glowEnabled = true;

	/**
	 * шашка взята и может перетаскиваться (нажатие, а не касание)
	 */
	public static boolean canDrag = false;

	/**
	 * шашка летит (FishkaAnimator) в клетку targetPosition и ещё не поставлена на доску
	 */
	public static volatile boolean animating = false;
	public static volatile boolean finished = false;
	public static volatile int targetPosition;

	public static volatile boolean animationLocked = false;
	
	/**
	 * Static state shared by every board view. Only one drag highlight exists at a time.
	 */
	private static Collection<Integer> highlightedPositions;
	
	/**
	 * highlightedPositions stays null until setHighlightedPositions is called.
	 */
	public static boolean isHighlighted(int position) {
		return highlightedPositions.contains(position);
	}
	
	public static Collection<Integer> getHighlightedPositions() {
		return highlightedPositions;
	}

	/**
	 * отрисовка
	 * @param canvas
	 * @param flipped
	 */
	public static void drawHighlight(Canvas canvas, boolean flipped) {
		if (selected) {
			if (dragged) {
				// A floating checker is drawn as a base bitmap centered on the touch point x, y.
				if (color == 1)
					canvas.drawBitmap(
							BoardRenderer.darkCheckerBase, 
							x - BoardRenderer.darkCheckerBase.getWidth() / 2, 
							y - BoardRenderer.darkCheckerBase.getHeight() / 2, null);
				else 
					canvas.drawBitmap(
							BoardRenderer.lightCheckerBase, 
							x - BoardRenderer.lightCheckerBase.getWidth() / 2, 
							y - BoardRenderer.lightCheckerBase.getHeight() / 2, null);
			} else {
				// Desc is read at highlightedIndex - 1. The checker goes one slot above the taller
				// of the two stacks: 3 white and 0 black puts it in slot 4.
				int stackHeight = Math.max(Desc.getWhiteAt(selectedCell - 1), Desc.getBlackAt(selectedCell - 1)) + 1;

	        	final int drawnIndex = flipped ? Desc.flipPosition(selectedCell) : selectedCell;
	        	
	        	int currentX = BoardRenderer.getColumnX(drawnIndex);
	        	int currentY = BoardRenderer.getSlotY(drawnIndex, stackHeight);
	        	
	        	if (!glowEnabled)
	        		canvas.drawBitmap(BoardRenderer.glowBitmap, currentX - BoardRenderer.glowBitmap.getWidth() / 2, currentY - BoardRenderer.glowBitmap.getHeight() / 2, null);
	        
	        	if (color == 1)
	        		canvas.drawBitmap(BoardRenderer.checkerDark, currentX - BoardRenderer.checkerDark.getWidth() / 2, currentY - BoardRenderer.checkerDark.getHeight() / 2, null);
	        	else 
	            	canvas.drawBitmap(BoardRenderer.checkerLight, currentX - BoardRenderer.checkerLight.getWidth() / 2, currentY - BoardRenderer.checkerLight.getHeight() / 2, null);
	        
			}
		}
	}

	/**
	 * The collection is stored by reference, so later changes by the caller show up in the
	 * highlight.
	 */
	public static void setHintMoves(Collection<Integer> highlightedPositions) {
		BoardAnimator.highlightedPositions = highlightedPositions;
	}
}
