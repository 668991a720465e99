/*
 * Measures a frame layout as a square whose side is the smaller of the width and height that the
 * normal frame layout measurement gives. Positioning of children is left to the superclass.
 */
package org.zalvario.games.longnards.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SquareFrameLayout extends FrameLayout {
    public SquareFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SquareFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //Snap to the smaller side
        int side = Math.min(getMeasuredWidth(), getMeasuredHeight());

        // If the superclass measures 1080 by 1500, this reports 1080 by 1080. Children keep the
        // sizes that super.onMeasure gave them.
        setMeasuredDimension(side, side);
    }
}
