package app.functions;

/**
 * Joins two values into one result, or null when they cannot be joined.
 */
public interface Combiner {
    Object combine(Object u, Object v);
}
