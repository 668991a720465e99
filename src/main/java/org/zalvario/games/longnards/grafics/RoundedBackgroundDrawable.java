/*
 * Drawable that paints a rounded button bitmap from BoardRenderer.createButtonBitmap and rebuilds
 * it to fit whenever setBounds is called. draw, setAlpha and setColorFilter forward to the current
 * BitmapDrawable and do nothing while none exists, that is before bounds are set or after
 * zero-size bounds.
 */
package org.zalvario.games.longnards.grafics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.zalvario.games.longnards.AppLog;

public final class RoundedBackgroundDrawable extends Drawable {

    /**
     * Passed to each new BitmapDrawable, which takes its target density from it.
     */
    Resources resources;
    BitmapDrawable bitmapDrawable;

    float cornerRadius;

    /**
     * Without a radius, cornerRadius keeps its default of 0.
     */
    public RoundedBackgroundDrawable(Resources resources) {
        this.resources = resources;
    }

    public RoundedBackgroundDrawable(Resources resources, float cornerRadius) {
        this.resources = resources;
        this.cornerRadius = cornerRadius;
    }

    @Override
    public final void draw(@NonNull Canvas canvas) {
        if (null != bitmapDrawable)
            bitmapDrawable.draw(canvas);

    }

    @Override
    public final int getOpacity() {
        AppLog.d("RoundedBackGround", "getOpacity");
        // Reports translucent while no bitmap exists, otherwise the bitmap's own opacity.
        return bitmapDrawable == null ? PixelFormat.TRANSLUCENT : bitmapDrawable.getOpacity();
    }

    @Override
    public final void setAlpha(@IntRange(from = 0, to = 255) final int alpha) {
        if (null != bitmapDrawable)
            bitmapDrawable.setAlpha(alpha);
    }

    @Override
    public final void setBounds(int left, int top, int right, int bottom) {
        // The superclass call comes first, so getBounds reflects the new bounds even when the size
        // is zero and no bitmap is built.
        super.setBounds(left, top, right, bottom);

        AppLog.d("RoundedBackGround", (new StringBuilder("setBounds l:")).append(left).append(" t:").append(top).append(" r:").append(right).append(" b:").append(bottom).toString());

        // Each setBounds call allocates a new bitmap sized right minus left by bottom minus top,
        // e.g. bounds 10,20,110,60 give 100 by 40. Alpha or a color filter set earlier is not
        // carried over to the new BitmapDrawable. Zero-size bounds draw nothing.
        if (right - left == 0 || bottom - top == 0) {
            bitmapDrawable = null;
            return;
        }
        Bitmap bitmap = BoardRenderer.createButtonBitmap(right - left, bottom - top, cornerRadius);
        bitmapDrawable = new BitmapDrawable(resources, bitmap);
        // The inner drawable gets the same bounds, so it draws at the outer drawable's position on
        // the canvas.
        bitmapDrawable.setBounds(left, top, right, bottom);
    }

    @Override
    public final void setColorFilter(@Nullable ColorFilter filter) {
        if (null != bitmapDrawable)
            bitmapDrawable.setColorFilter(filter);
    }
}
