/*
 * Draws a nine-patch wooden frame and, inside its content padding, a rounded rectangle filled with
 * a repeating bitmap and outlined by a light stroke. onBoundsChange sizes the frame and computes
 * the inner rectangle that draw uses, so bounds must be set before drawing. getPadding reports the
 * frame padding plus the stroke width so content placed on top sits inside the outline.
 */
package app.ui;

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

import androidx.annotation.NonNull;

import org.zalvario.games.longnards.R;

public class BitmapBackgroundDrawable extends Drawable {
    private final Paint fillPaint;
    private final Paint strokePaint;
    private final float cornerRadius;
    private final int strokeWidth;
    private final RectF bounds = new RectF();
    private final NinePatchDrawable framePatch;
    private final Rect padding;

    public BitmapBackgroundDrawable(Bitmap bitmap, int strokeWidth, Resources resources) {
        // REPEAT on both axes tiles the bitmap across the rounded area instead of stretching it.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        // 12dp converted to pixels and truncated, e.g. density 2.625 gives 31.5, stored as 31.
        cornerRadius = (int) (12f * resources.getDisplayMetrics().density);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setShader(shader);


        this.strokeWidth = strokeWidth;
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(0xffeeeeee);
        strokePaint.setStrokeWidth(strokeWidth);

        // The cast holds only while R.drawable.dark_wood resolves to a nine-patch.
        framePatch = (NinePatchDrawable) resources.getDrawable(R.drawable.dark_wood);
        padding = new Rect();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // The frame is drawn first so the filled rectangle paints over its inner area.
        framePatch.draw(canvas);

        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, fillPaint);
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, strokePaint);
    }

    @Override
    public boolean getPadding(@NonNull Rect padding) {
        padding.left = strokeWidth + this.padding.left;
        padding.top = strokeWidth + this.padding.top;
        padding.right = strokeWidth + this.padding.right;
        padding.bottom = strokeWidth + this.padding.bottom;
        return true;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        this.bounds.set(bounds);

        framePatch.setBounds(bounds);
        // Fills padding with the frame's content insets, which getPadding also reuses.
        framePatch.getPadding(padding);
        this.bounds.left += padding.left;
        this.bounds.top += padding.top;
        this.bounds.right -= padding.right;
        this.bounds.bottom -= padding.bottom;

        // The outline is centred on the rectangle edge, so moving in by half the stroke keeps it
        // wholly inside, e.g. stroke 4 insets 2 px per side; integer division drops an odd
        // remainder.
        this.bounds.inset(strokeWidth / 2, strokeWidth / 2);
    }

    /**
     * Alpha and color filter reach only the fill; the frame and the stroke keep their own.
     */
    @Override
    public void setAlpha(int alpha) {
        fillPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

}
