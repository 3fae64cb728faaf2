package component;

import com.google.firebase.components.ComponentRegistrar;

import java.util.List;

import callbacks.Lambdas;

public interface ComponentsSource {
    ComponentsSource DEFAULT = Lambdas.COMPONENTS_SOURCE;

    /**
     * Lists the components declared by the given registrar.
     */
    List<Component<?>> getComponents(ComponentRegistrar registrar);
}
