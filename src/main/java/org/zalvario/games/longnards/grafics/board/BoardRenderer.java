/*
 * Renders a 24-point board onto an Android Canvas and prepares matching textures for OpenGL quad
 * sprites. setResources sizes the board from width, height and cellSize, builds the border corner
 * bitmap, fills two 24-slot rectangle tables (pieceRects and cellRects2), and creates upright and
 * 180-degree-rotated images. draw then paints background, tint, cell decorations, pieces, shadows
 * and frame in a fixed layer order. The GL path needs selectCell to create the four QuadRenderer
 * objects, setResources to build the bitmaps, and update to upload them before animatePiece draws.
 * reset, refresh and clearCache each release a different group of these resources.
 */
package org.zalvario.games.longnards.grafics.board;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import org.zalvario.games.longnards.R;
import static org.zalvario.games.longnards.grafics.BoardRenderer.nextPowerOfTwo;
import org.zalvario.games.longnards.grafics.openGL.QuadRenderer;

public class BoardRenderer extends BoardView {

	/**
	 * Shared by every fill and stroke in draw, which resets it before the tint and before the
	 * final lines so shader and stroke settings from one phase don't carry into the next.
	 */
	private Paint paint;

	/**
	 * Frame thickness, height/35; for example, a height of 700 gives 20. It is also the corner
	 * bitmap's width and the depth of each shadow band.
	 */
	private int borderWidth;
	private Drawable borderDrawable;
	/**
	 * View width less one cellSize, which leaves a strip on the right that draw only tints and
	 * shades. The lines at screenWidth/4 and 3/4 are where each half's six cells meet, three on
	 * either side.
	 */
	private int screenWidth;
	/**
	 * Border image with a triangle cleared, drawn at every frame corner. Plain border strips start
	 * and stop cornerHeight away from each corner.
	 */
	private Bitmap cornerBitmap;
	private int cornerHeight;

	private Drawable backgroundDrawable;
	private Drawable cellDrawable;
	private Drawable cellClampDrawable;
	private Drawable dragonDrawable;

	/**
	 * Sprite for the piece image. opponentSprites holds three more, one per cell level, so index k
	 * pairs with cellBitmaps[k].
	 */
	private QuadRenderer playerSprite;
	private QuadRenderer opponentSprites[];
	private Bitmap pieceBitmap;
	private Bitmap pieceBitmapFlipped;
	private Bitmap[] cellBitmaps;
	private Bitmap[] cellBitmapsFlipped;
	/**
	 * One rectangle per point, beside its piece and extending toward the board's centre line,
	 * indexed like pieceRects.
	 */
	private Rect[] cellRects2;

	/**
	 * Gap between the frame and each row of pieces, width/16 - width/35; for a width of 1120 that
	 * is 70 - 32 = 38.
	 */
	private int cellInset;
	/**
	 * Intrinsic size of the pika1 drawable, set in loadPieceBitmaps before any cellRect call,
	 * because cellRect and computeRectOffset both read pieceWidth.
	 */
	private int pieceWidth;
	private int pieceHeight;

	/**
	 * Piece position per point: slots 0-11 are the bottom row running right to left, and slots
	 * 12-23 are the top row running left to right. Point n therefore uses slot n-1.
	 */
	private Rect[] pieceRects;

	/**
	 * Only forwards to the superclass; no sizes or bitmaps exist until setResources runs.
	 */
	public BoardRenderer(final String assetPrefix, int cellSize,int screenHeight, Resources resources, boolean isReverse) {
		super(assetPrefix, cellSize,screenHeight, resources, isReverse);
	}

