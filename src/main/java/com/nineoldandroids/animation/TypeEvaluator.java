package com.nineoldandroids.animation;

/**
 * Evaluator for property animations
 * 
 * @param <T>
 *            the type of value to animate
 */
public interface TypeEvaluator<T> {

	/**
	 * Evaluator for property animations
	 * 
	 * @param fraction
	 *            current fraction of the animation. Ranges from [0..1]
	 * @param startValue
	 *            start value
	 * @param endValue
	 *            end value
	 * @return the value for the given fraction
	 */
	public T evaluate(float fraction, T startValue, T endValue);
}
