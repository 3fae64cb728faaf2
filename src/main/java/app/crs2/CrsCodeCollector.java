/*
 * Loader filter that inserts a CRS with the target code at index 0 of the shared list and returns
 * false; loadProjectedCrs uses it so that entry comes before the already sorted projected list.
 */
package app.crs2;

import app.crs.CrsLoader;

import java.util.ArrayList;

public final class CrsCodeCollector implements CrsLoader.LineFilter {

    public final int code;
    public final ArrayList<EpsgCoordinateReferenceSystem> list;

    public CrsCodeCollector(int code, ArrayList<EpsgCoordinateReferenceSystem> list) {
        this.code = code;
        this.list = list;
    }

    @Override
    public final boolean accept(EpsgCoordinateReferenceSystem crs) {
        if (crs.code != code) {
            return true;
        }
        list.add(0, crs);
        return false;
    }
}
