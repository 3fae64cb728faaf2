package gcp;

import com.gardelio.location.LocationSources.PositionSource;

import java.util.ArrayList;

import app.dialogs.AxesOrientationDialog.AxesOrientation;
import app.geo.AxisUnit;
import app.gnss2.RtkLocation;
import app.site.DeviceInfo;
import app.site.NtripConfig;

/**
 * One ground control point record as GcpMetadata reads it from its JSON file. All fields are
 * public and mutable; arrays and lists are kept as passed.
 */
public class GcpPoint {
    /** "source"; null when the record has none. */
    public PositionSource source;
    /** "measurement": coordinate, accuracies, timestamp and laser flag. */
    public GcpMeasurement measurement;
    /** "coordinates": the RTK fixes taken for this point; null when the record has none. */
    public ArrayList<RtkLocation> photoToGcpMatches;
    /** "dateTaken", in seconds since the epoch. */
    public double dateTaken;
    public String id;
    public String name;
    /**
     * Name of the record file without ".json". GcpMetadata writes the record name into "name", so
     * it starts out as name.
     */
    public String fileName;
    public double antennaOffset;
    public int duration;
    /** "transformedCoordinate": the x/y/z as entered or imported; null when not stored. */
    public Double[] coordinates;
    public String remarks;
    public GcpMetadata.PointType pointType;
    public AxesOrientation axesOrientation;
    public AxisUnit axisUnit;
    /** "linkId": id of the linked point of the other kind (local or global); null when unlinked. */
    public String linkId;
    public NtripConfig ntripConfig;
    public DeviceInfo deviceInfo;
    public Boolean usedForJalneRa;
    public Integer minimumElevation;

    public GcpPoint(PositionSource source, GcpMeasurement measurement, ArrayList<RtkLocation> photoToGcpMatches,
                    double dateTaken, String id, String name, double antennaOffset, int duration,
                    Double[] coordinates, String remarks, GcpMetadata.PointType pointType,
                    AxesOrientation axesOrientation, AxisUnit axisUnit, String linkId,
                    NtripConfig ntripConfig, DeviceInfo deviceInfo, Boolean usedForJalneRa, Integer minimumElevation) {
        this.source = source;
        this.measurement = measurement;
        this.photoToGcpMatches = photoToGcpMatches;
        this.dateTaken = dateTaken;
        this.id = id;
        this.name = name;
        this.fileName = name;
        this.antennaOffset = antennaOffset;
        this.duration = duration;
        this.coordinates = coordinates;
        this.remarks = remarks;
        this.pointType = pointType;
        this.axesOrientation = axesOrientation;
        this.axisUnit = axisUnit;
        this.linkId = linkId;
        this.ntripConfig = ntripConfig;
        this.deviceInfo = deviceInfo;
        this.usedForJalneRa = usedForJalneRa;
        this.minimumElevation = minimumElevation;
    }

    /** Local points are the imported or typed-in points in the collection's own axes. */
    public boolean isLocal() {
        return pointType == GcpMetadata.PointType.IMPORTED_LOCAL_POINT
                || pointType == GcpMetadata.PointType.ENTERED_MANUALLY_LOCAL_POINT;
    }

    /** Global points are measured or imported geographic points; a missing type counts as global. */
    public boolean isGlobal() {
        return !isLocal();
    }

    public boolean isImported() {
        return pointType == GcpMetadata.PointType.IMPORTED_LOCAL_POINT
                || pointType == GcpMetadata.PointType.IMPORTED_GLOBAL_POINT;
    }

    public boolean isLinked() {
        return linkId != null;
    }

    /** A point is complete once it is linked to its counterpart of the other kind. */
    public boolean isComplete() {
        return isLinked();
    }

    public boolean hasLocalCoordinates() {
        return isLocal();
    }

    public boolean hasLocalPosition() {
        return isLocal();
    }

    public boolean hasGeoCoordinates() {
        return isGlobal();
    }

    /** Local coordinates are in an arbitrary system of the collection, not in a CRS. */
    public boolean isArbitrary() {
        return isLocal();
    }

    /** Only global points carry an input geolocation, a device and measurement settings. */
    public boolean hasDetails() {
        return isGlobal();
    }

    /** The height of a global point is a height above ground in metres. */
    public boolean hasGroundHeight() {
        return isGlobal();
    }

    /** A null laser flag counts as false. */
    public boolean isUsingLaser() {
        return measurement != null && Boolean.TRUE.equals(measurement.usingLaser);
    }
}
