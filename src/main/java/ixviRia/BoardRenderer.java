/*
 * Renders a board of 24 points onto an Android Canvas, and also as OpenGL sprites built from the
 * same bitmaps. loadResources sizes the layout from the view dimensions held by BoardBase and
 * prepares the drawables and the corner edge bitmap. It then builds the point bitmaps and their
 * rectangles, followed by three sizes of companion bitmaps and their rectangles; this order is
 * required because the second step reads the first bitmap's height. drawBoard paints the static
 * board, while drawPiece and drawCell draw the bitmap pair for one point index. initSprites must
 * run before setViewSize, loadTextures and updatePiece, which upload those bitmaps as textures and
 * draw them by point index; the release methods recycle bitmaps, textures and drawables and null
 * the fields.
 */
package ixviRia;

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

import gfx.gl.SpriteRenderer;
import org.zalvario.games.longnards.grafics.TextureUtils;
import org.zalvario.games.longnards.grafics.openGL.GLDrawable;

import java.util.List;

public class BoardRenderer extends BoardBase {

    private Drawable backgroundDrawable;
    private Drawable edgeDrawable;
    private Bitmap edgeBitmap;
    /**
     * Length kept at each end of a straight border run for the corner piece. It is the larger of
     * borderWidth and the edge drawable's intrinsic height, and it is also the height of
     * edgeBitmap.
     */
    private int edgeOffset;
    private Drawable pointDrawable;
    private Drawable cellDrawable;
    private Drawable centerDrawable;
    /**
     * Rectangles of the 24 point bitmaps, indexed by point number minus one. Slots 0..11 form the
     * bottom row, numbered right to left, and slots 12..23 form the top row, numbered left to
     * right.
     */
    private Rect[] pointRects;
    /**
     * Gap between the inner border and the point bitmaps of each row, computed in loadResources
     * from viewWidth.
     */
    private int topInset;
    /**
     * Width of the playing area: viewWidth minus one cellSize, which leaves a cellSize-wide column
     * to its right.
     */
    private int boardWidth;
    private int borderWidth;
    /**
     * Point bitmap, 60% of cellSize wide; backBitmap is the same image turned 180 degrees for the
     * top row.
     */
    private Bitmap frontBitmap;
    private Bitmap backBitmap;
    /**
     * Companion rectangles, indexed like pointRects and placed against the inner edge of each
     * point bitmap; their heights depend on distance from the centre of the board half.
     */
    private Rect[] pointRectsAlt;
    /**
     * Three companion bitmaps sized from pointRectsAlt slots 0..2 and selected by 2 -
     * cellSides[index]; the rotated set serves the top row.
     */
    private Bitmap[] rotatedPieceBitmaps;
    private Bitmap[] pieceBitmaps;
    /**
     * Intrinsic width of the companion drawable, used unscaled as the width of every companion
     * rectangle.
     */
    private int pieceWidth;

    private SpriteRenderer boardSprite;
    /**
     * One sprite per companion bitmap size, matching pieceBitmaps slot for slot.
     */
    private SpriteRenderer[] checkerSprites;

    /**
     * Shared paint for drawBoard; it is reset at the start, and its shader is cleared again before
     * the final outlines.
     */
    private Paint paint;

    public BoardRenderer(final String savedState, final int oldWidth, final int oldHeight, final Resources res, final boolean reversedPlayDirection) {
        super(savedState, oldWidth, oldHeight, res, reversedPlayDirection);
    }

