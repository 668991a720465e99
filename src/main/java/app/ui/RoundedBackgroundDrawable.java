/*
 * Renders a board-style panel into an off-screen bitmap whenever bounds are set, then draws that
 * cached bitmap. setBounds paints the board2 image with rounded corners inset from the edges,
 * outlines it and wraps the result in a BitmapDrawable; draw, setAlpha and setColorFilter forward
 * to it and do nothing until a non-empty size has been set. Images come from the static
 * BoardRenderer.appResources, while the constructor's resources only back the final
 * BitmapDrawable.
 */
package app.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import org.zalvario.games.longnards.AppLog.AppLogger;
import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.grafics.BoardRenderer;

public class RoundedBackgroundDrawable extends Drawable {

    Resources resources;
    BitmapDrawable bitmapDrawable;
    /**
     * Gap in pixels between the drawable's edge and the rounded image and outline; 0 with the
     * one-argument constructor.
     */
    float inset;

    public RoundedBackgroundDrawable(Resources resources) {
        this.resources = resources;
    }

    public RoundedBackgroundDrawable(Resources resources, float inset) {
        this.resources = resources;
        this.inset = inset;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (bitmapDrawable != null){
            bitmapDrawable.draw(canvas);
        }
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        if (bitmapDrawable != null){
            bitmapDrawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        if (bitmapDrawable != null){
            bitmapDrawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        AppLogger.append2("RoundedBackGround", "getOpacity");
        if (bitmapDrawable == null){
            // With no cached bitmap nothing is drawn, so translucent is reported.
            return PixelFormat.TRANSLUCENT;
        }else {
            return bitmapDrawable.getOpacity();
        }
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // super runs first so getBounds matches the rectangle that is rendered next.
        super.setBounds(left, top, right, bottom);
        AppLogger.append2("RoundedBackGround", "setBounds l:" + left + " t:" + top + " r:" + right + " b:" + bottom);
        int width = right - left;
        int height = bottom - top;
        float inset = this.inset;
        int cellSize = BoardRenderer.screenWidth;
        // A zero size clears the cache and stops here, since Bitmap.createBitmap rejects zero
        // dimensions.
        if (height == 0 || width == 0) {
            bitmapDrawable = null;
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        BoardRenderer.appResources.getDrawable(R.drawable.border).setBounds(0, 0, width, height);
        Canvas canvas = new Canvas(bitmap);

        // The same radius rounds the image corners and the outline so the two edges coincide.
        float r = BoardRenderer.appResources.getDimension(R.dimen.corner_radius);

        // The inner image is the size less the inset on each side, e.g. 400x300 with inset 8 gives
        // 384x284; the cast truncates a fractional result, and an inset of half the smaller side
        // or more makes createBitmap fail.
        Bitmap roundBitmap = Bitmap.createBitmap((int) (width - inset * 2), (int) (height - inset * 2), Bitmap.Config.ARGB_8888);
        Canvas canvas2 = new Canvas(roundBitmap);
        Drawable drawable = BoardRenderer.appResources.getDrawable(R.drawable.board2);
        drawable.setBounds(0, 0, canvas2.getWidth(), canvas2.getHeight());
        drawable.draw(canvas2);

        RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(BoardRenderer.appResources, roundBitmap);
        rounded.setAntiAlias(true);
        rounded.setDither(true);
        rounded.setCornerRadius(r);
        rounded.setBounds(0, 0, roundBitmap.getWidth(), roundBitmap.getHeight());
        canvas.save();
        // Shifts the rounded image to start at the inset; save and restore keep the shift from
        // moving the outline drawn below.
        canvas.translate(inset, inset);
        rounded.draw(canvas);
        canvas.restore();


        Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBorderPaint.setStrokeWidth(2);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(0xFFE8C6AD);
        // The 2 px stroke is centred on the inset rectangle, so it overlaps the image edge by 1 px
        // on each side.
        canvas.drawRoundRect(new RectF(inset, inset, width - inset, height - inset), r, r, mBorderPaint);

        // Given this drawable's own absolute bounds, so the cached bitmap is drawn exactly where
        // this drawable sits.
        bitmapDrawable = new BitmapDrawable(resources, bitmap);
        bitmapDrawable.setBounds(left, top, right, bottom);
    }





}