	/**
	 * Builds a pieceWidth-wide rectangle that grows from y toward the centre line. Below
	 * mid-height it ends at y and extends upward; otherwise it starts at y and extends downward,
	 * and it passes height - y so both rows measure from their own outer edge.
	 */
	private Rect cellRect(int x,int y) {
		if (y > this.height / 2) {
			return new Rect(x, y - computeRectOffset(x, y),pieceWidth + x, y);
		} else {			
			return new Rect(x, y, pieceWidth + x, y + computeRectOffset(x, height - y));
		}
	}
	/**
	 * Создаём массивы битмапов
	 */
	private void loadPieceBitmaps(Resources resources) {
		// Needs loadPieceRects to have run first, since pieceBitmap's height sets the row
		// positions. pieceWidth and pieceHeight come from this drawable's own size, not from the
		// scaled piece bitmap.
		Drawable d = resources.getDrawable(R.drawable.pika1);
		d.setFilterBitmap(true);
		pieceWidth = d.getIntrinsicWidth();
		pieceHeight = d.getIntrinsicHeight();
		// Bottom row: y is the top edge of the piece, so its rectangle grows upward. Top row:
		// yCellOffset3 is the lower edge of the top piece, so its rectangle grows downward.
		int yCellOffset = height - borderWidth - cellInset
				- pieceBitmap.getHeight();
		int yCellOffset2 = borderWidth + cellInset;
		int yCellOffset3 = yCellOffset2 + pieceBitmap.getHeight();

		// Centres a pieceWidth-wide rectangle in its cell; unlike loadPieceRects, no extra pixel
		// is taken off.
		int offset = (cellSize - pieceWidth) / 2;
		// Uses the same slot mapping as loadPieceRects: c = 0 gives digit 2, the cells farthest
		// from each quarter line. For example, slot 0 sits at screenWidth*3/4 + 2*cellSize and
		// slot 11 at screenWidth/4 - 3*cellSize.
		for (int c = 0; c < 3; c++) {
			int digit = 2 - c;
			int xCellOffsetL = screenWidth / 4 - (digit + 1) * cellSize + offset;
			int xCellOffsetR = screenWidth / 4 + digit * cellSize + offset;

			int xCellOffsetLH = screenWidth * 3 / 4 - (digit + 1) * cellSize
					+ offset;
			int xCellOffsetRH = screenWidth * 3 / 4 + digit * cellSize + offset;

			cellRects2[digit + 9] = cellRect(xCellOffsetL, yCellOffset);
			cellRects2[8 - digit] = cellRect(xCellOffsetR, yCellOffset);

			cellRects2[digit + 3] = cellRect(xCellOffsetLH, yCellOffset);
			cellRects2[2 - digit] = cellRect(xCellOffsetRH, yCellOffset);

			cellRects2[(24 - 4) - digit] = cellRect(xCellOffsetLH, yCellOffset3);
			cellRects2[(24 - 3) + digit] = cellRect(xCellOffsetRH, yCellOffset3);

			cellRects2[14 - digit] = cellRect(xCellOffsetL, yCellOffset3);
			cellRects2[15 + digit] = cellRect(xCellOffsetR, yCellOffset3);
		}

		// Only the sizes of slots 0-2 are used. Each level image is the drawable stretched to one
		// of those sizes, and drawPiece picks an image by level, not by point.
		for (int cellIndex = 0; cellIndex < 3; cellIndex++) {
			int w = cellRects2[cellIndex].width();
			int h = cellRects2[cellIndex].height();

			cellBitmaps[cellIndex] = Bitmap.createBitmap(w, h,
					Bitmap.Config.ARGB_4444);
			cellBitmapsFlipped[cellIndex] = Bitmap.createBitmap(w, h,
					Bitmap.Config.ARGB_8888);
			d.setBounds(0, 0, w, h);
			d.draw(new Canvas(cellBitmaps[cellIndex]));

			// The flipped image is the same drawable rotated 180 degrees about the bitmap centre,
			// for points 13-24.
			Canvas c = new Canvas(cellBitmapsFlipped[cellIndex]);
			c.save();
			c.rotate(180, w / 2, h / 2);
			d.draw(c);
			c.restore();
		}
	}

	/**
	 * Освобождаем память, занятую битмапом
	 */
	private static void recycleBitmap(Bitmap bmp) {
		// A null argument is ignored, so reset can run before any piece bitmap exists.
		if (bmp != null)
			bmp.recycle();
	}

