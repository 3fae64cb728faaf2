// A small working replacement of the GNSS receiver SDK's class, written from the app's calls.
package geo;

import tracker.CoordinateDirection;

/**
 * One coordinate in decimal degrees, negative when its direction is south or west.
 */
public final class Point {
    public final double magnitude;
    public final CoordinateDirection direction;

    public Point(double magnitude, CoordinateDirection direction) {
        this.magnitude = magnitude;
        this.direction = direction;
    }

    public double value() {
        return direction != null && direction.getNegatesCoordinateVectorValue() ? -magnitude : magnitude;
    }
}
