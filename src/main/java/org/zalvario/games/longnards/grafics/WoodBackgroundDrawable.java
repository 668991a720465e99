/*
 * Paints a rounded rectangle filled with a tiled bitmap and outlined by a light stroke, on top of
 * a nine-patch shadow. onBoundsChange stretches the shadow over the whole bounds and shrinks the
 * content rectangle by the shadow's padding and half the stroke width; draw then paints shadow,
 * fill and stroke in that order. getPadding reports stroke plus shadow padding so a view's content
 * sits inside the frame.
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

public final class WoodBackgroundDrawable extends Drawable {
    /**
     * The corner radius is 12 dp in pixels, for example 24 at density 2; the bitmap repeats in
     * both directions.
     */
    public WoodBackgroundDrawable(Bitmap bitmap, int strokeWidth, Resources resources) {
    	BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        final float density = resources.getDisplayMetrics().density;
		final int cornerRadius = (int) (12 * density);
		mCornerRadius = cornerRadius;

		mPaint = new Paint();
        mPaint.setAntiAlias(true);
        
		mPaint.setShader(shader);

		// рамка

		this.strokeWidth = strokeWidth;

		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(0xFFEEEEEE);
		strokePaint.setStrokeWidth(this.strokeWidth);

		// тень

		shadowDrawable = (NinePatchDrawable) resources
				.getDrawable(R.drawable.aa_rounded_shadow);
		// Filled from the shadow in onBoundsChange; before any bounds are set it stays all zeros,
		// so getPadding then reports only the stroke width.
		shadowPadding = new Rect();
	}

	private final Paint mPaint;
	private final RectF contentRect = new RectF();
	private final Paint strokePaint;
	private final int strokeWidth;
	private final NinePatchDrawable shadowDrawable;
	private final Rect shadowPadding;
	private final float mCornerRadius;

	/**
	 * The shadow goes first so the fill and stroke cover its inner part.
	 */
	@Override
	public final void draw(final Canvas canvas) {
		shadowDrawable.draw(canvas);
		canvas.drawRoundRect(contentRect, mCornerRadius, mCornerRadius, mPaint);
		canvas.drawRoundRect(contentRect, mCornerRadius, mCornerRadius,
				strokePaint);
	}

	@Override
	public final int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
	
	@Override
	public final boolean getPadding(Rect padding) {
		padding.left = strokeWidth + shadowPadding.left;
		padding.top = strokeWidth + shadowPadding.top;
		padding.right = strokeWidth + shadowPadding.right;
		padding.bottom = strokeWidth + shadowPadding.bottom;

		return true;
	}

	/**
	 * The stroke is centered on the path, so half its width is inset to keep it inside. Example:
	 * bounds 0..200, shadow padding 10, stroke 4 give a rectangle from 12 to 188.
	 */
	@Override
	protected final void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		
		contentRect.set(bounds);
		shadowDrawable.setBounds(bounds);
		shadowDrawable.getPadding(shadowPadding);
		
		contentRect.left += shadowPadding.left;
		contentRect.top += shadowPadding.top;
		contentRect.right -= shadowPadding.right;
		contentRect.bottom -= shadowPadding.bottom;
		
		contentRect.inset(strokeWidth / 2, strokeWidth / 2);
	}

	/**
	 * Alpha and the color filter reach only the fill paint, not the stroke or the shadow.
	 */
	@Override
	public final void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public final void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}
}
