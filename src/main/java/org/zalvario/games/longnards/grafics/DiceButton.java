/*
 * Draws a dice-roll button, pressed or unpressed, centred vertically on the side of the screen
 * that belongs to the player to move. It stores the drawn bounds in rect so that containsPoint can
 * hit-test touches. The state setters pick the bitmap, and rect only changes when draw runs.
 */
package org.zalvario.games.longnards.grafics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.engine.Desc;

public final class DiceButton
{
	private Bitmap unpressedBitmap;
	private Bitmap pressedBitmap;
	/**
	 * 0 draws nothing, 1 draws the unpressed bitmap and 2 the pressed one; volatile makes a write
	 * from one thread visible to the thread that draws.
	 */
	private volatile int state = 0;
	private int x;
	private int y;
	
	public DiceButton(Resources res)
	{
		pressedBitmap = BitmapFactory.decodeResource(res, R.drawable.button_dice_press);
		unpressedBitmap = BitmapFactory.decodeResource(res, R.drawable.button_dice_unpress);
	}
	
	public final void setActive()
	{
		state = 1;
	}
	
	public final void setPressed()
	{
		state = 2;
	}
	
	public final void setReleased()
	{
		state = 0;
	}
	
	public final int getState()
	{
		return state;
	}
	
	public final void draw(Canvas canvas, boolean mirror)
	{
		y = BoardRenderer.screenHeight / 2;
		int offset = BoardRenderer.screenWidth / 16;
	
		// Example with width 800: offset is 50, so x is 750*3/4 = 562 on this branch and 750/4 =
		// 187 otherwise.
		if((Desc.isWhiteTurn() && !mirror) || (Desc.isBlackTurn() && mirror))
		{
			x = (BoardRenderer.screenWidth - offset) * 3 / 4;
		}
		else
		{
			x = (BoardRenderer.screenWidth - offset) / 4;
		}
		
		switch(state)
		{
			case 1:
				canvas.drawBitmap(unpressedBitmap, x - unpressedBitmap.getWidth()/2, y - unpressedBitmap.getHeight()/2, null);
				rect = new Rect( x - unpressedBitmap.getWidth()/2,  y - unpressedBitmap.getHeight()/2, x + unpressedBitmap.getWidth()/2,  y + unpressedBitmap.getHeight()/2);
				break;
			case 2:
				canvas.drawBitmap(pressedBitmap, x - pressedBitmap.getWidth()/2, y - pressedBitmap.getHeight()/2, null);
				rect = new Rect( x - pressedBitmap.getWidth()/2,  y - pressedBitmap.getHeight()/2, x + pressedBitmap.getWidth()/2,  y + pressedBitmap.getHeight()/2);
				break;
		}		
	}

	public Rect rect = new Rect();
	
	public final boolean containsPoint(int x, int y)
	{
		return rect.contains(x, y);
	}
}
