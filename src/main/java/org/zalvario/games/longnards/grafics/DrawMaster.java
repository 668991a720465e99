/*
 * Lays out, draws and hit-tests a 24-cell board game on an Android Canvas, keeping all geometry,
 * bitmaps and paints in static fields shared by every method. init derives widthFishka,
 * widthBortik and landscapeDelta from the screen size and prepares paints and throw-out
 * rectangles. initGameBitmaps needs widthFishka to be set and then loads and scales the fishka,
 * placeholder, letter and halo bitmaps, so both must run before drawing. In screen numbering,
 * cells 1..12 sit on the bottom row and 13..24 on the top; getXByCell and getYByCell give the
 * positions that the draw methods and getCellRectLS share. Board state is read from Desc,
 * AnimatedFishka and Table, and onFishkaDragFinished and onTriangleClick turn touches into cell
 * numbers and write moves and counts back into Desc.
 */
package org.zalvario.games.longnards.grafics;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;

import java.lang.ref.SoftReference;

import org.zalvario.games.longnards.Lib;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.engine.Desc;
import org.zalvario.games.longnards.engine.DescTriangle;
import org.zalvario.games.longnards.engine.Table;
import org.zalvario.games.longnards.settings.FishkaSettings;

public class DrawMaster {
	private final static String TAG = "DrawMaster";
	/**
	 * Screen size in pixels that every layout formula below is derived from; it stays zero until
	 * init or setScreenSize runs, and initRectsOut does nothing while either value is zero.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	/**
	 * Set by init to screenWidth/35 - screenHeight/35. Bottom stacks are shifted down by it and
	 * top stacks up by it; for 800x480 it is 22 - 13 = 9.
	 */
	public static int landscapeDelta = 0;
	/**
	 * Side of one fishka in pixels, screenWidth/16 (50 on an 800-wide screen). It is the base unit
	 * for cell spacing, stack steps and the right-hand column; zero means init has not run, which
	 * initGameBitmaps checks.
	 */
	public static int widthFishka = 0;
	/**
	 * screenHeight/35; drawGreenArrow uses it as the depth of the arrow's point.
	 */
	public static int widthBortik = 0;
	public static Bitmap bmFishkaOreol;
	public static Paint textPaint;
	public static Paint centerTextPaint;

	private static Resources res = null;
	private static Paint erasePaint = new Paint();
	private static Paint halfTransparentPaint;
	public static Paint bluePaint;
	/**
	 * Throw-out areas tested by onDragOverThrowOutRect: whiteOut belongs to the player drawn at
	 * the bottom and blackOut to the one at the top. initRectsOut recomputes both.
	 */
	public static Rect whiteOut = new Rect();
	public static Rect blackOut = new Rect();
	public static Bitmap whiteFishka;
	public static Bitmap blackFishka;
	/**
	 * Large fishka bitmaps used while dragging; initBitmapFishkas scales from them, so they must
	 * be loaded first.
	 */
	public static Bitmap bitmapWhiteFishka;
	public static Bitmap bitmapBlackFishka;
	public static Bitmap bitmapPlaceHolder;
	public static Bitmap letterBitmap;
	public static int oreolSize;
	public static Typeface mTypeface;

	public static void setScreenSize(int scrWidth, int scrHeight) {
		screenWidth = scrWidth;
		screenHeight = scrHeight;
	}
	
	/**
	 * When true, drawLetter shows the letter icon.
	 */
	public static boolean newMessages;
	
	public Rect chatNewMessageRect;

	/**
	 * Index 0 of the id array is taken as the white bitmap and index 1 as the black one, the same
	 * convention initBitmapFishkas uses.
	 */
	public static void initFishkaForDrag(Resources res) {
		int[] ids = FishkaSettings.getDrawableBigIds();
		bitmapWhiteFishka = BitmapFactory.decodeResource(res, ids[0]);
		bitmapBlackFishka = BitmapFactory.decodeResource(res, ids[1]);
	}

	public static void initBitmapFishkas(Resources res) {
		//white
		int[] fishkasIds = FishkaSettings.getDrawableIds();
		
		whiteFishka = BitmapFactory.decodeResource(res, fishkasIds[0]);
		blackFishka = BitmapFactory.decodeResource(res, fishkasIds[1]);
		Bitmap tempBitmap;
		// Rescales only when a width is known and the decoded board bitmap differs from it by more
		// than 5 pixels. For example, widthFishka 50 and a 40-pixel drawable differ by 10, so both
		// colours are replaced by the large drag bitmaps drawn into 50x50 squares.
		if (widthFishka!=0 && Math.abs(whiteFishka.getWidth()-widthFishka)>5)
		{
			tempBitmap = Bitmap.createBitmap(widthFishka, widthFishka,
					Bitmap.Config.ARGB_8888);
			Rect desRect = new Rect(0, 0, widthFishka, widthFishka);
			// The source square takes its size from the white drag bitmap's width and is reused
			// for the black one, so both bitmaps are read as squares of that size.
			Rect sourcRect = new Rect(0, 0, bitmapWhiteFishka.getWidth(), bitmapWhiteFishka
					.getWidth());
			Canvas canvas = new Canvas(tempBitmap);
			canvas.drawBitmap(bitmapWhiteFishka, sourcRect, desRect, textPaint);
			whiteFishka = tempBitmap;
			//black
			tempBitmap = Bitmap.createBitmap(widthFishka, widthFishka,
					Bitmap.Config.ARGB_8888);
			Canvas canvas1 = new Canvas(tempBitmap);
			canvas1.drawBitmap(bitmapBlackFishka, sourcRect, desRect, textPaint);
			blackFishka = tempBitmap;
		}
	}

	public static void initGameBitmaps(Context context) {
		// Needs init to have set widthFishka first; otherwise nothing is loaded and the bitmap
		// fields keep their earlier values.
		if (widthFishka != 0) {
			res = context.getResources();
			// The drag bitmaps are decoded before initBitmapFishkas because that method scales
			// from them.
			initFishkaForDrag(context.getResources());
			initBitmapFishkas(context.getResources());
			bitmapPlaceHolder = BitmapFactory.decodeResource(res,
					R.drawable.fishka_yellow);
			letterBitmap = BitmapFactory.decodeResource(res, R.drawable.letter);
			bmFishkaOreol = getOreol();
		}
	}

	private static void setupErasePaint() {
		// Zero alpha combined with DST_IN multiplies the destination by zero, so anything drawn
		// with this paint clears pixels to transparent. draw_half_circle relies on this to cut
		// holes.
		erasePaint.setAlpha(0);
		erasePaint.setStyle(Paint.Style.FILL);
		erasePaint.setXfermode(new PorterDuffXfermode(
				PorterDuff.Mode.DST_IN));
		erasePaint.setAntiAlias(true);
	}

