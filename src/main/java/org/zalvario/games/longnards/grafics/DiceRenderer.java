/*
 * Cuts three dice sprite strips into eleven-frame bitmaps and draws the two dice of a roll, either
 * mid-animation or at rest, each lit or dimmed by whether it can still be used. All state is
 * static: initRoll places both dice and stores their values, animateDice moves a die one step per
 * call, and drawDice paints what the indices and values describe. loadFrames must run first, since
 * it sets diceHeight and fills the frame arrays.
 */
package org.zalvario.games.longnards.grafics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import java.util.concurrent.atomic.AtomicInteger;

import org.zalvario.games.longnards.AppLog;
import org.zalvario.games.longnards.AppUtils;
import org.zalvario.games.longnards.R;

public final class DiceRenderer
{
	public static int diceHeight;

	public static int diceWidth;

	/**
	 * Frame index of the left die: -1 means at rest, and animateDice increments it; drawDice shows
	 * an animated face only for 1 to 10, so 0 and 11 draw nothing.
	 */
	public static volatile int leftIndex = -1;

	public static volatile int rightIndex = -1;

	static Bitmap dice31Frames[] = new Bitmap[11];

	static Bitmap dice52Frames[] = new Bitmap[11];

	static Bitmap dice64Frames[] = new Bitmap[11];

	static int leftX = 0;

	static int leftY = 0;

	static int rightX = 0;

	static int rightY = 0;

	public static int leftStepX;

	public static int bottomOffsetY;

	public static int topOffsetY;

	public static int rightStepX;

	public static int centerX;

	public static boolean allActive = false;

	public static int leftRollCount = 0;

	public static int rightRollCount = 0;

	public static boolean mirrored = false;

	public static volatile AtomicInteger leftValue = new AtomicInteger( 0 );

	public static volatile AtomicInteger rightValue = new AtomicInteger( 0 );

	public static void loadFrames( Resources res )
	{
		Drawable dice31d;
		if( AppUtils.dicesEnabled )
		{
			dice31d = res.getDrawable( R.drawable.dice31w );			
		}
		else
		{
			dice31d = res.getDrawable( R.drawable.dice31 );			
		}
		// The dice31 strip sets the frame size: each frame is a diceHeight square, and diceWidth
		// is the width of the whole strip.
		diceHeight = dice31d.getIntrinsicHeight( );
		diceWidth = dice31d.getIntrinsicWidth( );
		buildFrames( dice31d, dice31Frames );
		
		Drawable dice52d;
		if( AppUtils.dicesEnabled )
		{
			dice52d = res.getDrawable( R.drawable.dice52w );			
		}
		else
		{
			dice52d = res.getDrawable( R.drawable.dice52 );			
		}		

		buildFrames( dice52d, dice52Frames );
		
		Drawable dice64d;
		if( AppUtils.dicesEnabled )
		{
			dice64d = res.getDrawable( R.drawable.dice64w );
		}
		else
		{
			dice64d = res.getDrawable( R.drawable.dice64 );
		}
		buildFrames( dice64d, dice64Frames );
		
	}

	public static void initRoll( int roll, int left, int right )
	{
		leftIndex = -1;
		rightIndex = -1;

		leftY = BoardRenderer.screenHeight / 2;
		rightY = BoardRenderer.screenHeight / 2;
		if( ( roll == 0 && !mirrored ) || ( roll == 1 && mirrored ) )
		{
			centerX = BoardRenderer.screenWidth * 3 / 4;
		}
		else
		{
			centerX = BoardRenderer.screenWidth / 4;
		}
		// Example with width 800 and diceHeight 60: roll 0 unmirrored gives centerX 600, leftX 540
		// and rightX 660, while roll 1 unmirrored gives centerX 200.
		leftX = centerX - diceHeight;
		rightX = centerX + diceHeight;

		leftValue.set( left );
		rightValue.set( right );
	}

	public static void clear( )
	{
		AppLog.d( "APAI", "Dices clear" );
		leftValue.set( -1 );
		rightValue.set( -1 );
	}

