package app.reflect;

import androidx.lifecycle.e0_2;

/** Allocator that throws an {@link UnsupportedOperationException}. */
public class UnsafeUnavailableAllocator extends android.support.v4.media.b_2 {
    /**
     * Never returns. Every call throws UnsupportedOperationException with a message built from the
     * requested class.
     */
    @Override
    public <T> T H(Class<T> clazz) {
        throw new UnsupportedOperationException(
                e0_2.a(
                        "Cannot allocate ",
                        clazz,
                        ". Usage of JDK sun.misc.Unsafe is enabled, but it could not be used."
                                + " Make sure your runtime is configured correctly."));
    }
}