	private static void setupTextPaint(Resources resources) {
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTypeface(mTypeface);
		textPaint.setColor(0xffffffff);
		centerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		centerTextPaint.setTypeface(mTypeface);
		centerTextPaint.setTextSize(resources.getDimension(R.dimen.game_center_message_text_size));
	}

	public static void initRectsOut() {
		// Portrait layouts build the areas from fifteenths of the width. Landscape layouts use
		// widthFishka and match the rectangles that drawRedCross and drawGreenArrow build.
		if (screenHeight != 0 && screenWidth != 0) {
			if (screenHeight > screenWidth) {
				whiteOut = new Rect(3 * screenWidth / 4 + 3 * screenWidth / 15,
						screenHeight - screenWidth / 2 + screenWidth / 15,
						screenWidth, screenHeight - screenWidth / 15);
				blackOut = new Rect(0, screenHeight - screenWidth
						+ screenWidth / 15, screenWidth / 4 - 3 * screenWidth
						/ 15, screenHeight - screenWidth / 2 - screenWidth
						/ 15);
			} else {
				// For 800x480 with widthFishka 50, the landscape whiteOut is (712, 290, 775, 430)
				// and blackOut is (0, 50, 37, 190).
				whiteOut = new Rect(3 * (screenWidth - widthFishka) / 4 + 3
						* widthFishka, screenHeight / 2 + widthFishka,
						screenWidth - widthFishka / 2, screenHeight
								- widthFishka);
				blackOut = new Rect(0, widthFishka, (screenWidth - widthFishka)
						/ 4 - 3 * widthFishka, screenHeight / 2 - widthFishka);
			}
		}
	}

	public static void init(int scrWidth, int scrHeight, Context context) {
		// Reinitialises only when the size changes or resources were never loaded, so a repeat
		// call for the same surface keeps the existing paints and metrics.
		if (screenWidth != scrWidth || screenHeight != scrHeight || res == null) {
			screenWidth = scrWidth;
			screenHeight = scrHeight;
			// For 800x480 this gives widthFishka 50, widthBortik 13 and landscapeDelta 22 - 13 =
			// 9.
			widthFishka = screenWidth / 16;
			widthBortik = screenHeight / 35;
			landscapeDelta = (screenWidth / 35) - (screenHeight / 35);

			res = context.getResources();
			setupErasePaint();
			setupTextPaint(res);
			// initRectsOut reads widthFishka, so it has to follow the assignments above.
			initRectsOut();
			mTypeface = Typeface.createFromAsset(context.getAssets(),
					"fonts/dsgoose.ttf");
			// Only exact widths of 240 and 320 get smaller text; every other width uses size 25.
			switch (screenWidth) {
			case 240:
				textPaint.setTextSize(15);
				break;
			case 320:
				textPaint.setTextSize(16);
				break;
			default:
				textPaint.setTextSize(25);
				break;
			}
			// bluePaint
			initBluePaint();

			halfTransparentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			halfTransparentPaint.setAntiAlias(true);
			// Alpha 120 out of 255 draws the hint placeholders at roughly half opacity.
			halfTransparentPaint.setAlpha(120);

		}
	}

	public static void initBluePaint() {
		bluePaint = new Paint();
		bluePaint.setAntiAlias(true);
		bluePaint.setARGB(229, 0, 183, 229);
		bluePaint.setStrokeWidth(6.0f);
		bluePaint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * Builds a square halo 2*widthFishka wide. A white disc of radius widthFishka is drawn first.
	 * A radial gradient is then painted over the whole bitmap with DST_IN, which keeps the disc's
	 * pixels and scales their alpha by the gradient's: fully opaque up to half the radius, fading
	 * to 0x1f at the rim. Pixels outside the disc stay transparent.
	 */
	public static Bitmap getOreol() {
		Bitmap holst = Bitmap.createBitmap(widthFishka * 2, widthFishka * 2,
				Bitmap.Config.ARGB_8888);
		Paint whitePaint = new Paint();
		whitePaint.setColor(0xffffffff);
		whitePaint.setStyle(Paint.Style.FILL);

		Canvas canva = new Canvas(holst);
		canva.drawCircle(widthFishka, widthFishka, widthFishka, whitePaint);

		int[] linColors = { 0xff000000, 0x1f000000 };
		float[] linPositions = { 0.5f, 1.0f };
		RadialGradient gradient = new RadialGradient(widthFishka, widthFishka,
				widthFishka, linColors, linPositions, Shader.TileMode.CLAMP);
		whitePaint.setShader(gradient);
		whitePaint.setXfermode(new PorterDuffXfermode(
				PorterDuff.Mode.DST_IN));
		canva.drawRect(0, 0, holst.getWidth(), holst.getHeight(), whitePaint);
		return holst;
	}

	/**
	 * Sets oreolSize to 5/3 of widthFishka and rounds the bitmap side up to a power of two, so
	 * widthFishka 50 gives oreolSize 83 and a 128x128 bitmap. The gradient disc fills only the
	 * top-left oreolSize square, opaque white to 65 percent of its radius and then fading to
	 * almost transparent; the rest of the bitmap stays transparent.
	 */
	public static Bitmap getOreolGL() {
		oreolSize = widthFishka * 5 / 3;
		int holstSize = getNearestPower2(oreolSize);
		Bitmap holst = Bitmap.createBitmap(holstSize, holstSize,
				Bitmap.Config.ARGB_8888);
		Paint whitePaint = new Paint();
		whitePaint.setColor(0xffffffff);
		whitePaint.setStyle(Paint.Style.FILL);

		Canvas canva = new Canvas(holst);
		// gradient.
		int[] linColors = { 0xffffffff, 0x01ffffff };
		float[] linPositions = { 0.65f, 1.0f };
		RadialGradient gradient = new RadialGradient(oreolSize / 2,
				oreolSize / 2, oreolSize / 2, linColors, linPositions,
				Shader.TileMode.CLAMP);
		whitePaint.setShader(gradient);

		canva.drawCircle(oreolSize / 2, oreolSize / 2, oreolSize / 2,
				whitePaint);
		return holst;
	}

	/**
	 * Returns b unchanged for a zero angle or a null bitmap; otherwise it returns a filtered copy
	 * rotated about the bitmap's center. createBitmap sizes the result to the rotated bounds, so
	 * an angle that is not a multiple of 90 yields a larger bitmap.
	 */
	public static Bitmap rotate(Bitmap b, int degrees) {
		if (degrees != 0 && b != null) {
			Matrix m = new Matrix();
			m
					.setRotate(degrees, (float) b.getWidth() / 2,
							(float) b.getHeight() / 2);
			try {
				Bitmap b2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b
						.getHeight(), m, true);
				if (b != b2) {
					b = b2;
				}
			} catch (OutOfMemoryError ex) {
				// We have no memory to rotate. Return the original bitmap.
			}
		}
		return b;
	}

