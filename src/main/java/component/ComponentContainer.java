package component;

import java.util.Set;

import inject.DeferredProvider;
import inject.Provider;

/**
 * Resolves component instances, providers and deferred providers by type.
 */
public interface ComponentContainer {
    /** Returns the default instance of the given type. */
    default <T> T getInstance(Class<T> anInterface) {
        // Null when no provider is registered, as resolveInstance returns.
        return resolveInstance(ComponentKey.of(anInterface));
    }

    /**
     * Returns the set of all instances registered for the given key.
     */
    default <T> Set<T> getSetOf(ComponentKey<T> type) {
        // Calls get() directly, so resolveSetProvider must not return null for this key.
        return resolveSetProvider(type).get();
    }

    /** Returns the default provider of the given type. */
    default <T> Provider<T> getProvider(Class<T> anInterface) {
        return resolveProvider(ComponentKey.of(anInterface));
    }

    /** Returns the instance for the given key, or null when it has no provider. */
    default <T> T resolveInstance(ComponentKey<T> type) {
        Provider<T> provider = resolveProvider(type);
        // A missing provider yields null rather than an exception.
        return provider == null ? null : provider.get();
    }

    <T> Provider<T> resolveProvider(ComponentKey<T> type);

    /** Returns the default deferred provider of the given type. */
    default <T> DeferredProvider<T> getDeferred(Class<T> anInterface) {
        return resolveDeferred(ComponentKey.of(anInterface));
    }

    <T> DeferredProvider<T> resolveDeferred(ComponentKey<T> type);
    <T> Provider<Set<T>> resolveSetProvider(ComponentKey<T> type);
}
