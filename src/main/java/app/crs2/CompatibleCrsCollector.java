/*
 * Loader filter that adds each offered CRS to the shared results list when its region and unit
 * suit a reference CRS and a wanted unit. It always returns true.
 */
package app.crs2;

import app.crs.CrsLoader;

import app.geo.AxisUnit;

import java.util.ArrayList;

public final class CompatibleCrsCollector implements CrsLoader.LineFilter {

    public final EpsgCoordinateReferenceSystem reference;
    public final AxisUnit unit;
    public final ArrayList<EpsgCoordinateReferenceSystem> results;

    public CompatibleCrsCollector(
            EpsgCoordinateReferenceSystem reference,
            AxisUnit unit,
            ArrayList<EpsgCoordinateReferenceSystem> results) {
        this.reference = reference;
        this.unit = unit;
        this.results = results;
    }

    @Override
    public final boolean accept(EpsgCoordinateReferenceSystem crs) {
        ArrayList<EpsgCoordinateReferenceSystem> l = results;
        // The unit of the last axis decides
        AxisUnit currentUnit = AxisUnit.METER;
        // With no axes the unit stays METER; otherwise the unit of the last axis is used.
        for (Axis axes : crs.axes) {
            currentUnit = axes.unit;
        }

        // A worldwide reference or a degree unit admits every CRS, whatever its extent or axis
        // unit.
        if (this.reference.hasWorldExtent() || this.unit == AxisUnit.DEGREE) {
            l.add(crs);
        } else {
            // Otherwise the units must match, and the candidate must either be worldwide or have
            // an extent overlapping the reference in either direction.
            if (crs.hasWorldExtent() && currentUnit == this.unit) {
                l.add(crs);
            } else if (
                    this.reference.extent != null
                            && crs.extent != null
                            && this.unit == currentUnit
                            && (this.reference.overlapsExtent(crs) || crs.overlapsExtent(this.reference))) {
                l.add(crs);
            }
        }
        return true;
    }
}
