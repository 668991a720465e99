package org.zalvario.games.longnards.grafics.openGL;

import android.view.animation.Interpolator;

public final class ElasticInterpolator implements Interpolator {

    // Input parameter is linear time (0 .. 1)
    // Output is animation progress including damping and bounce
    public float frequency = 8.0f;
    public float decay = 6.0f;

    @Override
    public final float getInterpolation(float time) {
        // Forces an exact end value, because the formula gives 1 - e^-6 * cos 8, about 1.0004, at
        // time 1.
        if (time == 1.0f)
            return 1.0f; // Stop bounce at last frame

        // Damping envelope, falls from 1 as time grows
        double friction = Math.exp(-decay * time * time);

        // Oscillation phase
        double decoupling = frequency * time;
        // Starts at 0 when time is 0, since 1 - 1 * cos 0 is 0. It overshoots 1 and settles there
        // as the exponential envelope dies out.
        return 1.0f + (float) (-friction * Math.cos(decoupling));
    }
}
