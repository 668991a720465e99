/*
 * Builds the board image for a side view onto a Canvas and draws the coloured triangular points as
 * GL sprites. loadResources fetches the drawables and the scaled shadow. drawPieces then
 * composites the background, points, shadows, edge fades, arch contours, side edges and divider
 * into one off-screen bitmap, and draws a separate faded strip of width diameter on the right.
 * When flipped, drawFrameShadows also keeps copies of the point bitmaps, which drawCell later
 * tints. setState must create the two SpriteRenderers before setPosition, updateObjects or
 * computePath use them.
 */
package app.board;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import app.http2.Http2Util;
import gfx.gl.SpriteRenderer;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.grafics.BoardRenderer;
import org.zalvario.games.longnards.grafics.openGL.GLDrawable;

import java.util.List;

public class BoardSideRenderer extends BoardBase {

	/**
	 * Sprite for green points; setState creates it and computePath draws it.
	 */
	private SpriteRenderer greenPieces;
	/**
	 * Sprite for the other side's points, whose texture updateObjects builds in red shades.
	 */
	private SpriteRenderer whitePieces;
	
	/**
	 * One bitmap per point size, indexed 0 to 2. The arrays exist only when flipped, and
	 * drawFrameShadows fills them.
	 */
	protected Bitmap[] bottomFrames;
	protected Bitmap[] topFrames;
	/**
	 * Square shadow scaled to height / 2.5 by loadResources and recycled by initLayers.
	 */
	protected Bitmap shadowBitmap;
	protected Drawable backgroundDrawable;
	protected Drawable bottomEdgeDrawable;
	protected Drawable sideEdgeDrawable;
	protected Drawable borderDrawable;

	public BoardSideRenderer(String name, int w, int h, Resources resources, boolean flipped) {
		super(name, w, h, resources, flipped);
	}

	/**
	 * Draws three point sizes, mirrored left and right of shiftX, along the bottom (apex up) and
	 * the top (apex down) of one board half. For diameter 40, dx is 20, 60 and 100, so six points
	 * sit at shiftX ± dx per edge. shiftY is not read.
	 */
	private void drawFrameShadows(Canvas canvas, float shiftX, float shiftY) {
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setColor(Color.BLACK);
		p.setStyle(Paint.Style.STROKE);
		p.setStyle(Paint.Style.FILL);
		Paint paint = new Paint();
		paint.setAlpha(0);
		paint.setStyle(Paint.Style.FILL);
		// With an alpha-0 source, DST_IN clears what lies under the shape, so the circle cuts a
		// round notch into the point's base.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		paint.setAntiAlias(true);
		for (int i = 0; i < 3; i++) {
			float dx = (i + 0.5f) * diameter;
			float dy = computeArcY(dx);
			// The bitmap height is the arc height computeArcY gives for this offset, so outer
			// points can differ in height from inner ones.
			Bitmap bitmap = Bitmap.createBitmap(diameter, (int) dy, Bitmap.Config.ARGB_8888);
			Path path = new Path();
			// Triangle base sits innerMargin above the bitmap bottom, with its apex at the top
			// centre; the 2-pixel insets keep neighbouring points apart.
			path.moveTo(2, dy - innerMargin);
			path.lineTo(diameter / 2, 0);
			path.lineTo(diameter - 2, dy - innerMargin);
			path.lineTo(2, dy - innerMargin);
			path.close();
			Canvas bitmapCanvas = new Canvas(bitmap);
			bitmapCanvas.drawPath(path, p);
			bitmapCanvas.drawCircle(diameter / 2, dy - innerMargin, ((diameter / 2 - 1) * 1.05f), paint);
			float shift = dy;
			// Bottom points are placed so their bitmap ends innerTopExtent above the board's
			// bottom edge.
			canvas.drawBitmap(bitmap, shiftX + dx - bitmap.getWidth() / 2, height - shift - innerTopExtent, p);
			canvas.drawBitmap(bitmap, shiftX - dx - bitmap.getWidth() / 2, height - shift - innerTopExtent, p);
			// Copies are kept before recycle only when flipped, because only then were the frame
			// arrays allocated.
			if (flipped) {
				bottomFrames[i] = Bitmap.createBitmap(bitmap);
			}
			bitmap.recycle();
			// Second pass uses a fresh bitmap for the inverted top point, whose base lies
			// innerMargin below the bitmap top.
			bitmap = Bitmap.createBitmap(diameter, (int) dy, Bitmap.Config.ARGB_8888);

			path = new Path();
			path.moveTo(2, innerMargin);
			path.lineTo(diameter / 2, dy);
			path.lineTo(diameter - 2, innerMargin);
			path.lineTo(2, innerMargin);
			path.close();

			bitmapCanvas = new Canvas(bitmap);
			bitmapCanvas.drawPath(path, p);
			bitmapCanvas.drawCircle(diameter / 2, innerMargin, ((diameter / 2 - 1) * 1.05f), paint);
			canvas.drawBitmap(bitmap, (shiftX + dx - bitmap.getWidth() / 2), innerTopExtent, p);
			canvas.drawBitmap(bitmap, (shiftX - dx - bitmap.getWidth() / 2), innerTopExtent, p);
			if (flipped) {
				topFrames[i] = Bitmap.createBitmap(bitmap);
			}
			bitmap.recycle();
		}
	}

