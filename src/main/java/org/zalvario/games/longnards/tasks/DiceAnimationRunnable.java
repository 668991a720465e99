/*
 * Runs one dice-roll animation on a worker thread. It first seeds shared static state in
 * AnimatedDices: frame counters, colours, offsets, face values and centre. It then steps frames
 * about every DELAY ms, posting message 0 to the handler before each AnimatedDices.nextFrame call.
 * If the loop ends without interrupt() being called, it marks the dice finished and posts message
 * 5 with both dice values. isAlive reports whether run() is in progress, and interrupt() asks the
 * loop to stop early.
 */
package org.zalvario.games.longnards.tasks;

import android.os.Handler;
import android.os.Message;

import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import org.zalvario.games.longnards.grafics.AnimatedDices;
import org.zalvario.games.longnards.grafics.DrawMaster;

public class DiceAnimationRunnable implements Runnable {
	private Handler mHandler;
	/**
	 * Selects which die is animated in run() and saveResult(): 1 is the first die, -1 the second,
	 * and 2 both.
	 */
	public int count; //-1|1|2  
	private int mColor; //0|1
	private boolean isInverted;
	private volatile AtomicBoolean isInterrupted;
	private volatile AtomicBoolean isAlive;
	
	final static int DELAY = 60;  
	
	private final int dice1;
	private final int dice2;
	
	
	
	public DiceAnimationRunnable(int count, Handler mHandler, int color, boolean isInverted, int dice1, int dice2 ) {
		this.mHandler = mHandler;
		this.count = count;
		this.mColor = color;
		this.isInverted = isInverted;
		isInterrupted = new AtomicBoolean(false);
		isAlive = new AtomicBoolean(false);
		this.dice1 = dice1;
		this.dice2 = dice2;
		
			
	}

	public void run() {
		int max;
		isAlive.set(true);
		// Bound for the random horizontal offset. For example, a 1080x1920 screen with widthAnim
		// 60 gives 1080*14/15/4 - 60 = 192, so deltaX lies in 30..221. It is clamped to 1 because
		// nextInt needs a positive bound.
		max = Math.min(DrawMaster.screenWidth, DrawMaster.screenHeight) * 14 / 15 / 4 - AnimatedDices.widthAnim;			
		if(max <= 0) max = 1;
		long time;
		Random r = new Random();
		int k1 = 0, k2 = 0;
		// k1 and k2 stay 0 unless both dice are rolled and show a double. In that case the dice
		// get opposite vertical offsets, and max 1 makes nextInt return 0, so both start at
		// widthAnim/2.
		if(count == 2 && dice1 == dice2) {
			if(r.nextBoolean()) {k1 = -1; k2 = 1;}
			else {k1 = 1; k2 = -1;}
			max = 1;  //ne trymaem cyplyata na odnoi liniai esli vnachale dubl
		}	
		
		switch(count) {
		case 1: 
			AnimatedDices.no1 = 0;
			AnimatedDices.color1 = mColor;
			AnimatedDices.deltaX1 = r.nextInt(max)+AnimatedDices.widthAnim/2;
			AnimatedDices.deltaY1 = k1*AnimatedDices.widthAnim/2;
			AnimatedDices.diceValue1.set(dice1);

			break;
		case -1: 
			AnimatedDices.no2 = 0;
			AnimatedDices.color2 = mColor;
			AnimatedDices.deltaX2 = r.nextInt(max)+AnimatedDices.widthAnim/2;
			AnimatedDices.deltaY2 = k2*AnimatedDices.widthAnim/2;
			AnimatedDices.diceValue2.set(dice2);

			break;
		case 2: 	
			AnimatedDices.no1=0;
			AnimatedDices.no2=0;
			AnimatedDices.color1 = mColor;
			AnimatedDices.color2 = mColor;
			AnimatedDices.deltaX1 = r.nextInt(max)+AnimatedDices.widthAnim/2;
			AnimatedDices.deltaX2 = r.nextInt(max)+AnimatedDices.widthAnim/2;
			// Keeps the two horizontal offsets summing to at least 1.5 die widths; for example,
			// widthAnim 60 and deltaX1 40 force deltaX2 to at least 50.
			AnimatedDices.deltaX2 = Math.max(AnimatedDices.deltaX2, AnimatedDices.widthAnim*3/2-AnimatedDices.deltaX1);
			AnimatedDices.deltaY1 = (int)(k1*AnimatedDices.widthAnim*0.85f/2);
			AnimatedDices.deltaY2 = (int)(k2*AnimatedDices.widthAnim*0.85f/2);
			AnimatedDices.diceValue1.set(dice1);
			AnimatedDices.diceValue2.set(dice2);

			break;

		}
		// Colour 0 uninverted, or colour 1 inverted, centres the dice at three quarters of the
		// width (810 on a 1080 screen); otherwise at one quarter (270).
		if((mColor==0 && !isInverted )|| (mColor==1 && isInverted)){
			AnimatedDices.centerX = DrawMaster.screenWidth*3/4;
		} else {
			AnimatedDices.centerX = DrawMaster.screenWidth/4;
		}
		
		time = System.currentTimeMillis();
		// Stops once no1 or no2 passes 10 or interrupt() is called; only nextFrame advances those
		// counters.
		while((!isInterrupted.get())&&(AnimatedDices.no1<=10)&&(AnimatedDices.no2<=10)){
			long time1 = System.currentTimeMillis();
			// Skips until more than DELAY ms have passed since the last frame; the DELAY+1 sleep
			// below usually lets the next check pass at once.
			if((time1)<=(time+DELAY))continue;
			time = time1;
			mHandler.sendEmptyMessage(0);
			AnimatedDices.nextFrame(count);
			try {
				Thread.sleep(DELAY+1);

			} catch (InterruptedException e) {
				e.printStackTrace();
				isAlive.set(false);
				return;
			}
		}
		
		// After interrupt() nothing is saved or posted, so the handler never receives the dice
		// values for this roll.
		if(!isInterrupted.get()) {
			saveResult();
			Message m = Message.obtain();
			m.what = 5;
			m.arg1 = dice1;
			m.arg2 = dice2;
			mHandler.sendMessage(m);
		}
		isAlive.set(false);
	}
	
	public boolean isAlive(){
		return isAlive.get();
	}
	
	/**
	 * Sets the frame counter of each die this roll animated to -1, once a roll has completed
	 * without interruption.
	 */
	private void saveResult() {
		switch(count) {
		case 1: 
			AnimatedDices.no1=-1;
			break;
		case -1: 
			AnimatedDices.no2=-1;
			break;
		case 2: 
			AnimatedDices.no1=-1;
			AnimatedDices.no2=-1;


			break;
			
		}
		
	}

	public void interrupt() {
		isInterrupted.set(true);
	}
}
