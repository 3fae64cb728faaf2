package input;

import app.crs3.EpsgCodes;
import app.gcp2.GcpCollection;
import app.opf.AxesOpfData;
import app.opf.CrsDefinitionOpfData;
import app.opf.CrsDetailsOpfData;
import app.opf.CrsOpfData;
import app.opf.GeolocationOpfData;

import gcp.GcpPoint;

/**
 * Builds the OPF parts of a global point in the collection's input CRS, the system its measured
 * position (latitude, longitude, ellipsoidal height) is given in; the input-CRS counterpart of
 * the output builder (CrossProcessLock) and the arbitrary one (CurrentLocationCall).
 */
public class InputBuilder {

    public final GcpCollection collection;
    public final GcpPoint point;

    public InputBuilder(GcpCollection collection, GcpPoint point) {
        this.collection = collection;
        this.point = point;
    }

    /**
     * The measured coordinates with their accuracies, labelled with the input EPSG code.
     */
    public GeolocationOpfData buildGeolocation() {
        return new GeolocationOpfData(
                new CrsOpfData(EpsgCodes.toEpsgString(collection)),
                null,
                null,
                EpsgCodes.toCornerArray(point),
                EpsgCodes.toPointArray(point)
        );
    }

    /**
     * The input CRS: a geographic horizontal system (latitude and longitude in degrees) under
     * its EPSG code and name, with an ellipsoidal height in metres.
     */
    public CrsDefinitionOpfData buildCrsDefinition() {
        CrsDetailsOpfData horizontal = new CrsDetailsOpfData(
                collection.inputCrsName,
                "EPSG",
                collection.inputCrsCode,
                "Geographic",
                new AxesOpfData[]{new AxesOpfData("Latitude", "DEGREE"), new AxesOpfData("Longitude", "DEGREE")});
        CrsDetailsOpfData vertical = new CrsDetailsOpfData(
                "Ellipsoidal height",
                null,
                null,
                null,
                new AxesOpfData[]{new AxesOpfData("Ellipsoidal height", "METER")});
        return new CrsDefinitionOpfData(new CrsOpfData(EpsgCodes.toEpsgString(collection)), null, null, horizontal, vertical);
    }
}
