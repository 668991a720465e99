/*
 * Lays out and paints a board of twenty-four cells, leaving the concrete look to subclasses. The
 * constructor derives sizes from the board dimensions, computes each cell's hit rectangle along an
 * arc, lets the subclass load resources, paints the board once into a bitmap kept as a drawable,
 * and calls initLayers last. drawCellAt hit-tests those rectangles and passes the cell it finds to
 * the subclass's drawCell.
 */
package app.board;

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

import java.util.List;

import org.zalvario.games.longnards.engine.Desc;
import org.zalvario.games.longnards.grafics.BoardRenderer;
import org.zalvario.games.longnards.grafics.openGL.GLDrawable;
import org.zalvario.games.longnards.grafics.BoardAnimator;

public abstract class BoardBase
{
	protected int cellSize, edgeOffset, innerMargin;
	protected int width, height;
	protected Paint paint;
	protected BitmapDrawable drawable;
	/**
	 * Indexed by cell number 1 to 24; computeCellRects leaves slot 0 null, which is why drawCellAt
	 * starts at 1.
	 */
	protected RectF[] cellRects = new RectF[25];
	protected boolean flipped = false;

	private final String name;

	/**
	 * Gives each cell's distance, in cells, from the centre of its half of the board, the same i
	 * that computeCellRects uses; cells 3 and 4 give 0, cells 1 and 6 give 2. Slot 0 is -1 because
	 * there is no cell 0.
	 */
	public static final int[] STEP_TABLE =
					{-1, 2, 1, 0, 0, 1, 2, 2, 1, 0, 0, 1, 2, 2, 1, 0, 0, 1, 2, 2, 1, 0, 0, 1, 2};

	public BoardBase(String boardName, int boardWidth, int boardHeight, Resources res, boolean isFlipped)
	{
		flipped = isFlipped;
		width = boardWidth;
		height = boardHeight;

		// Example: 800x480 gives cellSize 50, edgeOffset 13 and innerMargin 50 - 22 = 28.
		cellSize = width / 16;
		edgeOffset = height / 35;
		innerMargin = cellSize - (width / 35);

		paint = new Paint();
		paint.setAlpha(0);
		paint.setStyle(Paint.Style.FILL);
		// DST_IN keeps the destination only as far as the source is opaque, so a fill with this
		// alpha-0 paint clears what it covers.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		paint.setAntiAlias(true);
		computeCellRects();

		// name is still unset here, so getName returns null inside loadResources; overrides called
		// from this constructor run before the subclass's own field initializers.
		loadResources(res);

		// --- draw background
		this.name = boardName;
		// RGB_565 has no alpha channel, so the painted background is opaque.
		final Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		final Canvas cnv = new Canvas(bmp);
		drawPieces(cnv);
		drawable = new BitmapDrawable(res, bmp);
		drawable.setBounds(0, 0, width, height);

		// last - init layer's list
		initLayers();
	}

	/**
	 * Finds the cell under the given point, skipping the previously pressed one, and draws it.
	 * @return true if the point was on one of the cells
	 */
	public boolean drawCellAt(final Canvas cnv, final int prevPresedIndex, final int x, final int y, final boolean colorFlip)
	{
		int index = -1;

		for (int i = 1; i < cellRects.length; i++)
		{
			// The first match wins; the previously pressed cell is skipped, so a point inside only
			// that cell returns false.
			if ((i != prevPresedIndex) && cellRects[i].contains(x, y))
			{
				index = i;
				break;
			}
		}

		if (index == -1)
		{ return false; }

		// With colorFlip only the highlight lookup uses the flipped index, and the cell drawn
		// keeps its screen index.
		drawCell(index, BoardAnimator.isHighlighted(colorFlip ? Desc.flipPosition(index) : index), cnv);
		return true;
	}

	/**
	 * Draw clickable cell.
	 */
	public abstract void drawCell(int cellIndex, boolean light, Canvas cnv);

	public abstract void setState(int flags);

	public abstract void updateObjects(List<GLDrawable> objects);

	public abstract void setPosition(int vpW, int vpH);

	public abstract void computePath(int end, boolean assist, float[] path, float[] rotate);

	public abstract void drawPieces(Canvas canvas);

	public abstract void initLayers();

	public abstract void release();

	public abstract void reset();

