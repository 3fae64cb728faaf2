package geo;

import android.content.Context;

import com.google.ar.core.GeospatialPose;

import app.crs.CsvLog;

/**
 * Geospatial state of one ARCore session: the latest camera pose on Earth, and the CSV log the
 * poses of a capture are written to (null while no capture writes one).
 */
public class ArCoreConfigurator {

    public Context context;

    public GeospatialPose geospatialPose;

    public CsvLog csvLog;

    public ArCoreConfigurator(Context context) {
        this.context = context;
    }
}
