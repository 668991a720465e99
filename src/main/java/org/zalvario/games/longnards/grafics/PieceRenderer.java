/*
 * Cuts three horizontal image strips into eleven square frames each, then draws up to two rows of
 * pieces, either mid-animation or at rest. loadBitmaps must run first, because it sets pieceHeight
 * and pieceWidth and fills the frame arrays that every drawing call reads. advanceRows sets a
 * row's position for its current frame index and then increments that index. draw shows an
 * animation frame when a row's index is 1 to 10, or a resting image when the index is -1. All
 * state is static and shared, and layout values such as stepSize, endCoord and the offsets are set
 * outside this class.
 */
package org.zalvario.games.longnards.grafics;

import AppLog.AppLifecycle;

import Utils.MathUtils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Draws the animated frame strips of the two rows and their resting images.
 */
public class PieceRenderer {

    /**
     * Each array holds 11 square frames cut by fillFrames; index 0 is the strip's leftmost square
     * and index 10 its rightmost.
     */
    static Bitmap[] frontFrames = new Bitmap[11];
    static Bitmap[] sideFrames = new Bitmap[11];
    static Bitmap[] backFrames = new Bitmap[11];

    /** Current frame index of each row; -1 means the row is at rest. */
    public static volatile int rowOneIndex = -1;
    public static volatile int rowTwoIndex = -1;
    /**
     * Style picks the strip and its direction: 1, 2 and 4 play the front, side and back strips
     * forward, and 3, 5 and 6 play them in reverse; 0 or any other value draws nothing.
     */
    public static volatile AtomicInteger rowOneStyle = new AtomicInteger(0);
    public static volatile AtomicInteger rowTwoStyle = new AtomicInteger(0);

    /**
     * Row positions in canvas pixels; advanceRows rebuilds them on each step, and draw overwrites
     * the Y value while a row is at rest.
     */
    static int rowOneX;
    static int rowTwoX;
    static int rowOneY;
    static int rowTwoY;

    public static int stepSize;
    public static int endCoord;
    public static int pieceSpacing;
    public static int rowOneOffset;
    public static int rowTwoOffset;

    /**
     * Set by loadBitmaps from the front strip; height is the side of each square frame and width
     * is the full strip width.
     */
    public static int pieceHeight;
    public static int pieceWidth;

    public static boolean mirrored;

    /**
     * One Paint is shared by every drawPiece call, which sets its ARGB before each draw so no
     * earlier alpha carries over.
     */
    private static Paint paint = new Paint();

    public static void loadBitmaps(Resources res) {
        Drawable stripe;
        if (AppLifecycle.altLayout) {
            stripe = res.getDrawable(2131231175);
        } else {
            stripe = res.getDrawable(2131231174);
        }

        // This has to come before the first fillFrames call, which sizes every frame from
        // pieceHeight; the side and back strips are then cut with these same values.
        pieceHeight = stripe.getIntrinsicHeight();
        pieceWidth = stripe.getIntrinsicWidth();

        fillFrames(stripe, frontFrames);

        if (AppLifecycle.altLayout) {
            stripe = res.getDrawable(2131231179);
        } else {
            stripe = res.getDrawable(2131231178);
        }

        fillFrames(stripe, sideFrames);

        if (AppLifecycle.altLayout) {
            stripe = res.getDrawable(2131231182);
        } else {
            stripe = res.getDrawable(2131231181);
        }

        fillFrames(stripe, backFrames);
    }

    /**
     * The bitmap's top is placed at y minus half a piece, so y is the vertical centre. Reversed
     * styles read frame 10 - idx, so idx 1 shows frame 9. An out-of-range index is caught and
     * nothing is drawn, and an unknown group also draws nothing.
     */
    private static void drawSlot(Canvas canvas, int x, int y, int arrayGroup, int idx) {
        switch (arrayGroup) {
            case 1:
                try {
                    canvas.drawBitmap(frontFrames[idx], x, y - pieceHeight / 2, null);
                } catch (ArrayIndexOutOfBoundsException x2) {
                    // an out-of-range frame is skipped
                }
                break;
            case 2:
                try {
                    canvas.drawBitmap(sideFrames[idx], x, y - pieceHeight / 2, null);
                } catch (ArrayIndexOutOfBoundsException x2) {
                    // an out-of-range frame is skipped
                }
                break;
            case 3:
                try {
                    canvas.drawBitmap(frontFrames[10 - idx], x, y - pieceHeight / 2, null);
                } catch (ArrayIndexOutOfBoundsException x2) {
                    // an out-of-range frame is skipped
                }
                break;
            case 4:
                try {
                    canvas.drawBitmap(backFrames[idx], x, y - pieceHeight / 2, null);
                } catch (ArrayIndexOutOfBoundsException x2) {
                    // an out-of-range frame is skipped
                }
                break;
            case 5:
                try {
                    canvas.drawBitmap(sideFrames[10 - idx], x, y - pieceHeight / 2, null);
                } catch (ArrayIndexOutOfBoundsException x2) {
                    // an out-of-range frame is skipped
                }
                break;
            case 6:
                try {
                    canvas.drawBitmap(backFrames[10 - idx], x, y - pieceHeight / 2, null);
                } catch (ArrayIndexOutOfBoundsException x2) {
                    // an out-of-range frame is skipped
                }
                break;
            default:
                break;
        }
    }