	static SoftReference<Bitmap> mOpenGLDesc;

	public static Bitmap getDescBitmapGL() {
		return null;
	}

	/**
	 * Rounds a up to a power of two through a base-2 logarithm; for example, 83 gives ceil(6.38) =
	 * 7 and returns 128.
	 */
	public static int getNearestPower2(int a) {
		int log2a = (int) Math.ceil((Math.log(a) / Math.log(2)));
		return (int) Math.pow(2, log2a);
	}

	public static int getXByCell(int no) {
		int nocell = no;
		// Cells 13..24 are folded onto 12..1, so cell n and cell 25 - n share a column, one on the
		// bottom row and one on the top.
		if (nocell > 12) {
			nocell = 25 - nocell;
		}

		// Folded cells 1..6 lie in the right half and 7..12 in the left half, each half centered a
		// quarter of the way across the width that excludes the right column. With width 800 and
		// fishka 50, cell 1 gives 562 + 2.5*50 = 687, cell 6 gives 437, cell 7 gives 312 and cell
		// 12 gives 62.
		if (nocell <= 6) {
			return (int) (((screenWidth - widthFishka) * 3 / 4) + widthFishka
					* (3.5 - nocell));
		} else {
			return (int) ((screenWidth - widthFishka) / 4 + widthFishka
					* (9.5 - nocell));
		}
	}

	/* Finishes dragging a fishka: moves it to a cell, throws it out, or puts it back */
	public static int onFishkaDragFinished(int x, int y, int[] dices,
			boolean inverted) {
		// Returns the dice value used by the move, or 0 when the fishka goes back. The dragged
		// fishka counts as absent from its cell: every rejected path adds one back at
		// AnimatedFishka.cell.
		int result = 0;

		// A null triangle means the drop landed outside every cell, so only a bear-off into the
		// player's out area can succeed.
		DescTriangle cellTriangle = getCellRectLS(x, y, inverted);

		if (cellTriangle == null) {
			Rect outRect;

			// The current player's out area is bottom-right when that player is drawn at the
			// bottom (white unflipped or black flipped) and top-left otherwise. For 800x480 these
			// areas are (712, 288, 800, 480) and (0, 0, 37, 192).
			if ((Desc.isCurrentWhite() && !inverted)
					|| (Desc.isCurrentBlack() && inverted)) {
				int centerX = ((screenWidth - widthFishka) * 3 / 4);
				outRect = new Rect(centerX + 3 * widthFishka,
						screenHeight * 3 / 5, screenWidth, screenHeight);
			} else {
				int centerX = ((screenWidth - widthFishka) / 4);
				outRect = new Rect(0, 0, centerX - 3 * widthFishka,
						screenHeight * 2 / 5);
			}

			// Black's distance is measured from the opposite side, so the cell passed to
			// getMinDices is mirrored by 12: cell 5 becomes 17 and cell 15 becomes 3.
			if (Desc.currentColor == 1) {
				if (Desc.availableFromHome(AnimatedFishka.cell)
						&& outRect.contains(x, y)) {
					if (AnimatedFishka.isDraging) {
						// The out counter is raised here only while the drag flag is set.
						Desc.countBlackOut++;
					}

					// Destination 0 stands for bearing off.
					Desc.onMove(AnimatedFishka.cell, 0);
					return Desc.getMinDices(dices,
							(AnimatedFishka.cell < 12 ? AnimatedFishka.cell + 12
									: AnimatedFishka.cell - 12));
				} else {
					// undo - fishka to Cell
					Desc.cellsCountBlack[AnimatedFishka.cell - 1]++;
				}
			}
			if (Desc.currentColor == 0) {
				if (Desc.availableFromHome(AnimatedFishka.cell)
						&& outRect.contains(x, y)) {
					if (AnimatedFishka.isDraging) {
						Desc.countWhiteOut++;
					}

					Desc.onMove(AnimatedFishka.cell, 0);
					return Desc.getMinDices(dices, AnimatedFishka.cell);
				} else {
					// undo - fishka to Cell
					Desc.cellsCountWhite[AnimatedFishka.cell - 1]++;
				}
			}
		} else {
			int cellfrom = AnimatedFishka.cell;
			// cellTriangle.no is already in board numbering, because getCellRectLS undoes the
			// flip.
			int cellto = cellTriangle.no;
			if (Desc.isAvailableCells(cellfrom, cellto)) {
				Desc.onMove(cellfrom, cellto);
				if (Desc.currentColor == 0) {
					if (AnimatedFishka.isDraging) {
						// The destination count is raised here only while the drag flag is set.
						Desc.cellsCountWhite[cellto - 1]++;
					}
					// Leaving the head cell (24 for white, 12 for black) lowers fishkasFromHead,
					// which onTriangleClick checks before it lets a head fishka be picked.
					if (cellfrom == 24) {
						Desc.fishkasFromHead--;
					}
				}
				if (Desc.currentColor == 1) {
					if (cellfrom == 12) {
						Desc.fishkasFromHead--;
					}
					if (AnimatedFishka.isDraging) {
						Desc.cellsCountBlack[cellto - 1]++;
					}
				}
				// The return value for an accepted move comes from Desc.getDelta for the two
				// cells.
				result = Desc.getDelta(cellfrom, cellto);
			} else {
				// undo - fishka to Cell
				if (Desc.currentColor == 1) {
					Desc.cellsCountBlack[AnimatedFishka.cell - 1]++;
				}
				if (Desc.currentColor == 0) {
					Desc.cellsCountWhite[AnimatedFishka.cell - 1]++;
				}
			}
		}
		return result;
	}

	private static void drawRedCross(Canvas canvas, boolean inverted) {
		Rect rect;
		// The rectangle matches the landscape whiteOut or blackOut for the current player's side.
		if ((Desc.isCurrentWhite() && !inverted)
				|| (Desc.isCurrentBlack() && inverted)) {
			rect = new Rect(3 * (screenWidth - widthFishka) / 4
					+ 3 * widthFishka, screenHeight / 2 + widthFishka,
					screenWidth - widthFishka / 2, screenHeight
							- widthFishka);
		} else {
			rect = new Rect(0, widthFishka, (screenWidth - widthFishka) / 4
					- 3 * widthFishka, screenHeight / 2 - widthFishka);
		}

		{
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(0xffff0000);
			Path path = new Path();
			int rwidth = rect.width();
			int rheight = rect.height();
			// Each bar is a parallelogram whose corners sit linewidth/diagonal of the way along
			// the rectangle's edges. For a 63x140 rectangle: linewidth 25, diagonal about 153.5
			// and k about 0.163, so vertical offsets are about 10 pixels and horizontal ones about
			// 23.
			int linewidth = (int) (rwidth / 2.5);
			double k = linewidth
					/ (Math.sqrt(rheight * rheight + rwidth * rwidth));
			// The first bar runs from near the top-left corner to the bottom-right; path2 mirrors
			// it from top-right to bottom-left.
			path.moveTo(rect.left, (float) (rect.top + rwidth * k));
			path.lineTo((float) (rect.right - rheight * k), rect.bottom);
			path.lineTo(rect.right, (float) (rect.bottom - rwidth * k));
			path.lineTo((float) (rect.left + rheight * k), rect.top);
			path.lineTo(rect.left, (float) (rect.top + rwidth * k));
			canvas.drawPath(path, paint);
			Path path2 = new Path();
			path2.moveTo((float) (rect.right - rheight * k), rect.top);
			path2.lineTo(rect.left, (float) (rect.bottom - rwidth * k));
			path2.lineTo((float) (rect.left + rheight * k), rect.bottom);
			path2.lineTo(rect.right, (float) (rect.top + rwidth * k));
			path2.lineTo((float) (rect.right - rheight * k), rect.top);
			canvas.drawPath(path2, paint);
		}
	}

