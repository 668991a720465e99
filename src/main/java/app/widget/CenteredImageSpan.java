/*
 * An ImageSpan that centres its drawable vertically within the text line. The span also widens the
 * line's font metrics when the image is taller than the text. Both draw and getSize get the
 * drawable through a weakly cached lookup, so getDrawable is called again only after the cached
 * drawable has been garbage-collected.
 */
package app.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

public class CenteredImageSpan extends ImageSpan {
    /**
     * A weak reference lets the drawable be collected. resolveDrawable then fetches it again.
     */
    private WeakReference<Drawable> cachedDrawable;

    public CenteredImageSpan(Drawable imageDrawable) {
        super(imageDrawable, ALIGN_BOTTOM);
    }

    private Drawable resolveDrawable() {
        Drawable drawable = cachedDrawable != null ? cachedDrawable.get() : null;
        if (drawable == null) {
            drawable = getDrawable();
            cachedDrawable = new WeakReference<>(drawable);
        }

        return drawable;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable drawable = resolveDrawable();
        // save and restore keep the translate below from shifting whatever the canvas draws next.
        canvas.save();
        // Center the image vertically between the line's top and bottom
        int transY = top + (bottom - top - drawable.getBounds().height()) / 2;
        // For example, top 0, bottom 60 and an image 40 high give transY 10.
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        Drawable drawable = resolveDrawable();
        final Rect drawableBounds = drawable.getBounds();
        // fontMetricsInt is null when the caller only needs the width, and then the line metrics
        // are left alone.
        if (fontMetricsInt != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            final int fontHeight = fmPaint.bottom - fmPaint.top;
            final int drHeight = drawableBounds.height();
            if (drHeight > fontHeight) {
                // The extra height is split evenly above and below. A font from top -32 to bottom
                // 8 (40 high) and a 60-high image give yOffset 10, so top becomes -42 and bottom
                // becomes 18.
                final int yOffset = (drHeight - fontHeight) / 2;
                fontMetricsInt.ascent = fmPaint.ascent - yOffset;
                fontMetricsInt.descent = fmPaint.descent + yOffset;
                fontMetricsInt.top = fmPaint.top - yOffset;
                fontMetricsInt.bottom = fmPaint.bottom + yOffset;
            } else {
                // When the image fits, the line's ascent is set to the image's bottom edge above
                // the baseline and its descent to zero, replacing the font's own values.
                fontMetricsInt.ascent = -drawableBounds.bottom;
                fontMetricsInt.descent = 0;

                fontMetricsInt.top = fontMetricsInt.ascent;
                fontMetricsInt.bottom = 0;
            }
        }

        // The bounds' right edge is reported as the width, which equals the image width when the
        // bounds start at x = 0.
        return drawableBounds.right;
    }
}