	private static void drawDieFace( Canvas canvas, int x, int y, int value,
			int state )
	{
		try
		{
			// Each strip serves two values: 1, 2 and 4 play its frames forward and rest on frame
			// 10, while 3, 5 and 6 play it backwards through 10 - state and rest on frame 0; any
			// other value draws nothing.
			switch( value )
			{
			case 1:
				// x is already the left edge, but y arrives as the die's centre and is moved up to
				// its top edge.
				y -= diceHeight / 2;
				canvas.drawBitmap( dice31Frames[state], x, y, null );
				break;
			case 2:
				y -= diceHeight / 2;
				canvas.drawBitmap( dice52Frames[state], x, y, null );
				break;
			case 3:
				y -= diceHeight / 2;
				canvas.drawBitmap( dice31Frames[( 10 - state )], x, y, null );
				break;
			case 4:
				y -= diceHeight / 2;
				canvas.drawBitmap( dice64Frames[state], x, y, null );
				break;
			case 5:
				y -= diceHeight / 2;
				canvas.drawBitmap( dice52Frames[( 10 - state )], x, y, null );
				break;
			case 6:
				y -= diceHeight / 2;
				canvas.drawBitmap( dice64Frames[( 10 - state )], x, y, null );
				break;
			}
		}
		catch( ArrayIndexOutOfBoundsException r )
		{
			// frame index out of range: nothing is drawn
		}
	}

	private static Paint paint = new Paint( );

	private static void drawDieState( Canvas canvas, int x, int y, int value,
			boolean active )
	{
		// Usable dice, or all dice when allActive is set, draw fully opaque; the others use alpha
		// 150 and appear dimmed.
		if( active || allActive )
			paint.setARGB( 255, 255, 255, 255 );
		else
			paint.setARGB( 150, 150, 150, 150 );
		switch( value )
		{
		case 1:
			y -= diceHeight / 2;
			canvas.drawBitmap( dice31Frames[10], x, y, paint );
			break;
		case 2:
			y -= diceHeight / 2;
			canvas.drawBitmap( dice52Frames[10], x, y, paint );
			break;
		case 3:
			y -= diceHeight / 2;
			canvas.drawBitmap( dice31Frames[0], x, y, paint );
			break;
		case 4:
			y -= diceHeight / 2;
			canvas.drawBitmap( dice64Frames[10], x, y, paint );
			break;
		case 5:
			y -= diceHeight / 2;
			canvas.drawBitmap( dice52Frames[0], x, y, paint );
			break;
		case 6:
			y -= diceHeight / 2;
			canvas.drawBitmap( dice64Frames[0], x, y, paint );
			break;
		}
	}

	public static void drawDice( Canvas canvas, int[] candidates, int result )
	{
		// A result of -1 or -2, or a null candidates array, hides both dice.
		if( result != -1 && result != -2 && candidates != null )
		{
			if( leftIndex > 0 && leftIndex < 11 )
			{
				drawDieFace( canvas, leftX - diceHeight / 2, leftY, leftValue
						.get( ), leftIndex );
			}
			if( rightIndex > 0 && rightIndex < 11 )
			{
				drawDieFace( canvas, rightX - diceHeight / 2, rightY,
						rightValue.get( ), rightIndex );
			}

			// A resting die sits near the board centre: in portrait at screenHeight -
			// screenWidth/2 plus its offset, otherwise at half the screen height plus its offset.
			if( leftIndex == -1 && leftValue.get( ) > 0 )
			{
				if( BoardRenderer.screenHeight > BoardRenderer.screenWidth )
				{
					leftY = ( BoardRenderer.screenHeight
							- BoardRenderer.screenWidth / 2 + topOffsetY );
				}
				else
				{
					leftY = ( BoardRenderer.screenHeight / 2 + topOffsetY );
				}

				// Equal values with a nonzero result form a double, drawn as two overlapping
				// copies per die; candidates then needs four entries, with the left die using 0
				// and 1 and the right die using 2 and 3.
				if( leftValue.get( ) != rightValue.get( ) || result == 0 )
				{
					drawDieState( canvas, leftX - diceHeight / 2, leftY,
							leftValue.get( ), candidates[0] != 0 || result == 0 );
				}
				else
				{
					// With diceHeight 60 the copies have left edges at leftX - 21 and leftX + 21,
					// so the two 60-pixel bitmaps overlap by 18 pixels.
					drawDieState( canvas,
							(int) ( leftX - diceHeight / 2 + diceHeight * 0.15f ),
							leftY, leftValue.get( ), candidates[0] != 0 );
					drawDieState( canvas,
							(int) ( leftX + diceHeight / 2 - diceHeight * 0.15f ),
							leftY, leftValue.get( ), candidates[1] != 0 );
				}
			}
			if( rightIndex == -1 && rightValue.get( ) > 0 )
			{
				if( BoardRenderer.screenHeight > BoardRenderer.screenWidth )
				{
					rightY = ( BoardRenderer.screenHeight
							- BoardRenderer.screenWidth / 2 + bottomOffsetY );
				}
				else
				{
					rightY = ( BoardRenderer.screenHeight / 2 + bottomOffsetY );
				}
				
				if( leftValue.get( ) != rightValue.get( ) || result == 0 )
				{
					drawDieState( canvas, rightX - diceHeight / 2, rightY,
							rightValue.get( ), candidates[1] != 0 || result == 0 );
				}
				else
				{
					drawDieState( canvas,
							(int) ( rightX - diceHeight / 2 + diceHeight * 0.15f ),
							rightY, rightValue.get( ), candidates[2] != 0 );
					drawDieState( canvas,
							(int) ( rightX + diceHeight / 2 - diceHeight * 0.15f ),
							rightY, rightValue.get( ), candidates[3] != 0 );
				}
			}
		}
	}