	private void drawPieces(Canvas canvas) {

		// Points are numbered 1-24, and every one is drawn in opaque black.
		for (int cellIndex = 1; cellIndex < 25; cellIndex++) {
			drawPiece(canvas, cellIndex, 0xFF000000);
		}
	}

	private void drawPiece(Canvas canvas, int cellIndex, int color) {
		// Point 0 has no slot; every other index maps to slot cellIndex - 1.
		if (cellIndex == 0) {
			return;
		}
		// k = 2 - level, so cellLevels values must stay within 0..2 to index the three images:
		// level 2 picks image 0, and level 0 picks image 2.
		int k = 2 - cellLevels[cellIndex];
		Bitmap p, c;
		// Points 1-12 are the bottom row and use the upright images; 13-24 use the rotated ones.
		if (cellIndex <= 12) {
			p = pieceBitmap;
			c = cellBitmaps[k];
		} else {
			p = pieceBitmapFlipped;
			c = cellBitmapsFlipped[k];
		}
		drawTinted(p, color, canvas, pieceRects[cellIndex - 1].left,
				pieceRects[cellIndex - 1].top);
		drawTinted(c, color, canvas, cellRects2[cellIndex - 1].left,
				cellRects2[cellIndex - 1].top);
	}

	private static void uploadBitmap(QuadRenderer out, Bitmap bitmap) {
		// If nextPowerOfTwo changes either side, the bitmap is copied to the top-left of a new
		// ARGB_8888 bitmap of that size and uploaded with its real size. For example, if it
		// returned 64 and 128 for a 45x80 bitmap, the extra area would stay empty.
		int w = nextPowerOfTwo(bitmap.getWidth());
		int h = nextPowerOfTwo(bitmap.getHeight());
		if (w != bitmap.getWidth() || h != bitmap.getHeight()) {
			Bitmap padded = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(padded);
			canvas.drawBitmap(bitmap, 0, 0, null);
			out.uploadPaddedBitmap(padded, bitmap.getWidth(), bitmap.getHeight());
		} else {
			out.uploadBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false);
		}
		// Both branches give the quad the bitmap's original size.
		out.setSize(bitmap.getWidth(), bitmap.getHeight());
	}
	
	/**
	 * Смещение от нижней границы (по Y) фигуры при движении к линии центра
	 * доски
	 * 
	 * @param x
	 *            - coordinate
	 * @param y
	 *            - coordinate
	 * @return offset
	 */
	private int computeRectOffset(int x, int y) {
		// Takes the horizontal distance from the piece centre to its half's quarter line. For
		// example, with screenWidth 1000, x 800 and pieceWidth 40, the line is at 750 and the
		// distance is |750 - 820| = 70.
		int decrement;
		if (x > screenWidth / 2) {
			decrement = screenWidth * 3 / 4;
		} else {
			decrement = screenWidth / 4;
		}

		decrement = Math.abs(decrement - (x + pieceWidth / 2));

		double yOffset = computeArcHeight(decrement);
		// The arc value plus marginY, less the distance from the outer edge (height - y), becomes
		// the rectangle height in cellRect.
		return (int) yOffset + marginY - (height - y);
	}

	/**
	 * Создаём массивы Rect
	 */
	private void loadPieceRects(Resources resources) {
		Drawable d = resources.getDrawable(R.drawable.pika);
		d.setFilterBitmap(true);
		// Scales the piece to 60% of a cell wide, keeping its aspect ratio. For example, cellSize
		// 80 gives w = 48, and a 100x150 drawable gives h = 72.
		int w = (int) (cellSize * 0.6f);
		int h = d.getIntrinsicHeight() * w / d.getIntrinsicWidth();

		pieceBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
		d.setBounds(0, 0, w, h);
		d.draw(new Canvas(pieceBitmap));

		pieceBitmapFlipped = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
		Canvas c = new Canvas(pieceBitmapFlipped);
		c.save();
		c.rotate(180, w / 2, h / 2);
		d.draw(c);
		c.restore();

		// Bottom-row pieces sit cellInset above the frame's inner edge, and top-row pieces sit
		// cellInset below it.
		int yCellOffset = height - borderWidth - cellInset
				- pieceBitmap.getHeight();
		int yCellOffset2 = borderWidth + cellInset;

		// Centres the piece in its cell and then shifts it 1 px left; for cellSize 80 and w 48
		// this gives 15.
		int offset = (cellSize - pieceBitmap.getWidth()) / 2 - 1;
		// Each pass fills eight slots, one on each side of both quarter lines in both rows, so
		// three passes fill all 24.
		for (int column = 0; column < 3; column++) {
			int digit = 2 - column;
			int xCellOffsetL = screenWidth / 4 - (digit + 1) * cellSize + offset;
			int xCellOffsetR = screenWidth / 4 + digit * cellSize + offset;

			int xCellOffsetLH = screenWidth * 3 / 4 - (digit + 1) * cellSize
					+ offset;
			int xCellOffsetRH = screenWidth * 3 / 4 + digit * cellSize + offset;

			pieceRects[9 + digit] = new Rect(xCellOffsetL, yCellOffset,
					xCellOffsetL + w, yCellOffset + h);
			pieceRects[8 - digit] = new Rect(xCellOffsetR, yCellOffset,
					xCellOffsetR + w, yCellOffset + h);

			pieceRects[3 + digit] = new Rect(xCellOffsetLH, yCellOffset,
					xCellOffsetLH + w, yCellOffset + h);
			pieceRects[2 - digit] = new Rect(xCellOffsetRH, yCellOffset,
					xCellOffsetRH + w, yCellOffset + h);

			// The top row continues the numbering left to right, so together with the bottom row
			// the slots form one loop around the board.
			pieceRects[(24 - 4) - digit] = new Rect(xCellOffsetLH, yCellOffset2,
					xCellOffsetLH + w, yCellOffset2 + h);
			pieceRects[(24 - 3) + digit] = new Rect(xCellOffsetRH, yCellOffset2,
					xCellOffsetRH + w, yCellOffset2 + h);

			pieceRects[14 - digit] = new Rect(xCellOffsetL, yCellOffset2,
					xCellOffsetL + w, yCellOffset2 + h);
			pieceRects[15 + digit] = new Rect(xCellOffsetR, yCellOffset2,
					xCellOffsetR + w, yCellOffset2 + h);
		}
	}

	/**
	 * Отрисовываем декорации для доски
	 */
	private void drawCellDecor(Canvas canvas) {
		// Draws only the bottom row's decorations; draw calls this again with the canvas rotated
		// 180 degrees about the board centre to cover the top row. Each piece hangs from the
		// pieces' lower edge toward the frame, one cell wide, with its height scaled to the
		// drawable's aspect ratio.
		int yCellOffset = height - borderWidth - cellInset;
		int h = cellSize
				* cellDrawable.getIntrinsicHeight()
				/ cellDrawable.getIntrinsicWidth();
		for (int c = 0; c < 3; c++) {
			cellDrawable.setBounds(screenWidth / 4 - (c + 1) * cellSize,
					yCellOffset, screenWidth / 4 - c * cellSize, yCellOffset
							+ h);
			cellDrawable.draw(canvas);

			cellDrawable.setBounds(screenWidth / 4 + c * cellSize, yCellOffset,
					screenWidth / 4 + (c + 1) * cellSize, yCellOffset + h);
			cellDrawable.draw(canvas);

			cellDrawable.setBounds(screenWidth * 3 / 4 - (c + 1) * cellSize,
					yCellOffset, screenWidth * 3 / 4 - c * cellSize,
					yCellOffset + h);
			cellDrawable.draw(canvas);

			cellDrawable.setBounds(screenWidth * 3 / 4 + c * cellSize,
					yCellOffset, screenWidth * 3 / 4 + (c + 1) * cellSize,
					yCellOffset + h);
			cellDrawable.draw(canvas);
		}

		// The clamp pieces fill each half's remaining width, between the six cells and either the
		// frame or the centre divider.
		cellClampDrawable.setBounds(borderWidth, yCellOffset, screenWidth / 4
				- cellSize * 3, height - borderWidth);
		cellClampDrawable.draw(canvas);

		cellClampDrawable.setBounds(screenWidth / 4 + cellSize * 3,
				yCellOffset, screenWidth / 2 - borderWidth, height
						- borderWidth);
		cellClampDrawable.draw(canvas);

		cellClampDrawable.setBounds(screenWidth / 2 + borderWidth,
				yCellOffset, screenWidth * 3 / 4 - cellSize * 3, height
						- borderWidth);
		cellClampDrawable.draw(canvas);

		cellClampDrawable.setBounds(screenWidth * 3 / 4 + cellSize * 3,
				yCellOffset, screenWidth - borderWidth, height - borderWidth);
		cellClampDrawable.draw(canvas);
	}

	@Override
	protected final void setResources(Resources resources) {
		// Every size is fixed here, so this must run before draw or update.
		cellInset = width / 16 - width / 35;
		screenWidth = width - cellSize;
		borderWidth = height / 35;
		backgroundDrawable = resources.getDrawable(R.drawable.mirrow_fon);
		assert backgroundDrawable != null;
		backgroundDrawable.setBounds(0, 0, width, height);
		borderDrawable = resources.getDrawable(R.drawable.desc_border);
		// cornerHeight is the larger of borderWidth and the border image's own height.
		cornerHeight = Math.max(borderWidth, borderDrawable
				.getIntrinsicHeight());
		cornerBitmap = Bitmap.createBitmap(borderWidth, cornerHeight,
				Bitmap.Config.ARGB_8888);
		Canvas cornerCanvas = new Canvas(cornerBitmap);
		borderDrawable.setBounds(0, 0, borderWidth, cornerHeight);
		borderDrawable.draw(cornerCanvas);
		// DST_IN keeps the destination scaled by the source alpha. Filling this triangle with an
		// alpha-0 paint therefore clears the part of the corner above the diagonal from (0,0) to
		// (borderWidth, borderWidth).
		Paint pt = new Paint();
		pt.setAlpha(0);
		pt.setStyle(Paint.Style.FILL);
		pt.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		Path path = new Path();
		path.moveTo(0, 0);
		path.lineTo(borderWidth, borderWidth);
		path.lineTo(borderWidth, 0);
		path.lineTo(0, 0);
		cornerCanvas.drawPath(path, pt);
		paint = new Paint();
		cellDrawable = resources.getDrawable(R.drawable.desc_cell);
		cellClampDrawable = resources.getDrawable(R.drawable.desc_cell_clamp);
		dragonDrawable = resources.getDrawable(R.drawable.dragon);

		// The arrays must exist before the loaders fill them.
		pieceRects = new Rect[24];
		cellRects2 = new Rect[24];
		cellBitmapsFlipped = new Bitmap[3];
		cellBitmaps = new Bitmap[3];

		// The order matters: loadPieceBitmaps reads pieceBitmap, which loadPieceRects creates.
		loadPieceRects(resources);
		loadPieceBitmaps(resources);

		dirty = true;
	}

	@Override
	public final void reset() {
		// Frees the piece and level images; drawing pieces or calling update needs setResources
		// again afterwards.
		recycleBitmap(pieceBitmap);
		pieceBitmap = null;
		recycleBitmap(pieceBitmapFlipped);
		pieceBitmapFlipped = null;
		if (cellBitmapsFlipped != null) {
			for (Bitmap bmp : cellBitmapsFlipped) {
				bmp.recycle();
			}
			cellBitmapsFlipped = null;
		}
		if (cellBitmaps != null) {
			for (Bitmap bmp : cellBitmaps) {
				bmp.recycle();
			}
			cellBitmaps = null;
		}
	}

	@Override
	public final void refresh() {
		// draw dereferences these fields, so setResources must run again before the next draw.
		backgroundDrawable = null;
		borderDrawable = null;
		cornerBitmap.recycle();
		cornerBitmap = null;
		cellClampDrawable = null;
	}

	@Override
	public final void update() {
		// Uploads the piece image to the player sprite and each level image to the opponent sprite
		// with the same index. selectCell must already have created the sprites, and setResources
		// the bitmaps.
		uploadBitmap(playerSprite, pieceBitmap);
		for (int i = 0; i < 3; i++) {
			uploadBitmap(opponentSprites[i], cellBitmaps[i]);
		}
	}

	@Override
	public final void setScreenSize(int width, int height) {
		playerSprite.setScreenSize(width, height);
		for (int i = 0; i < 3; i++) {
			opponentSprites[i].setScreenSize(width, height);
		}
	}

	@Override
	public final void selectCell(int flags) {
		// Builds a new set of four sprites, all linked with the same flags: one for the piece and
		// three for the cell levels.
		playerSprite = new QuadRenderer();
		playerSprite.linkProgram(flags);
		opponentSprites = new QuadRenderer[3];
		for (int i = 0; i < 3; i++) {
			opponentSprites[i] = new QuadRenderer();
			opponentSprites[i].linkProgram(flags);
		}
	}

	@Override
	public final void draw(Canvas canvas) {
		// Nothing is drawn while screenWidth or height is zero; screenWidth is zero before
		// setResources runs.
		if (screenWidth == 0 || height == 0)
			return;

		backgroundDrawable.draw(canvas);

		// The tint is a vertical gradient, white at mid-height and darker at the top and bottom,
		// all at the same partial alpha. It covers both halves inside the frame and the side strip
		// right of screenWidth.
		paint.reset();
		paint.setStyle(Paint.Style.FILL);
		int[] colors = new int[3];
		colors[0] = 0x59cc9966;
		colors[1] = 0x59ffffff;
		colors[2] = 0x59cc9966;
		float[] positions = new float[3];
		positions[0] = 0.0f;
		positions[1] = 0.5f;
		positions[2] = 1.0f;
		Shader shader = new LinearGradient(0, 0, 0, height, colors, positions,
				Shader.TileMode.CLAMP);

		paint.setShader(shader);
		canvas.drawRect(borderWidth, borderWidth, screenWidth / 2 - borderWidth,
				height - borderWidth, paint);
		canvas.drawRect(screenWidth / 2 + borderWidth, borderWidth,
				screenWidth - borderWidth, height - borderWidth, paint);
		canvas.drawRect(screenWidth, 0, screenWidth + cellSize, height, paint);

		int cc = Color.parseColor("#AA513b30");
		paint.setColor(cc);
		// The outline width is borderWidth/7 (20 gives 2). Each edge is inset by half the stroke
		// so the line stays inside the tinted halves.
		int stroke = borderWidth / 7;
		paint.setStrokeWidth(stroke);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(borderWidth + stroke / 2, borderWidth + stroke / 2,
				screenWidth / 2 - borderWidth - stroke / 2, height
						- borderWidth - stroke / 2, paint);
		canvas.drawRect(screenWidth / 2 + borderWidth + stroke / 2,
				borderWidth + stroke / 2, screenWidth - borderWidth - stroke
						/ 2, height - borderWidth - stroke / 2, paint);

		// Layer order is bottom decorations, then pieces, then top decorations, so the top
		// decorations paint over anything already drawn beneath them.
		drawCellDecor(canvas);

		drawPieces(canvas);

		canvas.save();
		canvas.rotate(180, screenWidth / 2, height / 2);
		drawCellDecor(canvas);
		canvas.restore();

		// Shadow bands start two thirds of a border width in (20 gives 13) and fade from black to
		// transparent toward the inside of each half.
		int crdV = borderWidth * 2 / 3;
		int crdH = borderWidth * 2 / 3;

		int tranS = Color.parseColor("#00000000");
		int black = Color.parseColor("#FF000000");
		shader = new LinearGradient(0, crdV, 0, crdV + borderWidth, black,
				tranS, Shader.TileMode.CLAMP);
		paint.setStyle(Paint.Style.FILL);
		paint.setShader(shader);
		canvas.drawRect(0, crdV, screenWidth, crdV + borderWidth, paint);
		shader = new LinearGradient(0, height - crdV - borderWidth, 0, height
				- crdV, tranS, black, Shader.TileMode.CLAMP);
		paint.setShader(shader);
		canvas.drawRect(0, height - crdV - borderWidth, screenWidth, height
				- crdV, paint);

		shader = new LinearGradient(crdH, 0, crdH + borderWidth, 0, black,
				tranS, Shader.TileMode.CLAMP);
		paint.setShader(shader);
		canvas.drawRect(crdH, 0, crdH + borderWidth, height, paint);
		shader = new LinearGradient(screenWidth / 2 + crdH, 0, screenWidth / 2
				+ crdH + borderWidth, 0, black, tranS, Shader.TileMode.CLAMP);
		paint.setShader(shader);
		canvas.drawRect(screenWidth / 2 + crdH, 0, screenWidth / 2 + crdH
				+ borderWidth, height, paint);

		shader = new LinearGradient(screenWidth - crdH - borderWidth, 0,
				screenWidth - crdH, 0, tranS, black, Shader.TileMode.CLAMP);
		paint.setShader(shader);
		canvas.drawRect(screenWidth - crdH - borderWidth, 0, screenWidth - crdH,
				height, paint);
		shader = new LinearGradient(screenWidth / 2 - crdH - borderWidth, 0,
				screenWidth / 2 - crdH, 0, tranS, black, Shader.TileMode.CLAMP);
		paint.setShader(shader);
		canvas.drawRect(screenWidth / 2 - crdH - borderWidth, 0, screenWidth
				/ 2 - crdH, height, paint);

		// This band fades rightward from screenWidth into the side strip.
		shader = new LinearGradient(screenWidth, 0, screenWidth + borderWidth,
				0, black, tranS, Shader.TileMode.CLAMP);
		paint.setShader(shader);
		canvas.drawRect(screenWidth, 0, screenWidth + borderWidth, height,
				paint);

		// The same corner bitmap is placed eight times, each mirrored or rotated by a matrix. Each
		// post-operation applies after the earlier ones, so the scale happens before the rotation
		// and translation.
		canvas.drawBitmap(cornerBitmap, 0, 0, null);
		Matrix m = new Matrix();
		m.preScale(1, -1);
		m.postTranslate(0, height);
		canvas.drawBitmap(cornerBitmap, m, null);

		borderDrawable.setBounds(0, cornerHeight, borderWidth, height
				- cornerHeight);
		borderDrawable.draw(canvas);

		m.setScale(1, -1);
		m.postRotate(90f);
		canvas.drawBitmap(cornerBitmap, m, null);
		m.postScale(-1, 1);
		m.postTranslate(screenWidth, 0);
		canvas.drawBitmap(cornerBitmap, m, null);

		// With the canvas rotated 90 degrees about the origin, a point (x, y) lands at (-y, x).
		// These bounds therefore become the top and bottom strips, running from x = cornerHeight
		// to screenWidth - cornerHeight.
		canvas.save();
		canvas.rotate(90, 0, 0);
		borderDrawable.setBounds(0, -screenWidth + cornerHeight, borderWidth,
				-cornerHeight);
		borderDrawable.draw(canvas);
		borderDrawable.setBounds(height - borderWidth, -screenWidth
				+ cornerHeight, height, -cornerHeight);
		borderDrawable.draw(canvas);
		canvas.restore();

		m.setRotate(-90f);
		m.postTranslate(0, height);
		canvas.drawBitmap(cornerBitmap, m, null);
		m.setScale(1, -1);
		m.postRotate(-90f);
		m.postTranslate(screenWidth, height);
		canvas.drawBitmap(cornerBitmap, m, null);
		m.setScale(-1, 1);
		m.postTranslate(screenWidth, 0);
		canvas.drawBitmap(cornerBitmap, m, null);
		m.setRotate(180);
		m.postTranslate(screenWidth, height);
		canvas.drawBitmap(cornerBitmap, m, null);

		borderDrawable.setBounds(screenWidth - borderWidth, cornerHeight,
				screenWidth, height - cornerHeight);
		borderDrawable.draw(canvas);

		// Four more copies sit at the top and bottom on both sides of screenWidth/2.
		canvas.drawBitmap(cornerBitmap, screenWidth / 2, 0, null);
		m.setScale(-1, 1);
		m.postTranslate(screenWidth / 2, 0);
		canvas.drawBitmap(cornerBitmap, m, null);
		m.setRotate(180);
		m.postTranslate(screenWidth / 2, height);
		canvas.drawBitmap(cornerBitmap, m, null);
		m.setScale(1, -1);
		m.postTranslate(screenWidth / 2, height);
		canvas.drawBitmap(cornerBitmap, m, null);

		// Two strips, one on each side of the centre line, form the divider.
		borderDrawable.setBounds(screenWidth / 2 - borderWidth, cornerHeight,
				screenWidth / 2, height - cornerHeight);
		borderDrawable.draw(canvas);

		borderDrawable.setBounds(screenWidth / 2, cornerHeight, screenWidth / 2
				+ borderWidth, height - cornerHeight);
		borderDrawable.draw(canvas);

		// Clears the shader and fill left from the frame drawing so the final lines are plain 1 px
		// black strokes.
		paint.reset();
		paint.setStrokeWidth(1);
		paint.setColor(0xff000000);
		paint.setShader(null);
		paint.setStyle(Paint.Style.STROKE);
		// / / / Подчеркивание центра доски / / /
		canvas.drawLine(screenWidth / 2, 0, screenWidth / 2, height, paint);
		canvas.drawRect(0, 0, screenWidth, height, paint);

		drawMirrored(canvas, dragonDrawable, screenWidth / 4);
	}

	@Override
	public final void drawPiece(int cellIndex, boolean selected, Canvas canvas) {
		// Redraws one point with one of two opaque tints chosen by selected, using the same images
		// and slots as the black pass in draw.
		drawPiece(canvas, cellIndex, selected ? 0xFF05D100
				: 0xFFFF1919);
	}

	@Override
	public final void animatePiece(int cellIndex, boolean selected,
			float[] MVPMatrix, float[] matrix) {
		// Places the quads at rectangle centres rather than top-left corners, and rotates them 180
		// degrees for points 13-24 to match the flipped images on the Canvas path.
		if (cellIndex == 0)
			return;
		int k = 2 - cellLevels[cellIndex];
		playerSprite
				.setColor(selected ? 0xFF05D100
						: 0xFFFF1919);
		playerSprite.setPosition(pieceRects[cellIndex - 1].centerX(),
				pieceRects[cellIndex - 1].centerY());
		if (cellIndex <= 12) {
			playerSprite.rotate(0);
		} else {
			playerSprite.rotate(180);
		}
		playerSprite.draw(MVPMatrix, matrix);
		// k is the same level index drawPiece uses, and update uploaded cellBitmaps[k] into this
		// sprite. The inverted test picks the same tint as the player sprite.
		QuadRenderer sprite = opponentSprites[k];
		sprite.setColor(!selected ? 0xFFFF1919
				: 0xFF05D100);
		sprite.setPosition(cellRects2[cellIndex - 1].centerX(),
				cellRects2[cellIndex - 1].centerY());
		if (cellIndex <= 12) {
			sprite.rotate(0);
		} else {
			sprite.rotate(180);
		}
		sprite.draw(MVPMatrix, matrix);
	}

	@Override
	public final void clearCache() {
		// The null checks let this run repeatedly or before selectCell; selectCell must run again
		// before update or animatePiece.
		if (playerSprite != null) {
			playerSprite.onDestroy();
			playerSprite = null;
		}
		if (opponentSprites != null) {
			for (QuadRenderer sprite : opponentSprites) {
				if (sprite != null) {
					sprite.onDestroy();
				}
			}
			opponentSprites = null;
		}
	}

}
