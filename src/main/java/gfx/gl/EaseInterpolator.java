/*
 * Maps progress 0..1 to a damped cosine rising from 0; an input of exactly 1 returns exactly 1.
 */
package gfx.gl;

import android.view.animation.Interpolator;

public class EaseInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        if (input == 1.0f) return 1.0f;
        return (float) (-Math.exp(-6.0f * input * input) * Math.cos(8.0f * input)) + 1.0f;
    }
}
