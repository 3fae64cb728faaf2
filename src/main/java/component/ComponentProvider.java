/*
 * Supplies a fresh component on every get call by running the component's factory against a
 * RestrictedContainer built from that component and the owning runtime.
 */
package component;

import java.util.Objects;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;
import com.google.firebase.inject.Provider;

/** Provides a component by creating it from its factory on each call. */
public final class ComponentProvider implements Provider {
    public final Component factory;
    public final ComponentRuntime owner;

    @Override()
    public final Object get() {
        // Throws NullPointerException when no runtime was given.
        Objects.requireNonNull(this.owner);
        return this.factory.getFactory().create(new RestrictedContainer(this.factory, this.owner));
    }

    public ComponentProvider(ComponentRuntime owner, Component factory) {
        this.owner = owner;
        this.factory = factory;
    }
}
