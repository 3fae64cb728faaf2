/*
 * getScaledElement reads one Matrix4 entry and multiplies it by f. copyBuffer copies source's
 * remaining bytes into a new direct buffer sized to byteBuffer's capacity and flips it, so the
 * copy reads from 0 to the written length.
 */
package app.math;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import matrix4.Matrix4;

public final class BufferUtils {
    public static float getScaledElement(Matrix4 matrix4, int row, int column, float f) {
        return matrix4.rows.get(row).get(column) * f;
    }

    public static ByteBuffer copyBuffer(ByteBuffer byteBuffer, ByteBuffer source) {
        ByteBuffer allocateDirect = ByteBuffer.allocateDirect(byteBuffer.capacity());
        ((Buffer) byteBuffer).rewind();
        allocateDirect.put(source);
        ((Buffer) byteBuffer).rewind();
        ((Buffer) allocateDirect).flip();
        return allocateDirect;
    }
}