    /**
     * The resting image is the frame an animation of this style finishes on: frame 10 for forward
     * styles and frame 0 for reversed ones. Pieces that are not current are drawn with alpha 150
     * of 255, which dims them.
     */
    private static void drawPiece(Canvas canvas, int x, int y, int arrayGroup, boolean isCurrentColor) {
        if (!isCurrentColor) {
            paint.setARGB(150, 150, 150, 150);
        } else {
            paint.setARGB(255, 255, 255, 255);
        }
        switch (arrayGroup) {
            case 1:
                canvas.drawBitmap(frontFrames[10], x, y - pieceHeight / 2, paint);
                break;
            case 2:
                canvas.drawBitmap(sideFrames[10], x, y - pieceHeight / 2, paint);
                break;
            case 3:
                canvas.drawBitmap(frontFrames[0], x, y - pieceHeight / 2, paint);
                break;
            case 4:
                canvas.drawBitmap(backFrames[10], x, y - pieceHeight / 2, paint);
                break;
            case 5:
                canvas.drawBitmap(sideFrames[0], x, y - pieceHeight / 2, paint);
                break;
            case 6:
                canvas.drawBitmap(backFrames[0], x, y - pieceHeight / 2, paint);
                break;
            default:
                break;
        }
    }

    /**
     * Returns at once when currentColor is -1 or -2 or flags is null. An animating row is drawn at
     * X minus half a piece so that X is its centre, and an index of 0 or 11 draws nothing for that
     * row.
     */
    public static void draw(Canvas canvas, int[] flags, int currentColor) {
        if ((currentColor == -1) || (currentColor == -2) || (flags == null)) {
            return;
        }
        if ((rowOneIndex > 0) && (rowOneIndex < 11)) {
            drawSlot(canvas, rowOneX - pieceHeight / 2, rowOneY, rowOneStyle.get(), rowOneIndex);
        }
        if ((rowTwoIndex > 0) && (rowTwoIndex < 11)) {
            drawSlot(canvas, rowTwoX - pieceHeight / 2, rowTwoY, rowTwoStyle.get(), rowTwoIndex);
        }
        if (rowOneIndex == -1) {

            // In portrait the resting Y sits half the width above the bottom edge, moved by the
            // offset; in landscape it is the vertical centre plus the offset. For example, height
            // 800, width 480 and offset 20 give 800 - (240 - 20) = 580.
            if (rowOneStyle.get() > 0) {
                if (BoardRenderer.height > BoardRenderer.width) {
                    rowOneY = BoardRenderer.height - (BoardRenderer.width / 2 - rowOneOffset);
                } else {
                    rowOneY = BoardRenderer.height / 2 - (-rowOneOffset);
                }
                // When both rows share a style and currentColor is nonzero, two pieces are drawn
                // side by side, each pulled 15% of a piece toward the centre and dimmed by
                // flags[0] and flags[1]. For example, pieceHeight 100 and rowOneX 300 give x = 265
                // and x = 335. Otherwise one centred piece is drawn, at full brightness when
                // currentColor is 0.
                if ((rowOneStyle.get() == rowTwoStyle.get()) && (currentColor != 0)) {
                    drawPiece(canvas, (int) (rowOneX - pieceHeight / 2 + pieceHeight * 0.15f), rowOneY, rowOneStyle.get(), (flags[0] != 0));
                    drawPiece(canvas, (int) (rowOneX + pieceHeight / 2 - pieceHeight * 0.15f), rowOneY, rowOneStyle.get(), (flags[1] != 0));
                } else {
                    drawPiece(canvas, rowOneX - pieceHeight / 2, rowOneY, rowOneStyle.get(), ((flags[0] != 0) || (currentColor == 0)));
                }
            }

        }
        if (rowTwoIndex == -1) {
            if (rowTwoStyle.get() > 0) {
                if (BoardRenderer.height > BoardRenderer.width) {
                    rowTwoY = BoardRenderer.height - (BoardRenderer.width / 2 - rowTwoOffset);
                } else {
                    rowTwoY = BoardRenderer.height / 2 - (-rowTwoOffset);
                }
                // The two-piece case reads flags[2] and flags[3], so flags needs at least four
                // entries whenever both styles match.
                if ((rowOneStyle.get() == rowTwoStyle.get()) && (currentColor != 0)) {
                    drawPiece(canvas, (int) (rowTwoX - pieceHeight / 2 + pieceHeight * 0.15f), rowTwoY, rowTwoStyle.get(), (flags[2] != 0));
                    drawPiece(canvas, (int) (rowTwoX + pieceHeight / 2 - pieceHeight * 0.15f), rowTwoY, rowTwoStyle.get(), (flags[3] != 0));
                } else {
                    drawPiece(canvas, rowTwoX - pieceHeight / 2, rowTwoY, rowTwoStyle.get(), ((flags[1] != 0) || (currentColor == 0)));
                }
            }
        }

    }