	/**
	 * Builds one point texture with a horizontal three-stop gradient (edge, centre, edge) and
	 * loads it into the given sprite. The texture's real size is diameter by offset, padded to
	 * powers of two.
	 */
	private void translateMatrix(SpriteRenderer ld, int[] colors) {
		// Point height is the height of cell 1 minus the margin, and this one value is used for
		// every sprite.
		int offset = (int) (cellRects[1].height() - innerMargin);
		Rect rect = new Rect(0, 0, diameter, offset);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setFilterBitmap(true);
		paint.setStyle(Paint.Style.FILL);
		float[] pos = { 0.0f, 0.5f, 1.0f };
		paint.setShader(new LinearGradient(0, 0, rect.width(), 0, colors, pos, android.graphics.Shader.TileMode.CLAMP));
		// Both bitmap sides are rounded up to powers of two, while loadBitmap receives the
		// unpadded diameter and offset, so only the top-left part is used.
		Bitmap bitmap = Bitmap.createBitmap(BoardRenderer.nextPowerOfTwo((int) rect.width()), BoardRenderer.nextPowerOfTwo((int) rect.height()), Bitmap.Config.ARGB_8888);

		Path path = new Path();
		path.moveTo(2, rect.height());
		path.lineTo(rect.width() / 2, 0);
		path.lineTo(rect.width() - 2, rect.height());
		path.lineTo(2, rect.height());
		path.close();
		Canvas bitmapCanvas = new Canvas(bitmap);
		bitmapCanvas.drawPath(path, paint);
		// erasePaint comes from the base class and cuts the same base notch as drawFrameShadows.
		bitmapCanvas.drawCircle(rect.width() / 2, rect.height(), ((diameter / 2 - 1) * 1.05f), erasePaint);
		ld.loadBitmap(bitmap, diameter, offset);
		ld.setAlpha(1.0f);
		ld.translateBy(-0.1f);
	}

	/**
	 * Recycles the kept point bitmaps. It relies on loadResources having allocated the arrays and
	 * drawFrameShadows having filled every slot.
	 */
	@Override
	public void recycleFrames() {
		for (Bitmap s : topFrames) {
			s.recycle();
		}
		for (Bitmap s : bottomFrames) {
			s.recycle();
		}
	}

	/**
	 * Frees both GL textures. The null checks cover a call before setState has created the
	 * renderers.
	 */
	@Override
	public void release() {
		if (whitePieces != null) {
			whitePieces.recycleTexture();
		}
		if (greenPieces != null) {
			greenPieces.recycleTexture();
		}
	}

