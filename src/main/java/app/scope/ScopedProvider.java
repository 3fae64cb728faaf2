/*
 * Wraps a Provider so that the first successful get caches the value and every later get returns
 * it. It uses double-checked locking on volatile fields and drops the delegate once the value
 * exists.
 */
package app.scope;

import javax.inject.Provider;

public final class ScopedProvider<T> implements Provider<T> {

    // Marks a value that has not been created yet
    public static final Object UNINITIALIZED;

    /**
     * Set to null after the first successful creation.
     */
    public volatile Provider<T> delegate;

    /**
     * Holds UNINITIALIZED until a value has been created.
     */
    public volatile Object cachedValue;

    public static Object checkScopedResult(Object currentValue, Object newValue) {
        // Passes when no value was stored yet or the same object was stored; a different stored
        // value throws.
        if (currentValue != UNINITIALIZED && currentValue != newValue) {
            throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + currentValue
                    + " & " + newValue + ". This is likely due to a circular dependency.");
        } else {
            return newValue;
        }
    }

    @Override
    public T get() {
        Object result = this.cachedValue;
        Object uninitialized = UNINITIALIZED;
        if (result == uninitialized) {
            synchronized (this) {
                // Read again under the lock, because another thread may have filled the cache
                // while this one waited.
                result = this.cachedValue;
                if (result == uninitialized) {
                    result = this.delegate.get();
                    // The lock is reentrant, so if delegate.get called back into this get on the
                    // same thread, a value may already be cached, and it must be the same object.
                    checkScopedResult(this.cachedValue, result);
                    this.cachedValue = result;
                    this.delegate = null;
                }
            }
        }

        return (T) result;
    }

    static {
        UNINITIALIZED = new Object();
    }

    public ScopedProvider(Provider<T> delegate) {
        this.cachedValue = UNINITIALIZED;
        this.delegate = delegate;
    }
}
