/*
 * Abstract base for a board of 24 cells that computes its geometry from the view size and leaves
 * the actual painting to subclasses. The constructor sizes everything from width and height and
 * lays out one rectangle per cell. It then calls the subclass hooks in a fixed order:
 * setResources, then draw into an RGB_565 bitmap kept as boardDrawable, then refresh. Touch
 * handling goes through highlightCell, which hit-tests cellRects and hands the found cell to the
 * subclass's drawPiece. renderToBitmap later copies the cached drawable into a new bitmap.
 */
package org.zalvario.games.longnards.grafics.board;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.zalvario.games.longnards.engine.Desc;
import org.zalvario.games.longnards.grafics.BoardAnimator;
import org.zalvario.games.longnards.grafics.BoardRenderer;

public abstract class BoardView {

	protected boolean dirty;
	/**
	 * Slots 1 to 24 are filled by layoutCells and slot 0 stays null, so every loop over cells must
	 * start at index 1.
	 */
	protected RectF[] cellRects = new RectF[25];
	protected int width;
	protected int stackHeight;
	protected int cellSize;
	protected int marginX;
	protected int marginY;
	protected int height;

	protected boolean mirrored;
	protected int pieceInset;
	protected Paint paint;
	protected BitmapDrawable boardDrawable;
	protected Resources mResources;
	/**
	 * Indexed by cell number like cellRects, with -1 in the unused slot 0; the 2,1,0,0,1,2 pattern
	 * repeats once for each group of six cells.
	 */
	public static final int[] cellLevels = { -1, 2, 1, 0, 0, 1, 2, 2, 1, 0, 0, 1, 2, 2, 1, 0, 0, 1, 2, 2, 1, 0, 0, 1, 2 };
	private final String name;

	public BoardView(String name, int width, int height, Resources resources, boolean mirrored) {

		this.dirty = false;
		this.mirrored = mirrored;

		this.width = width;
		this.height = height;

		// Example for 1600x960: cellSize 100, stackHeight 384, marginY 27, marginX 45-27=18,
		// pieceInset 100-45=55.
		this.cellSize = width / 16;
		this.stackHeight = (int) (height / 2.5F);
		this.marginX = width / 35 - height / 35;
		this.marginY = height / 35;
		this.pieceInset = cellSize - (width / 35);

		this.paint = new Paint();
		// Alpha 0 with DST_IN keeps the destination only where the source alpha is nonzero, so any
		// shape drawn with this paint clears the pixels it covers.
		this.paint.setAlpha(0);
		this.paint.setStyle(Paint.Style.FILL);
		this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		this.paint.setAntiAlias(true);

		layoutCells();

		// name and mResources are still null while setResources and the first draw run, because
		// they are assigned only after these calls.
		setResources(resources);

		mResources = resources;
		this.name = name;
		Bitmap b = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(b);
		draw(canvas);
		boardDrawable = new BitmapDrawable(resources, b);
		boardDrawable.setBounds(0, 0, width, height);

		refresh();
	}

	protected abstract void setResources(Resources resources);

	protected static void drawTinted(Bitmap base, int tint, Canvas canvas, int x, int y) {

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// SRC_ATOP keeps the bitmap's alpha, so the tint colour fills only its non-transparent
		// pixels.
		paint.setColorFilter(new PorterDuffColorFilter(tint, PorterDuff.Mode.SRC_ATOP));
		canvas.drawBitmap(base, x, y, paint);
	}

	private void layoutCells() {

		// Groups of six cells are centred at a quarter and three quarters of the remaining width;
		// for a width of 1600 that is 375 and 1125.
		int widthWithoutCells = width - cellSize;

		int leftpos = widthWithoutCells / 4;
		int rightpos = widthWithoutCells * 3 / 4;

		for (int i = 0; i < 3; i++) {

			// offset is the distance of a cell centre from its group centre: 0.5, 1.5 and 2.5
			// cells.
			float offset = 0.5F + (float) i;
			offset *= cellSize;

			float curvature = computeArcHeight(offset);

			// Bottom-row cells 1 to 12 run right to left and hang from the bottom edge minus
			// marginY, each as tall as the arc at its offset.
			cellRects[9 - i] = new RectF(leftpos + offset - (cellSize / 2), (height - curvature) - marginY, leftpos + offset - (cellSize / 2)
					+ cellSize, (height - curvature) - marginY + (int) curvature);
			cellRects[10 + i] = new RectF(leftpos - offset - (cellSize / 2), (height - curvature) - marginY, leftpos - offset - (cellSize / 2)
					+ cellSize, (height - curvature) - marginY + curvature);

			cellRects[4 + i] = new RectF(rightpos - offset - (cellSize / 2), (height - curvature) - marginY, rightpos - offset - (cellSize / 2)
					+ cellSize, (height - curvature) - marginY + (int) curvature);
			cellRects[3 - i] = new RectF(rightpos + offset - (cellSize / 2), (height - curvature) - marginY, rightpos + offset - (cellSize / 2)
					+ cellSize, (height - curvature) - marginY + (int) curvature);

			// Top-row cells 13 to 24 run left to right and start at marginY, so numbering circles
			// the board.
			cellRects[16 + i] = new RectF(leftpos + offset - (cellSize / 2), marginY, leftpos + offset - (cellSize / 2) + cellSize, marginY
					+ curvature);
			cellRects[15 - i] = new RectF(leftpos - offset - (cellSize / 2), marginY, leftpos - offset - (cellSize / 2) + cellSize, marginY
					+ curvature);

			cellRects[22 + i] = new RectF(rightpos + offset - (cellSize / 2), marginY, rightpos + offset - (cellSize / 2) + cellSize, marginY
					+ curvature);
			cellRects[21 - i] = new RectF(rightpos - offset - (cellSize / 2), marginY, rightpos - offset - (cellSize / 2) + cellSize, curvature
					+ marginY);
		}
	}