	/**
	 * Renders the whole board, except the right strip, into one RGB_565 bitmap, then draws a
	 * separate faded strip of width diameter at the right.
	 */
	@Override
	public void drawPieces(Canvas canvas) {
		// The labelled block lets an OutOfMemoryError skip the board image while the right strip
		// below is still drawn.
		drawBoard:
		if (width != 0 && height != 0) {
			Bitmap bitmap = null;
			try {
				bitmap = Bitmap.createBitmap(width - diameter, height, Bitmap.Config.RGB_565);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				break drawBoard;
			}
			Paint paint = new Paint();

			Canvas bitmapCanvas = new Canvas(bitmap);
			backgroundDrawable.setBounds(0, 0, width - diameter, height);
			backgroundDrawable.draw(bitmapCanvas);
			// draw the triangular points of both board halves
			drawFrameShadows(bitmapCanvas, (width - diameter) / 4, height / 2);
			// The quarter and three-quarter points of the board width are the centres of the two
			// halves.
			drawFrameShadows(bitmapCanvas, 3 * (width - diameter) / 4, height / 2);
			int shadowWidth = shadowBitmap.getWidth() / 2;
			int shadowHeight = shadowBitmap.getHeight() / 2;
			Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
			shadowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
			// MULTIPLY blends the shadow over the right half. The next matrix uses scale(-1, 1) to
			// mirror the same shadow for the left half.
			bitmapCanvas.drawBitmap(shadowBitmap, 3 * (width - diameter) / 4 - shadowWidth, Http2Util.getBitmapOffset(shadowBitmap, 2, height / 2), shadowPaint);
			Matrix matrix = new Matrix();
			matrix.setScale(-1, 1);
			matrix.postTranslate(width / 4 + shadowWidth / 2 + diameter / 2, Http2Util.getBitmapOffset(shadowBitmap, 2, height / 2));
			bitmapCanvas.drawBitmap(shadowBitmap, matrix, shadowPaint);
			int[] colors = { 0x50000000, Color.BLACK, Color.BLACK, 0x50000000 };
			float[] pos0 = { 0.0f, 0.17f, 0.83f, 1.0f };
			paint.setShader(new LinearGradient(0, 0, 0, height, colors, pos0, android.graphics.Shader.TileMode.CLAMP));
			// DST_IN scales the board pixels by the gradient alpha: full in the 17 to 83 percent
			// band and 0x50 at the top and bottom ends.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			bitmapCanvas.drawRect(0, 0, width - diameter, height, paint);

			float[] pos1 = { 0.0f, 0.11f, 0.95f, 1.0f };
			float[] pos2 = { 0.0f, 0.05f, 0.89f, 1.0f };
			// The two halves take mirrored stops: the fade covers 11 percent of a half at the
			// outer edge and 5 percent at the central edge.
			paint.setShader(new LinearGradient(0, 0, (width - diameter) / 2, 0, colors, pos1, android.graphics.Shader.TileMode.CLAMP));
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			bitmapCanvas.drawRect(0, 0, (width - diameter) / 2, height, paint);
			paint.setShader(new LinearGradient((width - diameter) / 2, 0, width - diameter, 0, colors, pos2, android.graphics.Shader.TileMode.CLAMP));
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			bitmapCanvas.drawRect((width - diameter) / 2, 0, width - diameter, height, paint);
			// Contour strip width is two fifths of the board width plus a margin on each side,
			// enough for six points of one half.
			int w = 2 * (width - diameter) / 5 + 2 * innerMargin;

			// draw the contour of arches
			Bitmap borderBitmap = Bitmap.createBitmap(w, innerMargin, Bitmap.Config.ARGB_8888);
			bottomEdgeDrawable.setBounds(0, 0, w, innerMargin);
			Canvas contourCanvas = new Canvas(borderBitmap);
			bottomEdgeDrawable.draw(contourCanvas);
			Paint paint3 = new Paint();
			paint3.setAlpha(0);
			paint3.setStyle(Paint.Style.FILL);
			paint3.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			paint3.setAntiAlias(true);
			for (int i = 0; i < 6; i++) {
				// Each circle centred 2 pixels above the strip clears an arch over one of the six
				// points.
				contourCanvas.drawCircle((float) (innerMargin + (0.5 + i) * diameter), -2, (((float) width / 32 + 1) * 0.9f), paint3);
			}
			bitmapCanvas.drawBitmap(borderBitmap, (width - diameter) / 4 - w / 2, height - innerTopExtent - innerMargin, null);
			bitmapCanvas.drawBitmap(borderBitmap, 3 * (width - diameter) / 4 - w / 2, height - innerTopExtent - innerMargin, null);
			// The 180-degree copy serves the top row, reusing the notches cut for the bottom.
			Bitmap rotatedBitmap = BoardRenderer.rotateBitmap(borderBitmap, 180);
			bitmapCanvas.drawBitmap(rotatedBitmap, (width - diameter) / 4 - w / 2, innerTopExtent, null);
			bitmapCanvas.drawBitmap(rotatedBitmap, 3 * (width - diameter) / 4 - w / 2, innerTopExtent, null);
			rotatedBitmap.recycle();
			borderBitmap.recycle();

			// draw the side edges around the board and the middle divider
			Bitmap fillerVertBitmap = Bitmap.createBitmap(innerTopExtent, width - diameter, Bitmap.Config.ARGB_8888);
			Bitmap borderVertBitmap = Bitmap.createBitmap(2 * innerTopExtent, height, Bitmap.Config.ARGB_8888);
			Canvas vertCanvas = new Canvas(fillerVertBitmap);
			sideEdgeDrawable.setBounds(0, 0, innerTopExtent, width - diameter);
			sideEdgeDrawable.draw(vertCanvas);
			Paint paintClear = new Paint();
			paintClear.setAlpha(0);
			paintClear.setStyle(Paint.Style.FILL);
			paintClear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			paintClear.setAntiAlias(true);
			// Clearing these corner triangles gives each edge a 45-degree end, so the four rotated
			// copies meet in mitred corners.
			Path pathVertUp = new Path();
			pathVertUp.moveTo(0, 0);
			pathVertUp.lineTo(innerTopExtent, 0);
			pathVertUp.lineTo(innerTopExtent, innerTopExtent);
			pathVertUp.lineTo(0, 0);
			vertCanvas.drawPath(pathVertUp, paintClear);
			Path pathVertDown = new Path();
			pathVertDown.moveTo(0, width - diameter);
			pathVertDown.lineTo(innerTopExtent, width - diameter - innerTopExtent);
			pathVertDown.lineTo(innerTopExtent, width - diameter);
			pathVertDown.lineTo(0, width - diameter);
			vertCanvas.drawPath(pathVertDown, paintClear);
			Canvas canvasVertBitmap = new Canvas(borderVertBitmap);
			sideEdgeDrawable.setBounds(0, 0, 2 * innerTopExtent, height);
			sideEdgeDrawable.draw(canvasVertBitmap);

			Paint p2 = new Paint();
			p2.setColor(Color.BLACK);
			// A black line down the middle of the divider separates the two halves.
			canvasVertBitmap.drawLine(innerTopExtent, 0, innerTopExtent, width, p2);
			bitmapCanvas.drawBitmap(fillerVertBitmap, 0, 0, null);
			// Each rotation is taken from the previous copy, and each source is recycled only
			// after the next copy exists. The four copies give the left, top, right and bottom
			// edges.
			Bitmap fillerVertRotatedBitmap = BoardRenderer.rotateBitmap(fillerVertBitmap, 90);
			bitmapCanvas.drawBitmap(fillerVertRotatedBitmap, 0, 0, null);
			fillerVertBitmap.recycle();
			Bitmap vertFillerRotated180Bitmap = BoardRenderer.rotateBitmap(fillerVertRotatedBitmap, 90);
			bitmapCanvas.drawBitmap(vertFillerRotated180Bitmap, width - innerTopExtent - diameter, 0, null);
			fillerVertRotatedBitmap.recycle();
			Bitmap vertFillerRotated270Bitmap = BoardRenderer.rotateBitmap(vertFillerRotated180Bitmap, 90);
			bitmapCanvas.drawBitmap(vertFillerRotated270Bitmap, 0, height - innerTopExtent, null);
			vertFillerRotated180Bitmap.recycle();
			vertFillerRotated270Bitmap.recycle();
			// The divider, 2 * innerTopExtent wide, is centred on the middle of the board.
			bitmapCanvas.drawBitmap(borderVertBitmap, (width - diameter) / 2 - innerTopExtent, 0, null);
			borderVertBitmap.recycle();
			// When flipped, borderDrawable is drawn at its intrinsic size, centred, two heights in
			// from the top and from the bottom.
			if (flipped) {
				int iw = borderDrawable.getIntrinsicWidth();
				int ih = borderDrawable.getIntrinsicHeight();
				borderDrawable.setBounds(((width - diameter) / 2) - iw / 2, 2 * ih, (width - diameter) / 2 + iw / 2, 3 * ih);
				borderDrawable.draw(bitmapCanvas);
				borderDrawable.setBounds((width - diameter) / 2 - iw / 2, height - 3 * ih, (width - diameter) / 2 + iw / 2, height - 2
						* ih);
				borderDrawable.draw(bitmapCanvas);
			}

			canvas.drawBitmap(bitmap, 0, 0, null);
		}

		// Right strip with a horizontal fade at 15 and 85 percent. It is drawn even if the board
		// block was skipped.
		Bitmap whiteBitmap = Bitmap.createBitmap(diameter, height, Bitmap.Config.RGB_565);
		Canvas whiteCanvas = new Canvas(whiteBitmap);
		backgroundDrawable.setBounds(0, 0, diameter, height);
		backgroundDrawable.draw(whiteCanvas);
		Paint paint = new Paint();
		int[] colors = { 0x50000000, Color.BLACK, Color.BLACK, 0x50000000 };
		float[] pos0 = new float[]  { 0.0f, 0.15f, 0.85f, 1.0f };
		paint.setShader(new LinearGradient(0, 0, whiteBitmap.getWidth(), 0, colors, pos0, android.graphics.Shader.TileMode.CLAMP));
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		whiteCanvas.drawRect(0, 0, whiteBitmap.getWidth(), height, paint);
		canvas.drawBitmap(whiteBitmap, width - diameter, 0, null);
	}

