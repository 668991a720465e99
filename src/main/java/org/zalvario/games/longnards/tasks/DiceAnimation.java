/*
 * Plays the dice-roll animation on its own thread by writing shared static fields in
 * AnimatedDices. It first sets the random offsets for the chosen die or dice. It then steps frames
 * at a fixed interval and sends message 0 before each frame, so the UI redraws. At the end it
 * fixes the rolled values, updates per-face counters in shared preferences when they exist, and
 * sends message 5.
 */
package org.zalvario.games.longnards.tasks;

import android.content.SharedPreferences;
import android.os.Handler;

import java.util.Random;

import org.zalvario.games.longnards.Lib;
import org.zalvario.games.longnards.engine.Desc;
import org.zalvario.games.longnards.grafics.AnimatedDices;
import org.zalvario.games.longnards.grafics.DrawMaster;

public class DiceAnimation extends Thread {

	static final int DELAY = 60;
	private Handler mHandler;
	private int count; // which dice to roll: -1 - second, 1 - first, 2 - both

	public DiceAnimation(int col, Handler handler) {
		mHandler = handler;
		count = col;
	}

	@Override
	public void run() {
		// d is the range for the random horizontal offset: a quarter of 14/15 of the shorter
		// screen side, minus the die width. For a 1080 px side and widthAnim 100 this gives 1008/4
		// - 100 = 152, so deltaX falls in 50..201. It is clamped to 1 because nextInt needs a
		// positive bound.
		int d = (Math.min(DrawMaster.screenWidth, DrawMaster.screenHeight) * 14 / 15)
				/ 4 - AnimatedDices.widthAnim;
		if (d <= 0)
			d = 1;
		Random rand = new Random();
		int m = 1, n = 1;
		// Doubles rolled as a pair: one die is pushed up and the other down, the choice is random,
		// and d = 1 makes nextInt return 0 so both start exactly widthAnim/2 across.
		if (count == 2 && (AnimatedDices.res1 == AnimatedDices.res2)) {
			if (rand.nextBoolean()) {
				m = -1;
				n = 1;
			} else {
				m = 1;
				n = -1;
			}
			d = 1;
		} else {
			// For a single die, or two different values, m and n are 0, so there is no vertical
			// offset.
			m = 0;
			n = 0;
		}

		switch (count) {
		case -1:
			AnimatedDices.no2 = 0;
			AnimatedDices.color2 = Desc.currentColor;
			AnimatedDices.deltaX2 = rand.nextInt(d) + AnimatedDices.widthAnim
					/ 2;
			AnimatedDices.deltaY2 = n * (AnimatedDices.widthAnim / 2);
			break;
		case 1:
			AnimatedDices.no1 = 0;
			AnimatedDices.color1 = Desc.currentColor;
			AnimatedDices.deltaX1 = rand.nextInt(d) + AnimatedDices.widthAnim
					/ 2;
			AnimatedDices.deltaY1 = m * (AnimatedDices.widthAnim / 2);
			break;
		case 2:
			AnimatedDices.no1 = 0;
			AnimatedDices.no2 = 0;
			AnimatedDices.color1 = Desc.currentColor;
			AnimatedDices.color2 = Desc.currentColor;
			AnimatedDices.deltaX1 = rand.nextInt(d) + AnimatedDices.widthAnim
					/ 2;
			AnimatedDices.deltaX2 = rand.nextInt(d) + AnimatedDices.widthAnim
					/ 2;
			// keep the second die from overlapping the first
			AnimatedDices.deltaX2 = Math.max(AnimatedDices.deltaX2,
					3 * AnimatedDices.widthAnim / 2 - AnimatedDices.deltaX1);
			// The vertical offset for the pair is scaled to 85% of half the die width.
			AnimatedDices.deltaY1 = (int) (AnimatedDices.widthAnim * m * 0.85f / 2);
			AnimatedDices.deltaY2 = (int) (AnimatedDices.widthAnim * n * 0.85f / 2);
			break;
		}

		long startTime = System.currentTimeMillis();
		// no1/no2 were reset to 0 above and nothing in this method increments them. The loop ends
		// once nextFrame's changes bring either one to 11, or when the thread is interrupted.
		while (!isInterrupted() && AnimatedDices.no1 < 11
				&& AnimatedDices.no2 < 11) {
			long curTime = System.currentTimeMillis();

			// Frames advance only after DELAY ms have passed since the last one, which caps the
			// rate at about one frame per 60 ms.
			if (curTime > startTime + DELAY) {
				startTime = curTime;
				mHandler.sendEmptyMessage(0);
				AnimatedDices.nextFrame(count);
				try {
					sleep(DELAY + 1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		// This runs after the loop, so the final values and counters are set only once the
		// animation has stopped.
		saveresultToPrefferance();
		mHandler.sendEmptyMessage(5);
	}

	/**
	 * Marks each rolled die as finished with no = -1 and copies res into diceValue. When Lib.shara
	 * is set, it also bumps the stored count for that face under key "d" + value; a roll of 4
	 * increments "d4".
	 */
	private void saveresultToPrefferance() {
		boolean preferance = (Lib.shara != null);
		SharedPreferences.Editor editor = null;
		if (preferance)
			editor = Lib.shara.edit();

		switch (count) {
		case -1:
			AnimatedDices.no2 = -1;
			AnimatedDices.diceValue2 = AnimatedDices.res2;
			if (preferance)
				editor.putLong("d" + AnimatedDices.res2,
						Lib.shara.getLong("d" + AnimatedDices.res2, 0) + 1);
			break;
		case 1:
			AnimatedDices.no1 = -1;
			AnimatedDices.diceValue1 = AnimatedDices.res1;
			if (preferance)
				editor.putLong("d" + AnimatedDices.res1,
						Lib.shara.getLong("d" + AnimatedDices.res1, 0) + 1);
			break;
		case 2:
			AnimatedDices.no1 = -1;
			AnimatedDices.diceValue1 = AnimatedDices.res1;
			if (preferance)
				editor.putLong("d" + AnimatedDices.res1,
						Lib.shara.getLong("d" + AnimatedDices.res1, 0) + 1);
			AnimatedDices.no2 = -1;
			AnimatedDices.diceValue2 = AnimatedDices.res2;
			if (preferance)
				editor.putLong("d" + AnimatedDices.res2,
						Lib.shara.getLong("d" + AnimatedDices.res2, 0) + 1);
			break;
		}

		// The editor exists only when preferences exist, and nothing is written until commit.
		if (preferance)
			editor.commit();

	}

}
