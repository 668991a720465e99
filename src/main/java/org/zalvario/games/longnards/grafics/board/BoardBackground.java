/*
 * Renders a static board image and the highlight shapes for its 24 points. draw builds the playing
 * area in a separate bitmap (background, two sets of triangular points from drawPoints, a
 * decoration, edge fades, shadows, a dark frame and a centre beam), then adds a side strip one
 * cellSize wide on the right. In mirrored mode drawPoints also keeps copies of each point shape,
 * which drawPiece later tints over a cell. selectCell creates two quad renderers, update gives
 * each a gradient triangle texture, animatePiece positions one per point, and clearCache destroys
 * them. setResources must load the drawables before draw, and refresh drops them again.
 */
package org.zalvario.games.longnards.grafics.board;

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
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.grafics.openGL.QuadRenderer;
import org.zalvario.games.longnards.grafics.BoardRenderer;

public final class BoardBackground extends BoardView {
	protected Drawable lightBack, darkTile, darkTileShadow, marker;
	/**
	 * Point shapes copied from drawPoints and indexed 0 to 2 by the same i that drawPoints loops
	 * over. White holds the downward top-row shape and black the upward bottom-row one. Both
	 * arrays are allocated and filled only when mirrored is set.
	 */
	protected Bitmap[] whiteTileBitmaps, blackTileBitmaps;
	protected Bitmap decorationBitmap;
	/**
	 * Quads that light up a point: redRenderer gets a red gradient and blueRenderer a greenish
	 * one. Both stay null until selectCell runs.
	 */
	private QuadRenderer redRenderer, blueRenderer;

	public BoardBackground(String name, int width, int height, Resources res, boolean buffering) {
		super(name, width, height, res, buffering);
	}

	/**
	 * Draws a dark shadow strip shadowWidth wide and pieceInset tall along the inside of the
	 * bottom frame, centred at one quarter and three quarters of the board width, then a
	 * 180-degree copy under the top frame. Example: width 800 and cellSize 40 give a board width
	 * of 760, a shadowWidth of 304 + 2·pieceInset, and a left copy centred on x 190.
	 */
	private void drawShadows(Canvas canvas) {
		int shadowWidth = (width - cellSize) * 2 / 5 + pieceInset * 2;
		Bitmap shadow = Bitmap.createBitmap(shadowWidth, pieceInset, Bitmap.Config.ARGB_8888);
		darkTileShadow.setBounds(0, 0, shadowWidth, pieceInset);
		Canvas shadowCanvas = new Canvas(shadow);
		darkTileShadow.draw(shadowCanvas);
		Paint paint = new Paint();
		paint.setAlpha(0);
		paint.setStyle(Paint.Style.FILL);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		paint.setAntiAlias(true);

		for (int i = 0; i < 6; i++) {
			// The paint has alpha 0 with DST_IN, so each circle clears the pixels it covers.
			// Because the centre is at y -2, only the lower part of each circle falls inside the
			// strip, leaving a notch every cellSize after a pieceInset offset.
			shadowCanvas.drawCircle((float) (pieceInset + (i + 0.5) * cellSize), -2, (width / 32f + 1) * 0.9f, paint);
		}

		canvas.drawBitmap(shadow, (width - cellSize) / 4 - shadowWidth / 2, height - marginY - pieceInset, null);
		canvas.drawBitmap(shadow, (width - cellSize) * 3 / 4 - shadowWidth / 2, height - marginY - pieceInset, null);
		// The rotated copy and the source are both recycled at the end, so the shadow is rebuilt
		// on every board draw.
		Bitmap rotated = BoardRenderer.rotateBitmap(shadow, 180);
		canvas.drawBitmap(rotated, (width - cellSize) / 4 - shadowWidth / 2, marginY, null);
		canvas.drawBitmap(rotated, (width - cellSize) * 3 / 4 - shadowWidth / 2, marginY, null);
		rotated.recycle();
		shadow.recycle();
	}

	/**
	 * Draws six upward points along the bottom and six downward ones along the top, three on each
	 * side of leftX, placed in mirrored pairs. For i = 0 and cellSize 40, x is 20, so the two
	 * bitmaps start at leftX and leftX - 40 and meet at leftX. Each point's height comes from
	 * computeArcHeight of its offset x.
	 */
	private void drawPoints(Canvas canvas, float leftX) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStyle(Paint.Style.FILL);
		Paint hole = new Paint();
		hole.setAlpha(0);
		hole.setStyle(Paint.Style.FILL);
		hole.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		hole.setAntiAlias(true);

