/*
 * Spawns textured point sprites at random spots in a ring around the centre and draws them with
 * additive blending. Setup runs in order: construct, set the radii and particle limit, call init
 * on the GL thread, then call resize. init allocates the vertex buffer from maxParticles, and draw
 * divides by the stored screen height. Each draw spawns a random number of particles and grows
 * each one over durationMs. A particle then holds full size for lingerMs and is removed. The
 * survivors are packed into the buffer and drawn in one call.
 */
package gfx.gl;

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

public class ParticleEmitter {

    /**
     * These are cumulative thresholds. The index of the first one at or above a random value
     * becomes the number of particles spawned this frame. Example: 0.2 gives 0, 0.6 gives 2, and
     * 0.97 gives 5.
     */
    public static final float[] spawnThresholds = new float[]{
            0.285714285714f, //1/3.5
            0.523809523810f, //1/1.91
            0.714285714286f, //1/1.4
            0.857142857143f, //1/1.167
            0.952380952381f, //1/1.05
            1 //1/1
    };
    /**
     * Shared by all emitters. It gives an S-shaped growth from 0 to full size.
     */
    public static final Interpolator fadeInterpolator = new AccelerateDecelerateInterpolator();
    private Random random;

    private FloatBuffer vertexBuffer;

    private int maxParticles;
    List<Particle> particles;
    private PointF tmpPoint;
    private Resources resources;
    private int particleSize;
    private int textureResId;

    //opengl
    private int program;
    /**
     * This stays 0 until resize is called. Spawn radii are fractions of this height.
     */
    private int screenHeight;
    protected int textureUniform;
    protected int positionAttrib;
    protected int sizeAttrib;
    private GlTexture texture;

    private int radiusMax, radiusMin;

    private int lingerMs;
    private int durationMs;

    public ParticleEmitter(int resourceId, int particleSize, int lingerMs, int durationMs, Resources resources) {
        random = new Random();
        particles = new ArrayList<>();
        this.resources = resources;
        textureResId = resourceId;
        this.particleSize = particleSize;
        this.lingerMs = lingerMs;
        this.durationMs = durationMs;
        tmpPoint = new PointF();
    }

    public void init(SurfaceRenderer renderer) {
        String vs = renderer.loadString(R.raw.particle_vertex), fs = renderer.loadString(R.raw.particle_frag);
        program = renderer.createProgram(vs, fs, new String[] {"a_position", "a_size"});


        Bitmap b = BitmapFactory.decodeResource(resources, textureResId);
        texture = new GlTexture(b, true);

        {
            // Four floats per particle (x, y, z, point size), 4 bytes each.
            vertexBuffer = ByteBuffer.allocateDirect(maxParticles * 4 * 4 /* float size in bytes */)
                    .order(ByteOrder.nativeOrder()).asFloatBuffer();
            // Zero-fills every slot so that unused slots hold defined values.
            vertexBuffer.put(new float[maxParticles * 4]).position(0);
        }

        textureUniform = GLES20.glGetUniformLocation(program, "u_texture");
        positionAttrib = GLES20.glGetAttribLocation(program, "a_position");
        sizeAttrib = GLES20.glGetAttribLocation(program, "a_size");
    }


    public void setMaxParticles(int maxParticles) {
        this.maxParticles = maxParticles;
    }

    public void resize(int width, int height) {
        // Only the height is kept, so the ring radius scales with screen height alone.
        this.screenHeight = height;

    }

    public void draw() {
        int count = 0, curCount = 0;
        float val = random.nextFloat();
        for (count = 0; count < spawnThresholds.length; count++) {
            if (val <= spawnThresholds[count]) {
                curCount = count;
                break;
            }
        }
        // Spawning stops at maxParticles, which keeps the packed data within the buffer allocated
        // in init.
        for (int i = 0; i < curCount && particles.size() < maxParticles; i++) {
            Particle particle = new Particle();
            // The angle is uniform in [-π, π), giving a full circle.
            double angle = Math.PI * (random.nextFloat() * 2 - 1);
            // nextInt needs radiusMax - radiusMin > 0. Example: min 800, max 1600 and height 1920
            // give a radius between about 0.417 and 0.833.
            float radius = (random.nextInt(radiusMax - radiusMin) + radiusMin) / (float) screenHeight;

            tmpPoint.x = ((float) (Math.cos(angle) * radius));
            tmpPoint.y = ((float) (Math.sin(angle) * radius));
            particle.position[0] = tmpPoint.x;
            particle.position[1] = tmpPoint.y;

            particle.spawnTime = SystemClock.uptimeMillis();
            particles.add(particle);
        }
        long curTime = SystemClock.uptimeMillis();
        // Iterating backwards lets remove(i) run without skipping the next particle.
        for (int i = particles.size() - 1; i >= 0; i--) {
            Particle particle = particles.get(i);
            // Example with duration 400 and linger 800: at age 200 the interpolator gives 0.5, so
            // the particle is half size. From 400 to 1200 it is full size, and after 1200 it is
            // removed.
            if (particle.spawnTime + durationMs + lingerMs < curTime) {
                particles.remove(i);
            } else if (particle.spawnTime + durationMs > curTime) {
                float scale = fadeInterpolator.getInterpolation((curTime - particle.spawnTime) / (float) durationMs);
                particle.currentSize = scale * particleSize;
            } else {
                particle.currentSize = particleSize;
            }
        }

        {
            // Particles are packed from slot 0 each frame, and the draw count is particles.size(),
            // so stale slots past it are not drawn.
            int index = 0;
            for (Particle particle : particles) {
                vertexBuffer.put(index * 4, particle.position[0]);
                vertexBuffer.put(index * 4 + 1, particle.position[1]);
                // z is fixed at 1 for every particle.
                vertexBuffer.put(index * 4 + 2, 1);
                vertexBuffer.put(index * 4 + 3, particle.currentSize);
                index++;
            }
        }


        GLES20.glUseProgram(program);

        // Load the vertex data into the shader.
        vertexBuffer.position(0);

        // The stride is 16 bytes, four floats per particle; the position attribute reads the first
        // three.
        GLES20.glVertexAttribPointer(positionAttrib, 3, GLES20.GL_FLOAT, false, 16, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionAttrib);

        // Moving the buffer to float 3 makes the size attribute read the fourth float of each
        // particle.
        vertexBuffer.position(3);
        GLES20.glVertexAttribPointer(sizeAttrib, 1, GLES20.GL_FLOAT, false, 16, vertexBuffer);
        GLES20.glEnableVertexAttribArray(sizeAttrib);

        GLES20.glEnable(GLES20.GL_BLEND);
        // Additive blending makes overlapping particles brighten each other.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE);



        // Activate texture
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getTextureId());
        GLES20.glEnable(GLES20.GL_TEXTURE_2D);
        GLES20.glUniform1i(textureUniform, 0);
        // Draw the particles as points.
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0 /* offset */, particles.size() /* count */);

    }

    /**
     * position holds x and y as fractions of screen height. currentSize is recomputed on every
     * draw.
     */
    public static class Particle {
        public long spawnTime;
        public float[] position = new float[2];
        public float currentSize;
    }

    /**
     * This must be greater than radiusMin, or the spawn step in draw throws.
     */
    public void setRadiusMax(int radiusMax) {
        this.radiusMax = radiusMax;
    }

    public void setRadiusMin(int radiusMin) {
        this.radiusMin = radiusMin;
    }

}
