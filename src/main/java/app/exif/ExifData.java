/*
 * Carries the inputs that ExifWriter.writeExifData encodes into an image's tags: the target file,
 * location, capture time, focal values, device rotation and position source. It is a plain value
 * holder whose equals, hashCode and toString cover all seven fields. The toString text is also
 * hashed into the image's unique ID, so adding or renaming a field changes that ID.
 */
package app.exif;

import android.location.Location;

import kotlin.jvm.internal.Intrinsics;

import com.gardelio.location.LocationSources.PositionSource;

import java.io.File;
import java.util.Date;

/**
 * Holds the data that needs to get encoded in the exif file.
 */
public final class ExifData {

    public File imageRoot;
    public Location location;
    public Date imageTime;
    public float focalLength;
    public float focalPlaneResolution;
    public int deviceRotation;
    public PositionSource gpsType;

    /**
     * Rejects a null imageRoot or gpsType. Location and imageTime may be null, and equals and
     * hashCode allow for that.
     */
    public ExifData(File imageRoot, Location location, Date imageTime, float focalLength, float focalPlaneResolution, int deviceRotation, PositionSource gpsType) {
        Intrinsics.checkNotNull(imageRoot, "imageRoot");
        Intrinsics.checkNotNull(gpsType, "gpsType");
        this.imageRoot = imageRoot;
        this.location = location;
        this.imageTime = imageTime;
        this.focalLength = focalLength;
        this.focalPlaneResolution = focalPlaneResolution;
        this.deviceRotation = deviceRotation;
        this.gpsType = gpsType;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof ExifData))
            return false;
        ExifData that = (ExifData) obj;
        if (!Intrinsics.areEqual(imageRoot, that.imageRoot))
            return false;
        if (!Intrinsics.areEqual(location, that.location))
            return false;
        if (!Intrinsics.areEqual(imageTime, that.imageTime))
            return false;
        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, which matches
        // Float.hashCode below.
        if (Float.compare(focalLength, that.focalLength) != 0)
            return false;
        if (Float.compare(focalPlaneResolution, that.focalPlaneResolution) != 0)
            return false;
        if (deviceRotation != that.deviceRotation)
            return false;
        // gpsType is compared by reference.
        return gpsType == that.gpsType;
    }

    @Override
    public int hashCode() {
        // imageRoot and gpsType need no null guard because the constructor rejects null. All
        // fields are public, so changing one alters the hash of an instance already stored in a
        // hash collection.
        int result = imageRoot.hashCode();
        result = 31 * result + (location == null ? 0 : location.hashCode());
        result = 31 * result + (imageTime == null ? 0 : imageTime.hashCode());
        result = 31 * result + Float.hashCode(focalLength);
        result = 31 * result + Float.hashCode(focalPlaneResolution);
        result = 31 * result + Integer.hashCode(deviceRotation);
        result = 31 * result + gpsType.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "InitExifData(" +
                "imageRoot=" +
                imageRoot +
                ", location=" +
                location +
                ", imageTime=" +
                imageTime +
                ", focalLength=" +
                focalLength +
                ", focalPlaneResolution=" +
                focalPlaneResolution +
                ", deviceRotation=" +
                deviceRotation +
                ", gpsType=" +
                gpsType +
                ")";
    }
}
