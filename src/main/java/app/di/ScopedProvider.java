package app.di;

/**
 * A provider that caches the value returned from the delegate.
 *
 * <p>To avoid keeping around the reference to the delegate provider forever, the scoped instance
 * will clear the reference to the delegate once the value is returned successfully.
 *
 */
public final class ScopedProvider<T> implements javax.inject.Provider<T> {
    /**
     * A sentinel distinct from every provided value, so a null result is cached like any other.
     */
    public static final Object UNSET = new Object();

    public volatile javax.inject.Provider<T> provider;

    public volatile Object value = UNSET;

    public ScopedProvider(javax.inject.Provider<T> provider) {
        this.provider = provider;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        // The volatile field is read once, so after the value is set no call takes the lock.
        Object result = value;
        if (result == UNSET) {
            synchronized (this) {
                // Checked again under the lock, since another thread may have set the value while
                // this one waited.
                result = value;
                if (result == UNSET) {
                    result = provider.get();
                    // If provider.get() reentered this provider and stored a value, a different
                    // result throws instead of overwriting it.
                    checkSameValue(value, result);
                    value = result;
                    // Dropped only after get succeeds; if get throws, the provider stays so a
                    // later call can try again.
                    provider = null;
                }
            }
        }
        return (T) result;
    }

    /**
     * Returns {@code newValue}, throwing an {@link IllegalStateException} if there's an {@code
     * currentValue} different than {@code newValue}.
     */
    public static Object checkSameValue(Object currentValue,Object newValue) {
        final boolean isSet = currentValue != UNSET;
        if (isSet && currentValue != newValue ) {
            StringBuilder s = new StringBuilder("Scoped provider was invoked recursively returning different results: ");
            s.append(currentValue).append(" & ").append(newValue);
            s.append(". This is likely due to a circular dependency.");
            throw new IllegalStateException(s.toString());
        }
        return newValue;
    }
}
