/*
 * Blends two packed ARGB colour integers by interpolating each 8-bit channel linearly for an
 * animation fraction.
 */
package com.nineoldandroids.animation;

public class ArgbEvaluator implements TypeEvaluator {

	@Override
	public Object evaluate(float fraction, Object startValue, Object endValue) {
		int startInt = (Integer) startValue;
		int startA = (startInt >> 24);
		int startR = (startInt >> 16) & 0xff;
		int startG = (startInt >> 8) & 0xff;
		int startB = startInt & 0xff;
		int endInt = (Integer) endValue;
		int endA = (endInt >> 24);
		int endR = (endInt >> 16) & 0xff;
		int endG = (endInt >> 8) & 0xff;
		int endB = endInt & 0xff;
		// Each channel is its start value plus the truncated fraction of the difference, shifted
		// back into place; red going from 0 to 255 at fraction 0.5 gives 0 + (int) 127.5 = 127.
		return (int)((startA + (int)(fraction * (endA - startA)))
				<< 24) |
				(int)((startR + (int)(fraction * (endR - startR)))
						<< 16) |
						(int)((startG + (int)(fraction * (endG - startG)))
								<< 8) |
								(int)((startB + (int)(fraction * (endB - startB))));
	}

}
