/*
 * Draws two particle layers, glow points and stars, on top of what the base renderer draws each
 * frame. Sizes and radii come from dimension resources in the constructor, and the surface
 * callbacks pass the view size and GL setup on to both particle systems.
 */
package org.zalvario.games.longnards.grafics.openGL;

import android.content.Context;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.zalvario.games.longnards.R;

public final class GameOverGlow extends ShaderRenderer {
    private ParticleSystem pointGlow;
    private ParticleSystem starParticles;

    public GameOverGlow(Context context) {
        super(context);
        // create point system
        mContext.getResources().getDimension(R.dimen.game_over_glow_points_width);
        // Both particle systems share these radius limits, cast to whole pixels.
        float clHeight = mContext.getResources().getDimension(R.dimen.game_over_glow_points_height);
        mContext.getResources().getDimension(R.dimen.game_over_glow_points_min_width);
        float clMinHeight = mContext.getResources().getDimension(R.dimen.game_over_glow_points_min_height);

        // stars
        float w = mContext.getResources().getDimension(R.dimen.game_over_glow_star_size);
        // The (int) cast truncates the star size from the resource, so 23.7 pixels becomes 23.
        starParticles = new ParticleSystem(R.drawable.bigstar, (int)w, 800, 400, mContext.getResources());
        starParticles.setMaxRadius((int)clHeight);
        starParticles.setMinRadius((int)clMinHeight);
        // At most 30 stars, against 50 glow points below.
        starParticles.setMaxParticles(30);

        // points
        w = mContext.getResources().getDimension(R.dimen.game_over_glow_point_size);
        pointGlow = new ParticleSystem(R.drawable.glow_, (int) w, 500, 300, mContext.getResources());
        pointGlow.setMaxRadius((int)clHeight);
        pointGlow.setMinRadius((int)clMinHeight);
        pointGlow.setMaxParticles(50);
    }

    @Override
    public final void onDrawFrame(final GL10 glUnused) {
        // The base frame is drawn first, then the points, then the stars, so stars are drawn after
        // the glow points.
        super.onDrawFrame(glUnused);
        pointGlow.onDraw();
        starParticles.onDraw();
    }


    @Override
    public final void onSurfaceChanged(GL10 glUnused, int w, int h) {
        super.onSurfaceChanged(glUnused, w, h);
        // Both systems receive the new surface size after the base renderer has handled it.
        starParticles.setViewSize(w, h);
        pointGlow.setViewSize(w, h);
    }

    @Override
    public final void onSurfaceCreated(final GL10 glUnused, final EGLConfig config) {
        super.onSurfaceCreated(glUnused, config);
        // GL setup for each system runs after the base renderer's own setup, inside the GL
        // thread's surface-created callback, and is handed this renderer.
        starParticles.initGl(this);
        pointGlow.initGl(this);
    }
}
