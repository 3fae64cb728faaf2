package app.callbacks;

import java.util.function.Function;

import gcp.GcpPoint;

/**
 * Sort key of a point in the GCP list: the time it was taken. GCPActivity sorts ascending and then
 * reverses, so the newest point comes first.
 */
public final class GcpPointSortKey implements Function<GcpPoint, Double> {

    public static final GcpPointSortKey INSTANCE = new GcpPointSortKey();

    @Override
    public final Double apply(GcpPoint point) {
        return point.dateTaken;
    }
}
