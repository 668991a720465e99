/*
 * Loads a mesh from two asset files, one of big-endian floats for vertex data and one of
 * big-endian shorts for indices, into direct native-order buffers. The constructor makes no GL
 * calls, so it can run before a context exists. upload() must run on the GL thread and copies both
 * buffers into GL array and element buffers, keeping their ids. After that, the getters give the
 * buffer ids and index count a renderer needs to draw.
 */
package gfx.gl;

import android.content.Context;
import android.opengl.GLES20;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import org.zalvario.games.longnards.AppLog.Logger;

public class IndexedMesh {
    private FloatBuffer vertexData;
    private ShortBuffer indexData;
    private int vertexBufferId;
    private int indexBufferId;
    private int indexCount;
    private int vertexCount;


    public IndexedMesh(Context context, String vertexAsset, String indexAsset) {
        long time = System.currentTimeMillis();
        long size = 0;
        try {
            // openFd only works for assets stored uncompressed. If it throws, size stays 0,
            // nothing is read, and vertexData stays null.
            size = context.getAssets().openFd(vertexAsset).getLength();
        } catch (IOException e) {
            e.printStackTrace();
        }
        float[] vData = null;
        if (size != 0) {
            // Example: a 1200-byte file gives 300 floats; any bytes past a multiple of 4 are
            // ignored.
            int count = (int) (size / 4);
            vData = new float[count];
            try {
                InputStream vertexesIS = context.getAssets().open(vertexAsset);
                DataInputStream vertexDIS = new DataInputStream(vertexesIS);
                int index = 0;
                for (int j = 0; j < count; j++) {
                    // DataInputStream always reads big-endian. Putting the floats into a
                    // native-order buffer below converts them for GL.
                    vData[index++] = vertexDIS.readFloat();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (vData != null) {
            // vertexCount counts floats, not vertices; upload multiplies it by 4 to get the byte
            // size.
            vertexCount = vData.length;
            vertexData = ByteBuffer.allocateDirect(vData.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            vertexData.put(vData);
            vertexData.position(0);
        }

        size = 0;
        try {
            size = context.getAssets().openFd(indexAsset).getLength();
        } catch (IOException e) {
            e.printStackTrace();
        }
        short[] iData = null;
        if (size != 0) {
            // Two bytes per index, for example 600 bytes give 300 indices.
            int count = (int) (size / 2);
            iData = new short[count];
            try {
                InputStream indexesIS = context.getAssets().open(indexAsset);
                DataInputStream indexesDIS = new DataInputStream(indexesIS);
                for (int j = 0; j < count; j++) {
                    iData[j] = indexesDIS.readShort();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        if (iData != null) {
            // This is the number of indices, which a draw call uses as its element count.
            indexCount = iData.length;
            indexData = ByteBuffer.allocateDirect(iData.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
            indexData.put(iData);
            indexData.position(0);
        }

        Logger.AppLogger.append2("DICE", "init finished time:"+(System.currentTimeMillis() - time));
    }

    public int getVertexBufferId() {
        return vertexBufferId;
    }

    public void upload() {
        FloatBuffer vertexData2 = vertexData;
        int vertexCount2 = vertexCount;
        ShortBuffer indexData2 = indexData;
        int indexCount2 = indexCount;
        int[] bufferId = new int[2];
        // Both names are generated in one call: slot 0 receives vertices and slot 1 receives
        // indices.
        GLES20.glGenBuffers(2, bufferId, 0);
        int vtxBuffID = bufferId[0];
        int idxBuffID = bufferId[1];
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vtxBuffID);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexCount2 * 4, vertexData2, GLES20.GL_STATIC_DRAW);
        // Unbinding leaves no array buffer bound for other renderers that pass vertex data from
        // client memory.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, idxBuffID);
        // If the index asset failed to load, indexCount is 0, so a zero-sized buffer is created.
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexCount2 * 2, indexData2, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
        // The ids are published only after both uploads have been issued.
        vertexBufferId = vtxBuffID;
        indexBufferId = idxBuffID;
    }

    public int getIndexCount() {
        return indexCount;
    }

    public int getIndexBufferId() {
        return indexBufferId;
    }
}