	/* draw green arrow over the throw-out area of the current player */
	private static void drawGreenArrow(Canvas canvas, boolean inverted) {
		Rect rect;
		Path path = new Path();

		// The bottom-right area gets an arrow pointing right and the top-left area one pointing
		// left; widthBortik sets how far the point sticks out beyond the flat edge.
		if ((Desc.isCurrentWhite() && !inverted)
				|| (Desc.isCurrentBlack() && inverted)) {
			rect = new Rect(3 * (screenWidth - widthFishka) / 4
					+ 3 * widthFishka, screenHeight / 2 + widthFishka,
					screenWidth - widthFishka / 2, screenHeight
							- widthFishka);
			path.moveTo(rect.left, rect.top);
			path.lineTo(rect.left, rect.bottom);
			path.lineTo(rect.right - widthBortik, rect.bottom);
			path.lineTo(rect.right, (rect.bottom + rect.top) / 2);
			path.lineTo(rect.right - widthBortik, rect.top);
			path.lineTo(rect.left, rect.top);
		} else {
			rect = new Rect(0, widthFishka, (screenWidth - widthFishka) / 4
					- 3 * widthFishka, screenHeight / 2 - widthFishka);
			path.moveTo(rect.left + widthBortik, rect.top);
			path.lineTo(rect.left, (rect.bottom + rect.top) / 2);
			path.lineTo(rect.left + widthBortik, rect.bottom);
			path.lineTo(rect.right, rect.bottom);
			path.lineTo(rect.right, (rect.bottom + rect.top) / 2);
			path.lineTo(rect.right, rect.top);
			path.lineTo(rect.left + widthBortik, rect.top);
		}
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(0xff00ff00);
		canvas.drawPath(path, paint);
	}

	public static void drawNames(Canvas canvas) {
		// In portrait the names sit just above the square board, whose top is at screenHeight -
		// screenWidth. Each fishka bitmap is drawn 5 pixels below its name's baseline and centered
		// under the name; the first name is right-aligned with a 5-pixel margin and the second is
		// left-aligned.
		if (Table.firstPlayerName != null) {
			canvas.drawText(Table.firstPlayerName, screenWidth
					- textPaint.measureText(Table.firstPlayerName) - 5, screenHeight
					- screenWidth - 2
					* screenWidth / 15 - 8, textPaint);
			canvas.drawBitmap(whiteFishka, screenWidth - 5
					- textPaint.measureText(Table.firstPlayerName) / 2
					- blackFishka.getWidth() / 2, screenHeight
					- screenWidth - 3
					- 2 * screenWidth / 15, null);
		}
		if (Table.secondPlayerName != null) {
			canvas.drawText(Table.secondPlayerName, 5, screenHeight - screenWidth - 2
					* screenWidth / 15 - 8, textPaint);

			// Math.max keeps the black fishka no further left than 5 + half its width when the
			// name is narrower than the fishka.
			int x = (int) Math.max(5 + textPaint
					.measureText(Table.secondPlayerName)
					/ 2
					- blackFishka.getWidth() / 2, 5 + blackFishka.getWidth()
					/ 2);

			canvas.drawBitmap(blackFishka, x, screenHeight - screenWidth - 3
					- 2 * screenWidth / 15, null);
		}
	}

	/* Just for beauty background */
	public static Drawable getBackgroud(int width, int height, Resources r) {
		// Layers a tiled drawable under a radial gradient that runs from transparent to
		// near-black, centered 33 percent across and 40 percent down, darkening toward the edges.
		// The radius is 3/5 of the height in portrait and 4/5 of the width in landscape, computed
		// in integers, so a height of 800 gives 480.
		Drawable[] drawables = new Drawable[2];
		drawables[0] = r.getDrawable(R.drawable.light_tile_back);
		GradientDrawable g = new GradientDrawable(
				GradientDrawable.Orientation.TL_BR, new int[] { 0x00000000,
						0xff111111 });
		g.setShape(GradientDrawable.RECTANGLE);
		g.setGradientType(GradientDrawable.RADIAL_GRADIENT);
		float radius;
		if (height > width) {
			radius = height * 3 / 5;
		} else {
			radius = width * 4 / 5;
		}
		g.setGradientRadius(radius);
		g.setGradientCenter(0.33f, 0.4f);
		drawables[1] = g;
		return new LayerDrawable(drawables);
	}

	public static void drawFishkasLS(Canvas canvas, boolean inverted) {
		int[] whites;
		int[] blacks;
		// When flipped, Desc.updateRotatedCounts must run first so the rotated arrays reflect the
		// current counts; the drawing then works in screen numbering throughout.
		if (inverted) {
			Desc.updateRotatedCounts();
			whites = Desc.rotatedCountWhite;
			blacks = Desc.rotatedCountBlack;
		} else {
			whites = Desc.cellsCountWhite;
			blacks = Desc.cellsCountBlack;
		}
		// A fishka that is selected but not being dragged is drawn back on its cell by adding one
		// to that cell's count, because the counts leave it out while it is lifted. A dragged
		// fishka gets no such addition.
		int selectedCell = 0;
		if (AnimatedFishka.isFishka && !AnimatedFishka.isDraging) {
			if (inverted)
				selectedCell = Desc.getRotatedIndex(AnimatedFishka.cell);
			else
				selectedCell = AnimatedFishka.cell;
		}
		int count;
		// Cells 1..12 stack upward from the bottom edge and cells 13..24 downward from the top;
		// getXByCell gives the column for each.
		for (int i = 1; i <= 12; i++) {
			// black
			count = blacks[i - 1];
			if (i == selectedCell && Desc.isCurrentBlack()) {
				count++;
			}
			if (count > 0) {
				drawStackBottomLS(canvas, blackFishka, count, getXByCell(i));
			}
			// white
			count = whites[i - 1];
			if (i == selectedCell && Desc.isCurrentWhite()) {
				count++;
			}
			if (count > 0) {
				drawStackBottomLS(canvas, whiteFishka, count, getXByCell(i));
			}
		}
		for (int i = 13; i <= 24; i++) {
			// black
			count = blacks[i - 1];
			if (i == selectedCell && Desc.isCurrentBlack()) {
				count++;
			}
			if (count > 0) {
				drawStackTopLS(canvas, blackFishka, count, getXByCell(i));
			}
			// white
			count = whites[i - 1];
			if (i == selectedCell && Desc.isCurrentWhite()) {
				count++;
			}
			if (count > 0) {
				drawStackTopLS(canvas, whiteFishka, count, getXByCell(i));
			}
		}
	}

