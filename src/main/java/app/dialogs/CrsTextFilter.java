/*
 * Decides whether removeIf drops a coordinate reference system. It is dropped when its
 * lower-cased, space-free name, plus " - epsg:" and its code, does not contain the query after
 * normalizing. A query of "epsg:4326" keeps a CRS with code 4326.
 */
package app.dialogs;

import app.crs2.EpsgCoordinateReferenceSystem;
import text.TextNormalizer;

import java.util.function.Predicate;

public final class CrsTextFilter implements Predicate {
    public final String query;

    public CrsTextFilter(String query) {
        this.query = query;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object item) {
        String query = this.query;
        EpsgCoordinateReferenceSystem epsgCoordinateReferenceSystem = (EpsgCoordinateReferenceSystem) item;
        return !TextNormalizer.normalize(epsgCoordinateReferenceSystem.name.toLowerCase().replace(" ", "") + " - epsg:" + epsgCoordinateReferenceSystem.code).contains(query);
    }
}
