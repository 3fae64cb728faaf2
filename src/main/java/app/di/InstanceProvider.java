/*
 * Provider whose get always returns the one instance given to its constructor.
 */
package app.di;

public final class InstanceProvider<T> implements javax.inject.Provider {
    public final T instance;

    public InstanceProvider(T instance) {
        this.instance = instance;
    }

    @Override
    public T get() {
        return instance;
    }
}
