package org.zalvario.games.longnards.grafics.openGL;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public final class GLTexture {
    private int textureId;

    /**
     * Сохраняет bitmap в openGL текстуре и изначально очищает от него память.
     * @param bitmap
     */
    public GLTexture(Bitmap bitmap) {
        this(bitmap, true);
    }

    /**
     * Сохраняет bitmap в openGL текстуре.
     * @param bitmap
     * @param cleanup true если нужно очистить Bitmap bitmap от мусора после загрузки.
     */
    public GLTexture(Bitmap bitmap, boolean cleanup) {
        int[] textureHandle = new int[1];
        // Generate a texture object
        GLES20.glGenTextures(1, textureHandle, 0);
        textureId = textureHandle[0];
        // Tell OpenGL not to use row padding (1-byte alignment)
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        // Bind the texture handle to the 2D texture target
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Configure min/mag filtering, i.e. sprite is smaller/bigger on the
        // screen
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // Repeat the texture on both axes
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
        // Upload bitmap to video memory
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // Generate mips
        GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
        // Recycling is safe here because the pixels are already in video memory.
        if (cleanup)
            bitmap.recycle();
    }

    public final void destroy() {
        // Id 0 is never a generated texture, so it is skipped. The id is not reset afterwards, so
        // a second call deletes it again.
        if (textureId > 0) {
            int[] tmp = new int[1];
            tmp[0] = textureId;
            // Delete id from OpenGL
            GLES20.glDeleteTextures(1, tmp, 0);
        }
    }

    public final int getTextureId() {
        return textureId;
    }

}
