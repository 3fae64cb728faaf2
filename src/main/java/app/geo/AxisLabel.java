/*
 * Enumerates the axis kinds a coordinate axis can carry, with UNKNOWN as the fallback.
 */
package app.geo;

public enum AxisLabel {
    NORTH,

    EAST,

    WEST,

    SOUTH,

    LATITUDE,

    LONGITUDE,

    ALTITUDE,

    ELLIPSOIDAL_HEIGHT,

    ORTHOMETRIC_HEIGHT,

    UNKNOWN
}
