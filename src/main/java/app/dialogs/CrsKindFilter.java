/*
 * Decides whether to drop an item from a list filtered with removeIf, by one of two tests chosen
 * by kind. Kind 0 drops coordinate reference systems whose search text lacks the query. Any other
 * kind keeps a location only when its time equals the operand's time.
 */
package app.dialogs;

import app.crs2.EpsgCoordinateReferenceSystem;
import db.MideDexLibrary;
import text.TextNormalizer;

import java.util.function.Predicate;

public final class CrsKindFilter implements Predicate {
    public final int kind;
    public final Object operand;

    public CrsKindFilter(Object operand, int kind) {
        this.kind = kind;
        this.operand = operand;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object item) {
        boolean sameTime = true;
        switch (this.kind) {
            case 0:
                String query = (String) this.operand;
                EpsgCoordinateReferenceSystem epsgCoordinateReferenceSystem = (EpsgCoordinateReferenceSystem) item;
                // Returns true, so removeIf drops the item, when the text lacks the query. For
                // name "WGS 84" and code 4326 the text is "wgs84 - epsg:4326" before normalizing.
                return !TextNormalizer.normalize(epsgCoordinateReferenceSystem.name.toLowerCase().replace(" ", "") + " - epsg:" + epsgCoordinateReferenceSystem.code).contains(query);
            default:
                MideDexLibrary.GeoLocation geoLocation = (MideDexLibrary.GeoLocation) this.operand;
                if (((MideDexLibrary.GeoLocation) item).time != geoLocation.time) {
                    sameTime = false;
                }
                return sameTime;
        }
    }
}
