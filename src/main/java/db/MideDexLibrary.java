/*
 * Declares the JNA binding to a native library and the Structure types that cross that boundary. A
 * caller fills contiguous GeoLocation and ImageInputLocation arrays, a GeoOrigin, an offset
 * Vector3f and a Thresholds, passes them to processGeoLocations, and reads back a MideDexResult.
 * That result holds pointer-plus-count array structs whose asArray methods turn native memory into
 * Java structures. The transformMatrix calls take ImageLocation inputs relative to a GeoOrigin and
 * return Matrix4f structs whose float data stays in native memory. ByValue subclasses are used
 * where the native side takes or returns a struct itself, and ByReference subclasses where it
 * takes a pointer.
 */
package db;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

/**
 * JNA binding to the native midedex library. Every Structure below mirrors a native struct, so
 * field types and FieldOrder lists must match the native declarations exactly. Otherwise fields
 * are read from wrong offsets without any error.
 */
public interface MideDexLibrary extends Library {

    /**
     * Native.load resolves "midedex-lib" through the JNA library search path when the interface is
     * first initialized. If the library cannot be found, that first use fails with an
     * UnsatisfiedLinkError.
     */
    MideDexLibrary INSTANCE = Native.load("midedex-lib", MideDexLibrary.class);

    /**
     * Each ByReference array argument is passed as a pointer to its first element, so it must be
     * the first element of a block built with Structure.toArray. The matching count must not
     * exceed that block's length. JNA's default mapping passes the Java booleans as 32-bit ints.
     */
    MideDexResult.MideDexResultByReference processGeoLocations(
            GeoLocation.GeoLocationByReference geoLocations, int geoLocationCount,
            ImageInputLocation.ImageInputLocationByReference arLocations, int arLocationCount,
            GeoOrigin.GeoOriginByValue geoOrigin, Vector3f.Vector3fByValue offset,
            Thresholds.ThresholdsByValue thresholds,
            boolean enableZenriVik, boolean enableMideDex,
            String logFileName);
    /**
     * The returned Matrix4f is copied into Java by value, but its array field still points to
     * native floats, so asFloatArray reads native memory.
     */
    Matrix4f.Matrix4fByValue transformMatrix(GeoOrigin.GeoOriginByValue geoOrigin, ImageLocation.ImageLocationByValue arLocation);
    /**
     * The ImageLocationArray argument carries its own size field, so no separate count is passed
     * here, unlike transformMatricesLong.
     */
    Matrix4fArray.Matrix4fArrayByReference transformMatrices(GeoOrigin.GeoOriginByValue geoOrigin, ImageLocationArray.ImageLocationArrayByReference arLocations);
    Matrix4fArray.Matrix4fArrayByReference transformMatricesLong(GeoOrigin.GeoOriginByValue geoOrigin, int arLocationCount, ImageLocationArray.ImageLocationArrayByReference arLocations);
    void cleanup();


    /**
     * JNA builds this struct from the returned pointer and reads every field, in FieldOrder, from
     * native memory. Each ByValue array field is embedded inline as a pointer plus an int rather
     * than as a pointer to a separate struct.
     */
    @Structure.FieldOrder({"logs", "nbLogs", "locationsAr", "locationsArFitted", "locationsGpsRaw",
            "locationsGpsRawSampled", "locationsGpsSampled", "locationsGpsOffsetSampled",
            "locationsGpsArCorrected", "locationsZenriVik"
            , "inputArZenriVik", "inputGeoPositionsZenriVik", "outputGeoPositionsZenriVik", "transform", "rmse", "timeOffset"})
    class MideDexResult extends Structure {
        // Raw pointer paired with nbLogs; nothing in this binding decodes the entries it points
        // to.
        public Pointer logs;
        public int nbLogs;
        public ImageLocationArray.ImageLocationArrayByValue locationsAr;
        public ImageLocationArray.ImageLocationArrayByValue locationsArFitted;
        public ImageLocationArray.ImageLocationArrayByValue locationsGpsRaw;
        public ImageLocationArray.ImageLocationArrayByValue locationsGpsRawSampled;
        public ImageLocationArray.ImageLocationArrayByValue locationsGpsSampled;
        public ImageLocationArray.ImageLocationArrayByValue locationsGpsOffsetSampled;
        public ImageLocationArray.ImageLocationArrayByValue locationsGpsArCorrected;
        public ImageLocationArray.ImageLocationArrayByValue locationsZenriVik;
        public ImageInputLocationArray.ImageInputLocationArrayByValue inputArZenriVik;
        public GeoPositionArray.GeoPositionArrayByValue inputGeoPositionsZenriVik;
        public GeoPositionArray.GeoPositionArrayByValue outputGeoPositionsZenriVik;
        public Matrix4f.Matrix4fByValue transform;
        // This initializer holds only until JNA reads the returned native struct, which overwrites
        // it with the native value.
        public float rmse = -1; // negative means no computation was done
        // Because a double follows a float, JNA's default alignment may insert padding before this
        // field so that offsets match the native layout.
        public double timeOffset = 0.0; // in seconds