	public final RectF[] getCells() {

		return cellRects;
	}

	public abstract void draw(Canvas canvas);

	public abstract void update();

	public abstract void refresh();

	public abstract void selectCell(int i);

	// Height of a cell column at horizontal offset x, following a circular arc
	public final float computeArcHeight(float x) {

		// Integer division happens before the conversion to float, so opposite for a height of 961
		// is 160.
		float opposite = height / 6;
		float base = cellSize * 3;

		// This is the radius of a circle whose chord of half-width base rises by opposite: (b² +
		// s²)/2s.
		float hypotenuse = (base * base) / (2 * opposite) + (opposite / 2);

		// The sagitta term grows from 0 at x=0 to opposite at x=base. For 1600x960 (R=361.25),
		// this gives about 296.5 at x=50 and 393.5 at x=250, so outer cells are taller.
		return (height / 2) - marginY - opposite + (hypotenuse - (float) Math.sqrt((hypotenuse * hypotenuse) - (x * x)));
	}

	public abstract void drawPiece(int cell, boolean movable, Canvas canvas);

	public abstract void animatePiece(int fromCell, boolean turn, float[] src, float[] dst);

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	public final boolean highlightCell(Canvas canvas, int fromCell, int x, int y, boolean reversed) {

		boolean found = false;
		int cell = -1;

		for (int i = 1; i < cellRects.length; i++) {
			// The first rectangle containing the point wins, and the source cell is skipped so a
			// piece is never dropped where it started.
			if (i != fromCell && cellRects[i].contains(x, y)) {
				cell = i;
				found = true;
				break;
			}
		}

		if (!found) {
			return false;
		}

		// When reversed, the highlight lookup uses the index from Desc.flipPosition, but the piece
		// is still drawn at the unflipped cell.
		drawPiece(cell, BoardAnimator.isHighlighted(reversed ? Desc.flipPosition(cell) : cell), canvas);

		return true;
	}

	public abstract void setScreenSize(final int pos, final int number);

	public abstract void clearCache();
	
	public final String getName(){
		return name;
	}
	
	public final Drawable getBoardDrawable(){
		return boardDrawable;
	}

	protected final void drawMirrored(Canvas canvas, Drawable piece, int stackHeight) {

		float aspect = (float)piece.getIntrinsicHeight();
		// The piece is scaled to the given stackHeight and keeps its aspect ratio; the stackHeight
		// parameter shadows the field.
		float adjustedWidth = (piece.getIntrinsicWidth()*stackHeight)/aspect;

		int top = (height / 2) - (stackHeight / 2);

		piece.setBounds(
				(((width - cellSize) / 4)-(int)adjustedWidth / 2), top,
				((((width - cellSize) / 4)) + (int)adjustedWidth / 2) , (height / 2) + (stackHeight / 2));
		piece.draw(canvas);
		canvas.save();
		// A 180° turn about the board centre places the second copy, upside down, over the
		// right-hand group centre. save and restore keep the rotation off later drawing.
		canvas.rotate(180f, (width - cellSize) / 2, (height / 2));
		piece.draw(canvas);
		canvas.restore();
	}
	
	public final void resetBounds(){
		boardDrawable.setBounds(0,0,width,height);
	}
	
	public final Bitmap renderToBitmap(){
		
		// The bitmap may be larger than the board; the drawable paints only inside its current
		// bounds, which resetBounds sets back to width by height.
		Bitmap render = Bitmap.createBitmap(
				BoardRenderer.nextPowerOfTwo(width),
				BoardRenderer.nextPowerOfTwo(height), Bitmap.Config.RGB_565);
		Canvas c = new Canvas(render);
		boardDrawable.draw(c);
		return render;
	}
	
	public abstract void reset();
}
