package component;

/**
 * The container is passed in so a component can resolve its dependencies while being built.
 */
public interface ComponentFactory<T> {
    /**
     * Creates an instance of the component.
     */
    T create(ComponentContainer container);
}
