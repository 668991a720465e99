/*
 * Logs each measure and layout pass of a plain View at error level under the tag "APAI", after the
 * superclass has done the work. It logs the measured width and height, and the left, top, right
 * and bottom bounds.
 */
package org.zalvario.games.longnards.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

public class LoggingView extends View {
    public LoggingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Log.e("APAI", "onLayout l:" + left + "  t:" + top + " r:" + right + " b:" + bottom);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Read after super.onMeasure, so the logged values are the size that call just set.
        Log.e("APAI",new StringBuilder(" View: measure:").append(getMeasuredWidth()).append("  ").append(getMeasuredHeight()).toString());
    }

    public LoggingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
