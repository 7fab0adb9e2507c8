package mobi.galvorix.utils;

import java.nio.BufferOverflowException;
import java.nio.FloatBuffer;

public final class FloatBufferUtils {

    /**
     * Copy all remaining elements from one buffer to another. You must ensure
     * the compatibility of the buffers, and make sure the destination buffer
     * has enough space to put all elements from the source buffer.
     *
     * @param src
     *            the buffer to be copied from
     * @param dest
     *            the buffer to be copied to
     * @throws IllegalArgumentException
     *            if both buffers are the same object
     * @throws BufferOverflowException
     *            if the destination buffer has fewer remaining elements than the source
     */
    public static void copy(FloatBuffer src, FloatBuffer dest) {
        // Copying a buffer into itself would advance the same position for every read and write.
        if (src == dest) {
            throw new IllegalArgumentException();
        }

        // Checked before any put, so on overflow neither buffer's position has moved.
        final int n = src.remaining();
        if (n > dest.remaining()) {
            throw new BufferOverflowException();
        }

        for (int i = 0; i < n; ++i) {
            dest.put(src.get());
        }
    }

    /**
     * Copy {@code length} elements of an array, beginning at {@code start},
     * into a buffer backed by a different array.
     *
     * @param src
     *            the array to be copied from
     * @param start
     *            index of the first element to copy
     * @param length
     *            number of elements to copy
     * @param dest
     *            the buffer to be copied to
     */
    public static void copy(float[] src, int start, int length, FloatBuffer dest) {
        // dest must be array-backed and writable; array() throws otherwise.
        if (src == dest.array()) {
            throw new IllegalArgumentException();
        }

        // start and length are not range-checked. An out-of-range index fails inside the loop,
        // after earlier elements were already put.
        if (length > dest.remaining()) {
            throw new BufferOverflowException();
        }

        for (int i = start; i < start + length; ++i) {
            dest.put(src[i]);
        }
    }
}
