package component;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;

import java.util.List;

public interface ComponentsSource {
    // Lists the registrar's own components unchanged (the served ComponentRegistrarProcessor.NOOP does the same).
    ComponentsSource DEFAULT = ComponentRegistrar::getComponents;

    /**
     * Lists the components declared by the given registrar.
     */
    List<Component<?>> getComponents(ComponentRegistrar registrar);
}
