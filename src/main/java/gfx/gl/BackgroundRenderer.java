/*
 * Draws an animated background made of two particle layers, a large star glow and smaller
 * sparkles, on top of SurfaceRenderer. The constructor sizes both emitters from dimension
 * resources. onSurfaceCreated builds their GL programs, textures and buffers, and onSurfaceChanged
 * passes the new screen size to them. Each frame clears the colour buffer and draws the glow
 * first, so the sparkles land on top of it.
 */
package gfx.gl;

import android.content.Context;
import android.opengl.GLES20;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.zalvario.games.longnards.R;

public class BackgroundRenderer extends SurfaceRenderer {

    private ParticleEmitter sparkleEmitter;
    private ParticleEmitter glowEmitter;

    public BackgroundRenderer(Context context) {
        super(context);
        int radiusMax = (int) context.getResources().getDimension(R.dimen._800dp);
        int radiusMin = (int) context.getResources().getDimension(R.dimen._400dp);
        int particleRadius = (int) context.getResources().getDimension(R.dimen._100dp);
        // Sparkles use a 100dp point size and grow for 400 ms. They then hold full size for
        // another 800 ms before they are removed.
        sparkleEmitter = new ParticleEmitter(R.drawable.sparkle, particleRadius, 800, 400, context.getResources());
        sparkleEmitter.setRadiusMax(radiusMax);
        sparkleEmitter.setRadiusMin(radiusMin);
        // This must be set before init runs, because init sizes the emitter's vertex buffer from
        // maxParticles.
        sparkleEmitter.setMaxParticles(60);

        int glowRadius = (int) context.getResources().getDimension(R.dimen._500dp);
        glowEmitter = new ParticleEmitter(R.drawable.bg_stars, glowRadius, 500, 300, context.getResources());
        glowEmitter.setRadiusMax(radiusMax);
        glowEmitter.setRadiusMin(radiusMin);
        glowEmitter.setMaxParticles(100);
    }

    @Override
    public void onDrawFrame(GL10 arg0) {
        // Clear the rendering surface.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // The glow is drawn first and the sparkles second, so the sparkles are blended over the
        // glow.
        glowEmitter.draw();
        sparkleEmitter.draw();

    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        super.onSurfaceChanged(unused, width, height);

        sparkleEmitter.resize(width, height);
        glowEmitter.resize(width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        super.onSurfaceCreated(unused, config);

        // super.onSurfaceCreated runs first, so the renderer can already load shaders when the
        // emitters call back into it.
        sparkleEmitter.init(this);
        glowEmitter.init(this);
    }

}
