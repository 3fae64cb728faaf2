/*
 * A Function whose mapping is picked by kind: ID_EXTRACTOR (kind 0) maps a GcpCollection to its
 * folderName, and VALUE_EXTRACTOR, or any other kind, maps a GcpPoint to its name field. An input
 * that does not match the kind throws ClassCastException on the cast.
 */
package app.callbacks;

import app.gcp2.GcpCollection;
import gcp.GcpPoint;

import java.util.function.Function;

public final class FieldExtractor implements Function {

    public static final FieldExtractor ID_EXTRACTOR;

    public static final FieldExtractor VALUE_EXTRACTOR;
    public final int kind;

    static {
        ID_EXTRACTOR = new FieldExtractor(0);
        VALUE_EXTRACTOR = new FieldExtractor(1);
    }

    public FieldExtractor(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object item) {
        // kind 0: folder name of a collection; otherwise: value of a point
        switch (this.kind) {
            case 0: {
                GcpCollection item_gcpCollection = (GcpCollection) item;
                return item_gcpCollection.folderName;
            }

            default: {
                GcpPoint item_gcpPoint = (GcpPoint) item;
                return item_gcpPoint.name;
            }
        }
    }
}
