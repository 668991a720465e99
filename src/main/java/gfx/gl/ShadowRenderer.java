/*
 * Keeps up to capacity shadow points in a direct buffer and draws them in one call. A shader
 * receives size, blur radius, colour and alpha as uniforms. setup must run on the GL thread before
 * setVertex, because it allocates the buffer. setScreenSize builds an orthographic projection in
 * which x and y are pixels with y pointing up. setVertex converts top-down screen y into that
 * space. If building the program throws, draw does nothing. The default shadow is black at 0.6
 * alpha.
 */
package gfx.gl;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.grafics.BoardRenderer;

/**
 * Draws shadow sprites as GL points.
 */
public class ShadowRenderer {

    /**
     * False when createProgram threw in setup; draw checks it before any GL call.
     */
    private boolean programLinked;
    private int program;

    private FloatBuffer vertexBuffer;

    /**
     * This is the number of points drawn. It is set separately from the points written by
     * setVertex.
     */
    private int vertexCount;

    //opengl
    private int capacity;
    private float[] projectionMatrix = new float[16];
    private float[] viewMatrix = new float[16];
    private float[] projViewMatrix = new float[16];

    protected int projViewUniform;
    protected int positionAttrib;
    protected int sizeUniform;
    protected int colorUniform;
    protected int alphaUniform;
    protected int shadowRadiusUniform;

    private float alpha;
    private float[] color;


    private int screenHeight;
    private float size;

    private float shadowRadius;


    public ShadowRenderer(int capacity) {
        // One spare slot is added, so 40 requested gives room for 41 points.
        this.capacity = capacity + 1;
        this.alpha = 0.6f;
        this.color = new float[] {0, 0, 0};
    }

    public void setScreenSize(int width, int height) {
        this.screenHeight = height;
        // Example: a cellSize of 100 gives a size of 150 and a radius of 50. These overwrite any
        // earlier setSize or setShadowRadius, so callers set those after this call.
        size = BoardRenderer.cellSize + ((shadowRadius = BoardRenderer.cellSize*0.5f));
        // The ortho box is centred on the origin. With the eye at the screen centre, world x from
        // 0 to width and y from 0 to height fill the viewport.
        Matrix.orthoM(projectionMatrix, 0, -width / 2.0f, width / 2.0f, -height / 2.0f, height / 2.0f, 0, 100);
        Matrix.setLookAtM(viewMatrix, 0, width / 2.0f, height / 2.0f, 0, width / 2.0f, height / 2.0f, -1.0f, 0.0f, 1.0f, 0.0f);
        // The combined matrix is kept and uploaded on every draw.
        Matrix.multiplyMM(projViewMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
    }

    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public void setup(org.zalvario.games.longnards.grafics.openGL.ShaderRenderer renderer) {
        String vs = renderer.readRawResource(R.raw.shadow_vertex), fs = renderer.readRawResource(R.raw.shadow_frag);

        try {
            program = renderer.createProgram(vs, fs, new String[] {"a_position", "a_size"});
            programLinked = true;
        } catch (Throwable e) {
            // Without a linked program the shadows are not drawn.
            programLinked = false;
            e.printStackTrace();
        }

        {
            // Three floats (x, y, z) per shadow point, 4 bytes each.
            vertexBuffer = ByteBuffer.allocateDirect(capacity * 3 * 4 /* float size in bytes */)
                    .order(ByteOrder.nativeOrder()).asFloatBuffer();
            // Zero-filled, so unused slots are defined.
            vertexBuffer.put(new float[capacity * 3]).position(0);
        }

        // Locations are looked up only when the program exists.
        if (programLinked) {
            projViewUniform = GLES20.glGetUniformLocation(program, "u_projViewTrans");
            positionAttrib = GLES20.glGetAttribLocation(program, "a_position");
            sizeUniform = GLES20.glGetUniformLocation(program, "u_size");
            shadowRadiusUniform = GLES20.glGetUniformLocation(program, "u_shadow_radius");
            colorUniform = GLES20.glGetUniformLocation(program, "u_color");
            alphaUniform = GLES20.glGetUniformLocation(program, "u_alpha");
        }
    }

    public void draw() {
        if  (!programLinked)
        {
            return;
        }

        GLES20.glUseProgram(program);

        vertexBuffer.position(0);
        // The stride is 12 bytes, three floats per point.
        GLES20.glVertexAttribPointer(positionAttrib, 3, GLES20.GL_FLOAT, false, 12, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionAttrib);

        GLES20.glEnable(GLES20.GL_BLEND);
        // Normal alpha blending darkens what lies beneath, unlike the particles' additive mode.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        GLES20.glUniform1f(shadowRadiusUniform, shadowRadius);
        GLES20.glUniform3f(colorUniform, color[0], color[1], color[2]);
        GLES20.glUniform1f(alphaUniform, alpha);
        GLES20.glUniform1f(sizeUniform, size);
        GLES20.glUniformMatrix4fv(projViewUniform, 1, false, projViewMatrix, 0);

        // Draw the shadow points.
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0 /* offset */, vertexCount /* count */);

    }

    //------- setter ------------------------

    public void setVertexCount(int vertexCount) {
        // This must not exceed capacity, or the draw reads past the buffer.
        this.vertexCount = vertexCount;
    }

    public void setVertex(int index, float x, float y) {
        vertexBuffer.put(index * 3, x);
        // Flips y from top-down screen space. Example: with a height of 1920, y 500 becomes 1420.
        vertexBuffer.put(index * 3 + 1, screenHeight - y);
        vertexBuffer.put(index * 3 + 2, 0);
    }

    /**
     * Takes effect only if called after setScreenSize, which overwrites it.
     */
    public void setSize(int size) {
        this.size = size;
    }

    //--------- getter -----------------------
    public int getVertexCount() {
        return vertexCount;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setColor(float[] color) {
        // The array is stored by reference and must hold three components; later changes to it
        // show up on the next draw.
        this.color = color;
    }




}