	private static void buildFrames( Drawable dicesframes, Bitmap[] frames )
	{
		for( int i = 0; i < 11; i++ )
		{
			// Frame i is cut from the strip by shifting the drawable left by i * diceHeight; with
			// diceHeight 60, frame 3 shows strip pixels 180 to 239.
			frames[i] = Bitmap.createBitmap( diceHeight, diceHeight,
					Bitmap.Config.ARGB_8888 );
			Canvas canvas = new Canvas( frames[i] );
			dicesframes.setBounds( -( diceHeight * i ), 0, -( diceHeight * i )
					+ diceWidth, diceHeight );
			dicesframes.draw( canvas );
		}
	}

	public static void animateDice( int player )
	{
		int smallerSide = Math.min( BoardRenderer.screenWidth,
				BoardRenderer.screenHeight );
		
		// player -1 moves only the right die, 1 only the left and 2 both; any other value changes
		// nothing.
		switch( player )
		{
		// Each call restarts from centerX on the bottom edge, so the offset below depends only on
		// the current index and does not accumulate.
		case -1:
			rightX = centerX;
			rightY = BoardRenderer.screenHeight;
			break;
		case 1:
			leftX = centerX;
			leftY = BoardRenderer.screenHeight;
			break;
		case 2:
			leftX = centerX;
			leftY = BoardRenderer.screenHeight;
			rightX = centerX;
			rightY = BoardRenderer.screenHeight;
			break;
		default:
			break;
		}
		switch( player )
		{
		case -1:
			// Example: index 5, rightStepX 110, smallerSide 800 and bottomOffsetY 40 give x =
			// centerX + 50 and y = screenHeight - 1800/11 = screenHeight - 163; the index then
			// becomes 6 for the next draw.
			rightX += rightIndex * rightStepX / 11;
			rightY -= rightIndex * ( smallerSide / 2 - bottomOffsetY ) / 11;
			rightIndex++;
			break;
		case 1:
			// The left die mirrors this, moving left by leftStepX instead of right.
			leftX -= leftIndex * leftStepX / 11;
			leftY -= leftIndex * ( smallerSide / 2 - topOffsetY ) / 11;
			leftIndex++;
			break;
		case 2:
			leftX -= leftIndex * leftStepX / 11;
			leftY -= leftIndex * ( smallerSide / 2 - topOffsetY ) / 11;
			leftIndex++;

			rightX += rightIndex * rightStepX / 11;
			rightY -= rightIndex * ( smallerSide / 2 - bottomOffsetY ) / 11;
			rightIndex++;
			break;
		}
	}
}
