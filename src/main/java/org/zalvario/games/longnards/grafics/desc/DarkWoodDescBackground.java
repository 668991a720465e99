/*
 * Paints a two-half game board with 24 spade-shaped point markers, either onto an Android Canvas
 * or, for the markers alone, as OpenGL sprites. load computes the layout from the inherited width,
 * height and column size, pre-renders the marker bitmaps and fills two 24-entry rect tables that
 * both drawing paths read. Each marker is a fixed-size head next to the cell strip plus a stem
 * whose length depends on how far its column is from the middle of its quarter, so three stem
 * bitmaps cover all columns. draw paints the board in a fixed layer order and its helpers share
 * one Paint; the GL path needs onSurfaceCreated, then onSurfaceSize and prepareTrianglesGL, before
 * drawTriangleGL.
 */
package org.zalvario.games.longnards.grafics.desc;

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
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import hugo.weaving.DebugLog;

import java.util.List;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.grafics.DrawMaster;
import org.zalvario.games.longnards.grafics.openGL.GLObject;
import org.zalvario.games.longnards.grafics.openGL.GLSprite;

public class DarkWoodDescBackground extends DescBackground {
    /**
     * Both highlight colours are fully opaque ARGB values; drawTriangle and drawTriangleGL pick
     * ALLOW when the move is possible and DENY otherwise.
     */
    public static final int COLOR_TRIANGLE_ALLOW = 0xFF05D100;
    public static final int COLOR_TRIANGLE_DENY = 0xFFFF1919;

    private Drawable mCellDrawable;
    private Drawable fon;
    private Drawable descBorder;
    /**
     * Corner piece borderWidth wide and borderHeight tall with the triangle above its diagonal
     * made transparent, so two pieces meet in a mitre; drawBorder places it in every corner
     * through matrices.
     */
    private Bitmap descBorderAngle;
    private int borderWidth;
    private int screenWidth;
    private Paint paint;
    /**
     * Entry k holds marker index k + 1: entries 0 to 11 run right to left along the bottom row,
     * entries 12 to 23 left to right along the top row, as traced through the loops in
     * initStaticSpades.
     */
    private Rect[] spadesStaticRects;
    private Rect[] spadesDynamicRects;
    /**
     * One bitmap per distinct stem length; the Top copies are the Bottom ones rotated by 180
     * degrees.
     */
    private Bitmap[] spadesDynamicTop;
    private Bitmap[] spadesDynamicBottom;
    private Bitmap spadesStaticImageTop;
    private Bitmap spadesStaticImageBottom;
    private Drawable descCellClamp;
    private Drawable mCenterImage;
    private int cellHeight;
    private int borderHeight;

    private int dynamicWidth;
    private int dynamicHeight;

    /**
     * A single head sprite is moved and recoloured before each of the 24 draws, while the three
     * stem sprites match the three stem bitmaps.
     */
    private GLSprite mStaticSpadeSprite;
    private GLSprite[] mDynamicSpadeSprite;

    public DarkWoodDescBackground(String textureName, int pictureWidth, int pictureHeight, Resources res, boolean load) {
        super(textureName, pictureWidth, pictureHeight, res, load);
    }

    @Override
    protected void load(Resources r) {
        // Example: width 1600 gives cellHeight 100 - 45 = 55, and height 700 gives borderWidth 20.
        cellHeight = width / 16 - width / 35;
        screenWidth = width - widthFishka;
        borderWidth = height / 35;
        fon = r.getDrawable(R.drawable.mirrow_fon);
        fon.setBounds(0, 0, width, height);//expand background image to full view
        // initBorder sizes its corner bitmap from borderWidth, so borderWidth must be set above
        // first.
        initBorder(r);
        paint = new Paint();

        mCellDrawable = r.getDrawable(R.drawable.desc_cell);
        descCellClamp = r.getDrawable(R.drawable.desc_cell_clamp);
        mCenterImage = r.getDrawable(R.drawable.dragon);

        // initDynamicSpades reads the height of spadesStaticImageBottom, so initStaticSpades has
        // to run before it.
        spadesStaticRects = new Rect[24];
        spadesDynamicRects = new Rect[24];
        spadesDynamicTop = new Bitmap[3];
        spadesDynamicBottom = new Bitmap[3];
        initStaticSpades(r);
        initDynamicSpades(r);
        isTriangleInitialized = true;
    }

