package util;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Extensions {
    // A list holding the given items in order.
    @SafeVarargs
    public static <T> List<T> listOf(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    // Absolute put: the buffer position does not move.
    public static FloatBuffer put(FloatBuffer buffer, int index, Number value) {
        return buffer.put(index, value.floatValue());
    }
}
