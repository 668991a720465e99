/*
 * Base class for textured shapes drawn with a GLES 2 shader program. linkProgram stores the
 * program and looks up its attribute and uniform locations, and it must run before draw uses them.
 * draw binds the program, texture and an interleaved vertex buffer of 8 floats per vertex
 * (position, normal, texture coordinate) and uploads the model-view and MVP matrices and the
 * color; the draw call itself is left to callers. Static helpers build vertex buffers, do
 * 3-component vector math, and convert between screen pixels and coordinates whose x is scaled by
 * the aspect ratio.
 */
package org.zalvario.games.longnards.grafics.openGL;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public abstract class GlShape {
    /**
     * RGBA components in the 0..1 range, opaque black by default; setColor overwrites all four.
     */
    public float[] color = new float[]{0,0,0, 1f};

    protected int mWidth;
    protected int mHeight;
    protected int mScreenWidth;
    protected int mScreenHeight;


    protected int vertexAttrib;
    protected int normalAttrib;
    protected int texCoordAttrib;
    protected int textureUniform;
    protected int mvMatrixUniform;
    protected int mvpMatrixUniform;
    protected int colorAttrib;
    protected int colorUniform;

    protected int vertexBuffer;

    protected int programId;


    protected GLTexture texture;

    protected float[] modelMatrix = new float[16];
    protected float[] tempMatrix = new float[16];
    /**
     * Android's Matrix.multiplyMM must not write into one of its own inputs, so the MVP product
     * goes here before being copied into tempMatrix.
     */
    private final float[] mvpScratch = new float[16];
    protected float x;
    protected float y;
    protected float z;

    /**
     * Reads v1 from offset L but v2 from offset 0, so one packed array of vectors can be dotted
     * against a single vector.
     */
    public static float dot3(float[] v1, int L, float[] v2) {
        return (v1[L]*v2[0] + v1[L+1]*v2[1] + v1[L+2]*v2[2]);
    }

    public GlShape() {
        Matrix.setIdentityM(modelMatrix, 0);
    }

    /**
     * Needs a current GL context; the buffer is unbound again before its id is returned.
     */
    public static int createVertexBuffer(float[] vData) {
        int[] buffers = new int[1];
        FloatBuffer vertexBuffer;
        vertexBuffer = ByteBuffer
                .allocateDirect(vData.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        vertexBuffer.put(vData);
        vertexBuffer.position(0);

        GLES20.glGenBuffers(1, buffers, 0);
        int vertexId = buffers[0];
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexId);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vData.length * 4, vertexBuffer, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        return vertexId;
    }



    /**
     * Returns a new 4-element array whose fourth component stays 0.
     */
    public static float[] cross3(float[] v1, int L, float[] v2) {
        float[] result = new float[4];
        result[0] = v1[L+1]*v2[2] - v1[L+2]*v2[1];
        result[1] = v1[L+2]*v2[0] - v1[L]*v2[2];
        result[2] = v1[L]*v2[1] - v1[L+1]*v2[0];
        return result;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void loadTexture(Resources resources, int drawableId) {
        Bitmap bitmap = BitmapFactory.decodeResource(resources, drawableId);
        setTexture(bitmap);
    }

    public void linkProgram(int program) {
        programId = program;
        // Relinking resets any model transform set earlier; GL gives -1 for names the shader
        // lacks.
        Matrix.setIdentityM(modelMatrix, 0);
        vertexAttrib = GLES20.glGetAttribLocation(programId, "a_vertex");
        normalAttrib = GLES20.glGetAttribLocation(programId, "a_normal");
        texCoordAttrib = GLES20.glGetAttribLocation(programId, "a_texture");
        colorAttrib = GLES20.glGetAttribLocation(programId, "a_color");
        mvMatrixUniform = GLES20.glGetUniformLocation(programId, "u_MVMatrix");
        mvpMatrixUniform = GLES20.glGetUniformLocation(programId, "u_MVPMatrix");
        textureUniform = GLES20.glGetUniformLocation(programId, "u_texture");
        colorUniform = GLES20.glGetUniformLocation(programId, "u_Color");
    }

    public final float getX() {
        return x;
    }

    public final float getY() {
        return y;
    }

    public final int toScreenY(float ndcY) {
        // With a height of 800, ndcY 1 maps to 0, 0 to 400, and -1 to 800, since screen y grows
        // downward.
        float y = (1f - ndcY) * mScreenHeight / 2f;
        return (int) y;
    }

    public final int toScreenX(float ndcX) {
        // ndcX spans plus or minus the aspect ratio, so it is divided by that ratio first: width
        // 400, height 800, ndcX 0.5 gives (0.5/0.5 + 1) * 200 = 400.
        float x = (ndcX/((float)mScreenWidth/mScreenHeight) + 1f) * mScreenWidth / 2f;
        return (int) x;
    }

    public static float toNdcY(float screenY, int screenHeight) {
        return 1f - 2f * screenY / screenHeight;
    }

    public static float toNdcX(float screenX, int screenWidth, int screenHeight) {
        // This is the inverse of toScreenX: toNdcX(400, 400, 800) = 0.5 * (2 - 1) = 0.5.
        return (float)screenWidth/screenHeight * (2f * screenX / screenWidth - 1f);
    }

    public void setScreenSize(int width, int height) {
        // toScreenX and toScreenY give useful results only after this has been called with a
        // nonzero size.
        mScreenWidth = width;
        mScreenHeight = height;
    }


    public final void setTexture(Bitmap b) {
        texture = new GLTexture(b);
    }

    public final void setTexture(Bitmap b, boolean recycle)
    {
        texture = new GLTexture(b, recycle);
    }

    public final void setTexture(GLTexture glTexture)
    {
        texture = glTexture;
    }


    public void draw(float[] viewMatrix, float[] projectionMatrix) {
        GLES20.glUseProgram(programId);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        if (texture != null) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getTextureId());
        }
        // The sampler is pointed at unit 0 even when no texture is set, so whatever texture is
        // already bound there is sampled.
        GLES20.glUniform1i(textureUniform, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer);
        GLES20.glEnableVertexAttribArray(vertexAttrib);
        // The stride is 32 bytes (8 floats); normals start at byte 12 and texture coordinates at
        // byte 24.
        GLES20.glVertexAttribPointer(vertexAttrib, 3, GLES20.GL_FLOAT, false, 8 * 4, 0);
        GLES20.glEnableVertexAttribArray(normalAttrib);
        GLES20.glVertexAttribPointer(normalAttrib, 3, GLES20.GL_FLOAT, false, 8 * 4, 3 * 4);
        GLES20.glEnableVertexAttribArray(texCoordAttrib);
        GLES20.glVertexAttribPointer(texCoordAttrib, 2, GLES20.GL_FLOAT, false, 8 * 4, 6 * 4);
        // Unbinding is fine here because each attribute pointer has already captured the buffer
        // that was bound when it was set.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        // tempMatrix first holds view times model for the model-view uniform, then the copy below
        // replaces it with projection times that.
        Matrix.multiplyMM(tempMatrix, 0, viewMatrix, 0, modelMatrix, 0);
        GLES20.glUniformMatrix4fv(mvMatrixUniform, 1, false, tempMatrix, 0);
        Matrix.multiplyMM(mvpScratch, 0, projectionMatrix, 0, tempMatrix, 0);
        System.arraycopy(mvpScratch, 0, tempMatrix, 0, 16);
        GLES20.glUniformMatrix4fv(mvpMatrixUniform, 1, false, tempMatrix, 0);
        GLES20.glUniform4f(colorUniform, color[0], color[1], color[2], color[3]);
    }

    /**
     * Releases the texture if one is set.
     */
    public void onDestroy() {
        if (texture!=null) {
            texture.destroy();
        }
    }

    public final void setColor(int color) {
        // Reads an ARGB int, with >>> avoiding sign extension of the alpha byte: 0x80FF0000 gives
        // alpha 128/255 ≈ 0.502, red 1, green 0, blue 0.
        this.color[3] = ((color & 0xff000000) >>> 24) / 255f;
        this.color[0] = ((color & 0x00ff0000) >>> 16) / 255f;
        this.color[1] = ((color & 0x0000ff00) >>> 8) / 255f;
        this.color[2] = ((color & 0x000000ff)) / 255f;
    }
}
