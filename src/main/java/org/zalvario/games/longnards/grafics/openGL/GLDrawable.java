/*
 * Base class for textured OpenGL ES 2.0 drawables, holding a vertex buffer handle, shader
 * locations, a model matrix, view size and an RGBA color. bindProgram must run on the GL thread
 * before draw, since draw relies on the locations it looks up. draw binds the texture to unit 0,
 * wires up the interleaved vertex attributes, and uploads the MV and MVP matrices and the color;
 * it issues no draw call itself. The static helpers build buffers, do vector math and map pixel
 * coordinates to GL space.
 */
package org.zalvario.games.longnards.grafics.openGL;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;


import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

abstract public class GLDrawable {

    protected int vbo;
    protected int vertexLoc;
    protected int textureCoordLoc;
    protected int normalLoc;
    /**
     * Reset to identity in the constructor and again in bindProgram.
     */
    protected float[] modelMatrix = new float[16];
    protected float[] tmpMatrix = new float[16];
    private final float[] mvpMatrix = new float[16];
    protected int mvMatrixLoc;
    protected int mvpLoc;
    protected int textureLoc;
    protected GLTexture texture;

    protected int colorLoc;
    public float color[] = {0,0,0,1};
    protected int colorAttrLoc;
    protected int program;

    protected int viewWidth;
    protected int viewHeight;

    protected int spriteWidth;
    protected int spriteHeight;

    protected float centerX;
    protected float centerY;
    protected float scaleY;

    public GLDrawable(){
        Matrix.setIdentityM(modelMatrix, 0);
    }

    /**
     * GL needs a direct, native-order buffer, and each float takes 4 bytes, so 24 floats upload 96
     * bytes. The buffer is unbound afterwards so later client-side calls are not tied to it.
     */
    public static int createVbo(float[] data) {
        int[] ids = new int[1];
        final FloatBuffer vertices = ByteBuffer.allocateDirect(data.length * 4).order(
                ByteOrder.nativeOrder()).asFloatBuffer();
        vertices.put(data);
        vertices.position(0);
        GLES20.glGenBuffers(1, ids, 0);
        int vbo = ids[0];
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, data.length * 4, vertices, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        return vbo;
    }

    /**
     * Uses only the first three components at each offset.
     */
    public static float dotProduct(float[] a, int aOffset, float[] b, int bOffset) {
        return a[aOffset] * b[bOffset] + a[aOffset + 1] * b[bOffset + 1] + a[aOffset + 2] * b[bOffset + 2];
    }

    /**
     * Returns a 4-element array whose last element stays 0, which fits a direction vector in
     * homogeneous form.
     */
    public static float[] crossProduct(float x[], int offset, float y[], int offset2){
        float res[] = new float[4];

        res[0] = x[offset+1]*y[offset2+2]-x[offset+2]*y[offset2+1];
        res[1] = x[offset+2]*y[offset2]-x[offset]*y[offset2+2];
        res[2] = x[offset]*y[offset2+1]-x[offset+1]*y[offset2];

        return res;
    }

    /**
     * Maps 0..width onto 1..-1, so the axis is flipped; with width 800, x 200 gives 0.5.
     */
    public static float toGlX(float x, int width){
        return (float)(1-2*x/width);
    }

    /**
     * Maps 0..height onto -1..1 and then scales by height/viewHeight. With height 600 and
     * viewHeight 1200, y 600 gives 0.5 and y 300 gives 0.
     */
    public static float toGlY(float y, int height, int viewHeight){
        return (float) ((2*y/height-1)*((float) height/viewHeight));
    }

    /**
     * Unpacks ARGB into the RGBA array. 0x80FF0000 gives alpha 128/255, red 1, green 0 and blue 0.
     * The unsigned shift keeps the alpha byte from being sign-extended to a negative value.
     */
    public void setColor(int color){
        this.color[3] = ((color & 0xff000000) >>> 24)/255f;
        this.color[0] = ((color & 0xff0000) >>> 16)/255f;
        this.color[1] = ((color & 0xff00) >>> 8)/255f;
        this.color[2] = (color & 0xff)/255f;
    }

    public void setAlpha(float alpha){
        color[3]=alpha;
    }

    /**
     * A location is -1 when the shader lacks that name, and GL ignores calls made with -1.
     */
    public void bindProgram(int program){
        this.program = program;
        Matrix.setIdentityM(modelMatrix, 0);
        vertexLoc = GLES20.glGetAttribLocation(this.program, "a_vertex");
        textureCoordLoc = GLES20.glGetAttribLocation(this.program, "a_texture");
        normalLoc = GLES20.glGetAttribLocation(this.program, "a_normal");
        colorAttrLoc = GLES20.glGetAttribLocation(this.program, "a_color");

        mvMatrixLoc = GLES20.glGetUniformLocation(this.program, "u_MVMatrix");
        mvpLoc = GLES20.glGetUniformLocation(this.program, "u_MVPMatrix");
        textureLoc = GLES20.glGetUniformLocation(this.program, "u_texture");
        colorLoc = GLES20.glGetUniformLocation(this.program, "u_Color");
    }

    public void recycleTexture(){
        if(texture!=null){
            texture.destroy();
        }
    }

    public void setBitmap(Bitmap bmp, boolean setting) {
        texture = new GLTexture(bmp, setting);
    }

    /**
     * If texture is null, whatever texture is already bound to unit 0 is still used.
     */
    public void draw(float[] viewMatrix, float[] projectionMatrix) {
        GLES20.glUseProgram(program);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        if (texture != null) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getTextureId());
        }

        GLES20.glUniform1i(textureLoc, 0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo);
        GLES20.glEnableVertexAttribArray(vertexLoc);
        // Each vertex is 8 floats, a 32-byte stride: position at byte 0, normal at 12 and texture
        // coordinates at 24.
        GLES20.glVertexAttribPointer(vertexLoc, 3, GLES20.GL_FLOAT, false, 8 * 4, 0);

        GLES20.glEnableVertexAttribArray(normalLoc);
        GLES20.glVertexAttribPointer(normalLoc, 3, GLES20.GL_FLOAT, false, 8 * 4, 3 * 4);

        GLES20.glEnableVertexAttribArray(textureCoordLoc);
        GLES20.glVertexAttribPointer(textureCoordLoc, 2, GLES20.GL_FLOAT, false, 8 * 4, 6 * 4);

        // Unbinding is harmless here because each attribute pointer has already captured the
        // buffer.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        // mvMatrix = view * model is held in tmpMatrix, and mvpMatrix then holds projection * view
        // * model.
        Matrix.multiplyMM(tmpMatrix, 0, viewMatrix, 0, modelMatrix, 0);
        GLES20.glUniformMatrix4fv(mvMatrixLoc, 1, false, tmpMatrix, 0);

        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, tmpMatrix, 0);
        GLES20.glUniformMatrix4fv(mvpLoc, 1, false, mvpMatrix, 0);

        GLES20.glUniform4f(colorLoc, color[0], color[1], color[2], color[3]);
    }

    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }
}