    // Cuts the horizontal strip into 11 square frames
    private static void fillFrames(Drawable stripe, Bitmap[] baFramesArrayDest) {
        // Shifting the bounds left by i * pieceHeight puts the strip's i-th square at the bitmap
        // origin. For example, pieceHeight 64 and i 3 give a left bound of -192, so strip pixels
        // 192 to 255 fill the frame.
        for (int i = 0; i < 11; i++) {
            baFramesArrayDest[i] = Bitmap.createBitmap(pieceHeight, pieceHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(baFramesArrayDest[i]);
            stripe.setBounds(-pieceHeight * i, 0, -pieceHeight * i + pieceWidth, pieceHeight);
            stripe.draw(canvas);
        }
    }

    /**
     * Side -1 moves row two, 1 moves row one and 2 moves both; other values do nothing. Each call
     * resets the chosen rows to the start point (stepSize, bottom edge), offsets them by the
     * current index, and then increments that index, which this method never caps.
     */
    public static void advanceRows(int side) {
        // Half the shorter side, which with the row offset sets how far a row rises over 11 steps.
        int halfSize = Math.min(BoardRenderer.width, BoardRenderer.height) / 2;
        switch (side) {
            case -1:
                rowTwoX = stepSize;
                rowTwoY = BoardRenderer.height;
                break;
            case 1:
                rowOneX = stepSize;
                rowOneY = BoardRenderer.height;
                break;
            case 2:
                rowTwoX = stepSize;
                rowOneX = stepSize;
                rowTwoY = BoardRenderer.height;
                rowOneY = BoardRenderer.height;
                break;
            default:
                break;
        }
        // Move each selected row one frame further
        switch (side) {
            case -1:
                // Row two's X comes from MathUtils.interpolate, not from the fixed pieceSpacing
                // shift used for row one.
                rowTwoX = MathUtils.interpolate(rowTwoIndex, endCoord, 11, rowTwoX);
                rowTwoY -= (halfSize - rowTwoOffset) * rowTwoIndex / 11;
                ++rowTwoIndex;
                break;
            case 1:
                // Because X was just reset, the shift is not cumulative. For example, pieceSpacing
                // 110 and index 5 give stepSize - 50, and with height 800, halfSize 240 and offset
                // 20, Y becomes 800 - 220 * 5 / 11 = 700.
                rowOneX -= rowOneIndex * pieceSpacing / 11;
                rowOneY -= (halfSize - rowOneOffset) * rowOneIndex / 11;
                ++rowOneIndex;
                break;
            case 2:
                rowOneX -= rowOneIndex * pieceSpacing / 11;
                rowOneY -= (halfSize - rowOneOffset) * rowOneIndex / 11;
                ++rowOneIndex;
                rowTwoX = MathUtils.interpolate(rowTwoIndex, endCoord, 11, rowTwoX);
                rowTwoY -= (halfSize - rowTwoOffset) * rowTwoIndex / 11;
                ++rowTwoIndex;
                break;
            default:
                break;
        }
    }
}