	private static void drawStackBottomLS(Canvas canvas, Bitmap bitmapFishka,
			int count, int x) {
		// Stacks fit within screenHeight/2.5. Once count fishkas at full spacing would exceed
		// that, the step shrinks so the last fishka ends heightStack - widthFishka from the first.
		// For height 480 and fishka 50, heightStack is 192: 3 fishkas keep step 50, while 5 use
		// (192-50)/4 = 35, giving centers 439, 404, 369, 334 and 299.
		int heightStack = (int) (screenHeight / 2.5);
		int step;
		int startY = screenHeight - widthFishka + landscapeDelta;
		if (widthFishka * count <= heightStack) {
			step = widthFishka;
		} else {
			// This branch runs only when count*widthFishka exceeds heightStack, so count is at
			// least 2 whenever widthFishka is no larger than heightStack.
			step = (heightStack - widthFishka) / (count - 1);
		}

		for (int i = 0; i < count; i++) {
			canvas.drawBitmap(bitmapFishka, x - bitmapFishka.getWidth() / 2,
					startY - bitmapFishka.getHeight() / 2 - step * i, null);
		}
	}

	private static void drawStackTopLS(Canvas canvas, Bitmap bitmapFishka,
			int count, int x) {
		int heightStack = (int) (screenHeight / 2.5);
		int step;
		// Mirrors drawStackBottomLS: the first fishka is centered at widthFishka - landscapeDelta
		// and each later one steps downward.
		int startY = widthFishka - landscapeDelta;
		if (widthFishka * count <= heightStack) {
			step = widthFishka;
		} else {
			step = (heightStack - widthFishka) / (count - 1);
		}
		for (int i = 0; i < count; i++) {
			canvas.drawBitmap(bitmapFishka, x - bitmapFishka.getWidth() / 2,
					step * i + startY - bitmapFishka.getHeight() / 2, null);
		}
	}

	public static void drawAvailablePlacesLS(Canvas canvas, int[] dices,
			boolean inverted) {
		// Nothing is shown until at least one dice value is nonzero.
		if (dices[0] != 0 || dices[1] != 0) {
			int size = bitmapPlaceHolder.getWidth();
			// With a fishka selected, targets come from AnimatedFishka.isCellAvailable; otherwise
			// Desc.isCellAvailable marks every cell that can be played.
			if (AnimatedFishka.isFishka) {
				for (int i = 1; i <= 24; i++) {
					int cellNo;
					if (inverted) {
						cellNo = Desc.getRotatedIndex(i);
					} else {
						cellNo = i;
					}
					// Availability and counts use board numbering i, while the position uses the
					// possibly flipped cellNo.
					if (AnimatedFishka.isCellAvailable(i)) {
						int x = getXByCell(cellNo) - size / 2;
						int count = Math.max(Desc.cellsCountBlack[i - 1],
								Desc.cellsCountWhite[i - 1]);
						int y;
						// The placeholder goes one fishka beyond the top of the existing stack:
						// above it on the bottom row and below it on the top row.
						if (cellNo > 12)
							y = getYByCell(cellNo, count) + widthFishka;
						else
							y = getYByCell(cellNo, count) - widthFishka;
						canvas.drawBitmap(bitmapPlaceHolder, x, y - size / 2,
								halfTransparentPaint);
					}

				}
				// A bear-off target is drawn at the bottom-right or top-left corner, depending on
				// which side the current player is drawn on.
				if (Desc.availableFromHome(AnimatedFishka.cell)) {
					boolean isBottom = ((Desc.currentColor == 0 && !inverted) || (Desc.currentColor == 1 && inverted));
					if (isBottom) {
						canvas.drawBitmap(bitmapPlaceHolder, screenWidth
								- widthFishka - size, screenHeight
								- widthFishka * 2, halfTransparentPaint);
					} else {
						canvas.drawBitmap(bitmapPlaceHolder, 0, widthFishka,
								halfTransparentPaint);
					}
				}
			} else {
				for (int i = 1; i <= 24; i++) {
					if (Desc.isCellAvailable(i)) {
						int cellNo;
						if (inverted) {
							cellNo = Desc.getRotatedIndex(i);
						} else {
							cellNo = i;
						}
						int x = getXByCell(cellNo) - size / 2;
						int count = Math.max(Desc.cellsCountBlack[i - 1],
								Desc.cellsCountWhite[i - 1]);
						int y;
						if (cellNo > 12)
							y = getYByCell(cellNo, count) + widthFishka;
						else
							y = getYByCell(cellNo, count) - widthFishka;
						canvas.drawBitmap(bitmapPlaceHolder, x, y - size / 2,
								halfTransparentPaint);
					}
					// Any cell that can bear off draws the placeholder at the same corner spot.
					if (Desc.availableFromHome(i)) {
						boolean isBottom = ((Desc.currentColor == 0 && !inverted) || (Desc.currentColor == 1 && inverted));
						if (isBottom) {
							canvas.drawBitmap(bitmapPlaceHolder, screenWidth
									- widthFishka - size, screenHeight
									- widthFishka * 2, halfTransparentPaint);
						} else {
							canvas.drawBitmap(bitmapPlaceHolder, 0,
									widthFishka, halfTransparentPaint);
						}
					}
				}
			}
		}
	}

	public static void onDragOverThrowOutRect(Canvas canvas, int dragX,
			int dragY, boolean inverted) {
		Rect throwOutRect;
		// Feedback appears only when the drag point is inside the current player's out area and
		// Desc.isAllFishkaInHouse holds: a green arrow if the lifted fishka can bear off, a red
		// cross otherwise. The rectangles come from initRectsOut, so init must have run first.
		if ((Desc.isCurrentWhite() && !inverted)
				|| (Desc.isCurrentBlack() && inverted)) {
			throwOutRect = whiteOut;
		} else {
			throwOutRect = blackOut;
		}

		if (throwOutRect.contains(dragX, dragY) && Desc.isAllFishkaInHouse()) {
			if (Desc.availableFromHome(AnimatedFishka.cell)) {
				drawGreenArrow(canvas, inverted);
			} else {
				drawRedCross(canvas, inverted);
			}
		}

	}

