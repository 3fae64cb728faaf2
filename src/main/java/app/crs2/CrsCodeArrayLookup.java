/*
 * Loader filter that writes a CRS whose code equals the target into found[0] and returns false;
 * any other code returns true and leaves the array untouched.
 */
package app.crs2;

import app.crs.CrsLoader;

public final class CrsCodeArrayLookup implements CrsLoader.LineFilter {

    public final int code;
    public final EpsgCoordinateReferenceSystem[] found;

    public CrsCodeArrayLookup(int code, EpsgCoordinateReferenceSystem[] found) {
        this.code = code;
        this.found = found;
    }

    @Override
    public final boolean accept(EpsgCoordinateReferenceSystem crs) {
        if (crs.code != this.code) {
            return true;
        }
        this.found[0] = crs;
        return false;
    }
}
