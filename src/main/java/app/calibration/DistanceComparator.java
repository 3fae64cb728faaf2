package app.calibration;

import android.location.Location;

import util.CoordinateUtils;

import ntrip.Mountpoint;

import java.util.Comparator;

/**
 * A comparator that orders {@link Mountpoint} objects by their distance from a
 * reference {@link Location}.
 *
 * <p>Distances are calculated with {@link CoordinateUtils}. Mount points with missing
 * coordinates are placed after those that have both coordinates.</p>
 *
 * @see Comparator
 */
public final class DistanceComparator implements Comparator<Mountpoint> {

    /** The reference location (e.g., the user's current GPS position). */
    public final Location location;

    /**
     * Constructs a new DistanceComparator based on the provided reference location.
     *
     * @param location the {@link Location} to measure distances from
     */
    public DistanceComparator(Location location) {
        this.location = location;
    }

    /**
     * Compares two mount points by their distance to the reference location.
     *
     * @param mp1 the first mount point
     * @param mp2 the second mount point
     * @return a negative integer, zero, or a positive integer as the first mount point
     * is closer than, equal to, or further than the second.
     */
    @Override
    public int compare(Mountpoint mp1, Mountpoint mp2) {
        // Handle cases where coordinates are missing
        if (mp1.latitude == null && mp1.longitude == null &&
                mp2.latitude == null && mp2.longitude == null) {
            // Two mount points with no coordinates at all compare as equal.
            return 0;
        } else if (mp1.latitude == null && mp2.latitude == null) {
            // If neither has a latitude, they compare as equal even when only one has a longitude.
            return 0;
        } else if (mp1.longitude == null && mp2.longitude == null) {
            // If neither has a longitude, they compare as equal even when only one has a latitude.
            return 0;
        }

        // If both lack a coordinate, they compare as equal. Otherwise the one that lacks it sorts
        // after the other.
        if ((mp1.latitude == null || mp1.longitude == null)
                && (mp2.latitude == null || mp2.longitude == null)) {
            return 0;
        } else if (mp1.latitude == null || mp1.longitude == null) {
            return 1;
        } else if (mp2.latitude == null || mp2.longitude == null) {
            return -1;
        }

        // Both points have both coordinates here. Arguments go as (point lat, reference lat, point
        // lon, reference lon), so keep that order.
        double d1 = CoordinateUtils.distance(
                mp1.latitude, location.getLatitude(), mp1.longitude, location.getLongitude());
        double d2 = CoordinateUtils.distance(
                mp2.latitude, location.getLatitude(), mp2.longitude, location.getLongitude());

        // Ascending order: closest mount point first
        return Double.compare(d1, d2);
    }
}
