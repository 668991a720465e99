package app.buffer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A thread-safe memory buffer backed by a collection of byte arrays.
 * This implementation expands the allocated memory as needed.
 */
public class ByteArrayBuffer extends OutputStream {

    /**
     * Shared result for an empty buffer; being zero-length, callers cannot alter it.
     */
    private static final byte[] EMPTY_BYTES = new byte[0];

    /**
     * Absolute offset of currentBuffer's first byte, so count - bufferStart is the write position
     * inside currentBuffer, from 0 up to its length.
     */
    private int bufferStart;
    private byte[] currentBuffer;
    private int bufferIndex;
    private int count;

    private final List<byte[]> buffers = new ArrayList<>();

    /**
     * Constructor. Creates this buffer with small initial buffer size.
     */
    public ByteArrayBuffer() {
        synchronized (this) {
            addBuffer(1024);
        }
    }

    /**
     * Allocates another byte array for storing data.
     *
     * @param minCapacity control variable indicating the minimum necessary buffer capacity
     */
    private void addBuffer(int minCapacity) {
        // Reuses an array that already follows the current one before allocating a new one.
        if (bufferIndex < (buffers.size() - 1)) {
            //Recycling old buffer
            bufferStart += currentBuffer.length;
            currentBuffer = buffers.get(++bufferIndex);
        } else {
            //Allocating new buffer
            if (null == currentBuffer) {
                bufferStart = 0;
            } else {
                // At least double the previous array. Example: a full first array of 1024 and a
                // write reaching 3000 bytes gives max(2048, 3000 - 0) = 3000.
                minCapacity = Math.max(currentBuffer.length << 1, minCapacity - bufferStart);
                bufferStart += currentBuffer.length;
            }
            bufferIndex++;
            currentBuffer = new byte[minCapacity];
            buffers.add(currentBuffer);
        }
    }

    /**
     * Returns the contents of this buffer as new byte array.
     * Every alteration done to the returned byte array instance will not be reflected in this buffer.
     */
    public synchronized byte[] toByteArray() {
        if (0 == count)
            return EMPTY_BYTES;

        int rCount = count;
        byte[] newBytes = new byte[rCount];
        int pos = 0;
        for (byte[] buffer : buffers) {
            // Only the last array in use is partly filled; the break skips arrays beyond count.
            int c = Math.min(buffer.length, rCount);
            System.arraycopy(buffer, 0, newBytes, pos, c);
            pos += c;
            rCount -= c;
            if (0 == rCount)
                break;
        }
        return newBytes;
    }

    /**
     * Returns the contents of this buffer converted to {@link String}
     * according to the default system character encoding.
     */
    @Override
    public String toString() {
        return new String(toByteArray());
    }

    @Override
    public void write(byte[] src, int off, int len) {
        // Checked before locking; (off + len) < 0 catches int overflow.
        if ((off < 0) || (off > src.length) || (len < 0) || ((off + len) > src.length) || ((off + len) < 0)) {
            throw new IndexOutOfBoundsException();
        }
        if (0 == len) {
            return;
        }
        synchronized (this) {
            int newCount = count + len;
            int remaining = len;
            int inBufferPos = count - bufferStart;
            while (remaining > 0) {
                int part = Math.min(remaining, currentBuffer.length - inBufferPos);
                // (off + len) - remaining is how many source bytes have been copied so far.
                System.arraycopy(src, (off + len) - remaining, currentBuffer, inBufferPos, part);

                remaining -= part;
                if (remaining > 0) {
                    //Further allocation necessary
                    addBuffer(newCount);
                    inBufferPos = 0;
                }
            }
            // count changes only after every byte is copied.
            count = newCount;
        }
    }

    @Override
    public synchronized void write(int oneByte) {
        int newCount = count;
        int pos = newCount - bufferStart;
        // The current array is full, so the byte goes at the start of the next array.
        if (pos == currentBuffer.length) {
            addBuffer(newCount + 1);
            pos = 0;
        }
        currentBuffer[pos] = (byte) oneByte;
        count++;
    }

    @Override
    public void close() throws IOException {
        //does nothing
    }
}