	public static DescTriangle getCellRectLS(int x, int y, boolean inverted) {
		// Hit-tests a touch against the 24 cell columns and returns the cell with its rectangle,
		// or null when none matches. Each column is one fishka wide and centered where getXByCell
		// puts it. Its height is at least heightTriangle and grows to cover a taller stack, using
		// the counts Desc.getCurrentCells returns for the current orientation.
		DescTriangle result = new DescTriangle();
		int[] cells = Desc.getCurrentCells(inverted);
		Rect rectTriangle;
		int delta;
		int heightTriangle;
		// The first pass covers the left half around (screenWidth - widthFishka)/4: bottom cells
		// 9, 8, 7 lie right of center and 10, 11, 12 left; top cells 16, 17, 18 lie right and 15,
		// 14, 13 left. delta is 0.5, 1.5 and 2.5 fishkas, so on an 800-wide screen cell 9 is
		// centered at 187 + 25 = 212, matching getXByCell.
		for (int i = 0; i < 3; i++) {
			delta = (int) ((i + 0.5) * widthFishka);
			heightTriangle = (int) (screenHeight / 2.5);
			// A bottom column reaches from whichever is higher, the stack top less half a fishka
			// or the normal triangle top, down to the bottom edge shifted by landscapeDelta.
			rectTriangle = new Rect((screenWidth - widthFishka) / 4 + delta
					- widthFishka / 2, Math.min(getYByCell(9 - i, cells[9 - i
					- 1])
					- widthFishka / 2, screenHeight - heightTriangle
					+ landscapeDelta), (screenWidth - widthFishka) / 4 + delta
					+ widthFishka / 2, screenHeight + landscapeDelta);
			if (rectTriangle.contains(x, y)) {
				result.no = 9 - i;
				result.rect = rectTriangle;
				break;
			}

			rectTriangle = new Rect((screenWidth - widthFishka) / 4 - delta
					- widthFishka / 2, Math.min(getYByCell(i + 10, cells[i + 10
					- 1])
					- widthFishka / 2, screenHeight - heightTriangle
					+ landscapeDelta), (screenWidth - widthFishka) / 4 - delta
					+ widthFishka / 2, screenHeight + landscapeDelta);
			if (rectTriangle.contains(x, y)) {
				result.no = i + 10;
				result.rect = rectTriangle;
				break;
			}

			// A top column starts at -landscapeDelta and reaches down to whichever is lower: the
			// stack's last fishka plus 1.5 fishkas, or heightTriangle - landscapeDelta.
			rectTriangle = new Rect((screenWidth - widthFishka) / 4 + delta
					- widthFishka / 2, -landscapeDelta,
					(screenWidth - widthFishka) / 4 + delta + widthFishka / 2,
					Math.max(getYByCell(i + 16, cells[i + 16 - 1]) + 3
							* widthFishka / 2, heightTriangle - landscapeDelta));
			if (rectTriangle.contains(x, y)) {
				result.no = i + 16;
				result.rect = rectTriangle;
				break;
			}

			rectTriangle = new Rect((screenWidth - widthFishka) / 4 - delta
					- widthFishka / 2, -landscapeDelta,
					(screenWidth - widthFishka) / 4 - delta + widthFishka / 2,
					Math.max(getYByCell(15 - i, cells[15 - i - 1]) + 3
							* widthFishka / 2, heightTriangle - landscapeDelta));
			if (rectTriangle.contains(x, y)) {
				result.no = 15 - i;
				result.rect = rectTriangle;
				break;
			}
		}
		// OuterRight
		if (result.no == 0) {
			for (int i = 0; i < 3; i++) {

				delta = (int) ((i + 0.5) * widthFishka);
				heightTriangle = (int) (screenHeight / 2.5);
				rectTriangle = new Rect((screenWidth - widthFishka) * 3 / 4
						+ delta - widthFishka / 2,
						Math.min(getYByCell(3 - i - 1, cells[3 - i - 1])
								- widthFishka / 2, screenHeight
								- heightTriangle + landscapeDelta),
						(screenWidth - widthFishka) * 3 / 4 + delta
								+ widthFishka / 2, screenHeight
								+ landscapeDelta);
				if (rectTriangle.contains(x, y)) {
					result.no = 3 - i;
					result.rect = rectTriangle;
					break;
				}

				rectTriangle = new Rect((screenWidth - widthFishka) * 3 / 4
						- delta - widthFishka / 2,

						Math.min(getYByCell(i + 4, cells[i + 4 - 1])
								- widthFishka / 2, screenHeight
								- heightTriangle + landscapeDelta),
						(screenWidth - widthFishka) * 3 / 4 - delta
								+ widthFishka / 2, screenHeight
								+ landscapeDelta);
				if (rectTriangle.contains(x, y)) {
					result.no = i + 4;
					result.rect = rectTriangle;
					break;
				}

				rectTriangle = new Rect((screenWidth - widthFishka) * 3 / 4
						+ delta - widthFishka / 2, -landscapeDelta,
						(screenWidth - widthFishka) * 3 / 4 + delta
								+ widthFishka / 2,
						Math.max(getYByCell(i + 22, cells[i + 22 - 1]) + 3
								* widthFishka / 2, heightTriangle
								- landscapeDelta));
				if (rectTriangle.contains(x, y)) {
					result.no = i + 22;
					result.rect = rectTriangle;
					break;
				}

				rectTriangle = new Rect((screenWidth - widthFishka) * 3 / 4
						- delta - widthFishka / 2, -landscapeDelta,
						(screenWidth - widthFishka) * 3 / 4 - delta
								+ widthFishka / 2,
						Math.max(getYByCell(21 - i - 1, cells[21 - i - 1]) + 3
								* widthFishka / 2, heightTriangle
								- landscapeDelta));
				if (rectTriangle.contains(x, y)) {
					result.no = 21 - i;
					result.rect = rectTriangle;
					break;
				}

			}
		}
		// A number of 0 after both passes means no hit. A found number is in screen numbering, so
		// when flipped it is turned back to board numbering and callers can index Desc's arrays
		// directly.
		if (result.no == 0) {
			result = null;
		} else {
			if (inverted) {
				result.no = Desc.getRotatedIndex(result.no);
			}
		}
		return result;
	}

