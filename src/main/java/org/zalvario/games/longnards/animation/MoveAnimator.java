/*
 * Plays a dice-roll animation on its own thread, driving rendering through static fields shared
 * with DiceRenderer. run first seeds those fields (which die or dice roll, step sizes, vertical
 * offsets, final values, horizontal centre), then ticks about every 60 ms, posting message 0 to
 * the handler and advancing the dice until a die index reaches 11 or interrupt is called. On
 * normal completion it resets the indices and posts message 5 carrying both values; isAlive
 * reports whether run is still executing.
 */
package org.zalvario.games.longnards.animation;

import android.os.Handler;
import android.os.Message;

import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import org.zalvario.games.longnards.grafics.BoardRenderer;
import org.zalvario.games.longnards.grafics.DiceRenderer;

public final class MoveAnimator implements Runnable {
	private Handler mHandler;
	/**
	 * Set by interrupt from another thread and polled each tick of run.
	 */
	private volatile AtomicBoolean cancelled;
	private volatile AtomicBoolean running;
	private int mColor;
	private boolean mirrored;
	/**
	 * Selects the dice: -1 only the right die, 1 only the left, 2 both.
	 */
	public int count;
	private final int firstValue;
	private final int secondValue;


	public MoveAnimator(int count, Handler handler, int color, boolean mirrored, final int firstValue, final int secondValue) {
		this.mHandler = handler;
		this.count = count;
		this.mColor = color;
		this.mirrored = mirrored;
		this.cancelled = new AtomicBoolean(false);
		this.running = new AtomicBoolean(false);
		this.firstValue = firstValue;
		this.secondValue = secondValue;
	}

	public void interrupt() {
		cancelled.set(true);
	}
	
	public boolean isAlive() {
		return running.get();
	}

	@Override
	public void run() {
		running.set(true);
		// Spread for the random horizontal step: a quarter of 14/15 of the shorter screen side
		// minus one die, e.g. 1080 wide gives 1080*14/15/4 - 100 = 152 with a 100 px die.
		int deltaX = Math.min(BoardRenderer.screenWidth, BoardRenderer.screenHeight) * 14 / 15 / 4
				- DiceRenderer.diceHeight;
		// Random.nextInt needs a positive bound, so a small screen falls back to 1.
		if (deltaX <= 0)
			deltaX = 1;
		Random random = new Random();
		int initialTopY = 0; 
		int initialBottomY = 0;
		// equal dice rolled together are spread apart vertically
		if (count == 2 && firstValue == secondValue) {
			// With bound 1 nextInt yields 0, so doubles move at a fixed step while one goes up and
			// one down.
			deltaX = 1;
			if (random.nextBoolean()){
				initialTopY = -1;
				initialBottomY = 1;
			} else {
				initialTopY = 1;
				initialBottomY = -1;
			}
		}
		
		switch (count) {
		case -1:
			DiceRenderer.rightIndex = 0;
			DiceRenderer.rightRollCount = mColor;
			DiceRenderer.rightStepX = random.nextInt(deltaX) + DiceRenderer.diceHeight / 2;
			DiceRenderer.bottomOffsetY = initialBottomY * DiceRenderer.diceHeight / 2;
			DiceRenderer.rightValue.set(secondValue);
			break;
		case 1:
			DiceRenderer.leftIndex = 0;
			DiceRenderer.leftRollCount = mColor;
			DiceRenderer.leftStepX = random.nextInt(deltaX) + DiceRenderer.diceHeight / 2;
			DiceRenderer.topOffsetY = initialTopY * DiceRenderer.diceHeight / 2;
			DiceRenderer.leftValue.set(firstValue);
			break;
		case 2:
			DiceRenderer.leftIndex = 0;
			DiceRenderer.rightIndex = 0;
			DiceRenderer.leftRollCount = mColor;
			DiceRenderer.rightRollCount = mColor;

			DiceRenderer.leftStepX = random.nextInt(deltaX) + DiceRenderer.diceHeight / 2;
			// Forces the two steps to sum to at least 1.5 dice heights; for doubles with a 100 px
			// die, left is 50 and right becomes max(50, 100) = 100.
			DiceRenderer.rightStepX = Math.max(
					DiceRenderer.rightStepX = random.nextInt(deltaX) + DiceRenderer.diceHeight / 2,
					3 * DiceRenderer.diceHeight / 2 - DiceRenderer.leftStepX);
			DiceRenderer.topOffsetY = (int) (initialTopY * DiceRenderer.diceHeight * 0.85f / 2);
			DiceRenderer.bottomOffsetY = (int) (initialBottomY * DiceRenderer.diceHeight * 0.85f / 2);
			DiceRenderer.leftValue.set(firstValue);
			DiceRenderer.rightValue.set(secondValue);
			break;
		}
		// Colour 0 unmirrored or colour 1 mirrored rolls in the right quarter of the screen; every
		// other case uses the left quarter.
		if (mColor == 0 && !mirrored || mColor == 1 && mirrored) {
			DiceRenderer.centerX = 3 * BoardRenderer.screenWidth / 4;
		} else {
			DiceRenderer.centerX = BoardRenderer.screenWidth / 4;
		}

		final int delayMsec = 60;
		long lastTime = System.currentTimeMillis();
		// Stops when cancelled or when either die index reaches 11, which animateDice is expected
		// to advance.
		while (!cancelled.get() && DiceRenderer.leftIndex < 11 && DiceRenderer.rightIndex < 11) {
			long now = System.currentTimeMillis();
			if (now <= lastTime + delayMsec)
				continue;
			lastTime = now;
			mHandler.sendEmptyMessage(0);
			
			DiceRenderer.animateDice(count);
			
			try {
				Thread.sleep(delayMsec + 1);
			} catch (InterruptedException e) {
				// An interrupted sleep ends the roll without resetting indices or sending the
				// completion message.
				e.printStackTrace();
				running.set(false);
				return;
			}
		}

		// A cancelled roll leaves DiceRenderer untouched and reports nothing.
		if (!cancelled.get()) {
			switch (count) {
			case -1:
				// Index -1 marks a die as no longer animating.
				DiceRenderer.rightIndex = -1;
				break;
			case 1:
				DiceRenderer.leftIndex = -1;
				break;
			case 2:
				DiceRenderer.leftIndex = -1;
				DiceRenderer.rightIndex = -1;
				break;
			}

			// tell the handler the roll animation has finished
			Message message = Message.obtain();
			message.what = 5;
			message.arg1 = firstValue;
			message.arg2 = secondValue;
			mHandler.sendMessage(message);
		}
		// Cleared on every exit path except an exception thrown from the loop.
		running.set(false);
	}
	

}
