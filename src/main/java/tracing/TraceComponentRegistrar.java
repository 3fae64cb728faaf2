package tracing;

import com.google.firebase.components.ComponentRegistrar;

import component.Component;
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
            String name = component.a;
            if (name != null) {
                Component tracedComponent = new Component<>(
                        name,
                        component.b,
                        component.c,
                        component.d,
                        component.e,
                        new TraceComponent(name, component),
                        component.g
                );
                component = tracedComponent;
            }
            components.add(component);
        }
        return components;
    }
}