	public static void drawWhosActiveLS(Canvas canvas, int state) {
		// Shows the current player's fishka at the right edge, vertically centered, inside the
		// column that getDescWidth leaves free in landscape.
		if (Desc.isCurrentWhite()) {
			canvas.drawBitmap(whiteFishka, screenWidth - whiteFishka.getWidth(),
					screenHeight / 2 - widthFishka / 2, null);
		} else {
			canvas.drawBitmap(blackFishka, screenWidth - blackFishka.getWidth(),
					screenHeight / 2 - widthFishka / 2, null);
		}
	}
	
	
	public static void drawCenterText(Canvas canvas, String messageText)
	{
		// Empty or null text draws nothing.
		if (!TextUtils.isEmpty(messageText)) {
			float textWidth = centerTextPaint.measureText(messageText);
			int ascent = (int) Math.ceil(-centerTextPaint.ascent());
			int descent = (int) Math.ceil(centerTextPaint.descent());
			// Puts the text's vertical middle at three quarters of the screen height: with ascent
			// 30 and descent 8 on a 480-high screen, the baseline is 360 - 19 + 30 = 371. The text
			// is centered horizontally on the board width from getDescWidth.
			int y = screenHeight / 4 * 3 - (ascent + descent) / 2 + ascent;
			canvas.drawText(messageText, getDescWidth() / 2 - textWidth / 2 + 1, y,
					centerTextPaint);
			// The black pass, one pixel left and up from the first, gives an outlined look; the
			// colour is then set back to white so the next call's first pass is white.
			centerTextPaint.setColor(0xff000000);
			canvas.drawText(messageText, getDescWidth() / 2 - textWidth / 2, y - 1,
					centerTextPaint);
			centerTextPaint.setColor(0xffffffff);
		}
		
	}

	public static void drawTwoColorText(Canvas canvas, String text, int x, int y) {
		// Draws a white copy one pixel down-right with the black text over it, then leaves
		// textPaint white.
		textPaint.setColor(0xffffffff);
		canvas.drawText(text, x + 1, y + 1, textPaint);
		textPaint.setColor(0xff000000);
		canvas.drawText(text, x, y, textPaint);
		textPaint.setColor(0xffffffff);
	}

	public static void drawFishkaOutLS(Canvas canvas, boolean inverted) {

		// Borne-off fishkas are drawn in the right-hand column starting at screenWidth -
		// widthFishka. The top player (black unless flipped) stacks downward from y 3, and the
		// bottom player stacks upward from the bottom edge.
		int startX = screenWidth - widthFishka;
		int countTop;
		int countBottom;
		Bitmap fishkaTop;
		Bitmap fishkaBottom;
		if (inverted) {
			countTop = Desc.countWhiteOut;
			fishkaTop = whiteFishka;
			countBottom = Desc.countBlackOut;
			fishkaBottom = blackFishka;
		} else {
			countTop = Desc.countBlackOut;
			fishkaTop = blackFishka;
			countBottom = Desc.countWhiteOut;
			fishkaBottom = whiteFishka;

		}

		int step;
		if (countTop > 0) {
			// Uses the same compression as the board stacks, but in floating point: 6 fishkas on a
			// 480-high screen with fishka 50 get a step of (192 - 50)/5 = 28.
			if (widthFishka * countTop <= screenHeight / 2.5) {
				step = widthFishka;
			} else {
				step = (int) ((screenHeight / 2.5 - widthFishka) / (countTop - 1));
			}
			for (int i = 0; i < countTop; i++) {
				canvas.drawBitmap(fishkaTop, startX, 3 + step * i, null);
			}
		}
		if (countBottom > 0) {
			if (widthFishka * countBottom <= screenHeight / 2.5) {
				step = widthFishka;
			} else {
				step = (int) ((screenHeight / 2.5 - widthFishka) / (countBottom - 1));
			}
			for (int i = 0; i < countBottom; i++) {
				canvas.drawBitmap(fishkaBottom, startX, screenHeight
						- widthFishka - 3 - step * i, null);
			}
		}

	}

	public static int getYByCell(int cell, int count) {
		// Returns the center y of the top fishka of a stack of count fishkas, using the same step
		// rule as the stack drawing methods. For height 480, fishka 50 and landscapeDelta 9, cell
		// 5 with 3 fishkas gives 439 - 100 = 339, and cell 20 with 5 fishkas gives 41 + 4*35 =
		// 181. A count of 0 yields a spot one step past the first slot, toward the edge.
		int heightStack = (int) (screenHeight / 2.5);

		int step;
		if (widthFishka * count <= heightStack) {
			step = widthFishka;
		} else {
			step = (heightStack - widthFishka) / (count - 1);
		}

		return cell < 13 ? screenHeight - widthFishka + landscapeDelta - (count - 1)
				* step
				: widthFishka - landscapeDelta + (count - 1) * step;
	}

	public static void drawLetter(Canvas canvas) {
		if (newMessages) {
			// In portrait the icon sits at the right edge just above the name line over the board;
			// in landscape it sits at the bottom-right corner.
			boolean portrait = (screenHeight > screenWidth);
			if (portrait) {
				canvas.drawBitmap(
						letterBitmap, screenWidth
								- letterBitmap.getWidth(), screenHeight
								- screenWidth - screenWidth / 15 - 8
								- letterBitmap.getHeight(), null);
			} else {
				canvas.drawBitmap(letterBitmap, screenWidth
						- letterBitmap.getWidth(), screenHeight
						- letterBitmap.getHeight(), null);
			}
		}

	}

	public static void drawGreenArrowIfNeeded(Canvas canvas, boolean inverted) {
		// Draws the arrow whenever all of the current player's fishkas are home and the lifted
		// fishka can bear off, without needing a drag position.
		if (Desc.isAllFishkaInHouse()
				&& Desc.availableFromHome(AnimatedFishka.cell)) {
			drawGreenArrow(canvas, inverted);
		}
	}

	public static int onTriangleClick(int x, int y, boolean inverted) {
		// Returns the touched cell's number when the current player has a fishka there, otherwise
		// 0. A head cell (24 for white, 12 for black) is accepted only while fishkasFromHead is
		// above zero.
		int result = 0;

		DescTriangle triangle = getCellRectLS(x, y, inverted);
		if (triangle != null) {
			if (Desc.currentColor == 0
					&& Desc.cellsCountWhite[triangle.no - 1] > 0
					&& (triangle.no != 24 || Desc.fishkasFromHead > 0)) {
				result = triangle.no;
			} else if (Desc.currentColor == 1
					&& Desc.cellsCountBlack[triangle.no - 1] > 0
					&& (triangle.no != 12 || Desc.fishkasFromHead > 0)) {
				result = triangle.no;
			}
		}
		return result;
	}

	public static Bitmap compressAvatarko(Bitmap bitmap, int width, int height) {
		// Scales the source by the smaller of the two ratios so it covers the whole target, adds 4
		// pixels to each dimension and draws it at the origin, so any overflow is cut off on the
		// right and bottom. For example, a 200x100 source and a 50x50 target give ratios 4 and 2;
		// the source is scaled by 2 to 104x54 and then cropped to 50x50.
		Bitmap res = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(res);
		int sx = bitmap.getWidth();
		int sy = bitmap.getHeight();
		float tx = width;
		float ty = height;
		float kx = sx / tx;
		float ky = sy / ty;
		float mink = Math.min(kx, ky);
		Bitmap tempScaleBitmap = Bitmap.createScaledBitmap(bitmap,
				(int) (sx / mink) + 4, (int) (sy / mink) + 4, true);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawBitmap(tempScaleBitmap, 0, 0, p);
		return res;
	}

