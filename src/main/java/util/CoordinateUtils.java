package util;

import android.content.Context;
import android.location.Location;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

import app.geometry.FloatVector3;
import app.tracking.TrackingFrame;
import camera.CameraIntrinsics;
import matrix4.Matrix4;
import projection.Projection;

/**
 * Number, unit, coordinate and pose helpers shared across the app.
 */
public final class CoordinateUtils {

    private static final double BYTES_PER_MEGABYTE = 1024.0 * 1024.0;

    private CoordinateUtils() {
    }

    // ---- numbers ----

    public static float toFloat(double value) {
        return (float) value;
    }

    public static double toDouble(float value) {
        return value;
    }

    public static double toDegrees(double radians) {
        return Math.toDegrees(radians);
    }

    /** Rounds half up to the given number of decimals, e.g. round(1.2345, 3) gives 1.235. */
    public static double round(double value, int decimals) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        return new BigDecimal(Double.toString(value)).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
    }

    /** The n-th decimal digit of the value, e.g. digitAt(46.123, 2) gives 2. */
    public static double digitAt(double value, int n) {
        double shifted = Math.floor(Math.abs(value) * Math.pow(10.0, n));
        return shifted % 10.0;
    }

    /** Spreads the bits of a hash code so that hash tables indexed by its low bits fill evenly. */
    public static int spreadHash(int hashCode) {
        return 0x1b873593 * Integer.rotateLeft(hashCode * 0xcc9e2d51, 15);
    }

    // ---- sizes ----

    public static double toMegabytes(long bytes) {
        return bytes / BYTES_PER_MEGABYTE;
    }

    public static double convertSize(long bytes) {
        return toMegabytes(bytes);
    }

    /** A byte count for display, e.g. 1536 gives "1.5 KB" and 5242880 gives "5.0 MB". */
    public static String toDisplaySize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes / 1024.0;
        int unit = 0;
        while (value >= 1024.0 && unit < units.length - 1) {
            value /= 1024.0;
            unit++;
        }
        return String.format(Locale.getDefault(), "%.1f %s", value, units[unit]);
    }

    public static double dpToPx(double dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    // ---- geographic coordinates ----

    /**
     * Distance in meters on the WGS84 ellipsoid. The arguments go as (latitude 1, latitude 2,
     * longitude 1, longitude 2).
     */
    public static double distanceBetween(double latitude1, double latitude2, double longitude1, double longitude2) {
        float[] results = new float[1];
        Location.distanceBetween(latitude1, longitude1, latitude2, longitude2, results);
        return results[0];
    }

    public static double distance(double latitude1, double latitude2, double longitude1, double longitude2) {
        return distanceBetween(latitude1, latitude2, longitude1, longitude2);
    }

    /**
     * An EXIF GPS coordinate: degrees, minutes and seconds of the absolute value as rationals,
     * e.g. 46.5 gives "46/1,30/1,0/1000".
     */
    public static String formatCoordinate(double value) {
        double abs = Math.abs(value);
        int degrees = (int) abs;
        double minutesFull = (abs - degrees) * 60.0;
        int minutes = (int) minutesFull;
        long seconds = Math.round((minutesFull - minutes) * 60.0 * 1000.0);
        return degrees + "/1," + minutes + "/1," + seconds + "/1000";
    }

    /**
     * A coordinate for display in degrees, minutes and seconds with its hemisphere, e.g.
     * formatCoordinate(-46.5, true) gives 46°30'0.00" S.
     */
    public static String formatCoordinate(double value, boolean isLatitude) {
        String hemisphere;
        if (isLatitude) {
            hemisphere = value >= 0 ? "N" : "S";
        } else {
            hemisphere = value >= 0 ? "E" : "W";
        }
        double abs = Math.abs(value);
        long hundredths = Math.round(abs * 360000.0);
        int degrees = (int) (hundredths / 360000L);
        int minutes = (int) ((hundredths / 6000L) % 60L);
        double seconds = (hundredths % 6000L) / 100.0;
        return String.format(Locale.getDefault(), "%d°%d'%.2f\" %s", degrees, minutes, seconds, hemisphere);
    }

    /** An EXIF rational with three decimals, e.g. 12.5 gives "12500/1000". */
    public static String formatRational(double value) {
        return Math.round(value * 1000.0) + "/1000";
    }

    /** A name made safe for metadata: characters outside printable ASCII become '_'. */
    public static String encodeName(String name) {
        if (name == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            builder.append(c >= 0x20 && c < 0x7f ? c : '_');
        }
        return builder.toString();
    }

    // ---- poses ----

    /** The translation of a pose matrix (row 3, as Matrix4 stores it). */
    public static FloatVector3 positionOf(Matrix4 pose) {
        return new FloatVector3(pose.getM30(), pose.getM31(), pose.getM32());
    }

    /**
     * Pitch (about x), yaw (about y) and roll (about z) of the pose rotation, in degrees, for the
     * order yaw, then pitch, then roll. Matrix4 stores the rotation transposed, so entry (i, j)
     * of the rotation is get(j, i).
     */
    public static FloatVector3 toEulerAngles(Matrix4 pose) {
        float r02 = pose.get(2, 0).floatValue();
        float r10 = pose.get(0, 1).floatValue();
        float r11 = pose.get(1, 1).floatValue();
        float r12 = pose.get(2, 1).floatValue();
        float r22 = pose.get(2, 2).floatValue();
        double pitch = Math.asin(Math.max(-1.0, Math.min(1.0, -r12)));
        double yaw = Math.atan2(r02, r22);
        double roll = Math.atan2(r10, r11);
        return new FloatVector3((float) Math.toDegrees(pitch), (float) Math.toDegrees(yaw), (float) Math.toDegrees(roll));
    }

    public static FloatVector3 toRotationAngles(Matrix4 pose) {
        return toEulerAngles(pose);
    }

    /**
     * The camera intrinsic matrix of a frame: focal lengths on the diagonal, principal point in
     * column 2, row by row.
     */
    public static Projection toProjection(TrackingFrame frame) {
        CameraIntrinsics intrinsics = frame.trackables;
        float fx = intrinsics.focalLength[0];
        float fy = intrinsics.focalLength[1];
        float cx = intrinsics.principalPoint[0];
        float cy = intrinsics.principalPoint[1];
        return new Projection(new float[]{fx, 0f, cx, 0f, fy, cy, 0f, 0f, 1f});
    }

    public static Projection intrinsicMatrixOf(TrackingFrame frame) {
        return toProjection(frame);
    }

    public static Projection projectionOf(TrackingFrame frame) {
        return toProjection(frame);
    }
}
