/*
 * Returns a registrar's components in their original order, replacing each named component with a
 * copy whose factory is a TraceComponent. Creating such a component then shows up as a trace
 * section under its name. Components with a null name are returned unchanged.
 */
package tracing;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;

import component.ComponentsSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps REGISTERED components with tracing.
 */
public class TraceComponentRegistrar implements ComponentsSource {
    @Override
    @SuppressWarnings("rawtypes")
    public List<Component<?>> getComponents(ComponentRegistrar registrar) {
        List<Component<?>> components = new ArrayList<>();
        for (Component<?> component : registrar.getComponents()) {
            String name = component.getName();
            if (name != null) {
                Component tracedComponent = component.withFactory(
                        new TraceComponent(name, component)
                );
                // The copy's factory keeps the original component, so the original factory still
                // runs inside the trace section.
                component = tracedComponent;
            }
            components.add(component);
        }
        return components;
    }
}