        public static class MideDexResultByReference extends MideDexResult implements Structure.ByReference {}
    }

    /**
     * Pointer-plus-count pair: array addresses the first of size consecutive GeoPosition structs.
     */
    @Structure.FieldOrder({"array", "size"})
    class GeoPositionArray extends Structure {
        public GeoPosition.GeoPositionByReference array;
        public int size;
        public static class GeoPositionArrayByValue extends GeoPositionArray implements Structure.ByValue {}

        // Structure.toArray(size) maps size consecutive structs starting at array's address, and
        // the result's runtime type is the element's class, so the cast holds. With size 3 and six
        // doubles per GeoPosition (48 bytes), the elements start at offsets 0, 48 and 96. A null
        // array pointer raises a NullPointerException here.
        public GeoPosition[] asArray() {
            return (GeoPosition[]) array.toArray(size);
        }
    }

    @Structure.FieldOrder({"array", "size"})
    class ImageInputLocationArray extends Structure {
        public ImageInputLocation.ImageInputLocationByReference array;
        public int size;
        public static class ImageInputLocationArrayByValue extends ImageInputLocationArray implements Structure.ByValue {}

        // Same contiguous read as GeoPositionArray.asArray, stepping by the native size of
        // ImageInputLocation.
        public ImageInputLocation[] asArray() {
            return (ImageInputLocation[]) array.toArray(size);
        }
    }

    @Structure.FieldOrder({"array", "size"})
    class ImageLocationArray extends Structure {
        public ImageLocation.ImageLocationByReference array;
        public int size;
        public static class ImageLocationArrayByValue extends ImageLocationArray implements Structure.ByValue {}
        // This ByReference variant lets transformMatrices and transformMatricesLong receive a
        // pointer to the pair; the ByValue variant is what MideDexResult embeds.
        public static class ImageLocationArrayByReference extends ImageLocationArray implements Structure.ByReference {}

        // Reads size consecutive ImageLocation structs from array's address; each element's String
        // field maps to a char pointer.
        public ImageLocation[] asArray() {
            return (ImageLocation[]) array.toArray(size);
        }
    }

    @Structure.FieldOrder({"array", "size"})
    class Matrix4fArray extends Structure {
        public Matrix4f.Matrix4fByReference array;
        public int size;
        public static class Matrix4fArrayByReference extends Matrix4fArray implements Structure.ByReference {}

        // Reads size consecutive Matrix4f structs, each a pointer plus an int; their float data is
        // read later through asFloatArray.
        public Matrix4f[] asArray() {
            return (Matrix4f[]) array.toArray(size);
        }
    }

    /**
     * Holds a pointer to native floats plus a count; the Java side treats every matrix as 16
     * floats.
     */
    @Structure.FieldOrder({"array", "size"})
    class Matrix4f extends Structure {
        public Pointer array;
        // The default of 16 applies to instances created in Java; a native read replaces it with
        // whatever the native side stored.
        public int size = 16;

        public static class Matrix4fByReference extends Matrix4f implements Structure.ByReference {}
        public static class Matrix4fByValue extends Matrix4f implements Structure.ByValue {}

        // Always reads 16 floats whatever size holds. getNativeSize(float.class) is 4, so the
        // offsets are 0, 4, … 60.
        public float[] asFloatArray() {
            float[] values = new float[16];
            for (int i = 0; i < 16; i++) {
                values[i] = array.getFloat(i * com.sun.jna.Native.getNativeSize(float.class));
            }
            return values;
        }

        @Override
        public String toString() {
            // Appends each value followed by ", ", and the substring afterwards drops the final
            // two characters. For example, "[1.0, 2.0, " becomes "[1.0, 2.0]".
            String arrayStr = "[";
            for (int i = 0; i < 16; i++) {
                arrayStr += array.getFloat(i * com.sun.jna.Native.getNativeSize(float.class)) +", ";
            }
            arrayStr = arrayStr.substring(0, arrayStr.length()-2) +"]";
            return "Matrix4fJNA{" +
                    "size=" + size +
                    ", array=" + arrayStr +
                    '}';
        }
    }

    /**
     * Pairs geodetic latitude, longitude and altitude with x, y, z values; the native calls
     * receive it by value as the reference for their transforms.
     */
    @Structure.FieldOrder({"latitude", "longitude", "altitude", "x", "y", "z"})
    class GeoOrigin extends Structure {
        public double latitude;
        public double longitude;
        public double altitude;