	public static void draw_half_circle(Canvas canvas, int width, int x, int y,
			float angle) {
		/* draw strange bluesh circle in center */
		Paint gradient_paint = new Paint();
		int[] linColors = { 0xb02187e7, 0x0b0fffff };
		float[] linPositions = { 0.6f, 1.0f };
		RadialGradient radient = new RadialGradient(x, y, width / 2, linColors,
				linPositions, Shader.TileMode.CLAMP);
		gradient_paint.setShader(radient);

		// DST_OVER puts the gradient square behind what is already on the canvas, so an earlier
		// ring stays on top. The erase paint then clears a disc 3/8 of the width in radius, and a
		// 180-degree arc starting at angle is stroked with bluePaint just inside that hole.
		gradient_paint.setXfermode(new PorterDuffXfermode(
				PorterDuff.Mode.DST_OVER));
		canvas.drawRect(x - width / 2, y - width / 2, width / 2 + x, width / 2
				+ y, gradient_paint);

		// The hole relies on erasePaint having been set up by init through setupErasePaint.
		canvas.drawCircle(x, y, 3 * width / 8, erasePaint);
		canvas.drawArc(new RectF(x - 3 * width / 8 + 3, y - 3 * width / 8 + 3,
				3 * width / 8 + x - 3, 3 * width / 8 + y - 3), angle, 180,
				false, bluePaint);

	}

	/* draw amazing blue strange circles */
	public static Bitmap get_two_cirle_bitmap(int width, float angle) {
		// bluePaint may not be initialised yet
		if (bluePaint == null) {
			initBluePaint();
		}

		// Draws an outer ring at full width and an inner ring at 2/3 width with its arc turned the
		// opposite way. For width 120, the outer gradient radius is 60, its hole 45 and its arc
		// radius 42; the inner gradient, radius 40, shows inside the outer hole, with its own hole
		// of 30 and arc radius 27.
		Bitmap bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		draw_half_circle(canvas, width, width / 2, width / 2, angle);
		draw_half_circle(canvas, 2 * width / 3, width / 2, width / 2, -angle);
		return bitmap;
	}

	public static void drawTiming(Canvas canvas) {
		/* draw timings on Desc */

		String[] blackTime = Table.timeToStrings(1);
		Rect selectedRect = new Rect();

		if (blackTime != null) {
			// Resizes textPaint so a sample time string fits in widthFishka - 4 pixels, and the
			// new size stays on textPaint for later text. A sample 50 wide at size 25 with fishka
			// 50 gives (46/50)*25 = 23.
			float textWidth = textPaint.measureText("8:88");
			float textSize = textPaint.getTextSize();
			textPaint.setTextSize((widthFishka - 4) / textWidth * textSize);

			int x = screenWidth
					- (int) textPaint.measureText(blackTime[1]) - 2;
			int y = screenHeight / 2 - widthFishka / 2 - 2;
			selectedRect.bottom = y;
			selectedRect.right = screenWidth - 1;
			// Black's time is drawn white and then black offset 2 pixels up-left; white's time
			// reverses the two colours.
			textPaint.setColor(0xffffffff);
			canvas.drawText(blackTime[1], x, y, textPaint);
			textPaint.setColor(0xff000000);
			canvas.drawText(blackTime[1], x - 2, y - 2, textPaint);

			x = screenWidth - (int) textPaint.measureText(blackTime[0])
					- 2;
			Rect bounds = new Rect();
			textPaint.getTextBounds(blackTime[1], 0, blackTime[1].length(),
					bounds);
			y = y - bounds.height() - 4;
			textPaint.setColor(0xffffffff);
			canvas.drawText(blackTime[0], x, y, textPaint);
			textPaint.setColor(0xff000000);
			canvas.drawText(blackTime[0], x - 2, y - 2, textPaint);

			textPaint.getTextBounds(blackTime[0], 0, blackTime[0].length(),
					bounds);
			selectedRect.top = y - bounds.height() - 4;
			selectedRect.left = x - 4;
		}
		String[] whiteTime = Table.timeToStrings(0);
		if (whiteTime != null) {
			int x = screenWidth
					- (int) textPaint.measureText(whiteTime[0]) - 2;
			Rect bounds = new Rect();
			textPaint.getTextBounds(whiteTime[0], 0, whiteTime[0].length(),
					bounds);
			int y = screenHeight / 2 + widthFishka / 2 + bounds.height() + 4;
			textPaint.setColor(0xff000000);
			canvas.drawText(whiteTime[0], x, y, textPaint);
			textPaint.setColor(0xffffffff);
			canvas.drawText(whiteTime[0], x - 2, y - 2, textPaint);
			selectedRect.top = screenHeight / 2 + widthFishka / 2;
			selectedRect.left = x - 3;

			x = screenWidth
					- (int) textPaint.measureText(whiteTime[1]) - 2;
			Rect bounds1 = new Rect();
			textPaint.getTextBounds(whiteTime[1], 0, whiteTime[1].length(),
					bounds1);
			y = y + bounds1.height() + 4;
			textPaint.setColor(0xff000000);
			canvas.drawText(whiteTime[1], x, y, textPaint);
			textPaint.setColor(0xffffffff);
			canvas.drawText(whiteTime[1], x - 2, y - 2, textPaint);
			selectedRect.bottom = y;
			selectedRect.right = screenWidth - 1;
		}
	}

	public static void drawDescContent(Canvas canvas, int gameState,
			boolean inverted) {
		// Draws the stacks first, then the borne-off fishkas, then the active-player marker;
		// placeholder hints come separately from drawHints.
		drawFishkasLS(canvas, inverted);
		drawFishkaOutLS(canvas, inverted);
		drawWhosActiveLS(canvas, gameState);

	}
	
	public static void drawHints(Canvas canvas, int[] dices, boolean inverted)
	{
		// Lib.hints turns the placeholder hints on or off.
		if (Lib.hints) {
			drawAvailablePlacesLS(canvas, dices, inverted);
		}
	}
	
	public static int getDescWidth() {
		// In landscape the rightmost widthFishka column holds the borne-off fishkas and the active
		// marker, so the board width excludes it: 800x480 gives 750. Portrait uses the full width.
		return screenWidth > screenHeight ? screenWidth - widthFishka
				: screenWidth;
	}
	
	public static int getWidthFishka()
	{
		return widthFishka;
	}
	
	public static int getHeightStack()
	{
		// Same screenHeight/2.5 limit that the stacks are compressed into, which is 192 for a
		// height of 480.
		return (int)(DrawMaster.screenHeight / 2.5f);
	}
	

}
