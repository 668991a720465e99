/*
 * Paints a game board onto a Canvas: a tiled background, two halves of triangular points, grooved
 * strips, mitred borders, a centre bar and a blended dragon picture, plus a separate strip at the
 * right edge. When isTriangleNeeded is set, the triangle shapes are kept so that single points can
 * later be highlighted green or red, either on a Canvas or through two OpenGL sprites. The call
 * order matters. load must run before draw, and draw fills the triangle arrays that drawTriangle
 * and destroyTriangles read. On the OpenGL side, onSurfaceCreated must run before onSurfaceSize,
 * prepareTrianglesGL and drawTriangleGL.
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
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.util.List;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.grafics.DrawMaster;
import org.zalvario.games.longnards.grafics.openGL.GLObject;
import org.zalvario.games.longnards.grafics.openGL.GLSprite;

public class ClassicDescBackground extends DescBackground {

    protected Drawable mTileBackgroundDrawable;
    protected Drawable mTileCellsDrawable;
    protected Drawable mPetliDrawable;
    protected Drawable mTileBorderDrawable;
    /**
     * Three slots, one per point of a side, indexed by distance from the half's centre; filled by
     * drawHalfTableLS only when isTriangleNeeded.
     */
    protected Bitmap[] mTrianglesTopBitmaps;
    protected Bitmap[] mTrianglesBottomBitmaps;
    protected Bitmap mDragon;
    /**
     * Both sprites are created in onSurfaceCreated and are null until then.
     */
    private GLSprite mRedTriangle;
    private GLSprite mGreenTriangle;


    public ClassicDescBackground(String Name, int w, int h, Resources res, boolean isTriangleNeeded) {
        super(Name, w, h, res, isTriangleNeeded);
    }


    @SuppressWarnings("deprecation")
    @Override
    protected void load(Resources res) {
        mTileBackgroundDrawable = res.getDrawable(R.drawable.light_tile_back);
        mTileCellsDrawable = res.getDrawable(R.drawable.dark_wood_tile_with_shadow);
        mPetliDrawable = res.getDrawable(R.drawable.petli);
        mTileBorderDrawable = res.getDrawable(R.drawable.dark_wood_tile);
        // The arrays are allocated here but stay empty until the first draw.
        if (isTriangleNeeded) {
            mTrianglesTopBitmaps = new Bitmap[3];
            mTrianglesBottomBitmaps = new Bitmap[3];
        }

        Bitmap dragonBitmap = BitmapFactory.decodeResource(res, R.drawable.desc_drakon);
        // The dragon is scaled to a square of height / 2.5 on each side, e.g. 200x200 for a height
        // of 500. The full-size decode is recycled at once so that only the scaled copy is kept.
        mDragon = Bitmap.createScaledBitmap(dragonBitmap, (int) (height / 2.5f), (int) (height / 2.5f), true);
        dragonBitmap.recycle();
    }

    @Override
    public void draw(Canvas c) {
        if (width == 0 || height == 0) {
            return;
        }
        drawDescLandScape(c);
        drawApendixLS(c);
        if (isTriangleNeeded) {
            // Reached only after drawDescLandScape has run drawHalfTableLS, which stores the
            // triangle copies, unless the board bitmap allocation failed and returned early.
            isTriangleInitialized = true;
        }
    }

    @Override
    public void destroyLoadedResources() {
        mTileCellsDrawable = null;
        mTileBackgroundDrawable = null;
        mTileBorderDrawable = null;
        if (mDragon != null) {
            mDragon.recycle();
            mDragon = null;
        }
    }

    public void drawApendixLS(Canvas drawCanvas) {
        // The strip is widthFishka wide, full height, and is placed flush against the right edge
        // at x = width - widthFishka.
        Bitmap apendix = Bitmap.createBitmap(widthFishka, height, Bitmap.Config.RGB_565);
        Canvas canva = new Canvas(apendix);
        mTileBackgroundDrawable.setBounds(0, 0, widthFishka, height);
        mTileBackgroundDrawable.draw(canva);

        Paint paint = new Paint();
        // Alpha is 0x50 at both edges and full between 15% and 85% of the width. With DST_IN this
        // scales the existing pixels' alpha, so it only fades them and never adds colour.
        int[] linerColor = {0x50000000, Color.BLACK, Color.BLACK, 0x50000000};
        float[] positions = new float[]{0.0f, 0.15f, 0.85f, 1.0f};
        LinearGradient vertical = new LinearGradient(0, 0, apendix.getWidth(), 0, linerColor, positions, Shader.TileMode.CLAMP);
        paint.setShader(vertical);
        PorterDuffXfermode mode = new PorterDuffXfermode(android.graphics.PorterDuff.Mode.DST_IN);
        paint.setXfermode(mode);
        canva.drawRect(0, 0, apendix.getWidth(), height, paint);
        drawCanvas.drawBitmap(apendix, (width - widthFishka), 0, null);
    }

    public void drawDescLandScape(Canvas drawCanvas) {

        if (width == 0 || height == 0) {
            return;
        }
        Bitmap tableDesc;
        try {
            // The bitmap covers the whole board except the right-hand strip. If allocation runs
            // out of memory, nothing is drawn for the board at all.
            tableDesc = Bitmap.createBitmap(width - widthFishka, height, Bitmap.Config.RGB_565);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return;
        }
        Paint paint = new Paint();
        Canvas canva = new Canvas(tableDesc);
        mTileBackgroundDrawable.setBounds(0, 0, width - widthFishka, height);
        mTileBackgroundDrawable.draw(canva);

        // Each half is centred at a quarter point of the board width, e.g. 200 and 600 when width
        // - widthFishka is 800.
        drawHalfTableLS(canva, (width - widthFishka) / 4, height / 2);

        drawHalfTableLS(canva, 3 * (width - widthFishka) / 4, height / 2);

        drawDragon(canva);

        // The fade masks are applied after the points and the dragon but before the grooves and
        // borders. That order keeps the grooves and borders unfaded.
        int[] linerColor = {0x50000000, Color.BLACK, Color.BLACK, 0x50000000};
        float[] positions = new float[]{0.0f, 0.17f, 0.83f, 1.0f};

        LinearGradient vertical = new LinearGradient(0, 0, 0, height, linerColor, positions, Shader.TileMode.CLAMP);

        paint.setShader(vertical);
        PorterDuffXfermode mode = new PorterDuffXfermode(android.graphics.PorterDuff.Mode.DST_IN);
        paint.setXfermode(mode);

        canva.drawRect(0, 0, width - widthFishka, height, paint);
        // Each half gets its own horizontal mask. The left half fades over its first 11% and last
        // 5%, and the right half over its first 5% and last 11%, so the fade is wider at the outer
        // edges than at the centre seam.
        positions = new float[]{0.0f, 0.11f, 0.95f, 1.0f};
        float[] positions1 = new float[]{0.0f, 0.05f, 0.89f, 1.0f};
        vertical = new LinearGradient(0, 0, (width - widthFishka) / 2, 0, linerColor, positions, Shader.TileMode.CLAMP);
        paint.setShader(vertical);
        mode = new PorterDuffXfermode(android.graphics.PorterDuff.Mode.DST_IN);
        paint.setXfermode(mode);
        canva.drawRect(0, 0, (width - widthFishka) / 2, height, paint);
        vertical = new LinearGradient((width - widthFishka) / 2, 0, width - widthFishka, 0, linerColor, positions1, Shader.TileMode.CLAMP);
        paint.setShader(vertical);
        mode = new PorterDuffXfermode(android.graphics.PorterDuff.Mode.DST_IN);
        paint.setXfermode(mode);
        canva.drawRect((width - widthFishka) / 2, 0, width - widthFishka, height, paint);

        drawKanakiLS(canva);
        drawBortikLS(canva);
        drawCanvas.drawBitmap(tableDesc, 0, 0, null);
    }

       /**
        * centY is not read. The vertical placement comes from height, heightCells and widthBortik
        * instead.
        */
       private void drawHalfTableLS(Canvas canvas, float centX, float centY) {

        /********************************************************* TRIANGLES ************************************************************************/
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        // Only the last setStyle takes effect, so the triangles are filled.
        paint.setStyle(Paint.Style.FILL);

        Paint paintEraser = new Paint();
        // An alpha-0 source under DST_IN multiplies the destination alpha by zero, so anything
        // this paint covers is cleared to transparent.
        paintEraser.setAlpha(0);
        paintEraser.setStyle(Paint.Style.FILL);
        PorterDuffXfermode pdMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        paintEraser.setXfermode(pdMode);
        paintEraser.setAntiAlias(true);

        for (int i = 0; i < 3; i++) {
            // center is the point's horizontal offset from the half's centre. For example, with
            // widthFishka 40 and i = 1 it is 60, so with centX 200 the copies land at x = 240 and
            // x = 120.
            float center = (i + 0.5f) * widthFishka;
            float heightTriangle = getTriangleHeight(center);
            Bitmap triangel = Bitmap.createBitmap(widthFishka, (int) heightTriangle, Bitmap.Config.ARGB_8888);
            Path path = new Path();
            // Bottom-row shape: apex at y = 0 and base heightCells above the bitmap's bottom. It
            // is inset 2 px on each side so that neighbouring points don't touch.
            path.moveTo(2, heightTriangle - heightCells);
            path.lineTo(widthFishka / 2, 0);
            path.lineTo(widthFishka - 2, heightTriangle - heightCells);
            path.lineTo(2, heightTriangle - heightCells);
            path.close();
            Canvas triangeCanvas = new Canvas(triangel);
            triangeCanvas.drawPath(path, paint);

            // The circle, centred on the base midpoint, cuts a round notch out of the triangle's
            // base.
            triangeCanvas.drawCircle((float) (widthFishka / 2), heightTriangle - heightCells, 1.05f * (widthFishka / 2 - 1),
                    paintEraser);
            canvas.drawBitmap(triangel, centX + center - widthFishka / 2, height - heightTriangle - widthBortik, paint);
            // Each shape is drawn at +center and -center, so three iterations yield six points per
            // half on each row.
            canvas.drawBitmap(triangel, centX - center - widthFishka / 2, height - heightTriangle - widthBortik, paint);
            if (isTriangleNeeded) {
                // A copy is kept because the bitmap is recycled on the next line.
                mTrianglesBottomBitmaps[i] = Bitmap.createBitmap(triangel);
            }
            triangel.recycle();

            triangel = Bitmap.createBitmap(widthFishka, (int) heightTriangle, Bitmap.Config.ARGB_8888);
            path = new Path();
            // Top-row shape is the mirror image: base at y = heightCells and apex at the bottom.
            // It is drawn just below the top border at y = widthBortik.
            path.moveTo(2, heightCells);
            path.lineTo(widthFishka / 2, heightTriangle);
            path.lineTo(widthFishka - 2, heightCells);
            path.lineTo(2, heightCells);
            path.close();
            triangeCanvas = new Canvas(triangel);
            triangeCanvas.drawPath(path, paint);

            triangeCanvas.drawCircle((float) (widthFishka / 2), heightCells, 1.05f * (widthFishka / 2 - 1), paintEraser);

            canvas.drawBitmap(triangel, centX + center - widthFishka / 2, widthBortik, paint);
            canvas.drawBitmap(triangel, centX - center - widthFishka / 2, widthBortik, paint);

            Log.d("APAI", "Top:" + widthBortik + " H :" + triangel.getHeight());
            if (isTriangleNeeded) {
                mTrianglesTopBitmaps[i] = Bitmap.createBitmap(triangel);
            }
            triangel.recycle();
        }

    }

    private void drawKanakiLS(Canvas canvas) {
        // Each strip is two fifths of the board width plus one heightCells on either side, e.g.
        // 800 * 2 / 5 + 40 = 360 when heightCells is 20.
        int widthKanavki = (width - widthFishka) * 2 / 5 + 2 * heightCells;

        Bitmap kanavki = Bitmap.createBitmap(widthKanavki, heightCells, Bitmap.Config.ARGB_8888);

        mTileCellsDrawable.setBounds(0, 0, widthKanavki, heightCells);
        Canvas canva = new Canvas(kanavki);
        mTileCellsDrawable.draw(canva);

        Bitmap rbitmap;

        Paint paintEraser = new Paint();
        paintEraser.setAlpha(0);
        paintEraser.setStyle(Paint.Style.FILL);

        PorterDuffXfermode pdMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        paintEraser.setXfermode(pdMode);
        paintEraser.setAntiAlias(true);

        for (int i = 0; i < 6; i++) {
            // Circles centred 2 px above the strip bite six half-round notches into its top edge.
            // They are spaced one widthFishka apart, starting heightCells in from the left.
            canva.drawCircle((float) (heightCells + (i + 0.5) * widthFishka), -2, 0.9f * (width / 32f + 1), paintEraser);

        }

        // The strips are centred on each half's quarter point and sit directly on the bottom
        // border.
        canvas.drawBitmap(kanavki, (width - widthFishka) / 4 - widthKanavki / 2, height - widthBortik - heightCells, null);
        canvas.drawBitmap(kanavki, 3 * (width - widthFishka) / 4 - widthKanavki / 2, height - widthBortik - heightCells, null);

        // The rotated copy puts the notches on the bottom edge for the strips along the top
        // border.
        rbitmap = DrawMaster.rotate(kanavki, 180);
        canvas.drawBitmap(rbitmap, (width - widthFishka) / 4 - widthKanavki / 2, widthBortik, null);
        canvas.drawBitmap(rbitmap, 3 * (width - widthFishka) / 4 - widthKanavki / 2, widthBortik, null);
        rbitmap.recycle();
        kanavki.recycle();

    }

    private void drawBortikLS(Canvas canvas) {
        int widthBortikCenter = 2 * widthBortik;

        Paint paintEraser;

        // One border strip, widthBortik wide and width - widthFishka long, is rotated to produce
        // all four sides.
        Bitmap bortik = Bitmap.createBitmap(widthBortik, width - widthFishka, Bitmap.Config.ARGB_8888);
        Bitmap bortikCenter = Bitmap.createBitmap(widthBortikCenter, height, Bitmap.Config.ARGB_8888);

        Canvas canva = new Canvas(bortik);
        mTileBorderDrawable.setBounds(0, 0, widthBortik, width - widthFishka);
        mTileBorderDrawable.draw(canva);

        paintEraser = new Paint();
        paintEraser.setAlpha(0);
        paintEraser.setStyle(Paint.Style.FILL);

        PorterDuffXfermode pdMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        paintEraser.setXfermode(pdMode);
        paintEraser.setAntiAlias(true);

        Path bortikPath = new Path();
        // Clearing a right triangle at each end mitres the strip at 45 degrees, so the four
        // rotated sides meet cleanly at the corners.
        bortikPath.moveTo(0, 0);
        bortikPath.lineTo(widthBortik, 0);
        bortikPath.lineTo(widthBortik, widthBortik);
        bortikPath.lineTo(0, 0);

        canva.drawPath(bortikPath, paintEraser);

        bortikPath = new Path();
        bortikPath.moveTo(0, width - widthFishka);
        bortikPath.lineTo(widthBortik, width - widthFishka - widthBortik);
        bortikPath.lineTo(widthBortik, width - widthFishka);
        bortikPath.lineTo(0, width - widthFishka);

        canva.drawPath(bortikPath, paintEraser);

        canva = new Canvas(bortikCenter);
        mTileBorderDrawable.setBounds(0, 0, widthBortikCenter, height);
        mTileBorderDrawable.draw(canva);

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        canva.drawLine(widthBortikCenter / 2, 0, widthBortikCenter / 2, width, new Paint());

        canvas.drawBitmap(bortik, 0, 0, null);
        // Each side is rotated from the previous one: 0, 90, 180 and 270 degrees give left, top,
        // right and bottom. The previous bitmap is recycled only after the next rotation has been
        // made from it.
        Bitmap tbitmap = DrawMaster.rotate(bortik, 90);
        canvas.drawBitmap(tbitmap, 0, 0, null);
        bortik.recycle();

        bortik = DrawMaster.rotate(tbitmap, 90);
        canvas.drawBitmap(bortik, width - widthBortik - widthFishka, 0, null);
        tbitmap.recycle();

        tbitmap = DrawMaster.rotate(bortik, 90);
        canvas.drawBitmap(tbitmap, 0, height - widthBortik, null);
        bortik.recycle();
        tbitmap.recycle();

        // The centre bar is twice the border width and is centred on the board's midpoint.
        canvas.drawBitmap(bortikCenter, (width - widthFishka) / 2 - widthBortikCenter / 2, 0, null);
        bortikCenter.recycle();

        if (isTriangleNeeded) {
            final int petliWidht = mPetliDrawable.getIntrinsicWidth();
            final int petliHeight = mPetliDrawable.getIntrinsicHeight();

            // The two loop images sit on the centre bar between 2 and 3 loop-heights from the top,
            // and mirrored the same distance from the bottom.
            mPetliDrawable.setBounds((width - widthFishka) / 2 - petliWidht / 2, petliHeight * 2, (width - widthFishka) / 2 + petliWidht / 2,
                    petliHeight * 3);
            mPetliDrawable.draw(canvas);

            mPetliDrawable.setBounds((width - widthFishka) / 2 - petliWidht / 2, height - petliHeight * 3, (width - widthFishka) / 2 + petliWidht
                    / 2, height - petliHeight * 2);
            mPetliDrawable.draw(canvas);
        }
    }

    @Override
    public void drawTriangle(int number, final boolean avalible, Canvas canvas) {
        // Only points 1 to 24 are valid. Points above 12 use the top-row bitmaps and the rest use
        // the bottom row, so the stored arrays must already have been filled by draw.
        if (number < 1 || number > 24) {
            return;
        }
        final int color = avalible ? 0xFF00FF00 : 0xFFFF0000;

        int mapedIndex = CELLS_TO_TRIANGLE_INDEXES[number];
        Bitmap triangle;

        if (number > 12) {
            triangle = mTrianglesTopBitmaps[mapedIndex];
        } else {
            triangle = mTrianglesBottomBitmaps[mapedIndex];
        }

        // The bitmap is placed at the top-left corner of the point's rectangle.
        drawTriangleWithColor(triangle, color, canvas, (int) mTriangleRects[number].left, (int) mTriangleRects[number].top);
    }

    @Override
    public void onSurfaceCreated(int renderProgram) {
        mRedTriangle = new GLSprite();
        mRedTriangle.onCreateSurface(renderProgram);
        mGreenTriangle = new GLSprite();
        mGreenTriangle.onCreateSurface(renderProgram);
    }

    @Override
    public void onSurfaceSize(int width, int height) {
        mRedTriangle.onChangeSurface(width, height);
        mGreenTriangle.onChangeSurface(width, height);
    }

    private void setupTriangleSprite(GLSprite triangle, int[] colors) {
        // Point 1's rectangle sets the texture size for every point, minus the groove height that
        // the triangle shape leaves out.
        int heightTriangle = (int) (mTriangleRects[1].height() - heightCells);
        Bitmap bitmap = getBitmapTriangle(new Rect(0, 0, widthFishka, heightTriangle), colors);
        triangle.setTextureFromBitmap(bitmap, widthFishka, heightTriangle);
        triangle.setAlfa(1.0f);
        triangle.moveZ(-0.1f);
    }

    public Bitmap getBitmapTriangle(Rect rect, int[] gradientColors) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        paint.setStyle(Paint.Style.FILL);

        // A three-stop horizontal gradient. The callers pass darker edges and a brighter centre.
        float[] positons = new float[]{0, 0.5f, 1};
        LinearGradient gradient = new LinearGradient(0, 0, rect.width(), 0, gradientColors, positons, Shader.TileMode.CLAMP);
        paint.setShader(gradient);

        int heightTriangle = rect.height();
        int widthTriangle = rect.width();
        // The backing bitmap is sized by DrawMaster.getNearestPower2. The triangle occupies its
        // top-left rect-sized area, and the sprite receives that logical size separately.
        Bitmap triangel = Bitmap.createBitmap(DrawMaster.getNearestPower2(rect.width()), DrawMaster.getNearestPower2(rect.height()),
                Bitmap.Config.ARGB_8888);

        Path path = new Path();
        path.moveTo(2, heightTriangle);
        path.lineTo(widthTriangle / 2, 0);
        path.lineTo(widthTriangle - 2, heightTriangle);
        path.lineTo(2, heightTriangle);
        path.close();
        Canvas triangeCanvas = new Canvas(triangel);
        triangeCanvas.drawPath(path, paint);

        // Cuts the same base notch as the Canvas triangles, using the inherited erasePaint.
        triangeCanvas.drawCircle(widthTriangle / 2, heightTriangle, 1.05f * (widthFishka / 2 - 1), erasePaint);

        return triangel;
    }


    @Override
    public void prepareTrianglesGL(List<GLObject> mObjectsForDrawing) {
        // Both sprites must have been created by onSurfaceCreated before this runs.
        setupTriangleSprite(mRedTriangle, new int[]{0xFFBB0000, 0xFFFF0000, 0xFFBB0000});
        setupTriangleSprite(mGreenTriangle, new int[]{0xFF00BB77, 0xFF00FF88, 0xFF00BB77});
    }

    @Override
    public void drawTriangleGL(int number, boolean avalible, float[] viewMatrix, float[] projectionMatrix) {

        RectF rect = mTriangleRects[number];
        GLSprite triangle = avalible ? mGreenTriangle : mRedTriangle;

        // The sprite's height leaves out the heightCells groove, and its centre is shifted half a
        // groove away from it. For example, with top 100, height 200 and heightCells 20, a bottom
        // point is centred at y = 190 and a top point at y = 210.
        triangle.setSize(rect.width(), rect.height() - heightCells);

        if (number > 12) {
            // Top-half points reuse the same apex-up texture turned by 180 degrees.
            triangle.rotate(180.0f);
            triangle.setPosition((int) rect.centerX(), (int) (rect.top + rect.height() / 2 + heightCells / 2));
        } else {
            triangle.rotate(0);
            triangle.setPosition((int) rect.centerX(), (int) (rect.top + rect.height() / 2 - heightCells / 2));
        }
        triangle.onDraw(viewMatrix, projectionMatrix);
    }

    @Override
    public void onGLSurfaceDestroyed() {
        if (mRedTriangle != null) {
            mRedTriangle.onDestroy();
        }
        if (mGreenTriangle != null) {
            mGreenTriangle.onDestroy();
        }
    }

    @Override
    public void destroyTriangles() {
        // Assumes draw has filled every slot. Each stored copy is recycled here.
        for (Bitmap bitmap : mTrianglesTopBitmaps) {
            bitmap.recycle();
        }
        for (Bitmap bitmap : mTrianglesBottomBitmaps) {
            bitmap.recycle();
        }
    }

    public void drawDragon(Canvas canvas) {

        // These are half of the dragon's size, used for centring.
        int dragonWidth = mDragon.getWidth() / 2;
        int dragonheight = mDragon.getHeight() / 2;

        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        // MULTIPLY darkens the wood with the dragon's tones instead of painting over it.
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));

        // The first copy is centred on the right half's quarter point and vertically centred.
        canvas.drawBitmap(mDragon, 3 * (width - widthFishka) / 4 - dragonWidth, height / 2 - mDragon.getHeight() / 2, p);

        // mirrored copy for the left half of the board
        Matrix mat = new Matrix();

        mat.setScale(-1, 1);
        // After the -1 x-scale, the image spans from tx - w to tx, where tx is the x-translation
        // and w is the dragon's full width. For example, with width 840, widthFishka 40 and a 200
        // px dragon, tx = 210 + 50 + 20 = 280, so the copy covers x = 80 to 280.
        mat.postTranslate(width / 4 + dragonWidth / 2 + widthFishka / 2, height / 2 - mDragon.getHeight() / 2);

        canvas.drawBitmap(mDragon, mat, p);
    }

}