        public double x;
        public double y;
        public double z;

        public static class GeoOriginByValue extends GeoOrigin implements Structure.ByValue {}

        public GeoOriginByValue toByValue() {
            return GeoOrigin.toByValue(this);
        }

        // Copies field by field into a new ByValue instance because the native signatures take
        // GeoOriginByValue. Any field added to GeoOrigin must also be copied here, or it reaches
        // native code as zero.
        public static GeoOriginByValue toByValue(GeoOrigin origin) {
            GeoOriginByValue result = new GeoOriginByValue();
            result.latitude = origin.latitude;
            result.longitude = origin.longitude;
            result.altitude = origin.altitude;
            result.x = origin.x;
            result.y = origin.y;
            result.z = origin.z;

            return result;
        }

        @Override
        public String toString() {
            return "GeoOrigin{" +
                    "latitude=" + latitude +
                    ", longitude=" + longitude +
                    ", altitude=" + altitude +
                    ", x=" + x +
                    ", y=" + y +
                    ", z=" + z +
                    '}';
        }
    }

    /**
     * A plain Structure field such as transform is embedded inline by JNA, so this layout contains
     * the Matrix4f pointer and int directly after altitude. JNA allocates native memory for the
     * name String when the struct is written.
     */
    @Structure.FieldOrder({"name", "time", "latitude", "longitude", "altitude", "transform"})
    class ImageInputLocation extends Structure {
        public String name;
        public double time;
        public double latitude;
        public double longitude;
        public double altitude;
        public Matrix4f transform;

        public static class ImageInputLocationByReference extends ImageInputLocation implements Structure.ByReference {}

        @Override
        public String toString() {
            return "ImageInputLocationJNA{" +
                    "name='" + name + '\'' +
                    ", time=" + time +
                    ", latitude=" + latitude +
                    ", longitude=" + longitude +
                    ", altitude=" + altitude +
                    ", transform=" + transform +
                    '}';
        }
    }

    /**
     * Six doubles, 48 bytes with no padding, laid out in FieldOrder; instances are only produced
     * by GeoPositionArray.asArray from native memory.
     */
    @Structure.FieldOrder({"time", "x", "y", "z", "xyAccuracy", "zAccuracy"})
    class GeoPosition extends Structure {
        public double time;
        public double x;
        public double y;
        public double z;
        public double xyAccuracy;
        public double zAccuracy;

        public static class GeoPositionByReference extends GeoPosition implements Structure.ByReference {}

        @Override
        public String toString() {
            return "GeoPosition{" +
                    "time=" + time +
                    ", x=" + x +
                    ", y=" + y +
                    ", z=" + z +
                    ", xyAccuracy=" + xyAccuracy +
                    ", zAccuracy=" + zAccuracy +
                    '}';
        }
    }

    /**
     * Six doubles, 48 bytes per element. processGeoLocations receives the first element by
     * reference together with geoLocationCount.
     */
    @Structure.FieldOrder({"time", "latitude", "longitude", "altitude", "xyAccuracy", "zAccuracy"})
    class GeoLocation extends Structure {
        public double time;
        public double latitude;
        public double longitude;
        public double altitude;
        public double xyAccuracy;
        public double zAccuracy;

        public static class GeoLocationByReference extends GeoLocation implements Structure.ByReference {}

        @Override
        public String toString() {
            return "GeoLocation{" +
                    "time=" + time +
                    ", latitude=" + latitude +
                    ", longitude=" + longitude +
                    ", altitude=" + altitude +
                    ", xyAccuracy=" + xyAccuracy +
                    ", zAccuracy=" + zAccuracy +
                    '}';
        }
    }

