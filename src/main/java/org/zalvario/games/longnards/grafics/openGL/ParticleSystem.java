/*
 * Keeps a set of point sprites scattered in a ring around the origin. Each frame it adds a few,
 * grows each one in, holds it at full size and then drops it. Call order matters: setMaxParticles
 * must come before initGl, which sizes the vertex buffer from it, and setViewSize and both radii
 * must come before the first onDraw. Each onDraw spawns, ages and removes particles, writes them
 * into the buffer and draws them in one additive-blended GL_POINTS call with its own program.
 */
package org.zalvario.games.longnards.grafics.openGL;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.zalvario.games.longnards.R;

public final class ParticleSystem {
    public static final Interpolator INTERPOLATOR = new AccelerateDecelerateInterpolator();
    /**
     * The thresholds rise and end at 1.0. Since nextFloat is below 1, the spawn loop always stops
     * at some index.
     */
    public static final float[] burstThresholds = new float[] {
            0.2857143f, 0.52380955f, 0.71428573f, 0.85714287f, 0.95238096f, 1.0f
    };

    private int minRadius;
    private int maxRadius;
    private int viewWidth;
    private int viewHeight;

    private FloatBuffer vertexBuffer;
    protected int positionAttribute;
    protected int sizeAttribute;
    protected int textureUniform;
    private GLTexture texture;

    private int program;
    private Resources mResources;
    private int textureResId;
    /**
     * This is the upper bound on live particles and on the number of slots in the vertex buffer.
     */
    private int maxParticles;
    private int particleSize;
    private int fadeTime;
    private int lifetime;

    private PointF scratchPoint;
    private Random random = new Random();
    List<Particle> particles = new ArrayList<>();

    public ParticleSystem(int textureResId, int particleSize, int fadeTime, int lifetime, Resources resources){
        this.mResources = resources;
        this.textureResId = textureResId;
        this.particleSize = particleSize;
        this.fadeTime = fadeTime;
        this.lifetime = lifetime;
        scratchPoint = new PointF();
    }

    public final void setMaxParticles(int maxParticles) {
        this.maxParticles = maxParticles;
    }

    public final void initGl(ShaderRenderer renderer) {
        program = ShaderRenderer.createProgram(
                renderer.readRawResource(R.raw.part_system_vertex_shader),
                renderer.readRawResource(R.raw.part_system_fragment_shader),
                new String[] {"a_position", "a_size"});

        final Bitmap bitmap = BitmapFactory.decodeResource(mResources, textureResId);
        texture = new GLTexture(bitmap, true);

        // Each particle takes four floats (x, y, z, size) of four bytes each.
        vertexBuffer = ByteBuffer.allocateDirect(maxParticles*4*4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        final float[] d = new float[maxParticles*4];
        vertexBuffer.put(d).position(0);
        textureUniform = GLES20.glGetUniformLocation(program, "u_texture");

        positionAttribute = GLES20.glGetAttribLocation(program, "a_position");
        sizeAttribute = GLES20.glGetAttribLocation(program, "a_size");
    }


    public final void onDraw() {
        // Number of particles to spawn this frame, picked by cumulative thresholds
        final float rnd = random.nextFloat();
        int newParticles = 0;
        for (int i = 0; i < burstThresholds.length; i++) {
            if (rnd <= burstThresholds[i]) {
                // The index is the spawn count, from 0 to 5. For example, rnd 0.6 first fits
                // 0.71428573 at index 2, so two particles are added.
                newParticles = i;
                break;
            }
        }

        for (int i = 0; i < newParticles; i++) {
            // Spawning stops at maxParticles, so the buffer filled below never needs more slots
            // than it was given.
            if (particles.size() >= maxParticles) {
                break;
            }

            final Particle particle = new Particle();

            final double angle = (random.nextFloat()*2 - 1.0f)*Math.PI;
            // The pixel radius runs from minRadius to maxRadius - 1 and is divided by the view
            // height. maxRadius must exceed minRadius because nextInt needs a positive bound. For
            // example, 50, 150 and height 1000 give 0.05 to 0.149.
            final double radius = (random.nextInt(maxRadius - minRadius) + minRadius)/(float)viewHeight;
            scratchPoint.x = (float) (radius * Math.cos(angle));
            scratchPoint.y = (float) (radius * Math.sin(angle));
            particle.position[0] = scratchPoint.x;
            particle.position[1] = scratchPoint.y;

            particle.startTime = SystemClock.uptimeMillis();
            particles.add(particle);
        }

        final long timeNow = SystemClock.uptimeMillis();
        // Walking backwards lets remove(i) drop an item without skipping the one after it.
        for (int i = particles.size() - 1; i >= 0; i--) {
            final Particle particle = particles.get(i);
            if (particle.startTime + lifetime + fadeTime < timeNow) {
                particles.remove(i);
            } else if (particle.startTime + lifetime > timeNow) {
                // During the lifetime, size follows the ease-in-out curve from 0 to particleSize,
                // so half the lifetime gives half size. Size then stays at particleSize until
                // lifetime plus fadeTime has passed, after which the particle is removed.
                final float ageRatio = (timeNow - particle.startTime) / (float)lifetime;
                particle.size = INTERPOLATOR.getInterpolation(ageRatio) * (float)particleSize;
            } else {
                particle.size = particleSize;
            }
        }

        //Update buffer
        int offset = 0;
        for (final Particle particle : particles) {
            vertexBuffer.put(offset*4, particle.position[0]);
            vertexBuffer.put(offset*4 + 1, particle.position[1]);
            // z is fixed at 1 because the position attribute reads three floats.
            vertexBuffer.put(offset*4 + 2, 1f);
            vertexBuffer.put(offset*4 + 3, particle.size);
            offset++;
        }

        //Drawing
        GLES20.glUseProgram(this.program);

        vertexBuffer.position(0);
        // The 16-byte stride steps one particle at a time, and the size attribute below starts at
        // float 3 of the same buffer.
        GLES20.glVertexAttribPointer(positionAttribute, 3, GLES20.GL_FLOAT, false, 16, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionAttribute);

        vertexBuffer.position(3);
        GLES20.glVertexAttribPointer(sizeAttribute, 1, GLES20.GL_FLOAT, false, 16, vertexBuffer);
        GLES20.glEnableVertexAttribArray(sizeAttribute);

        //texture
        GLES20.glEnable(GLES20.GL_BLEND);
        // Source alpha is added to the destination without dimming it, so overlapping particles
        // brighten.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getTextureId());
        GLES20.glEnable(GLES20.GL_TEXTURE_2D);
        GLES20.glUniform1i(textureUniform, 0);
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, particles.size());

    }


    public final void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    public final void setMinRadius(int minRadius) {
        this.minRadius = minRadius;
    }

    public final void setMaxRadius(int maxRadius) {
        this.maxRadius = maxRadius;
    }

    public static final class Particle {
        public float[] position = new float[2];
        public long startTime;
        public float size;
    }
}
