package app.util;

import java.nio.FloatBuffer;

public final class FloatBuffersKt {
    // Absolute put: the buffer position does not move.
    public static void set(FloatBuffer buffer, int index, float value) {
        buffer.put(index, value);
    }
}
