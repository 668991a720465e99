package org.zalvario.games.longnards.grafics.openGL;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.opengl.GLES20;
import android.opengl.Matrix;

import org.zalvario.games.longnards.grafics.BoardRenderer;

public class QuadRenderer extends GlShape {

    /**
     * Interleaved layout of 8 floats per vertex; the order matters for the fan draw and for
     * updateScale, which writes into V of vertex 0, U and V of vertex 1 and U of vertex 2 at
     * indices 7, 14, 15 and 22.
     */
    final float[] quadVertices = { //
    // X, Y, Z, normal X, Y, Z, U, V
            -1.0f, -1.0f, 0, 0, 0, 1.f, 0.f, 1.f, // 
            1.0f, -1.0f, 0, 0, 0, 1.f, 1f, 1.f, // 
            1.0f, 1.0f, 0, 0, 0, 1.f, 1, 0.f, // 
            -1.0f, 1.0f, 0, 0, 0, 1.f, 0, 0.f, };

    /**
     * The source is drawn at the top-left corner and the rest of the w x h result stays
     * transparent, so the image keeps its pixel size inside a larger power-of-two canvas.
     */
    public static Bitmap copyToBitmap(Bitmap shadow, int w, int h) {
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(result);
        c.drawBitmap(shadow, 0, 0, null);
        return result;
    }

    protected float[] scaleMatrix;
    protected float[] translateMatrix;
    protected float[] rotateMatrix;

    /**
     * Constructor. Creates identity scale, translation and rotation matrices.
     */
    public QuadRenderer() {
        scaleMatrix = new float[16];
        Matrix.setIdentityM(scaleMatrix, 0);
        translateMatrix = new float[16];
        Matrix.setIdentityM(translateMatrix, 0);
        rotateMatrix = new float[16];
        Matrix.setIdentityM(rotateMatrix, 0);
    }

    /**
     * Sets the on-screen position of the object.
     * @param x
     *            The x-coordinate of the object's centre.
     * @param y
     *            The y-coordinate of the object's centre.
     */
    @Override
    public final void setPosition(float x, float y) {
        super.setPosition(x, y);

        // Converts screen pixels to normalized device coordinates using both screen dimensions, so
        // setScreenSize must have run first or the position uses stale sizes.
        float nx = toNdcX(x, mScreenWidth, mScreenHeight);
        float ny = toNdcY(y, mScreenHeight);

        // The translation is rebuilt from identity each time, so any earlier translateZ offset is
        // replaced by the current z.
        Matrix.setIdentityM(translateMatrix, 0);
        Matrix.translateM(translateMatrix, 0, nx, ny, z);
    }

    /**
     * Loads the shape's texture from the drawable database.
     * @param res
     *            The resources to decode the drawable from.
     * @param resource
     *            The id of the drawable to use for the texture.
     */
    @Override
    public final void loadTexture(Resources res, int resource) {
        // Decode bitmap
        Bitmap bm = BitmapFactory.decodeResource(res, resource);

        // Get bitmap dimensions
        int width = bm.getWidth();
        int height = bm.getHeight();
        // Get POT dimensions
        int potWidth = BoardRenderer.nextPowerOfTwo(width);
        int potHeight = BoardRenderer.nextPowerOfTwo(height);
        // Non-power-of-two bitmaps are padded so mipmapping and repeat wrapping work on GLES 2.0;
        // the original width and height go along so only the image area is sampled.
        if (potHeight != height || potWidth != width) {
            Bitmap potBm = copyToBitmap(bm, potWidth, potHeight);
            // The decoded bitmap is no longer needed once copied into the padded one.
            bm.recycle();
            uploadPaddedBitmap(potBm, width, height);
        } else
            setTexture(bm);
    }

    @Override
    public final void linkProgram(int program) {
        super.linkProgram(program);
    }

    @Override
    public final void setScreenSize(int width, int height) {
        super.setScreenSize(width, height);
        // X corners become plus or minus width/height; with a 1080x1920 screen they become plus or
        // minus 0.5625. Math.signum keeps each sign, so calling this again on a new size does not
        // compound the scaling.
        float scaleX = (float) mScreenWidth / mScreenHeight;

        // Adjust the original quad coordinates to screen apsect ratio
        for (int i = 0; i < quadVertices.length; i += 8) {
            quadVertices[i] = Math.signum(quadVertices[i]) * scaleX;
        }

        // The vertex buffer is rebuilt because the GPU copy does not follow edits to quadVertices.
        vertexBuffer = createVertexBuffer(quadVertices);
    }

    public final void uploadPaddedBitmap(Bitmap texture, int width, int height) {
        uploadBitmap(texture, width, height, true);
    }

    public final void uploadBitmap(Bitmap texture, int width, int height, boolean recycle) {
        // Adjust universal quad to our texture dimension
        updateScale(width, height, texture.getWidth(), texture.getHeight());

        setTexture(texture, recycle);
    }

    @Override
    public void draw(float[] mvpMatrix, float[] scale) {
        // First set up model matrix
        Matrix.setIdentityM(modelMatrix, 0);
        // Scale is applied first, then rotation, then translation, so the quad rotates about its
        // own centre before it is moved into place.
        Matrix.multiplyMM(modelMatrix, 0, scaleMatrix, 0, modelMatrix, 0);
        Matrix.multiplyMM(modelMatrix, 0, rotateMatrix, 0, modelMatrix, 0);
        Matrix.multiplyMM(modelMatrix, 0, translateMatrix, 0, modelMatrix, 0);
        // Apply common stuf
        super.draw(mvpMatrix, scale);

        // Draw the shape
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
    }

    public final void translateZ(float z) {
        float d = z - this.z;

        this.z = z;
        // Only the change in z is added, so earlier X and Y translation stays intact.
        Matrix.translateM(translateMatrix, 0, 0, 0, d);
    }

    public final void setSize(float w, float h) {
        // The stored size is truncated to whole pixels, while the scale uses the exact float
        // values.
        mWidth = (int) w;
        mHeight = (int) h;
        float scaleX = w / mScreenWidth;
        float scaleY = h / mScreenHeight;
        Matrix.setIdentityM(scaleMatrix, 0);
        Matrix.scaleM(scaleMatrix, 0, scaleX, scaleY, 1);
    }

    public final void rotate(float angle) {
        Matrix.setIdentityM(rotateMatrix, 0);
        Matrix.rotateM(rotateMatrix, 0, angle, 0, 0, 1);
    }

    public final void updateScale(int width, int height, int width2, int height2) {
        // Texture coordinates shrink to the used part of a padded texture; a 300 px image in a 512
        // px texture gives a U of about 0.586.
        float uScale = (float) width / width2;
        float vScale = (float) height / height2;

        // Adjust texture coords according new texture dimensions
        quadVertices[7] = vScale; // v of first vertex
        quadVertices[14] = uScale; // u of second vertex
        quadVertices[15] = vScale; // v of second vertex
        quadVertices[22] = uScale; // u of third vertex

        vertexBuffer = createVertexBuffer(quadVertices);
    }

}
