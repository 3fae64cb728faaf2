/*
 * A shared Function that maps a GcpPoint to its name field; any other input throws
 * ClassCastException.
 */
package app.callbacks;

import gcp.GcpPoint;

import java.util.function.Function;

public final class ValueExtractor implements Function {
    public static final ValueExtractor INSTANCE = new ValueExtractor();

    @Override
    public final Object apply(Object obj) {
        GcpPoint point = (GcpPoint) obj;
        return point.name;
    }
}
