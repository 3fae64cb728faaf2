package app.bindings;

import android.util.Log;
import android.view.View;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Small static helpers used by views and dialogs: child view lookup, number parsing of user
 * input, unique ids and log output.
 */
public final class ViewBindings {
    public static final String TAG = "gardelio";

    private ViewBindings() {
    }

    /**
     * Finds the first descendant of rootView with the given id, or null when there is none.
     */
    public static <T extends View> T findChildViewById(View rootView, int id) {
        return androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
    }

    /**
     * Parses user input as a float. Surrounding whitespace is ignored; anything else that is not
     * a number throws NumberFormatException.
     */
    public static float parseFloat(String value) {
        return Float.parseFloat(value.trim());
    }

    /**
     * Same as parseFloat; the result is a float so it can be passed on as a float extra.
     */
    public static float parseNumber(String value) {
        return parseFloat(value);
    }

    /**
     * Parses every entry as a double. Returns null as soon as one entry is not a number.
     */
    public static double[] parseNumbers(String[] values) {
        double[] result = new double[values.length];
        for (int i = 0; i < values.length; i++) {
            try {
                result[i] = Double.parseDouble(values[i].trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return result;
    }

    /**
     * Derives a stable, non-negative decimal id from the given text (the first eight bytes of its
     * SHA-256 digest).
     */
    public static String computeUniqueId(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            long id = 0;
            for (int i = 0; i < 8; i++) {
                id = (id << 8) | (digest[i] & 0xFF);
            }
            return Long.toString(id & Long.MAX_VALUE);
        } catch (NoSuchAlgorithmException e) {
            return Long.toString(text.hashCode() & 0xFFFFFFFFL);
        }
    }

    /**
     * The camera id of an image's ImageUniqueID: a decimal id as it is, any other id (such as the
     * 32 hex digits Exif asks for) derived from its text by computeUniqueId.
     */
    public static long cameraIdOf(String imageId) {
        try {
            return Long.parseLong(imageId);
        } catch (NumberFormatException e) {
            return Long.parseLong(computeUniqueId(imageId));
        }
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void logDebug(String message) {
        Log.d(TAG, message);
    }
}
