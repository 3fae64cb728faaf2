/*
 * On an equal code it stores the CRS in found[0] and returns false, and otherwise it returns true;
 * findCrsByCode reads the slot after loading.
 */
package app.crs2;

import app.crs.CrsLoader;

public final class CrsCodeArrayMatcher implements CrsLoader.LineFilter {

    public final int code;
    public final EpsgCoordinateReferenceSystem[] found;

    public CrsCodeArrayMatcher(int code, EpsgCoordinateReferenceSystem[] found) {
        this.code = code;
        this.found = found;
    }

    @Override
    public final boolean accept(EpsgCoordinateReferenceSystem crs) {
        if (crs.code != code) {
            return true;
        }
        found[0] = crs;
        return false;
    }
}
