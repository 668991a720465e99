/*
 * Loads a mesh from two raw assets, one of big-endian floats for vertices and one of big-endian
 * shorts for indices, and copies each into a native-order direct buffer at construction time
 * without any GL call. uploadBuffers later copies both buffers into two new GL buffer objects, and
 * callers read their ids and the index count through the getters. uploadBuffers must run after
 * construction on a thread with a current GL context. If an asset cannot be sized or is empty, its
 * buffer stays null and its count stays zero.
 */
package org.zalvario.games.longnards.grafics.openGL;

import android.content.Context;
import android.opengl.GLES20;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import org.zalvario.games.longnards.AppLog;

public final class AssetMesh {

    private FloatBuffer vertexData;
    private ShortBuffer indexData;
    private int indexCount;
    private int vertexCount;

    private int vertexBufferId;
    private int indexBufferId;

    private static float[] readFloatAsset(String assetName, Context context) {
        long len = 0;
        try {
            // The asset length in bytes comes from openFd; if that throws, len stays 0 and the
            // method returns null.
            len = context.getAssets().openFd(assetName).getLength();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (len == 0) {
            return null;
        } else {
            // The byte length is floored to whole floats, so 102 bytes give 25 floats and the last
            // 2 bytes are never read; if a read fails partway, the rest of the array stays 0 and
            // is still returned.
            float[] data = new float[(int) (len / 4)];
            InputStream is = null;
            try {
                is = context.getAssets().open(assetName);
                DataInputStream dis = new DataInputStream(is);
                for (int i = 0; i < data.length; i++) {
                    data[i] = dis.readFloat();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return data;
        }
    }

    private static short[] readShortAsset(String assetName, Context context) {
        long len = 0;
        try {
            len = context.getAssets().openFd(assetName).getLength();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (len == 0) {
            return null;
        } else {
            // The same flooring applies here with 2-byte shorts, so a 7-byte asset yields 3
            // indices.
            short[] data = new short[(int) (len / 2)];
            InputStream is = null;
            try {
                is = context.getAssets().open(assetName);
                DataInputStream dis = new DataInputStream(is);
                for (int i = 0; i < data.length; i++) {
                    data[i] = dis.readShort();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return data;
        }
    }

    public final int getVertexBufferId() {
        return vertexBufferId;
    }

    public final int getIndexCount() {
        return indexCount;
    }

    public final int getIndexBufferId() {
        return indexBufferId;
    }

    public AssetMesh(Context context, String vertexFileName, String indexFileName) {
        long time = System.currentTimeMillis();
        float[] vertexData = readFloatAsset(vertexFileName, context);
        if (vertexData != null) {
            // This counts floats, not vertices; uploadBuffers multiplies it by 4 to get the byte
            // size.
            this.vertexCount = vertexData.length;
            FloatBuffer vertexBuffer;
            vertexBuffer = ByteBuffer
                    .allocateDirect(vertexData.length * 4)
                    .order(ByteOrder.nativeOrder())
                    .asFloatBuffer();
            vertexBuffer.put(vertexData);
            // Rewinding is required because put() leaves the position at the end, and GL reads
            // from the current position.
            vertexBuffer.position(0);
            this.vertexData = vertexBuffer;
        }

        short[] indexData = readShortAsset(indexFileName, context);
        if (indexData != null) {
            this.indexCount = indexData.length;
            ShortBuffer indexBuffer = ByteBuffer
                    .allocateDirect(indexData.length * 2)
                    .order(ByteOrder.nativeOrder())
                    .asShortBuffer();
            indexBuffer.put(indexData);
            indexBuffer.position(0);
            this.indexData = indexBuffer;
        }
        AppLog.d("DICE", "init finished time:" + (System.currentTimeMillis() -time));
    }

    public final void uploadBuffers() {
        FloatBuffer pVertex = this.vertexData;
        int vertexCount = this.vertexCount;
        ShortBuffer pIndex = this.indexData;
        int indexCount = this.indexCount;
        int[] buffers = new int[2];
        // Both ids come from one call: index 0 becomes the vertex buffer and index 1 the index
        // buffer.
        GLES20.glGenBuffers(2, buffers, 0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[0]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexCount * 4, pVertex, GLES20.GL_STATIC_DRAW);
        // Unbinding leaves no buffer on the target, so later buffer calls cannot write into this
        // mesh by accident.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, buffers[1]);
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexCount * 2, pIndex, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);

        // The ids are stored only after upload, so the getters return 0 before uploadBuffers has
        // run.
        vertexBufferId = buffers[0];
        indexBufferId = buffers[1];
    }

}