	/**
	 * Drops the edge and background drawables and recycles the shadow. loadResources must run
	 * again before drawPieces, which dereferences them.
	 */
	@Override
	public void initLayers() {
		bottomEdgeDrawable = null;
		backgroundDrawable = null;
		sideEdgeDrawable = null;
		if (shadowBitmap != null) {
			shadowBitmap.recycle();
			shadowBitmap = null;
		}
	}

	/**
	 * Reads height, so it must run after the size is set. For height 800 the shadow becomes 320 by
	 * 320.
	 */
	@Override
	protected void loadResources(Resources resources) {
		backgroundDrawable = resources.getDrawable(R.drawable.shield);
		bottomEdgeDrawable = resources.getDrawable(R.drawable.contour_bottom_no_aa);
		borderDrawable = resources.getDrawable(R.drawable.ia);
		sideEdgeDrawable = resources.getDrawable(R.drawable.contour_no_aa);
		// Three slots match the three sizes drawFrameShadows produces.
		if (flipped) {
			topFrames = new Bitmap[3];
			bottomFrames = new Bitmap[3];
		}
		Bitmap shadowBitmap = BitmapFactory.decodeResource(resources, R.drawable.shadow);
		// The decoded original is recycled once the scaled copy exists; the local variable shadows
		// the field.
		this.shadowBitmap = Bitmap.createScaledBitmap(shadowBitmap, (int) (height / 2.5f), (int) (height / 2.5f), true);
		shadowBitmap.recycle();
	}