		for (int i = 0; i < 3; i++) {
			float x = (i + 0.5f) * cellSize;
			float pointHeight = computeArcHeight(x);
			// The bitmap is one cell wide. The triangle's base stops pieceInset above the bottom
			// so that a round bite can be cut at the base centre.
			Bitmap point = Bitmap.createBitmap(cellSize, (int) pointHeight, Bitmap.Config.ARGB_8888);
			Path path = new Path();
			path.moveTo(2, pointHeight - pieceInset);
			path.lineTo(cellSize / 2, 0);
			path.lineTo(cellSize - 2, pointHeight - pieceInset);
			path.lineTo(2, pointHeight - pieceInset);
			path.close();
			Canvas pointCanvas = new Canvas(point);
			pointCanvas.drawPath(path, paint);
			// A radius slightly over half a cell clears a half-disc at the base, wider than the
			// triangle's base, which is inset 2 pixels on each side.
			pointCanvas.drawCircle(cellSize / 2, pointHeight - pieceInset, (cellSize / 2 - 1) * 1.05f, hole);
			// The bitmap's bottom edge sits on height - marginY, just inside the lower frame.
			canvas.drawBitmap(point, leftX + x - cellSize / 2, height - pointHeight - marginY, paint);
			canvas.drawBitmap(point, leftX - x - cellSize / 2, height - pointHeight - marginY, paint);

			if (mirrored) {
				// The copy is taken before recycle. Upward bottom-row shapes go into
				// blackTileBitmaps, which drawPiece uses for points 1 to 12.
				blackTileBitmaps[i] = Bitmap.createBitmap(point);
			}

			point.recycle();
			point = Bitmap.createBitmap(cellSize, (int) pointHeight, Bitmap.Config.ARGB_8888);
			path = new Path();
			// Same shape flipped vertically: base at pieceInset, apex at the bitmap's bottom and
			// bite at the top. It is drawn from marginY downward.
			path.moveTo(2, pieceInset);
			path.lineTo(cellSize / 2, pointHeight);
			path.lineTo(cellSize - 2, pieceInset);
			path.lineTo(2, pieceInset);
			path.close();
			pointCanvas = new Canvas(point);
			pointCanvas.drawPath(path, paint);
			pointCanvas.drawCircle(cellSize / 2, pieceInset, (cellSize / 2 - 1) * 1.05f, hole);
			canvas.drawBitmap(point, leftX + x - cellSize / 2, marginY, paint);
			canvas.drawBitmap(point, leftX - x - cellSize / 2, marginY, paint);

			if (mirrored) {
				whiteTileBitmaps[i] = Bitmap.createBitmap(point);
			}

			point.recycle();
		}
	}

	/**
	 * Loads the four drawables that draw uses and scales the decoration to a square with sides of
	 * height/2.5, recycling the unscaled decode. Example: height 500 gives a 200 by 200
	 * decoration. The point-shape arrays are created only in mirrored mode, matching where
	 * drawPoints fills them.
	 */
	@Override
	protected final void setResources(Resources res) {
		lightBack = res.getDrawable(R.drawable.light_tile_back);
		darkTileShadow = res.getDrawable(R.drawable.dark_wood_tile_with_shadow);
		marker = res.getDrawable(R.drawable.petli);
		darkTile = res.getDrawable(R.drawable.dark_wood_tile);

		if (mirrored) {
			whiteTileBitmaps = new Bitmap[3];
			blackTileBitmaps = new Bitmap[3];
		}

		Bitmap dragon = BitmapFactory.decodeResource(res, R.drawable.desc_drakon);
		decorationBitmap = Bitmap.createScaledBitmap(dragon, (int) (height / 2.5f), (int) (height / 2.5f), true);
		dragon.recycle();
	}

	/**
	 * Recycles every stored point shape, so drawPiece must not run until draw has refilled the
	 * arrays.
	 */
	@Override
	public final void reset() {
		for (Bitmap pointBitmap : whiteTileBitmaps) {
			pointBitmap.recycle();
		}

		for (Bitmap pointBitmap : blackTileBitmaps) {
			pointBitmap.recycle();
		}
	}

	/**
	 * Drops the drawables and frees the decoration. setResources must run again before the next
	 * draw, because draw dereferences each of these.
	 */
	@Override
	public final void refresh() {
		darkTileShadow = null;
		lightBack = null;
		darkTile = null;

		if (decorationBitmap != null) {
			decorationBitmap.recycle();
			decorationBitmap = null;
		}
	}

	/**
	 * Paints one glow triangle and uploads it as the renderer's texture. Its height is cell 1's
	 * height minus pieceInset, the part of a cell the static triangle fills. The bitmap is rounded
	 * up to powers of two on each side: cellSize 40 and a glow height of 150 give 64 by 256, while
	 * uploadPaddedBitmap receives the real 40 by 150 content size.
	 */
	private void drawGlow(QuadRenderer renderer, int[] colors) {
		int glowWidth = (int) (cellRects[1].height() - pieceInset);
		Rect rect = new Rect(0, 0, cellSize, glowWidth);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setFilterBitmap(true);
		paint.setStyle(Paint.Style.FILL);
		float[] shaderStops = new float[]{0, 0.5f, 1};
		// Horizontal gradient across one cell: colour 0 at the left edge, colour 1 in the middle
		// and colour 2 at the right, clamped beyond those edges.
		paint.setShader(new LinearGradient(0, 0, rect.width(), 0, colors, shaderStops, Shader.TileMode.CLAMP));
		int h = rect.height();
		int w = rect.width();
		Bitmap simpleTriangle = Bitmap.createBitmap(BoardRenderer.nextPowerOfTwo(rect.width()), BoardRenderer.nextPowerOfTwo(rect.height()),
				Bitmap.Config.ARGB_8888);
		Path path = new Path();
		path.moveTo(2, h);
		path.lineTo(w / 2, 0);
		path.lineTo(w - 2, h);
		path.lineTo(2, h);
		path.close();
		Canvas canvas = new Canvas(simpleTriangle);
		canvas.drawPath(path, paint);
		// The hole paint from BoardView cuts the same base bite as the static points.
		canvas.drawCircle(w / 2, h, (cellSize / 2 - 1) * 1.05f, super.paint);
		renderer.uploadPaddedBitmap(simpleTriangle, cellSize, glowWidth);
		renderer.color[3] = 1;
		renderer.translateZ(-0.1f);
	}

	@Override
	public final void update() {
		// Both palettes are darker at the edges than in the centre. selectCell must have run
		// first, because both renderers are dereferenced.
		int[] colors = {0xffbb0000, 0xffff0000, 0xffbb0000};
		drawGlow(redRenderer, colors);
		colors = new int[]{0xff00bb77, 0xff00ff88, 0xff00bb77};
		drawGlow(blueRenderer, colors);
	}

	/**
	 * Forwards to both renderers, so it throws a NullPointerException if selectCell has not
	 * created them yet.
	 */
	@Override
	public final void setScreenSize(int width, int height) {
		redRenderer.setScreenSize(width, height);
		blueRenderer.setScreenSize(width, height);
	}

	/**
	 * Replaces both renderers with new ones, linking each with pointNumber. update then gives them
	 * their textures.
	 */
	@Override
	public final void selectCell(int pointNumber) {
		redRenderer = new QuadRenderer();
		redRenderer.linkProgram(pointNumber);
		blueRenderer = new QuadRenderer();
		blueRenderer.linkProgram(pointNumber);
	}

	/**
	 * Order matters: the points and decoration are laid down before the DST_IN fades so that they
	 * fade with the background, while the frame, beam and markers come afterwards and stay at full
	 * strength.
	 */
	@Override
	public final void draw(Canvas canvas) {
		// If the board bitmap cannot be allocated, only the side strip is drawn
		boardPass:
		if (width != 0 && height != 0) {
			Bitmap background;

			try {
				background = Bitmap.createBitmap(width - cellSize, height, Bitmap.Config.RGB_565);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				break boardPass;
			}

			Paint paint = new Paint();
			Canvas backgroundCanvas = new Canvas(background);
			lightBack.setBounds(0, 0, width - cellSize, height);
			lightBack.draw(backgroundCanvas);
			// The two calls, centred at one quarter and three quarters of the board width, give
			// four groups of six points per row.
			drawPoints(backgroundCanvas, (width - cellSize) / 4);
			drawPoints(backgroundCanvas, (width - cellSize) * 3 / 4);
			int dragonWidth = decorationBitmap.getWidth();
			int dragonHeight = decorationBitmap.getHeight();
			// Halving gives the offset that centres the first copy on the three-quarter line.
			dragonWidth /= 2;
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
			backgroundCanvas.drawBitmap(decorationBitmap, (width - cellSize) * 3 / 4 - dragonWidth, height / 2 - dragonHeight / 2, p);
			Matrix matrix = new Matrix();
			// A -1 x-scale puts the flipped image to the left of the translated x, so the
			// translation sets its right edge. A 200-pixel decoration spans from translation - 200
			// to translation.
			matrix.setScale(-1, 1);
			matrix.postTranslate(width / 4 + dragonWidth / 2 + cellSize / 2, height / 2 - dragonHeight / 2);
			backgroundCanvas.drawBitmap(decorationBitmap, matrix, p);

			// This vertical DST_IN pass keeps full alpha across the middle 66% and ramps to alpha
			// 0x50 over the top and bottom 17%.
			int[] colors = {0x50000000, 0xff000000, 0xff000000, 0x50000000};
			float[] shaderStops = new float[]{0, 0.17f, 0.83f, 1};
			paint.setShader(new LinearGradient(0, 0, 0, height, colors, shaderStops, Shader.TileMode.CLAMP));
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			backgroundCanvas.drawRect(0, 0, width - cellSize, height, paint);
			// Each half gets its own horizontal fade with the same colours. The stops are mirror
			// images, so each half fades over 11% at its outer edge and 5% at the edge next to the
			// beam.
			shaderStops = new float[]{0, 0.11f, 0.95f, 1};
			float[] cx = shaderStops;
			shaderStops = new float[]{0, 0.05f, 0.89f, 1};
			float[] cx2 = shaderStops;
			paint.setShader(new LinearGradient(0, 0, (width - cellSize) / 2, 0, colors, cx, Shader.TileMode.CLAMP));
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			backgroundCanvas.drawRect(0, 0, (width - cellSize) / 2, height, paint);
			paint.setShader(new LinearGradient((width - cellSize) / 2, 0, width - cellSize, 0, colors, cx2, Shader.TileMode.CLAMP));

			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			backgroundCanvas.drawRect((width - cellSize) / 2, 0, width - cellSize, height, paint);
			drawShadows(backgroundCanvas);
			int mwidth = marginY * 2;
			// The frame strip is marginY wide and as long as the board width. All four sides come
			// from it by rotating in 90-degree steps.
			Bitmap endsBitmap = Bitmap.createBitmap(marginY, width - cellSize, Bitmap.Config.ARGB_8888);
			Bitmap beamBitmap = Bitmap.createBitmap(mwidth, height, Bitmap.Config.ARGB_8888);
			Canvas endsBitmapCanvas = new Canvas(endsBitmap);
			darkTile.setBounds(0, 0, marginY, width - cellSize);
			darkTile.draw(endsBitmapCanvas);
			Paint hole = new Paint();
			hole.setAlpha(0);
			hole.setStyle(Paint.Style.FILL);
			hole.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			hole.setAntiAlias(true);
			// The two triangles cleared with the hole paint cut both ends on a 45-degree diagonal,
			// so the rotated strips meet at mitred corners.
			Path path = new Path();
			path.moveTo(0, 0);
			path.lineTo(marginY, 0);
			path.lineTo(marginY, marginY);
			path.lineTo(0, 0);
			endsBitmapCanvas.drawPath(path, hole);
			path = new Path();
			path.moveTo(0, width - cellSize);
			path.lineTo(marginY, width - cellSize - marginY);
			path.lineTo(marginY, width - cellSize);
			path.lineTo(0, width - cellSize);
			endsBitmapCanvas.drawPath(path, hole);
			Canvas beamBitmapCanvas = new Canvas(beamBitmap);
			darkTile.setBounds(0, 0, mwidth, height);
			darkTile.draw(beamBitmapCanvas);
			Paint paint2 = new Paint();
			paint2.setColor(Color.BLACK);
			beamBitmapCanvas.drawLine(mwidth / 2, 0, mwidth / 2, width, new Paint());
			backgroundCanvas.drawBitmap(endsBitmap, 0, 0, null);
			// Each rotation is made from the previous bitmap, which is recycled only afterwards.
			// The unrotated strip forms the left side, the 90-degree copy the top, 180 the right
			// and 270 the bottom.
			Bitmap endsQuarter = BoardRenderer.rotateBitmap(endsBitmap, 90);
			backgroundCanvas.drawBitmap(endsQuarter, 0, 0, null);
			endsBitmap.recycle();
			Bitmap endsHalf = BoardRenderer.rotateBitmap(endsQuarter, 90);
			backgroundCanvas.drawBitmap(endsHalf, width - marginY - cellSize, 0, null);
			endsQuarter.recycle();
			Bitmap endsThreeQuarter = BoardRenderer.rotateBitmap(endsHalf, 90);
			backgroundCanvas.drawBitmap(endsThreeQuarter, 0, height - marginY, null);
			endsHalf.recycle();
			endsThreeQuarter.recycle();
			// The beam is 2·marginY wide and centred on the middle of the board.
			backgroundCanvas.drawBitmap(beamBitmap, (width - cellSize) / 2 - mwidth / 2, 0, null);
			beamBitmap.recycle();

			if (mirrored) {
				// The markers are centred on the beam. One spans two to three marker heights from
				// the top, the other the same distance from the bottom.
				int markerWidth = marker.getIntrinsicWidth();
				int markerHeight = marker.getIntrinsicHeight();
				marker.setBounds((width - cellSize) / 2 - markerWidth / 2, markerHeight * 2, (width - cellSize) / 2 + markerWidth / 2,
						markerHeight * 3);
				marker.draw(backgroundCanvas);
				marker.setBounds((width - cellSize) / 2 - markerWidth / 2, height - markerHeight * 3, (width - cellSize) / 2 + markerWidth / 2,
						height - markerHeight * 2);
				marker.draw(backgroundCanvas);
			}

			canvas.drawBitmap(background, 0, 0, null);
		}

		// The side strip is one cell wide. Its horizontal fade ramps over the outer 15% on each
		// side.
		Bitmap cube = Bitmap.createBitmap(cellSize, height, Bitmap.Config.RGB_565);
		Canvas cubeCanvas = new Canvas(cube);
		lightBack.setBounds(0, 0, cellSize, height);
		lightBack.draw(cubeCanvas);
		Paint paint = new Paint();
		int[] colors = {0x50000000, 0xff000000, 0xff000000, 0x50000000};
		float[] shaderStops = new float[]{0, 0.15f, 0.85f, 1};
		paint.setShader(new LinearGradient(0, 0, cube.getWidth(), 0, colors, shaderStops, Shader.TileMode.CLAMP));
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		cubeCanvas.drawRect(0, 0, cube.getWidth(), height, paint);
		canvas.drawBitmap(cube, width - cellSize, 0, null);

		if (mirrored) {
			// dirty is raised only in mirrored mode, after drawPoints has refilled the point-shape
			// arrays.
			dirty = true;
		}
	}

	/**
	 * Tints the stored point shape at the cell's top-left corner, green when turn is true and red
	 * otherwise. Only points 1 to 24 are drawn: 13 to 24 use the downward white shapes and 1 to 12
	 * the upward black ones. cellLevels[pointNumber] selects the shape and must lie in 0 to 2, the
	 * arrays' length.
	 */
	@Override
	public final void drawPiece(int pointNumber, boolean turn, Canvas c) {
		if (pointNumber > 0 && pointNumber <= 24) {
			int level = cellLevels[pointNumber];
			drawTinted(pointNumber > 12 ? whiteTileBitmaps[level] : blackTileBitmaps[level], turn ? Color.GREEN : Color.RED, c, (int) cellRects[pointNumber].left, (int) cellRects[pointNumber].top);
		}
	}

	/**
	 * Sizes the quad to the cell minus pieceInset and centres it in the part of the cell that the
	 * triangle fills. Example: top 100, height 200 and pieceInset 20 give a centre y of 210 for
	 * points above 12, with the quad rotated 180 degrees, and 190 otherwise.
	 */
	@Override
	public final void animatePiece(int pointNumber, boolean turn, float[] proj, float[] mv) {
		RectF rect = cellRects[pointNumber];
		QuadRenderer renderer = turn ? blueRenderer : redRenderer;
		renderer.setSize(rect.width(), rect.height() - pieceInset);

		if (pointNumber > 12) {
			renderer.rotate(180f);
			renderer.setPosition((int) rect.centerX(), (int) (rect.top + rect.height() / 2f + pieceInset / 2));
		} else {
			renderer.rotate(0);
			renderer.setPosition((int) rect.centerX(), (int) (rect.top + rect.height() / 2f - pieceInset / 2));
		}

		renderer.draw(proj, mv);
	}

	/**
	 * Releases whichever renderers exist. The null checks let it run before selectCell.
	 */
	@Override
	public final void clearCache() {
		if (redRenderer != null) {
			redRenderer.onDestroy();
		}

		if (blueRenderer != null) {
			blueRenderer.onDestroy();
		}
	}
}