    /**
     * Passed by value into processGeoLocations. Under JNA's default mapping, each boolean field
     * occupies a 4-byte int in the native layout, so this order and these types must match the
     * native struct.
     */
    @Structure.FieldOrder({"rigidFitBestMaxXYAccuracy", "rigidFitBestMaxZAccuracy",
            "rigidFitMediumMaxXYAccuracy", "rigidFitMediumMaxZAccuracy", "rigidFitBadMaxXYAccuracy",
            "rigidFitBadMaxZAccuracy", "rigidFitGpsMaxXYAccuracy", "mergeMinAccuracy",
            "mergeMaxAccuracy", "mergeArAccuracy", "stepGoodAccuracyCountMin", "stepDistanceThreshold",
            "stepDistanceMaxThreshold", "stepDistanceOverlap", "stepLastMinDistance", "enableZenriVik", "enableMideDex",
            "timeOffset", "enableComputeTimeOffset"})
    class Thresholds extends Structure {
        // Accuracies thresholds to set limits between "good", "medium" and "bad" accuracies
        public float rigidFitBestMaxXYAccuracy = 0.012f;
        // The Best, Medium and Bad limits rise in that order (0.012, 0.02, then 0.25 for XY and
        // 0.5 for Z), and the three tiers are meant to stay ordered that way.
        public float rigidFitBestMaxZAccuracy = 0.012f;
        public float rigidFitMediumMaxXYAccuracy = 0.02f;
        public float rigidFitMediumMaxZAccuracy = 0.02f;
        public float rigidFitBadMaxXYAccuracy = 0.25f;
        public float rigidFitBadMaxZAccuracy = 0.5f;
        // GPS XY limit, far looser (5.0) than the AR rigid-fit tiers above.
        public float rigidFitGpsMaxXYAccuracy = 5.0f;
        public float mergeMinAccuracy = 0.010f; // poses below this accuracy are always kept for merge (subsampling)
        public float mergeMaxAccuracy = 0.020f; // poses above this accuracy are always dropped for merge
        public float mergeArAccuracy = 0.100f; // default (minimum) accuracy for AR poses
        // When transitioning from good to bad accuracies, checks for at least that many good accuracies to remain in buffer before accepting current frame as good
        public int stepGoodAccuracyCountMin = 20;
        // Don't check for GPS/AR distance accuracy unless traveled distance is above that threshold
        public float stepDistanceThreshold = 70;
        public float stepDistanceMaxThreshold = 200; // after this threshold, chunk processing regardless of overlaps
        public float stepDistanceOverlap = 20; // desired overlap distance in meters, assuming AR accuracy is good
        // At the end of acquisition, accept last chunk regardless of processing result if chunk short of below that distance (in meters)
        public float stepLastMinDistance = 10;
        // These booleans are sent inside the struct, and processGeoLocations also takes its own
        // enable arguments.
        public boolean enableZenriVik = true;
        public boolean enableMideDex = true;
        /**
         * time offset in seconds to add to the geo locations
         * if enableComputeTimeOffset is true, this value is ignored and will be set by the computed time offset
         */
        public double timeOffset = 0.0;
        /**
         * compute the time offset from the good matches
         */
        public boolean enableComputeTimeOffset = true;


        // No toByValue helper exists for Thresholds, so callers must create a ThresholdsByValue
        // directly to pass it.
        public static class ThresholdsByValue extends Thresholds implements Structure.ByValue {}

        @Override
        public String toString() {
            return "Thresholds{" +
                    "rigidFitBestMaxXYAccuracy=" + rigidFitBestMaxXYAccuracy +
                    ", rigidFitBestMaxZAccuracy=" + rigidFitBestMaxZAccuracy +
                    ", rigidFitMediumMaxXYAccuracy=" + rigidFitMediumMaxXYAccuracy +
                    ", rigidFitMediumMaxZAccuracy=" + rigidFitMediumMaxZAccuracy +
                    ", rigidFitBadMaxXYAccuracy=" + rigidFitBadMaxXYAccuracy +
                    ", rigidFitBadMaxZAccuracy=" + rigidFitBadMaxZAccuracy +
                    ", rigidFitGpsMaxXYAccuracy=" + rigidFitGpsMaxXYAccuracy +
                    ", mergeMinAccuracy=" + mergeMinAccuracy +
                    ", mergeMaxAccuracy=" + mergeMaxAccuracy +
                    ", mergeArAccuracy=" + mergeArAccuracy +
                    ", stepGoodAccuracyCountMin=" + stepGoodAccuracyCountMin +
                    ", stepDistanceThreshold=" + stepDistanceThreshold +
                    ", stepDistanceMaxThreshold=" + stepDistanceMaxThreshold +
                    ", stepDistanceOverlap=" + stepDistanceOverlap +
                    ", stepLastMinDistance=" + stepLastMinDistance +
                    ", enableZenriVik=" + enableZenriVik +
                    ", enableMideDex=" + enableMideDex +
                    ", timeOffset=" + timeOffset +
                    ", enableComputeTimeOffset=" + enableComputeTimeOffset +
                    '}';
        }
    }

    /**
     * Three floats, 12 bytes, passed by value as the offset argument of processGeoLocations.
     */
    @Structure.FieldOrder({"x", "y", "z"})
    class Vector3f extends Structure {
        public float x, y, z;

        public static class Vector3fByValue extends Vector3f implements Structure.ByValue {}

        @Override
        public String toString() {
            return "Vector3fJNA{" +
                    "x=" + x +
                    ", y=" + y +
                    ", z=" + z +
                    '}';
        }
    }
}
