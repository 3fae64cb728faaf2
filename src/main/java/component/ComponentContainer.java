package component;

import java.util.Set;

import com.google.firebase.components.Qualified;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

/**
 * Resolves component instances, providers and deferred providers by type.
 */
public interface ComponentContainer {
    /** Returns the default instance of the given type. */
    default <T> T getInstance(Class<T> anInterface) {
        // Null when no provider is registered, as resolveInstance returns.
        return resolveInstance(Qualified.unqualified(anInterface));
    }

    /**
     * Returns the set of all instances registered for the given key.
     */
    default <T> Set<T> getSetOf(Qualified<T> type) {
        // Calls get() directly, so resolveSetProvider must not return null for this key.
        return resolveSetProvider(type).get();
    }

    /** Returns the default provider of the given type. */
    default <T> Provider<T> getProvider(Class<T> anInterface) {
        return resolveProvider(Qualified.unqualified(anInterface));
    }

    /** Returns the instance for the given key, or null when it has no provider. */
    default <T> T resolveInstance(Qualified<T> type) {
        Provider<T> provider = resolveProvider(type);
        // A missing provider yields null rather than an exception.
        return provider == null ? null : provider.get();
    }

    <T> Provider<T> resolveProvider(Qualified<T> type);

    /** Returns the default deferred provider of the given type. */
    default <T> Deferred<T> getDeferred(Class<T> anInterface) {
        return resolveDeferred(Qualified.unqualified(anInterface));
    }

    <T> Deferred<T> resolveDeferred(Qualified<T> type);
    <T> Provider<Set<T>> resolveSetProvider(Qualified<T> type);
}