	protected abstract void loadResources(Resources reskey);

	public int getHeight()
	{
		return height;
	}

	public Drawable getDrawable()
	{
		return drawable;
	}

	// y of the point on the arc of cells at horizontal offset x
	public float computeArcY(float x)
	{
		// Circle rising w0 over half-width span, radius = span²/(2·w0) + w0/2. For 800x480: w0 80,
		// span 150, radius 180.625; x 0 gives 147, x 150 gives 227. If |x| exceeds radius, sqrt
		// yields NaN.
		final float w0 = (float) (height / 6);
		final float span = (float) (cellSize * 3);
		final float radius = (float) ((span * span) / (2.0f * w0) + w0 / 2);
		final float y =
						radius - (float) Math.sqrt(radius * radius - x * x) + (height / 2 - edgeOffset - w0);
		return y;
	}

	protected void drawTinted(final Bitmap b, final int color, final Canvas canvas, final int left, final int top)
	{
		// SRC_ATOP paints the colour only where the bitmap has alpha, giving a flat tint that
		// keeps its shape.
		final Paint p = new Paint();
		p.setAntiAlias(true);
		p.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
		canvas.drawBitmap(b, left, top, p);
	}

	public void updateBounds()
	{
		drawable.setBounds(0, 0, width, height);
	}

	public String getName()
	{ return this.name; }

	public Bitmap renderToBitmap()
	{
		// The bitmap can be larger than the board; the drawable fills only its bounds, 0,0 to
		// width,height.
		final Bitmap bb = Bitmap.createBitmap(
						BoardRenderer.nextPowerOfTwo(width),
						BoardRenderer.nextPowerOfTwo(height),
						Bitmap.Config.RGB_565);
		final Canvas c = new Canvas(bb);
		drawable.draw(c);
		return bb;
	}

	public int getWidth()
	{ return width; }

	public void computeCellRects()
	{
		// Centres of the two halves: 187 and 562 for width 800. Each pass places cells at offs 25,
		// 75 and 125 on both sides of both centres.
		final int wLeftHalf = (width - cellSize) / 4;
		int wRightHalf = (width - cellSize) * 3 / 4;

		for (int i = 0; i < 3; i++)
		{
			final float offs = cellSize * (i + 0.5f);
			final float armY = computeArcY(offs);

			// The bottom row numbers 1 to 12 from right to left, and each cell reaches up armY,
			// which grows from about 149 at offs 25 to 197 at offs 125.
			cellRects[9 - i] = new RectF(wLeftHalf + offs - cellSize / 2, height - armY - edgeOffset, wLeftHalf + offs - cellSize / 2
							+ cellSize, height - armY - edgeOffset + (int) armY);
			cellRects[i + 10] = new RectF(wLeftHalf - offs - cellSize / 2, height - armY - edgeOffset, wLeftHalf - offs - cellSize / 2
							+ cellSize, height - armY - edgeOffset + armY);
			cellRects[i + 4] = new RectF(wRightHalf - offs - cellSize / 2, height - armY - edgeOffset, wRightHalf - offs - cellSize / 2 + cellSize, height - armY
							- edgeOffset + (int) armY);
			cellRects[3 - i] = new RectF(wRightHalf + offs - cellSize / 2, height - armY - edgeOffset, wRightHalf + offs - cellSize / 2 + cellSize, height - armY
							- edgeOffset + (int) armY);

			// The top row hangs from edgeOffset and numbers 13 to 24 from left to right.
			cellRects[i + 16] = new RectF(wLeftHalf + offs - cellSize / 2, edgeOffset, wLeftHalf + offs - cellSize / 2 + cellSize, edgeOffset + armY);
			cellRects[15 - i] = new RectF(wLeftHalf - offs - cellSize / 2, edgeOffset, wLeftHalf - offs - cellSize / 2 + cellSize, edgeOffset + armY);
			cellRects[i + 22] = new RectF(wRightHalf + offs - cellSize / 2, edgeOffset, wRightHalf + offs - cellSize / 2 + cellSize, edgeOffset + armY);
			cellRects[21 - i] = new RectF(wRightHalf - offs - cellSize / 2, edgeOffset, wRightHalf - offs - cellSize / 2 + cellSize, edgeOffset + armY);
		}
	}

	public RectF[] getCellRects() { return cellRects; }
}
