/*
 * Animates one checker moving from cellfrom to cellto on its own thread, writing its position into
 * the static MovingFishka fields and sending message 0 to redraw. Moves within one half of the
 * board, and moves off the board, follow an elliptical arc; moves across halves go in a straight
 * line. When not interrupted, it adds the piece to the destination count in Desc and tells the
 * game view through message 6 for a player move or 4 otherwise.
 */
package org.zalvario.games.longnards.tasks;

import android.os.Handler;
import android.util.Log;

import org.zalvario.games.longnards.engine.Desc;
import org.zalvario.games.longnards.grafics.DrawMaster;
import org.zalvario.games.longnards.grafics.MovingFishka;

public class RunFishkaRun extends Thread {

	/**
	 * The checker width is one fifteenth of the screen width, used to place off-board targets and
	 * to pad the arc height.
	 */
	private final int widthFishka = DrawMaster.screenWidth / 15;
	private final int screenWidth = DrawMaster.screenWidth;
	private final int screenHeight = DrawMaster.screenHeight;

	int playercolor;
	Handler mHandlerGameView;
	private final int DELAY = 15;
	/**
	 * A move takes about FRAMES steps, one at least DELAY ms apart, so roughly 600 ms.
	 */
	private final int FRAMES = 40;
	boolean isPlayerMove;

	int cellfrom, cellto;
	double startX, endX, currentX = 0;
	double startY, endY, currentY = 0;

	public RunFishkaRun(int[] cells, Handler handler, int playercolor,
			boolean isplayer) {
		cellfrom = cells[0];
		cellto = cells[1];
		mHandlerGameView = handler;
		this.playercolor = playercolor;
		isPlayerMove = isplayer;
	}

	/**
	 * Asks the game view to redraw.
	 */
	private void requestForInvalidate() {
		mHandlerGameView.sendEmptyMessage(0);
	}

	/**
	 * Computes the start and end coordinates of the move.
	 */
	private void prepare() {
		// Pixel coordinates come from DrawMaster, using the portrait helper when the screen is
		// taller than wide and the landscape helper otherwise.
		MovingFishka.cell = cellfrom;
		startX = DrawMaster.getCellX(cellfrom);
		if (screenHeight > screenWidth) {
			startY = DrawMaster.getcellY(cellfrom);
		} else {
			startY = DrawMaster.getcellYLS(cellfrom);
		}

		MovingFishka.color = Desc.currentColor;

		// cellto 0 means the piece leaves the board. White (color 0) goes to the bottom-right and
		// the other color to the top-left, offset by the board's top in portrait.
		if (cellto == 0) {
			if (Desc.currentColor == 0) {
				endX = screenWidth - widthFishka / 2;
				endY = screenHeight - widthFishka * 2;
			} else {
				endX = widthFishka / 2;
				if (screenHeight > screenWidth) {
					endY = screenHeight - screenWidth + widthFishka;
				} else {
					endY = widthFishka;
				}
			}
		} else {
			endX = DrawMaster.getCellX(cellto);
			if (screenHeight > screenWidth) {
				endY = DrawMaster.getcellY(cellto);
			} else {
				endY = DrawMaster.getcellYLS(cellto);
			}
		}

		currentX = startX;
		currentY = startY;
	}

	public void run() {
		prepare();
		MovingFishka.ismoving = true;
		// Cells 1-12 and 13-24 form the two halves; a move within a half, or off the board, gets
		// an arc.
		if ((cellto < 13 && cellfrom < 13) || (cellto > 12 && cellfrom > 12)
				|| cellto == 0)
			moveElipse();
		else
			moveLine();
		requestForInvalidate();
		// On interruption the board counts are not updated and no completion message is sent.
		if (!isInterrupted()) {
			if (isPlayerMove) {
				endplayermove();
			} else {
				endanim();
			}
		}

	}

