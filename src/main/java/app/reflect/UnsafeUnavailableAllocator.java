/*
 * Fallback allocator whose every newInstance call throws UnsupportedOperationException naming the
 * class, so a type needing allocation without a constructor fails with a readable message.
 */
package app.reflect;

import com.google.gson.internal.UnsafeAllocator;

/** Allocator that throws an {@link UnsupportedOperationException}. */
public class UnsafeUnavailableAllocator extends UnsafeAllocator {
    @Override
    public <T> T newInstance(Class<T> clazz) {
        throw new UnsupportedOperationException(
                "Cannot allocate " + clazz + ". Usage of JDK sun.misc.Unsafe is enabled, but it could not be used."
                                + " Make sure your runtime is configured correctly.");
    }
}
