/*
 * Hosts the timing and letter drawing: the constructor stores the letter bitmap in a static field
 * of DrawMaster, and each redraw paints the timing first and then the letter over it.
 */
package org.zalvario.games.longnards.grafics;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import org.zalvario.games.longnards.R;

public class TimerView extends View{

	public static final String TAG="TimerView";
	
    public TimerView(Context context) {
        super(context);
        DrawMaster.letterBitmap = BitmapFactory.decodeResource( getResources(),  R.drawable.letter );     
    }

	@Override
	protected void onDraw(Canvas canvas) {
		DrawMaster.drawTiming(canvas);
		DrawMaster.drawLetter(canvas);
	}

}