	/**
	 * Moves the piece along an elliptical arc between two points on the same
	 * half of the board.
	 */
	private void moveElipse() {
		// transform coordinates so the arc is built from the board edge
		if (cellfrom < 13) {
			startY = screenHeight - startY;
			endY = screenHeight - endY;
		} else {
			if (screenHeight > screenWidth) {
				startY = startY - (screenHeight - screenWidth);
				endY = endY - (screenHeight - screenWidth);;
			}
		}
		// Ellipse size

		double A;
		// A is the vertical semi-axis, since y = A·sin(angle). It is capped at a third of the
		// shorter side and raised above the higher endpoint so the arc clears both points.
		if (screenHeight > screenWidth) {
			A = Math.min((Math.abs(startX - endX)), screenWidth / 3);
		} else {
			A = Math.min((Math.abs(startX - endX)), screenHeight / 3);
		}
		if (A <= Math.max(startY, endY))
			A = Math.max(startY, endY) + widthFishka / 2;

		// Ellipse center
		double x0, y0;
		double B, startAngle, endAngle, curAngle;
		// Equal heights: the center lies midway, B is half the horizontal gap, and A is limited to
		// twice B.
		if (startY == endY) {
			// both points at the same height: center halfway between them
			x0 = (startX + endX) / 2;
			B = Math.abs(startX - endX) / 2;
			A = Math.min((2 * B), A);
			y0 = startY;
		} else {
			// The ellipse is centered at height 0 and passes through both points. From (x-x0)²/B²
			// + y²/A² = 1, the distances |x-x0| at the two ends stand in the ratio sqrt(k). That
			// fixes x0 between them, and B follows from the start point.
			y0 = 0;

			double k = Math.abs(((A * A - startY * startY) / (A * A - endY
					* endY)));
			x0 = (startX + Math.sqrt(k) * endX) / (Math.sqrt(k) + 1);
			B = A * Math.abs((startX - x0)) / Math.sqrt(A * A - startY * startY);
		}

		// The angles are in the upper half-plane. Moving right starts near π and ends near 0, so
		// step is negative; moving left is the reverse.
		if (startX < endX) {// direction of the move
			startAngle = Math.PI
					- Math.atan(((startY - y0) * B) / ((x0 - startX) * A));
			curAngle = startAngle;
			endAngle = Math.atan(((endY - y0) * B) / ((endX - x0) * A));
		} else {
			startAngle = Math.atan(((startY - y0) * B) / ((startX - x0) * A));
			curAngle = startAngle;
			endAngle = Math.PI
					- Math.atan(((endY - y0) * B) / ((x0 - endX) * A));

		}

		double step = (endAngle - startAngle) / FRAMES;
		long startTime = System.currentTimeMillis();
		while (isInterrupted() != true) {
			// Stops once curAngle passes endAngle in the direction of travel; with 40 equal steps
			// this is after about 40 frames.
			if (!((curAngle < endAngle && startAngle < endAngle) || (curAngle > endAngle && startAngle > endAngle)))
				break;
			long curTime = System.currentTimeMillis();
			if (curTime >= (startTime + DELAY)) {
				startTime = curTime;
				currentX = (float) (x0 + Math.cos(curAngle) * B);
				currentY = (float) (Math.sin(curAngle) * A);
				// Frames where the arc height is exactly 0 are skipped: the position is not
				// updated and no redraw is requested.
				if (currentY != 0) {
					currentY = currentY + y0;
					// Undoes the edge-relative transform applied at the start of the method to get
					// screen coordinates back.
					if (cellfrom < 13) {
						currentY = screenHeight - currentY;
					} else {
						if (screenHeight > screenWidth) {
							currentY = screenHeight - screenWidth + currentY;
						}
					}

					MovingFishka.x = (int) currentX;
					MovingFishka.y = (int) currentY;
					requestForInvalidate();
				}
				curAngle += step;
			}
		}
	}

	/**
	 * Moves the piece along a straight line.
	 */
	private void moveLine() {
		long startTime = System.currentTimeMillis();
		// The straight path is split into 40 equal steps; the loop ends when Y reaches or passes
		// endY.
		double deltaX = (endX - startX) / FRAMES;
		double deltaY = (endY - startY) / FRAMES;

		while (isInterrupted() != true) {
			if (!(((float) currentY < (float) endY && startY < endY) || ((float) currentY > (float) endY && startY > endY)))
				break;
			long curTime = System.currentTimeMillis();
			if (curTime >= (startTime + DELAY)) {
				startTime = curTime;

				currentX += deltaX;
				currentY += deltaY;
				MovingFishka.x = (int) currentX;
				MovingFishka.y = (int) currentY;

				requestForInvalidate();
				try {
					sleep(DELAY + 1);
				} catch (InterruptedException e) {
					// Catching the exception clears the interrupt flag, so it is set again here;
					// this ends the loop and makes run skip the completion handlers.
					interrupt();
				}
			}
		}
	}

	/**
	 * Credits the piece to the moving color: cell n is stored at index n-1, or it is counted as
	 * out when cellto is 0. Then it clears the moving state and sends message 6.
	 */
	private void endplayermove() {
		if (cellto > 0) {
			if  (MovingFishka.color == 0)
				Desc.cellsCountWhite[cellto - 1]++;
			else 
				Desc.cellsCountBlack[cellto - 1]++;
		} else {
			if (MovingFishka.color == 0)
				Desc.countWhiteOut++;
			else 
				Desc.countBlackOut++;
		}
		MovingFishka.ismoving = false;
		Log.e("stop animation", "" + cellto);
		MovingFishka.x = (int) currentX;
		MovingFishka.y = (int) currentY;
		MovingFishka.x = 0;
		MovingFishka.y = 0;

		mHandlerGameView.sendEmptyMessage(6);
	}

	/**
	 * Counts the piece for the side opposite playercolor, so playercolor 1 credits white. Then it
	 * clears the moving state and sends message 4.
	 */
	private void endanim() {
		if (cellto > 0) {
			if (playercolor == 1)
				Desc.cellsCountWhite[cellto - 1]++;
			else
				Desc.cellsCountBlack[cellto - 1]++;
		} else {
			if (playercolor == 1)
				Desc.countWhiteOut++;
			else
				Desc.countBlackOut++;
		}
		MovingFishka.ismoving = false;
		Log.e("stop animation", "" + cellto);
		MovingFishka.x = (int) currentX;
		MovingFishka.y = (int) currentY;
		MovingFishka.x = 0;
		MovingFishka.y = 0;
		mHandlerGameView.sendEmptyMessage(4);
	}
}
