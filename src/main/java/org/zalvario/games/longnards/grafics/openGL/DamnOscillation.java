/*
 * Damped-oscillation interpolator. It returns 1 − e^(−resistance·t²)·cos(frequency·t): it starts
 * at 0, overshoots and settles around 1, and an input of exactly 1 returns 1.
 */
package org.zalvario.games.longnards.grafics.openGL;

import android.view.animation.Interpolator;

public class DamnOscillation implements Interpolator{
    public float  resistance = 6.f;       // damping factor
    public float  frequency = 8.f;   		 // oscillation frequency
 	 
 	     public float getInterpolation(float input) {
        if (input != 1.0f){
        	return (float) (1.f + (-Math.exp(- resistance * input * input) * Math.cos(frequency * input) ));
        }else
        {
        	return 1.0f;
        }
    };
}
