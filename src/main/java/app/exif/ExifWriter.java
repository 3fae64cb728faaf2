/*
 * Writes and reads EXIF tags on image files through AndroidX ExifInterface. writeExifData and
 * writeCaptureInfoFile each open the file by canonical path, set tags in memory and call
 * saveAttributes to write them back. Both log any IOException instead of throwing it.
 * writeCaptureInfo and writeGpsTags only set tags on an interface that the caller opened and must
 * save. The two readers return a fallback value when the tag is absent or the file cannot be read.
 */
package app.exif;

import android.location.Location;
import android.os.Build;

import capture.CaptureInfo;

import com.gardelio.location.LocationSources.PositionSource;

import androidx.exifinterface.media.ExifInterface;

import util.CoordinateUtils;

import ids.IdUtils;

import logging.Logger;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ExifWriter {

    public static void writeCaptureInfo(ExifInterface ex, CaptureInfo i) {
        writeGpsTags(ex, i.getLocation());

        // Overwrites any Model tag already set, adding the RTK suffix to the device model.
        if (i.rtkSuffix != null)
            ex.setAttribute("Model", "GeoShot." + Build.MODEL + ".RTK." + i.rtkSuffix);
    }

    public static void writeGpsTags(ExifInterface ex, Location location) {

        // Holds the latitude, longitude and altitude reference letters in that order. A coordinate
        // of exactly 0 gets S or W because the tests are strict.
        String[] gpsRefs = new String[]{"", "", ""};
        if (location.getLatitude() > 0)
            gpsRefs[0] = "N";
        else
            gpsRefs[0] = "S";
        if (location.getLongitude() > 0)
            gpsRefs[1] = "E";
        else
            gpsRefs[1] = "W";
        if (location.getAltitude() >= 0)
            gpsRefs[2] = "0"; // Exif spec supports 0/1 for above/below sea level
        else
            gpsRefs[2] = "1";

        ex.setAttribute("GPSLatitude", CoordinateUtils.formatCoordinate(location.getLatitude()));
        ex.setAttribute("GPSLatitudeRef", gpsRefs[0] + "");

        ex.setAttribute("GPSLongitude", CoordinateUtils.formatCoordinate(location.getLongitude()));
        ex.setAttribute("GPSLongitudeRef", gpsRefs[1] + "");

        // Altitude is written as its absolute value, with the sign carried by GPSAltitudeRef. For
        // example, -12.5 m gives 12.5 and ref 1.
        ex.setAttribute("GPSAltitude", CoordinateUtils.formatRational(Math.abs(location.getAltitude())));
        ex.setAttribute("GPSAltitudeRef", gpsRefs[2] + "");
    }


    /**
     * encodes standard tags into exif data
     */
    public static void writeExifData(ExifData p) {
        ExifInterface ex = null;
        try {
            ex = new ExifInterface(p.imageRoot.getCanonicalPath());
            ex.setAttribute("Make", Build.MANUFACTURER);

            String model = "GeoShot." + Build.MODEL;
            // Model becomes GeoShot.<device model>, with .RTK.vidoc appended only for the
            // RTK_VIDOC position source.
            if (p.gpsType == PositionSource.RTK_VIDOC) {
                model += ".RTK.vidoc";
            }

            // Derived from the full toString text, so every field, including the file path, feeds
            // into the ID.
            ex.setAttribute("ImageUniqueID", IdUtils.uniqueIdOf(p.toString()));
            ex.setAttribute("Model", model);

            // Write time.
            Date originalDate = p.imageTime;
            ex.setAttribute("DateTimeOriginal", new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault()).format(originalDate));
            // The millisecond part of the capture time, zero-padded to three digits. For example,
            // getTime() 123456050 gives 50, which is written as 050. BigInteger.mod never returns
            // a negative value.
            ex.setAttribute("SubSecTimeOriginal", String.format("%03d", new BigInteger(String.valueOf(originalDate.getTime())).mod(new BigInteger("1000"))));

            ex.setAttribute("FocalLength", CoordinateUtils.formatRational(p.focalLength));
            ex.setAttribute("FocalPlaneXResolution", CoordinateUtils.formatRational(p.focalPlaneResolution));
            ex.setAttribute("FocalPlaneYResolution", CoordinateUtils.formatRational(p.focalPlaneResolution));

            ex.setAttribute("FocalPlaneResolutionUnit", "4" /*millimeters*/);
            String orientationReading;
            // Maps rotation 0 to 6, 1 to 1, 2 to 8 and 3 to 3; any other value falls back to 1.
            switch (p.deviceRotation) {
                case 0:
                    orientationReading = "6"; //90 degrees
                    break;
                case 1:
                    orientationReading = "1";
                    break;
                case 2:
                    orientationReading = "8"; // 270 degrees
                    break;
                case 3:
                    orientationReading = "3"; // 180 degrees
                    break;
                default:
                    orientationReading = "1";
                    break;
            }
            ex.setAttribute("Orientation", orientationReading);
            // Tags are only held in memory until saveAttributes writes them to the file.
            writeGpsTags(ex, p.location);
            ex.saveAttributes();
        } catch (IOException e) {
            Logger.log.error(e);
        }
    }

    /**
     * encodes the capture location and model into exif data
     *
     * @param file
     * @param i
     */
    public static void writeCaptureInfoFile(File file, CaptureInfo i) {
        try {
            ExifInterface ex = new ExifInterface(file.getCanonicalPath());
            writeCaptureInfo(ex, i);
            ex.saveAttributes();
        } catch (IOException e) {
            Logger.log.error(e);
        }
    }

    /**
     * Latitude and longitude in decimal degrees
     *
     * @return Array of latitude and longitude in decimal degrees; Array = {lat, lon}
     */
    public static double[] readLatLong(File f) {
        // Returns {0, 0} both when the file has no GPS tags and when it cannot be read. Callers
        // therefore cannot tell those cases apart from a real position at 0, 0.
        double[] latLong = new double[]{0, 0};
        try {
            final ExifInterface ex = new ExifInterface(f.getCanonicalPath());
            latLong = ex.getLatLong();
            if (latLong == null) {
                latLong = new double[]{0, 0};
            }
        } catch (IOException e) {
            Logger.log.error(e);
        }
        return latLong;
    }

    /**
     * Fetch Exif Orientation value from the image
     *
     * @param f File rapresent the image
     * @return integer value representing the orientation of the image
     */
    public static int readOrientation(File f) {
        try {
            final ExifInterface ex = new ExifInterface(f.getCanonicalPath());
            // -1 means the Orientation tag is missing, and the catch below also returns -1 for an
            // unreadable file.
            return ex.getAttributeInt("Orientation", -1);
        } catch (IOException e) {
            return -1;
        }
    }
}