    private void initBorder(Resources r) {
        descBorder = r.getDrawable(R.drawable.desc_border);
        // Taking the maximum keeps the bitmap at least borderWidth tall, so the borderWidth-sized
        // triangle cleared below fits inside it.
        borderHeight = Math.max(borderWidth, descBorder.getIntrinsicHeight());
        descBorderAngle = Bitmap.createBitmap(borderWidth, borderHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(descBorderAngle);
        descBorder.setBounds(0, 0, borderWidth, borderHeight);
        descBorder.draw(canvas);

        //Clear the part of the angle border above its diagonal
        Paint clearPaint = new Paint();
        // DST_IN keeps the destination scaled by the source alpha, so filling the triangle with an
        // alpha of zero erases those pixels and leaves the rest of the drawn border untouched.
        clearPaint.setAlpha(0);
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(borderWidth, borderWidth);
        path.lineTo(borderWidth, 0);
        path.lineTo(0, 0);
        canvas.drawPath(path, clearPaint);
    }

    private void initStaticSpades(Resources r) {
        Drawable pika = r.getDrawable(R.drawable.pika);
        pika.setFilterBitmap(true);
        // Heads are 60 percent of a column wide with the drawable's aspect kept, e.g. widthFishka
        // 50 gives 30 px, and a 20 by 60 drawable then gives 90 px height.
        int spadesWidth = (int) (widthFishka * 0.6f);

        int spadesHeight = (spadesWidth * pika.getIntrinsicHeight()) / pika.getIntrinsicWidth();

        spadesStaticImageBottom = Bitmap.createBitmap(spadesWidth, spadesHeight, Bitmap.Config.ARGB_4444);
        pika.setBounds(0, 0, spadesWidth, spadesHeight);
        Canvas canvas = new Canvas(spadesStaticImageBottom);
        pika.draw(canvas);

        spadesStaticImageTop = Bitmap.createBitmap(spadesWidth, spadesHeight, Bitmap.Config.ARGB_4444);
        canvas = new Canvas(spadesStaticImageTop);
        canvas.save();
        // Rotating about the centre keeps the flipped image inside a bitmap of the same size; this
        // copy is used for the top row.
        canvas.rotate(180, spadesWidth / 2, spadesHeight / 2);
        pika.draw(canvas);
        canvas.restore();

        // marginTop is the head's top edge just above the bottom cell strip; marginBottom is its
        // top edge just below the top cell strip.
        final int marginTop = height - borderWidth - cellHeight - spadesStaticImageBottom.getHeight();
        final int marginBottom = borderWidth + cellHeight;
        // Centres the narrower head inside its widthFishka-wide column, then moves it one pixel
        // left.
        final int shiftX = (widthFishka - spadesStaticImageBottom.getWidth()) / 2 - 1;
        // Each pass places one head at distance i on both sides of each quarter line, in both
        // rows; the index arithmetic makes indexes fall from 11 to 0 left to right at the bottom
        // and rise from 12 to 23 at the top.
        for (int i = 0; i < 3; i++) {
            spadesStaticRects[i + 9] = new Rect(screenWidth / 4 - (i + 1) * widthFishka + shiftX, marginTop, screenWidth / 4 - (i + 1) * widthFishka + shiftX + spadesWidth, marginTop + spadesHeight);
            spadesStaticRects[(2 - i) + 6] = new Rect(screenWidth / 4 + i * widthFishka + shiftX, marginTop, screenWidth / 4 + i * widthFishka + shiftX + spadesWidth, marginTop + spadesHeight);
            spadesStaticRects[i + 3] = new Rect(screenWidth * 3 / 4 - (i + 1) * widthFishka + shiftX, marginTop, screenWidth * 3 / 4 - (i + 1) * widthFishka + shiftX + spadesWidth, marginTop + spadesHeight);
            spadesStaticRects[2 - i] = new Rect(screenWidth * 3 / 4 + i * widthFishka + shiftX, marginTop, screenWidth * 3 / 4 + i * widthFishka + shiftX + spadesWidth, marginTop + spadesHeight);
            spadesStaticRects[(2 - i) + 18] = new Rect(screenWidth * 3 / 4 - (i + 1) * widthFishka + shiftX, marginBottom, screenWidth * 3 / 4 - (i + 1) * widthFishka + shiftX + spadesWidth, marginBottom + spadesHeight);
            spadesStaticRects[i + 21] = new Rect(screenWidth * 3 / 4 + i * widthFishka + shiftX, marginBottom, screenWidth * 3 / 4 + i * widthFishka + shiftX + spadesWidth, marginBottom + spadesHeight);
            spadesStaticRects[(2 - i) + 12] = new Rect(screenWidth / 4 - (i + 1) * widthFishka + shiftX, marginBottom, screenWidth / 4 - (i + 1) * widthFishka + shiftX + spadesWidth, marginBottom + spadesHeight);
            spadesStaticRects[i + 15] = new Rect(screenWidth / 4 + i * widthFishka + shiftX, marginBottom, screenWidth / 4 + i * widthFishka + shiftX + spadesWidth, marginBottom + spadesHeight);
        }
    }

    private void initDynamicSpades(Resources r) {
        Drawable pika1 = r.getDrawable(R.drawable.pika1);
        pika1.setFilterBitmap(true);

        dynamicWidth = pika1.getIntrinsicWidth();
        dynamicHeight = pika1.getIntrinsicHeight();
        // The bottom-row stem ends where the head begins, and the top-row stem starts at the
        // head's lower edge, so head and stem join.
        final int marginTop = height - borderWidth - cellHeight - spadesStaticImageBottom.getHeight();
        final int marginBottom = borderWidth + cellHeight + spadesStaticImageBottom.getHeight();
        // Unlike the static heads there is no one-pixel shift, so stems are centred exactly in
        // their columns.
        final int shiftX = (widthFishka - dynamicWidth) / 2;

        for (int i = 0; i < 3; i++) {
            spadesDynamicRects[i + 9] = getDymanicRect(screenWidth / 4 - (i + 1) * widthFishka + shiftX, marginTop);
            spadesDynamicRects[(2 - i) + 6] = getDymanicRect(screenWidth / 4 + i * widthFishka + shiftX, marginTop);
            spadesDynamicRects[i + 3] = getDymanicRect(screenWidth * 3 / 4 - (i + 1) * widthFishka + shiftX, marginTop);
            spadesDynamicRects[2 - i] = getDymanicRect(screenWidth * 3 / 4 + i * widthFishka + shiftX, marginTop);
            spadesDynamicRects[(2 - i) + 18] = getDymanicRect(screenWidth * 3 / 4 - (i + 1) * widthFishka + shiftX, marginBottom);
            spadesDynamicRects[i + 21] = getDymanicRect(screenWidth * 3 / 4 + i * widthFishka + shiftX, marginBottom);
            spadesDynamicRects[(2 - i) + 12] = getDymanicRect(screenWidth / 4 - (i + 1) * widthFishka + shiftX, marginBottom);
            spadesDynamicRects[i + 15] = getDymanicRect(screenWidth / 4 + i * widthFishka + shiftX, marginBottom);

        }
        // Rects 0, 1 and 2 lie about 2.5, 1.5 and 0.5 columns from the right quarter line; every
        // other column sits at one of these same distances from its own quarter line, so these
        // three sizes serve all 24 stems.
        for (int i = 0; i < 3; i++) {
            final int widthDynamic = spadesDynamicRects[i].width();
            final int heightDynamic = spadesDynamicRects[i].height();
            spadesDynamicBottom[i] = Bitmap.createBitmap(widthDynamic, heightDynamic, Bitmap.Config.ARGB_4444);
            spadesDynamicTop[i] = Bitmap.createBitmap(widthDynamic, heightDynamic, Bitmap.Config.ARGB_8888);
            pika1.setBounds(0, 0, widthDynamic, heightDynamic);

            Canvas canvas = new Canvas(spadesDynamicBottom[i]);
            pika1.draw(canvas);

            canvas = new Canvas(spadesDynamicTop[i]);
            canvas.save();
            // Same 180-degree flip as the static head, giving the stem for the top row.
            canvas.rotate(180, widthDynamic / 2, heightDynamic / 2);
            pika1.draw(canvas);
            canvas.restore();

        }
    }

    /**
     * Points below the middle of the board belong to the bottom row, so the stem grows upward from
     * y; otherwise it grows downward and y is mirrored so both rows get the same length.
     */
    @DebugLog
    private Rect getDymanicRect(int x, int y) {
        if (y > height / 2) {
            return new Rect(x, y - getDynamicHeight(x, y), dynamicWidth + x, y);
        } else {
            // Passing height - y makes the top-row call see the same distance to the edge as its
            // bottom-row mirror.
            return new Rect(x, y, dynamicWidth + x, y + getDynamicHeight(x, height - y));
        }
    }

    /**
     * Measures the horizontal distance from the stem's centre to the middle of its board half,
     * asks getTriangleHeight for the marker height there, adds widthBortik and subtracts the space
     * already used between y and the bottom edge by border, cell strip and head.
     */
    private int getDynamicHeight(int x, int y) {
        int cellPositionX;
        if (x > screenWidth / 2) {
            cellPositionX = screenWidth * 3 / 4;
        } else {
            cellPositionX = screenWidth / 4;
        }
        float lengthX = Math.abs(cellPositionX - (x + dynamicWidth / 2));
        int height = (int) getTriangleHeight(lengthX);
        // The local height shadows the field, so this.height is needed to reach the board height.
        return height + widthBortik - (this.height - y);
    }

    private static Bitmap getScaledBitmap(Resources r, int id, int s) {
        Bitmap temp = BitmapFactory.decodeResource(r, id);
        Bitmap res = Bitmap.createScaledBitmap(temp, s, s, true);
        return res;
    }

    @Override
    public void destroyLoadedResources() {
        // draw dereferences fon and descBorderAngle, so it must not run after this until load has
        // rebuilt them.
        fon = null;
        descBorder = null;
        descBorderAngle.recycle();
        descBorderAngle = null;
        descCellClamp = null;
    }

    @Override
    public void draw(Canvas canvas) {
        // screenWidth stays zero until load has run, so nothing is painted before layout exists.
        if (screenWidth == 0 || height == 0) {//still not initialized
            return;
        }

        // Layers go background, tint, inner frame line, cells and markers, then shadows, border
        // and centre image, so later layers cover the edges of earlier ones.
        fon.draw(canvas);
        drawDescGradient(canvas);
        drawBrownUnderShadow(canvas);

        drawCells(canvas);
        drawSpadesFromRects(canvas);
        // Rotating about the board centre maps the bottom cell strip onto the top one, so
        // drawCells paints both rows; the markers are drawn once because their rects already cover
        // both rows.
        canvas.save();
        canvas.rotate(180, screenWidth / 2, height / 2);
        drawCells(canvas);
        canvas.restore();

        drawBorderShadow(canvas);
        drawBorder(canvas);
        drawCenterDrawable(canvas, mCenterImage, screenWidth / 4);
    }

    @Override
    public void drawTriangle(int triangleIndex, boolean isPossibleSmallTriangle, Canvas c) {
        // Canvas highlight reuses the normal marker drawing, only with the allow or deny colour
        // instead of black.
        int currentColor = isPossibleSmallTriangle ? COLOR_TRIANGLE_ALLOW : COLOR_TRIANGLE_DENY;
        drawSpadeWithColor(c, triangleIndex, currentColor);
    }

    @Override
    public void onSurfaceCreated(int programHandle) {
        // The sprites created here must exist before onSurfaceSize and prepareTrianglesGL touch
        // them.
        mStaticSpadeSprite = new GLSprite();
        mStaticSpadeSprite.onCreateSurface(programHandle);
        mDynamicSpadeSprite = new GLSprite[3];
        for (int i = 0; i < 3; i++) {
            mDynamicSpadeSprite[i] = new GLSprite();
            mDynamicSpadeSprite[i].onCreateSurface(programHandle);
        }
    }

    @Override
    public void onSurfaceSize(int viewportWidth, int viewportHeight) {
        mStaticSpadeSprite.onChangeSurface(viewportWidth, viewportHeight);
        for (int i = 0; i < 3; i++) {
            mDynamicSpadeSprite[i].onChangeSurface(viewportWidth, viewportHeight);
        }
    }

    @Override
    public void prepareTrianglesGL(List<GLObject> list) {
        // Only the upright bitmaps are uploaded; drawTriangleGL turns the sprites by 180 degrees
        // for the top row instead.
        addTextureToSprite(mStaticSpadeSprite, spadesStaticImageBottom);
        for (int i = 0; i < 3; i++)
            addTextureToSprite(mDynamicSpadeSprite[i], spadesDynamicBottom[i]);
    }

    private void addTextureToSprite(GLSprite sprite, Bitmap bitmap) {
        // When a side is not equal to what DrawMaster.getNearestPower2 returns for it, the bitmap
        // is copied into the top-left of a new bitmap of those sizes and the original size is
        // passed along; setSize keeps the sprite at the bitmap's real size either way.
        int texture_width = DrawMaster.getNearestPower2(bitmap.getWidth());
        int texture_height = DrawMaster.getNearestPower2(bitmap.getHeight());
        if (texture_width != bitmap.getWidth() || texture_height != bitmap.getHeight()) {
            Bitmap temporalBitmap = Bitmap.createBitmap(texture_width, texture_height, Bitmap.Config.ARGB_8888);
            (new Canvas(temporalBitmap)).drawBitmap(bitmap, 0, 0, null);
            sprite.setTextureFromBitmap(temporalBitmap, bitmap.getWidth(), bitmap.getHeight());
        } else {
            sprite.setTextureFromBitmap(bitmap, false);
        }
        sprite.setSize(bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    public void drawTriangleGL(int triangleIndex, boolean isPossibleSmallTriangle, float[] mViewMatrix, float[] mProjectionMatrix) {
        // Index 0 draws nothing, matching drawSpadeWithColor; indexes 1 to 24 use rect index - 1.
        if (triangleIndex != 0) {
            // Chooses which of the three stem sprites fits this marker, in the same way
            // drawSpadeWithColor chooses a stem bitmap.
            int positionIndex = 2 - CELLS_TO_TRIANGLE_INDEXES[triangleIndex];//reverse order
            int currentColor = isPossibleSmallTriangle ? COLOR_TRIANGLE_ALLOW : COLOR_TRIANGLE_DENY;
            mStaticSpadeSprite.setColor(currentColor);
            // Sprites are placed by centre, whereas the Canvas path uses the rect's top-left
            // corner.
            mStaticSpadeSprite.setPosition(spadesStaticRects[triangleIndex - 1].centerX(), spadesStaticRects[triangleIndex - 1].centerY());
            if (triangleIndex <= 12) {
                mStaticSpadeSprite.rotate(0);
            } else {
                mStaticSpadeSprite.rotate(180);
            }
            mStaticSpadeSprite.onDraw(mViewMatrix, mProjectionMatrix);

            currentColor = !isPossibleSmallTriangle ? COLOR_TRIANGLE_DENY : COLOR_TRIANGLE_ALLOW;
            GLSprite dynamicTriangle = mDynamicSpadeSprite[positionIndex];
            dynamicTriangle.setColor(currentColor);
            dynamicTriangle.setPosition(spadesDynamicRects[triangleIndex - 1].centerX(), spadesDynamicRects[triangleIndex - 1].centerY());
            if (triangleIndex <= 12) {
                dynamicTriangle.rotate(0);
            } else {
                dynamicTriangle.rotate(180);
            }
            dynamicTriangle.onDraw(mViewMatrix, mProjectionMatrix);

        }
    }

    @Override
    public void onGLSurfaceDestroyed() {
        // Null checks let this run before onSurfaceCreated or more than once without failing.
        if (mStaticSpadeSprite != null) {
            mStaticSpadeSprite.onDestroy();
            mStaticSpadeSprite = null;
        }
        if (mDynamicSpadeSprite != null) {
            for (GLSprite aMDynamicSpadeSprite : mDynamicSpadeSprite) {
                if (aMDynamicSpadeSprite != null) {
                    aMDynamicSpadeSprite.onDestroy();
                }
            }
            mDynamicSpadeSprite = null;
        }
    }

    private void safeDestroyBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    @Override
    public void destroyTriangles() {
        // Releases every pre-rendered marker bitmap; a Canvas or GL marker draw needs load to run
        // again afterwards.
        safeDestroyBitmap(spadesStaticImageBottom);
        spadesStaticImageBottom = null;
        safeDestroyBitmap(spadesStaticImageTop);
        spadesStaticImageTop = null;
        if (spadesDynamicTop != null) {
            for (Bitmap map : spadesDynamicTop) {
                map.recycle();
            }
            spadesDynamicTop = null;
        }
        if (spadesDynamicBottom != null) {
            for (Bitmap map : spadesDynamicBottom) {
                map.recycle();
            }
            spadesDynamicBottom = null;
        }
    }

    private void drawCells(Canvas canvas) {
        // marginTop is the top of the bottom cell strip; the same code paints the top strip when
        // draw rotates the canvas.
        int marginTop = height - borderWidth - cellHeight;
        // Cell height follows the drawable's aspect at column width, e.g. widthFishka 60 with a 30
        // by 45 drawable gives 90.
        int markHeight = (widthFishka * mCellDrawable.getIntrinsicHeight()) / mCellDrawable.getIntrinsicWidth();
        // Each pass draws the four cells at distance i from the two quarter lines, twelve cells in
        // all across the row.
        for (int i = 0; i < 3; i++) {
            mCellDrawable.setBounds(screenWidth / 4 - (i + 1) * widthFishka, marginTop, screenWidth / 4 - i * widthFishka, marginTop + markHeight);
            mCellDrawable.draw(canvas);
            mCellDrawable.setBounds(screenWidth / 4 + i * widthFishka, marginTop, screenWidth / 4 + (i + 1) * widthFishka, marginTop + markHeight);
            mCellDrawable.draw(canvas);
            mCellDrawable.setBounds(screenWidth * 3 / 4 - (i + 1) * widthFishka, marginTop, screenWidth * 3 / 4 - i * widthFishka, marginTop + markHeight);
            mCellDrawable.draw(canvas);
            mCellDrawable.setBounds(screenWidth * 3 / 4 + i * widthFishka, marginTop, screenWidth * 3 / 4 + (i + 1) * widthFishka, marginTop + markHeight);
            mCellDrawable.draw(canvas);
        }
        // The clamp pieces fill the gaps between the cell runs and the outer border or the middle
        // border in both halves, down to the bottom border.
        descCellClamp.setBounds(borderWidth, marginTop, screenWidth / 4 - 3 * widthFishka, height - borderWidth);
        descCellClamp.draw(canvas);
        descCellClamp.setBounds(screenWidth / 4 + 3 * widthFishka, marginTop, screenWidth / 2 - borderWidth, height - borderWidth);
        descCellClamp.draw(canvas);
        descCellClamp.setBounds(screenWidth / 2 + borderWidth, marginTop, screenWidth * 3 / 4 - 3 * widthFishka, height - borderWidth);
        descCellClamp.draw(canvas);
        descCellClamp.setBounds(screenWidth * 3 / 4 + 3 * widthFishka, marginTop, screenWidth - borderWidth, height - borderWidth);
        descCellClamp.draw(canvas);
    }

    private void drawDescGradient(Canvas canvas) {
        // paint is shared with the other helpers, which leave stroke style and width in it, so it
        // is reset before the fill.
        paint.reset();
        paint.setStyle(Paint.Style.FILL);
        // Semi-transparent colours (alpha 0x59) that are lighter at mid-height and darker at top
        // and bottom edges.
        int[] colors = {0x59CC9966, 0x59FFFFFF, 0x59CC9966};
        float[] positions = {0, 1.f / 2, 1};
        LinearGradient mDescGradientShader =
                new LinearGradient(
                        0, 0,
                        0, height,
                        colors, positions,
                        Shader.TileMode.CLAMP);
        paint.setShader(mDescGradientShader);

        canvas.drawRect(borderWidth, borderWidth, screenWidth / 2 - borderWidth, height - borderWidth, paint);//for first desc
        canvas.drawRect(screenWidth / 2 + borderWidth, borderWidth, screenWidth - borderWidth, height - borderWidth, paint);//for second desc
        // screenWidth is width - widthFishka, so this strip covers the extra column up to the full
        // view width.
        canvas.drawRect(screenWidth, 0, screenWidth + widthFishka, height, paint);//for medium
    }

    private void drawSpadesFromRects(Canvas canvas) {
        // Starts at 1 because index 0 draws nothing in drawSpadeWithColor.
        for (int i = 1; i < 25; i++) {
            drawSpadeWithColor(canvas, i, android.graphics.Color.BLACK);
        }
    }


    public void drawSpadeWithColor(Canvas canvas, int index, int color) {
        if (index != 0) {
            int positionIndex = 2 - CELLS_TO_TRIANGLE_INDEXES[index];//reverse order
            Bitmap staticBitmap, dynamicBitmap;
            // Indexes up to 12 use rects 0 to 11 in the bottom row and take upright bitmaps;
            // higher ones are in the top row and take the flipped bitmaps.
            if (index <= 12) {
                staticBitmap = spadesStaticImageBottom;
                dynamicBitmap = spadesDynamicBottom[positionIndex];
            } else {
                staticBitmap = spadesStaticImageTop;
                dynamicBitmap = spadesDynamicTop[positionIndex];
            }
            // Head and stem are both passed with the colour and the top-left corner of their rect.
            drawTriangleWithColor(staticBitmap, color, canvas, spadesStaticRects[index - 1].left, spadesStaticRects[index - 1].top);
            drawTriangleWithColor(dynamicBitmap, color, canvas, spadesDynamicRects[index - 1].left, spadesDynamicRects[index - 1].top);
        }

    }

    private void drawBorderShadow(Canvas canvas) {
        // Each shadow strip fades from opaque black to transparent toward the board interior.
        int topColor = Color.parseColor("#FF000000");
        int bottomColor = Color.parseColor("#00000000");
        int shadowHeight = borderWidth;
        // Strips start two thirds of borderWidth in from each edge, e.g. borderWidth 21 gives a
        // strip from 14 to 35; drawBorder later covers the part up to 21.
        int marginTop = borderWidth * 2 / 3;
        LinearGradient gradient = new LinearGradient(0, marginTop, 0, marginTop + shadowHeight,//top border
                topColor, bottomColor, Shader.TileMode.CLAMP);
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(gradient);
        canvas.drawRect(0, marginTop, screenWidth, marginTop + shadowHeight, paint);
        gradient = new LinearGradient(0, (height - marginTop - shadowHeight), 0, (height - marginTop),//bottom border
                bottomColor, topColor, Shader.TileMode.CLAMP);
        paint.setShader(gradient);
        canvas.drawRect(0, (height - marginTop - shadowHeight), screenWidth, (height - marginTop), paint);
        gradient = new LinearGradient(marginTop, 0, marginTop + shadowHeight, 0,//left border
                topColor, bottomColor, Shader.TileMode.CLAMP);
        paint.setShader(gradient);
        canvas.drawRect(marginTop, 0, marginTop + shadowHeight, height, paint);
        gradient = new LinearGradient((screenWidth / 2 + marginTop), 0, screenWidth / 2 + marginTop + shadowHeight, 0,//inner left border
                topColor, bottomColor, Shader.TileMode.CLAMP);
        paint.setShader(gradient);
        canvas.drawRect((screenWidth / 2 + marginTop), 0, screenWidth / 2 + marginTop + shadowHeight, height, paint);
        gradient = new LinearGradient(screenWidth - marginTop - shadowHeight, 0, screenWidth - marginTop, 0,//right border
                bottomColor, topColor, Shader.TileMode.CLAMP);
        paint.setShader(gradient);
        canvas.drawRect(screenWidth - marginTop - shadowHeight, 0, (screenWidth) - marginTop, height, paint);
        gradient = new LinearGradient((screenWidth / 2 - marginTop - shadowHeight), 0, screenWidth / 2 - marginTop, 0,//inner right border
                bottomColor, topColor, Shader.TileMode.CLAMP);
        paint.setShader(gradient);
        canvas.drawRect((screenWidth / 2 - marginTop - shadowHeight), 0, screenWidth / 2 - marginTop, height, paint);
        gradient = new LinearGradient(screenWidth, 0, screenWidth + shadowHeight, 0,//very right border
                topColor, bottomColor, Shader.TileMode.CLAMP);
        paint.setShader(gradient);
        canvas.drawRect((screenWidth), 0, screenWidth + shadowHeight, height, paint);

    }

    private void drawBrownUnderShadow(Canvas canvas) {
        // This helper sets colour, stroke width and style on the shared paint without reset, and
        // drawBorderShadow after it changes only style and shader.
        int brownMediumColor = Color.parseColor("#AA513b30");
        paint.setColor(brownMediumColor);
        // Example: borderWidth 20 gives a 2 px stroke inset by 1 px.
        int brownStrokeWeight = borderWidth / 7;
        paint.setStrokeWidth(brownStrokeWeight);
        paint.setStyle(Paint.Style.STROKE);

        // A stroke straddles its rectangle, so moving each edge in by half the stroke keeps the
        // line's outer side on the inner border edge.
        canvas.drawRect(borderWidth +
                        brownStrokeWeight / 2,
                borderWidth + brownStrokeWeight / 2,
                screenWidth / 2 - borderWidth - brownStrokeWeight / 2,
                height - borderWidth - brownStrokeWeight / 2,
                paint);//first board

        canvas.drawRect(screenWidth / 2 + borderWidth + brownStrokeWeight / 2,
                borderWidth + brownStrokeWeight / 2,
                screenWidth - borderWidth - brownStrokeWeight / 2,
                height - borderWidth - brownStrokeWeight / 2,
                paint);//second board
    }

    /**
     * Paints corner pieces by transforming descBorderAngle and stretches descBorder along each
     * side; the vertical drawable is reused for horizontal sides through a canvas rotation.
     */
    public void drawBorder(Canvas canvas) {
        //Top Left
        canvas.drawBitmap(descBorderAngle, 0, 0, null);

        //BottomLeft
        Matrix transformation = new Matrix();
        // Flipping vertically and shifting by height maps a bitmap point (x, y) to (x, height -
        // y), i.e. the bottom-left corner.
        transformation.preScale(1, -1);
        transformation.postTranslate(0, height);
        canvas.drawBitmap(descBorderAngle, transformation, null);

        //Left border - vertical
        descBorder.setBounds(0, borderHeight, borderWidth, height - borderHeight);
        // Spans the left side between the two corner pieces, borderHeight from top and bottom.
        descBorder.draw(canvas);

        //Top left, transposed for the top border
        transformation.setScale(1, -1);
        // Scale (1, -1) then a 90-degree rotation maps (x, y) to (y, x), transposing the corner so
        // it lies along the top edge with its mitre on the same diagonal.
        transformation.postRotate(90);
        canvas.drawBitmap(descBorderAngle, transformation, null);

        //Top right
        transformation.postScale(-1, 1);
        // The added mirror and shift give (screenWidth - y, x), the top-right corner for the top
        // border.
        transformation.postTranslate(screenWidth, 0);
        canvas.drawBitmap(descBorderAngle, transformation, null);

        //Top and bottom borders - horizontal
        canvas.save();
        // After rotating 90 degrees about the origin a local point (x, y) lands at (-y, x); the
        // bounds below with y from -screenWidth + borderHeight to -borderHeight therefore cover
        // screen x from borderHeight to screenWidth - borderHeight in the top band.
        canvas.rotate(90, 0, 0);
        descBorder.setBounds(0, -screenWidth + borderHeight, borderWidth, -borderHeight);
        descBorder.draw(canvas);

        // Local x from height - borderWidth to height becomes screen y in the same range, the
        // bottom band.
        descBorder.setBounds(height - borderWidth, -screenWidth + borderHeight, height, -borderHeight);
        descBorder.draw(canvas);

        canvas.restore();

        //bottom angles for the horizontal borders
        transformation.setRotate(-90);
        transformation.postTranslate(0, height);
        canvas.drawBitmap(descBorderAngle, transformation, null);

        // Gives (screenWidth - y, height - x), the bottom-right corner of the bottom border.
        transformation.setScale(1, -1);
        transformation.postRotate(-90);
        transformation.postTranslate(screenWidth, height);
        canvas.drawBitmap(descBorderAngle, transformation, null);

        //right angles for the vertical border
        transformation.setScale(-1, 1);
        transformation.postTranslate(screenWidth, 0);
        canvas.drawBitmap(descBorderAngle, transformation, null);

        transformation.setRotate(180);
        transformation.postTranslate(screenWidth, height);
        canvas.drawBitmap(descBorderAngle, transformation, null);
        //vertical - right border
        descBorder.setBounds(screenWidth - borderWidth, borderHeight, screenWidth, height - borderHeight);
        // The right vertical border shares the borderHeight insets used on the left side.
        descBorder.draw(canvas);

        //middle border
        canvas.drawBitmap(descBorderAngle, screenWidth / 2, 0, null);

        // Around the middle line the corner is drawn unchanged at screenWidth / 2, then mirrored
        // left, turned 180 degrees to the bottom left, and flipped down to the bottom right,
        // giving four pieces on both sides of the split.
        transformation.setScale(-1, 1);
        transformation.postTranslate(screenWidth / 2, 0);
        canvas.drawBitmap(descBorderAngle, transformation, null);

        transformation.setRotate(180);
        transformation.postTranslate(screenWidth / 2, height);
        canvas.drawBitmap(descBorderAngle, transformation, null);

        transformation.setScale(1, -1);
        transformation.postTranslate(screenWidth / 2, height);
        canvas.drawBitmap(descBorderAngle, transformation, null);

        // Two border strips sit back to back on both sides of the middle line, one per board half.
        descBorder.setBounds(screenWidth / 2 - borderWidth, borderHeight, screenWidth / 2, height - borderHeight);
        descBorder.draw(canvas);
        descBorder.setBounds(screenWidth / 2, borderHeight, screenWidth / 2 + borderWidth, height - borderHeight);
        descBorder.draw(canvas);

        // Clears the shader and fill style left by earlier helpers so the outline is a plain 1 px
        // black stroke.
        paint.reset();
        paint.setStrokeWidth(1);
        paint.setColor(Color.BLACK);
        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        // A black line on the split and a rectangle around the board give a hard edge over the
        // border drawables.
        canvas.drawLine(screenWidth / 2, 0, screenWidth / 2, height, paint);
        canvas.drawRect(0, 0, screenWidth, height, paint);

    }
}