	/**
	 * Replaces both sprite renderers and binds their program with the given count.
	 */
	@Override
	public void setState(int count) {
		whitePieces = new SpriteRenderer();
		whitePieces.bindProgram(count);
		greenPieces = new SpriteRenderer();
		greenPieces.bindProgram(count);
	}

	/**
	 * Tints a kept point bitmap green or red at the cell's top-left. Ids outside 1 to 24 are
	 * ignored.
	 */
	@Override
	public void drawCell(int cellId, boolean isGreen, Canvas canvas) {
		if (cellId >= 1 && cellId <= 24) {
			// STEP_TABLE must give 0 to 2 here, the size index used by drawFrameShadows.
			int step = STEP_TABLE[cellId];
			Bitmap bitmap;
			if (cellId > 12) {
				bitmap = topFrames[step];
			} else {
				bitmap = bottomFrames[step];
			}
			drawTinted(bitmap, isGreen ? Color.GREEN : Color.RED, canvas, (int) cellRects[cellId].left, (int) cellRects[cellId].top);
		}
	}

	/**
	 * Requires setState to have run, as both renderers are dereferenced.
	 */
	@Override
	public void setPosition(int width, int height) {
		whitePieces.setViewSize(width, height);
		greenPieces.setViewSize(width, height);
	}

	/**
	 * The list is not read. Each texture is darker at its edges (0xBB) and brighter in the middle
	 * (0xFF).
	 */
	@Override
	public void updateObjects(List<GLDrawable> drawables) {
		int[] white = new int[]{0xFFBB0000, 0xFFFF0000, 0xFFBB0000 };
		int[] green = new int[]{0xFF00BB77, 0xFF00FF88, 0xFF00BB77 };
		translateMatrix(whitePieces, white);
		translateMatrix(greenPieces, green);
	}

	/**
	 * Draws one point sprite filling the cell minus innerMargin. For a cell at top 100, height 200
	 * and margin 20, it scales the height to 180 and centres it at 190 for cells up to 12, or 210,
	 * rotated, for cells above 12.
	 */
	@Override
	public void computePath(int cellId, boolean isGreen, float[] vertexArr, float[] tArr) {
		RectF cellRect = cellRects[cellId];
		SpriteRenderer spriteRenderer = (isGreen) ? greenPieces : whitePieces;
		spriteRenderer.setScale(cellRect.width(), cellRect.height() - this.innerMargin);
		// Cells above 12 are in the top row, so the sprite is turned 180 degrees and shifted down,
		// leaving the margin at the cell top.
		if (cellId > 12) {
			spriteRenderer.setRotation(180);
			spriteRenderer.setPosition((int) cellRect.centerX(),
					(int) (cellRect.top + cellRect.height() / 2 + this.innerMargin / 2));
		} else {
			spriteRenderer.setRotation(0);
			spriteRenderer.setPosition((int) cellRect.centerX(),
					(int) (cellRect.top + cellRect.height() / 2 - this.innerMargin / 2));
		}
		spriteRenderer.draw(vertexArr, tArr);
	}
}