    /**
     * Uploads a bitmap to a sprite, padding it first when TextureUtils.nextPowerOfTwo gives a
     * different size for either side. Either way, the original width and height become the
     * sprite's scale, so padding does not change the drawn size.
     */
    private void loadSpriteBitmap(SpriteRenderer sprite, Bitmap bitmap) {
        int powWidth = TextureUtils.nextPowerOfTwo(bitmap.getWidth());
        int powHeight = TextureUtils.nextPowerOfTwo(bitmap.getHeight());
        if (powWidth != bitmap.getWidth() || powHeight != bitmap.getHeight()) {
            // Pad the bitmap to power-of-two texture dimensions
            Bitmap aligned = Bitmap.createBitmap(powWidth, powHeight, Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(aligned);
            // The source is drawn at the origin, so the padding lies right of and below the width
            // and height handed to loadBitmap.
            cv.drawBitmap(bitmap, 0.0f, 0.0f, null);
            sprite.loadBitmap(aligned, bitmap.getWidth(), bitmap.getHeight());
        } else {
            sprite.setBitmap(bitmap, false);
        }
        sprite.setScale(bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Renders the point drawable 60% of cellSize wide, keeping its aspect ratio, once upright and
     * once rotated 180 degrees about its centre, then lays out all 24 pointRects. Example:
     * cellSize 60 gives fw 36, and an intrinsic size of 40x100 then gives fh 100*36/40 = 90.
     */
    private void buildPointBitmaps(Resources r) {
        Drawable drawable = r.getDrawable(2131231441);
        drawable.setFilterBitmap(true);
        int fw = (int) (cellSize * 0.60f);
        int fh = (drawable.getIntrinsicHeight() * fw) / drawable.getIntrinsicWidth();
        frontBitmap = Bitmap.createBitmap(fw, fh, Bitmap.Config.ARGB_4444);
        drawable.setBounds(0, 0, fw, fh);
        drawable.draw(new Canvas(frontBitmap));
        backBitmap = Bitmap.createBitmap(fw, fh, Bitmap.Config.ARGB_4444);
        Canvas dc = new Canvas(backBitmap);
        dc.save();
        dc.rotate(180.0f, fw / 2, fh / 2);
        drawable.draw(dc);
        dc.restore();

        // y1 puts the bitmap's bottom edge topInset above the bottom inner border; y2 puts its top
        // edge topInset below the top inner border.
        int y1 = viewHeight - borderWidth - topInset - frontBitmap.getHeight();
        int y2 = borderWidth + topInset;
        // Centres the bitmap in its cellSize column, shifted one pixel left: cellSize 60 and fw 36
        // give 12 - 1 = 11.
        int xadj = ((cellSize - frontBitmap.getWidth()) / 2) - 1;
        // Each pass places one column on each side of the quarter lines boardWidth/4 and
        // 3*boardWidth/4 in both rows, stepping one cellSize outward, so three passes fill six
        // columns per half per row. With boardWidth 800 and cellSize 60, slot 9 lands at x
        // 140+xadj and slot 8 at 200+xadj; slot 11 (x 20) and slot 6 (x 320) end up outermost in
        // the left half.
        for (int i = 0; i < 3; i++) {
            pointRects[9 + i] = new Rect(((boardWidth / 4) - cellSize * (i + 1)) + xadj, y1, (((boardWidth / 4) - cellSize * (i + 1)) + xadj) + fw, y1 + fh);
            pointRects[8 - i] = new Rect(((boardWidth / 4) + cellSize * i) + xadj, y1, ((boardWidth / 4) + cellSize * i) + xadj + fw, y1 + fh);
            pointRects[3 + i] = new Rect((((boardWidth * 3) / 4) - cellSize * (i + 1)) + xadj, y1, xadj + (((boardWidth * 3) / 4) - cellSize * (i + 1)) + fw, y1 + fh);
            pointRects[2 - i] = new Rect(((boardWidth * 3) / 4) + (cellSize * i) + xadj, y1, ((boardWidth * 3) / 4) + (cellSize * i) + xadj + fw, y1 + fh);
            pointRects[20 - i] = new Rect((((boardWidth * 3) / 4) - cellSize * (i + 1)) + xadj, y2, (((boardWidth * 3) / 4) - cellSize * (i + 1)) + xadj + fw, y2 + fh);
            pointRects[21 + i] = new Rect(((boardWidth * 3) / 4) + (cellSize * i) + xadj, y2, xadj + ((boardWidth * 3) / 4) + (cellSize * i) + fw, y2 + fh);
            pointRects[14 - i] = new Rect(((boardWidth / 4) - cellSize * (i + 1)) + xadj, y2, (((boardWidth / 4) - cellSize * (i + 1)) + xadj) + fw, y2 + fh);
            pointRects[15 + i] = new Rect(((boardWidth / 4) + (cellSize * i)) + xadj, y2, ((boardWidth / 4) + (cellSize * i)) + xadj + fw, y2 + fh);
        }
    }

    /**
     * Lays out the 24 companion rectangles against the inner edge of each point bitmap and renders
     * three sized copies of the companion drawable. It reads frontBitmap, so buildPointBitmaps
     * must run first.
     */
    private void buildAltPoints(Resources r) {
        Drawable d = r.getDrawable(2131231442);
        d.setFilterBitmap(true);
        pieceWidth = d.getIntrinsicWidth();
        d.getIntrinsicHeight();
        int y1 = viewHeight - borderWidth - topInset - frontBitmap.getHeight();
        int y2 = borderWidth + topInset;
        // y3 is the lower, inner edge of the top row's point bitmaps; on the bottom row, y1 is
        // already the inner edge.
        int y3 = frontBitmap.getHeight() + y2;

        // Centres the unscaled pieceWidth in each column, without the one-pixel shift used for the
        // point bitmaps.
        int xadj = (cellSize - pieceWidth) / 2;
        for (int i = 0; i < 3; i++) {
            pointRectsAlt[9 + i] = makePieceRect(((boardWidth / 4) - cellSize * (i + 1)) + xadj, y1);
            pointRectsAlt[8 - i] = makePieceRect(((boardWidth / 4) + cellSize * i) + xadj, y1);
            pointRectsAlt[3 + i] = makePieceRect((((boardWidth * 3) / 4) - cellSize * (i + 1)) + xadj, y1);
            pointRectsAlt[2 - i] = makePieceRect(((boardWidth * 3) / 4) + (cellSize * i) + xadj, y1);
            pointRectsAlt[20 - i] = makePieceRect((((boardWidth * 3) / 4) - cellSize * (i + 1)) + xadj, y3);
            pointRectsAlt[21 + i] = makePieceRect(((boardWidth * 3) / 4) + (cellSize * i) + xadj, y3);
            pointRectsAlt[14 - i] = makePieceRect(((boardWidth / 4) - cellSize * (i + 1)) + xadj, y3);
            pointRectsAlt[15 + i] = makePieceRect(((boardWidth / 4) + (cellSize * i)) + xadj, y3);
        }

        // Only slots 0..2 size the bitmaps. They sit at 3*boardWidth/4 plus 0, 1 and 2 cellSize,
        // so each has its own distance from that half's centre and may get its own height. Each
        // size is drawn upright and rotated 180 degrees for the top row.
        for (int i = 0; i < 3; i++) {
            int cw = pointRectsAlt[i].width();
            int ch = pointRectsAlt[i].height();
            pieceBitmaps[i] = Bitmap.createBitmap(cw, ch, Bitmap.Config.ARGB_4444);
            rotatedPieceBitmaps[i] = Bitmap.createBitmap(cw, ch, Bitmap.Config.ARGB_8888);
            d.setBounds(0, 0, cw, ch);
            d.draw(new Canvas(pieceBitmaps[i]));
            Canvas dc = new Canvas(rotatedPieceBitmaps[i]);
            dc.save();
            dc.rotate(180.0f, cw / 2, ch / 2);
            d.draw(dc);
            dc.restore();
        }
    }

    /**
     * Draws frames for the bottom row only. A point frame one cellSize wide, keeping the
     * drawable's aspect ratio, goes under each of the 12 columns, starting at the point bitmaps'
     * lower edge. cellDrawable is stretched over the four strips between each half's borders and
     * its six columns. drawBoard calls this again under a 180-degree rotation to cover the top
     * row.
     */
    private void drawPointFrames(Canvas dc) {
        int y1 = viewHeight - borderWidth - topInset;
        int py1 = cellSize;
        int py2 = (py1 * pointDrawable.getIntrinsicHeight()) / pointDrawable.getIntrinsicWidth();
        for (int i = 0; i < 3; i++) {
            pointDrawable.setBounds((boardWidth / 4) - cellSize * (i + 1), y1, (boardWidth / 4) - (cellSize * i), y1 + py2);
            pointDrawable.draw(dc);
            pointDrawable.setBounds((boardWidth / 4) + (cellSize * i), y1, (boardWidth / 4) + (cellSize * (i + 1)), y1 + py2);
            pointDrawable.draw(dc);
            pointDrawable.setBounds(((boardWidth * 3) / 4) - cellSize * (i + 1), y1, ((boardWidth * 3) / 4) - (cellSize * i), y1 + py2);
            pointDrawable.draw(dc);
            pointDrawable.setBounds(((boardWidth * 3) / 4) + (cellSize * i), y1, ((boardWidth * 3) / 4) + (cellSize * (i + 1)), y1 + py2);
            pointDrawable.draw(dc);
        }
        cellDrawable.setBounds(borderWidth, y1, (boardWidth / 4) - cellSize * 3, viewHeight - borderWidth);
        cellDrawable.draw(dc);
        cellDrawable.setBounds(((boardWidth / 4) + (cellSize * 3)), y1, (boardWidth / 2) - borderWidth, viewHeight - borderWidth);
        cellDrawable.draw(dc);
        cellDrawable.setBounds((boardWidth / 2) + borderWidth, y1, ((boardWidth * 3) / 4) - cellSize * 3, viewHeight - borderWidth);
        cellDrawable.draw(dc);
        cellDrawable.setBounds(((boardWidth * 3) / 4) + (cellSize * 3), y1, boardWidth - borderWidth, viewHeight - borderWidth);
        cellDrawable.draw(dc);
    }

    /**
     * Builds a pieceWidth-wide rectangle that grows from y toward mid-height: upward when y lies
     * in the lower half, downward otherwise. For the top row, y is mirrored before pieceOffset is
     * called, so both rows measure from their own outer edge.
     */
    private Rect makePieceRect(final int x, final int y) {
        if (y > viewHeight / 2) {
            return new Rect(x, y - pieceOffset(x, y), x + pieceWidth, y);
        }
        return new Rect(x, y, x + pieceWidth, pieceOffset(x, viewHeight - y) + y);
    }

    // Height depends on the horizontal distance from the centre of the board half
    private int pieceOffset(final int x, final int y) {
        // alt is the centre x of the half containing x; the distance used runs from there to the
        // rectangle's centre, x + pieceWidth/2.
        int alt;
        int tw = boardWidth;
        if (x > tw / 2) {
            alt = (tw * 3) / 4;
        } else {
            alt = tw / 4;
        }
        // yPlay is the distance from the bottom of the view to the row edge; subtracting it from
        // curveHeight plus pieceMargin leaves only the part that reaches past that edge.
        int yPlay = (viewHeight - y);
        // Floored at 1 because these heights later size Bitmap.createBitmap, which rejects zero or
        // negative dimensions.
        return Math.max((int) curveHeight(Math.abs(alt - ((pieceWidth / 2) + x))) + pieceMargin - yPlay, 1);
    }

    /**
     * Recycles and nulls the point bitmaps and both companion sets. The loops do not null-check
     * elements, so every slot filled by buildAltPoints must still be present. drawPiece and
     * loadTextures read these fields, so loadResources must run again before either is used.
     */
    @Override
    public void releaseBitmaps() {
        Bitmap bitmap = frontBitmap;
        if (bitmap != null) {
            bitmap.recycle();
        }
        frontBitmap = null;
        Bitmap bitmap2 = backBitmap;
        if (bitmap2 != null) {
            bitmap2.recycle();
        }
        backBitmap = null;
        Bitmap[] bitmapArr = rotatedPieceBitmaps;
        if (bitmapArr != null) {
            for (Bitmap bm : bitmapArr) {
                bm.recycle();
            }
            rotatedPieceBitmaps = null;
        }
        Bitmap[] bitmapArr2 = pieceBitmaps;
        if (bitmapArr2 != null) {
            for (Bitmap bm2 : bitmapArr2) {
                bm2.recycle();
            }
            pieceBitmaps = null;
        }
    }

    /**
     * Frees the textures of the board sprite and each non-null checker sprite and drops the
     * references, so initSprites must run again before setViewSize, loadTextures or updatePiece.
     */
    @Override
    public void releaseSprites() {
        GLDrawable lm = boardSprite;
        if (lm != null) {
            lm.recycleTexture();
            boardSprite = null;
        }
        SpriteRenderer[] yds = checkerSprites;
        if (yds != null) {
            for (SpriteRenderer sd : yds) {
                if (sd != null) {
                    sd.recycleTexture();
                }
            }
            checkerSprites = null;
        }
    }

    /**
     * Paints in layers: background, gradient-filled halves and side column, frame strokes, bottom
     * frames, the 24 point pairs, top frames, shadow bands, edge corners and runs, outlines and
     * the centre drawable. It draws nothing while boardWidth or viewHeight is zero.
     */
    @Override
    public void drawBoard(Canvas dc) {
        if (boardWidth != 0 && viewHeight != 0) {
            backgroundDrawable.draw(dc);
            paint.reset();
            paint.setStyle(Paint.Style.FILL);
            // One vertical gradient from y 0 to viewHeight, with the middle colour at mid-height
            // and the end colour repeated, so the fill is symmetric top to bottom.
            int[] colors = {1506580838, 1509949439, 1506580838};
            float[] positions = {0.0f, 0.5f, 1.0f};
            LinearGradient shader = new LinearGradient(0.0f, 0.0f, 0.0f, (float) viewHeight, colors, positions, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            dc.drawRect((float) borderWidth, (float) borderWidth, (float) ((boardWidth / 2) - borderWidth), (float) (viewHeight - borderWidth), paint);
            dc.drawRect((float) ((boardWidth / 2) + borderWidth), (float) borderWidth, (float) (boardWidth - borderWidth), (float) (viewHeight - borderWidth), paint);
            // This rectangle covers the cellSize-wide column to the right of the board.
            dc.drawRect((float) boardWidth, 0.0f, (float) (boardWidth + cellSize), (float) viewHeight, paint);
            paint.setColor(Color.parseColor("#AA513b30"));
            // The stroke is a seventh of borderWidth. Each rectangle is inset by half of it
            // because strokes are centred on the path, which keeps the line inside the inner
            // border. Example: borderWidth 21 gives lw 3 and an inset of 1.
            int lw = borderWidth / 7;
            paint.setStrokeWidth((float) lw);
            paint.setStyle(Paint.Style.STROKE);
            dc.drawRect((float) (borderWidth + (lw / 2)), (float) (borderWidth + (lw / 2)), (float) (((boardWidth / 2) - borderWidth) - (lw / 2)), (float) ((viewHeight - borderWidth) - (lw / 2)), paint);
            dc.drawRect((float) (((boardWidth / 2) + borderWidth) + (lw / 2)), (float) (borderWidth + (lw / 2)), (float) ((boardWidth - borderWidth) - (lw / 2)), (float) ((viewHeight - borderWidth) - (lw / 2)), paint);
            drawPointFrames(dc);
            for (int i = 1; i < 25; i++) {
                drawPiece(dc, i, -16777216);
            }
            dc.save();
            // Rotating 180 degrees about the board centre maps the bottom-row frame layout onto
            // the top row.
            dc.rotate(180.0f, (float) (boardWidth / 2), (float) (viewHeight / 2));
            drawPointFrames(dc);
            dc.restore();
            int col1 = Color.parseColor("#FF000000");
            int col2 = Color.parseColor("#00000000");
            // Shadow bands are borderWidth thick, start two thirds of borderWidth in from an edge
            // and fade from opaque black to transparent toward the inside; borderWidth 21 gives
            // off 14 and a band from 14 to 35. Seven bands cover the top, bottom, both outer
            // sides, both sides of the centre line and the side column's left edge.
            int gradHeight = borderWidth;
            int off = (gradHeight * 2) / 3;
            LinearGradient grad = new LinearGradient(0.0f, (float) off, 0.0f, (float) (off + gradHeight), col1, col2, Shader.TileMode.CLAMP);
            paint.setStyle(Paint.Style.FILL);
            paint.setShader(grad);
            dc.drawRect(0.0f, (float) off, (float) boardWidth, (float) (off + gradHeight), paint);
            LinearGradient grad2 = new LinearGradient(0.0f, (float) ((viewHeight - off) - gradHeight), 0.0f, (float) (viewHeight - off), col2, col1, Shader.TileMode.CLAMP);
            paint.setShader(grad2);
            dc.drawRect(0.0f, (float) ((viewHeight - off) - gradHeight), (float) boardWidth, (float) (viewHeight - off), paint);
            LinearGradient grad3 = new LinearGradient((float) off, 0.0f, (float) (off + gradHeight), 0.0f, col1, col2, Shader.TileMode.CLAMP);
            paint.setShader(grad3);
            dc.drawRect((float) off, 0.0f, (float) (off + gradHeight), (float) viewHeight, paint);
            LinearGradient grad4 = new LinearGradient((float) ((boardWidth / 2) + off), 0.0f, (float) ((boardWidth / 2) + off + gradHeight), 0.0f, col1, col2, Shader.TileMode.CLAMP);
            paint.setShader(grad4);
            dc.drawRect((float) ((boardWidth / 2) + off), 0.0f, (float) ((boardWidth / 2) + off + gradHeight), (float) viewHeight, paint);
            LinearGradient grad5 = new LinearGradient((float) ((boardWidth - off) - gradHeight), 0.0f, (float) (boardWidth - off), 0.0f, col2, col1, Shader.TileMode.CLAMP);
            paint.setShader(grad5);
            dc.drawRect(((float) (boardWidth - off)) - gradHeight, 0.0f, (float) (boardWidth - off), (float) viewHeight, paint);
            LinearGradient grad6 = new LinearGradient((float) (((boardWidth / 2) - off) - gradHeight), 0.0f, (float) ((boardWidth / 2) - off), 0.0f, col2, col1, Shader.TileMode.CLAMP);
            paint.setShader(grad6);
            dc.drawRect((((float) (boardWidth / 2)) - off) - gradHeight, 0.0f, ((float) (boardWidth / 2)) - off, (float) viewHeight, paint);
            LinearGradient grad7 = new LinearGradient((float) boardWidth, 0.0f, (float) (boardWidth + gradHeight), 0.0f, col1, col2, Shader.TileMode.CLAMP);
            paint.setShader(grad7);
            dc.drawRect((float) boardWidth, 0.0f, (float) (boardWidth + gradHeight), (float) viewHeight, paint);
            // edgeBitmap, with its triangle cleared, is placed at the eight corners of the two
            // halves through mirror and rotation matrices. edgeDrawable is stretched over the
            // straight runs between them, leaving edgeOffset at each end for the corners.
            dc.drawBitmap(edgeBitmap, 0.0f, 0.0f, (Paint) null);
            Matrix m = new Matrix();
            m.preScale(1.0f, -1.0f);
            m.postTranslate(0.0f, (float) viewHeight);
            dc.drawBitmap(edgeBitmap, m, null);
            edgeDrawable.setBounds(0, edgeOffset, borderWidth, viewHeight - edgeOffset);
            edgeDrawable.draw(dc);
            m.setScale(1.0f, -1.0f);
            m.postRotate(90.0f);
            dc.drawBitmap(edgeBitmap, m, null);
            m.postScale(-1.0f, 1.0f);
            m.postTranslate(boardWidth, 0.0f);
            dc.drawBitmap(edgeBitmap, m, null);
            dc.save();
            // After a 90-degree rotation about the origin, canvas x runs along screen y and
            // negative canvas y along screen x. These bounds therefore lay the drawable along the
            // top and bottom edges, from edgeOffset to boardWidth - edgeOffset.
            dc.rotate(90.0f, 0.0f, 0.0f);
            edgeDrawable.setBounds(0, -boardWidth + edgeOffset, borderWidth, -edgeOffset);
            edgeDrawable.draw(dc);
            edgeDrawable.setBounds(viewHeight - borderWidth, -boardWidth + edgeOffset, viewHeight, -edgeOffset);
            edgeDrawable.draw(dc);
            dc.restore();
            m.setRotate(-90.0f);
            m.postTranslate(0.0f, (float) viewHeight);
            dc.drawBitmap(edgeBitmap, m, null);
            m.setScale(1.0f, -1.0f);
            m.postRotate(-90.0f);
            m.postTranslate((float) boardWidth, (float) viewHeight);
            dc.drawBitmap(edgeBitmap, m, null);
            m.setScale(-1.0f, 1.0f);
            m.postTranslate((float) boardWidth, 0.0f);
            dc.drawBitmap(edgeBitmap, m, null);
            m.setRotate(180.0f);
            m.postTranslate((float) boardWidth, (float) viewHeight);
            dc.drawBitmap(edgeBitmap, m, null);
            edgeDrawable.setBounds(boardWidth - borderWidth, edgeOffset, boardWidth, viewHeight - edgeOffset);
            edgeDrawable.draw(dc);
            // The centre bar gets four corners of its own and a vertical run on each side of
            // boardWidth/2.
            dc.drawBitmap(edgeBitmap, (float) (boardWidth / 2), 0.0f, (Paint) null);
            m.setScale(-1.0f, 1.0f);
            m.postTranslate((float) (boardWidth / 2), 0.0f);
            dc.drawBitmap(edgeBitmap, m, null);
            m.setRotate(180.0f);
            m.postTranslate((float) (boardWidth / 2), (float) viewHeight);
            dc.drawBitmap(edgeBitmap, m, null);
            m.setScale(1.0f, -1.0f);
            m.postTranslate((float) (boardWidth / 2), (float) viewHeight);
            dc.drawBitmap(edgeBitmap, m, null);
            edgeDrawable.setBounds((boardWidth / 2) - borderWidth, edgeOffset, boardWidth / 2, viewHeight - edgeOffset);
            edgeDrawable.draw(dc);
            edgeDrawable.setBounds(boardWidth / 2, edgeOffset, (boardWidth / 2) + borderWidth, viewHeight - edgeOffset);
            edgeDrawable.draw(dc);
            paint.reset();
            paint.setStrokeWidth(1.0f);
            paint.setColor(-16777216);
            paint.setShader(null);
            paint.setStyle(Paint.Style.STROKE);
            // A one-pixel line down the middle and a rectangle around the whole board finish the
            // outline.
            dc.drawLine((float) (boardWidth / 2), 0.0f, (float) (boardWidth / 2), (float) viewHeight, paint);
            dc.drawRect(0.0f, 0.0f, (float) boardWidth, (float) viewHeight, paint);
            // The centre drawable is scaled to boardWidth/4 tall, keeping its aspect ratio, and
            // centred on the left half (cardx equals boardWidth/4, since boardWidth is viewWidth -
            // cellSize). The rotated copy lands centred on the right half. Example: boardWidth 800
            // gives a 200-tall image at x 200, turned to x 600.
            int cw = boardWidth / 4;
            int hdx = ((int) ((centerDrawable.getIntrinsicWidth() * cw) / ((float) centerDrawable.getIntrinsicHeight()))) / 2;
            int cardx = (viewWidth - cellSize) / 4;
            int yr = viewHeight / 2;
            centerDrawable.setBounds(cardx - hdx, yr - (cw / 2), cardx + hdx, yr + (cw / 2));
            centerDrawable.draw(dc);
            dc.save();
            dc.rotate(180.0f, (float) ((viewWidth - cellSize) / 2), (float) (viewHeight / 2));
            centerDrawable.draw(dc);
            dc.restore();
        }
    }

    /**
     * Drops drawables and recycles edgeBitmap, which is dereferenced directly, so loadResources
     * must have run since the last call; drawBoard needs loadResources again afterwards.
     */
    @Override
    public void releaseResources() {
        this.backgroundDrawable = null;
        this.edgeDrawable = null;
        this.edgeBitmap.recycle();
        this.edgeBitmap = null;
        this.cellDrawable = null;
    }

    /**
     * Draws the pair for point index 1..24: the point bitmap at pointRects[index-1] and a
     * companion bitmap at pointRectsAlt[index-1], both through drawPieceStack with the given
     * colour. Indexes up to 12 are on the bottom row and use upright bitmaps, higher ones use the
     * rotated set, and index 0 draws nothing.
     */
    public void drawPiece(Canvas dc, int index, int color) {
        if (index == 0) {
            return;
        }
        // cellSides[index] must be 0, 1 or 2, because the result indexes three-element arrays; for
        // example, a value of 2 selects slot 0.
        int team2Index = 2 - cellSides[index];
        Bitmap piece;
        Bitmap alt;
        if (index <= 12) {
            piece = frontBitmap;
            alt = this.pieceBitmaps[team2Index];
        } else {
            piece = backBitmap;
            alt = this.rotatedPieceBitmaps[team2Index];
        }
        drawPieceStack(piece, color, dc, this.pointRects[index - 1].left, this.pointRects[index - 1].top);
        drawPieceStack(alt, color, dc, this.pointRectsAlt[index - 1].left, this.pointRectsAlt[index - 1].top);
    }

    /**
     * Computes layout sizes from viewWidth, viewHeight and cellSize, loads drawables and builds
     * every bitmap that drawBoard and drawPiece read. Example: viewWidth 1120 gives topInset 70 -
     * 32 = 38, and viewHeight 700 gives borderWidth 20.
     */
    @Override
    protected void loadResources(Resources res) {
        this.topInset = (this.viewWidth / 16) - (this.viewWidth / 35);
        this.boardWidth = this.viewWidth - this.cellSize;
        this.borderWidth = this.viewHeight / 35;
        this.backgroundDrawable = res.getDrawable(2131231331);
        this.backgroundDrawable.setBounds(0, 0, this.viewWidth, this.viewHeight);
        this.edgeDrawable = res.getDrawable(2131231142);
        this.edgeOffset = Math.max(this.borderWidth, this.edgeDrawable.getIntrinsicHeight());
        this.edgeBitmap = Bitmap.createBitmap(this.borderWidth, this.edgeOffset, Bitmap.Config.ARGB_8888);
        Canvas dc = new Canvas(this.edgeBitmap);
        this.edgeDrawable.setBounds(0, 0, this.borderWidth, this.edgeOffset);
        this.edgeDrawable.draw(dc);
        // Clear the upper triangle of the edge bitmap so the corners join diagonally
        Paint px = new Paint();
        // DST_IN keeps the destination scaled by the source alpha, so painting with alpha 0 makes
        // the triangle (0,0), (borderWidth,borderWidth), (borderWidth,0) fully transparent; the
        // ARGB_8888 bitmap holds that alpha.
        px.setAlpha(0);
        px.setStyle(Paint.Style.FILL);
        px.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        Path path = new Path();
        path.moveTo(0.0f, 0.0f);
        path.lineTo((float) this.borderWidth, (float) this.borderWidth);
        path.lineTo((float) this.borderWidth, 0.0f);
        path.lineTo(0.0f, 0.0f);
        dc.drawPath(path, px);
        this.paint = new Paint();
        this.pointDrawable = res.getDrawable(2131231143);
        this.cellDrawable = res.getDrawable(2131231145);
        this.centerDrawable = res.getDrawable(2131231203);
        // The arrays must exist before the builders fill them, and buildPointBitmaps must precede
        // buildAltPoints, which reads frontBitmap's height.
        this.pointRects = new Rect[24];
        this.pointRectsAlt = new Rect[24];
        this.rotatedPieceBitmaps = new Bitmap[3];
        this.pieceBitmaps = new Bitmap[3];
        buildPointBitmaps(res);
        buildAltPoints(res);
    }

    @Override
    public void initSprites(int program) {
        boardSprite = new SpriteRenderer();
        boardSprite.bindProgram(program);
        checkerSprites = new SpriteRenderer[3];
        for (int i = 0; i < 3; i++) {
            checkerSprites[i] = new SpriteRenderer();
            checkerSprites[i].bindProgram(program);
        }
    }

    @Override
    public void drawCell(int index, boolean player, Canvas dc) {
        drawPiece(dc, index, player ? -16396032 : -59111);
    }

    @Override
    public void setViewSize(int w, int h) {
        boardSprite.setViewSize(w, h);
        for (int i = 0; i < 3; i++) {
            checkerSprites[i].setViewSize(w, h);
        }
    }

    @Override
    public void loadTextures(List<GLDrawable> outDrawables) {
        loadSpriteBitmap(boardSprite, frontBitmap);
        for (int i = 0; i < 3; i++) {
            loadSpriteBitmap(checkerSprites[i], pieceBitmaps[i]);
        }
    }

    @Override
    public void updatePiece(int index, boolean player, float[] viewMatrix, float[] projectionMatrix) {
        if (index == 0) {
            return;
        }
        int team2Index = 2 - cellSides[index];
        GLDrawable df = boardSprite;
        df.setColor(player ? -16396032 : -59111);
        SpriteRenderer sprite = boardSprite;
        sprite.setPosition(this.pointRects[index - 1].centerX(), this.pointRects[index - 1].centerY());
        if (index <= 12) {
            boardSprite.setRotation(0.0f);
        } else {
            boardSprite.setRotation(180.0f);
        }
        boardSprite.draw(viewMatrix, projectionMatrix);
        SpriteRenderer df2 = this.checkerSprites[team2Index];
        df2.setColor(player ? -16396032 : -59111);
        df2.setPosition(this.pointRectsAlt[index - 1].centerX(), this.pointRectsAlt[index - 1].centerY());
        if (index <= 12) {
            df2.setRotation(0.0f);
        } else {
            df2.setRotation(180.0f);
        }
        df2.draw(viewMatrix, projectionMatrix);
    }
}
