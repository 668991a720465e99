/*
 * Fills a rounded rectangle with a repeating bitmap, outlines it with a light gray stroke, and
 * draws a nine-patch shadow beneath it. onBoundsChange shrinks the fill area by the shadow's
 * padding and half the stroke so the stroke stays inside the shadow's inner edge; getPadding
 * reports that same space to the hosting view. The corner radius is 12 dp, so at density 2.0 it is
 * 24 pixels.
 */
package org.zalvario.games.longnards.grafics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import org.zalvario.games.longnards.R;

public class RoundedShadowDrawable extends Drawable {
    private final Paint mPaint;
    private final RectF mRect = new RectF();
    private final float mCornerRadius;

    private final Paint mBorderPaint;
    private final int mStrokeWidth;

    private final NinePatchDrawable mShadowDrawable;
    private final Rect mShadowPadding;

    public RoundedShadowDrawable(Bitmap bitmap, int strokeWidth, Resources res) {

        // REPEAT tiles the bitmap in both directions, so a bitmap smaller than the bounds still
        // fills the whole shape.
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        mCornerRadius = (int) (12 * res.getDisplayMetrics().density);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setShader(bitmapShader);

        mStrokeWidth = strokeWidth;
        mBorderPaint = new Paint();
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(0xffeeeeee);
        mBorderPaint.setStrokeWidth(mStrokeWidth);

        mShadowDrawable = (NinePatchDrawable) res.getDrawable(R.drawable.aa_rounded_shadow);
        mShadowPadding = new Rect();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        mRect.set(bounds);
        mShadowDrawable.setBounds(bounds);
        // Fills mShadowPadding with the nine-patch padding; until the first bounds change it stays
        // all zeros.
        mShadowDrawable.getPadding(mShadowPadding);

        mRect.left += mShadowPadding.left;
        mRect.top += mShadowPadding.top;
        mRect.right -= mShadowPadding.right;
        mRect.bottom -= mShadowPadding.bottom;

        // Insetting by half the stroke keeps the stroke, which is centered on the path, inside the
        // area: bounds 0,0,200,100 with shadow padding 4 per side and stroke 2 give 5,5,195,95. An
        // odd stroke rounds down, so a stroke of 3 insets by 1.
        mRect.inset(mStrokeWidth / 2, mStrokeWidth / 2);
    }

    @Override
    public void draw(Canvas canvas) {
        // The shadow goes first so the fill and border cover its center.
        mShadowDrawable.draw(canvas);
        canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mPaint);
        canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mBorderPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Only the fill takes the alpha; the border and shadow stay opaque.
        mPaint.setAlpha(alpha);
    }

    @Override
    public boolean getPadding(Rect padding) {
        // Content is kept clear of both the stroke and the shadow; called before any bounds
        // change, this reports only the stroke width.
        padding.left = mStrokeWidth + mShadowPadding.left;
        padding.top = mStrokeWidth + mShadowPadding.top;
        padding.right = mStrokeWidth + mShadowPadding.right;
        padding.bottom = mStrokeWidth + mShadowPadding.bottom;
        return true;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Rounded corners and the shadow leave transparent pixels, so the drawable is never
        // reported opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
