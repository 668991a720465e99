/*
 * Measures an image view as a square: the usual image view measurement runs first, then both sides
 * are cut to the smaller of its measured width and height.
 */
package org.zalvario.games.longnards.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {
    public SquareImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SquareImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //Snap to the smaller side
        int side = Math.min(getMeasuredWidth(), getMeasuredHeight());
        // A view measured at 400 by 300 has a side of 300 and reports 300 by 300. This call
        // replaces the size the superclass set.
        setMeasuredDimension(side, side);
    }
}
