/*
 * Returns true for every code that does not match. A CRS with the target code is placed in
 * found[0], so the caller must supply an array of length one or more, and false is returned.
 */
package app.crs2;

import app.crs.CrsLoader;

public final class CrsCodeArrayPicker implements CrsLoader.LineFilter {

    public final int code;
    public final EpsgCoordinateReferenceSystem[] found;

    public CrsCodeArrayPicker(int code, EpsgCoordinateReferenceSystem[] found) {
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
