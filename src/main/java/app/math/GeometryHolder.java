/*
 * Exposes Geometry.INSTANCE through two static fields, both referring to one object.
 */
package app.math;

public final class GeometryHolder {

    public static final Geometry instance;

    /** The same object as instance. */
    public static final Geometry INSTANCE = Geometry.INSTANCE;

    static {
        Geometry geometry = Geometry.INSTANCE;
        instance = geometry;
    }
}
