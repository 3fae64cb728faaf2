/*
 * Writes auth-state fields into org.json objects through one private put that turns the checked
 * JSONException into an unchecked exception. The required-value helpers reject null before
 * writing, and the optional ones skip null so the key stays absent. toJsonArray and
 * mapToJsonObject build whole arrays and objects from iterables and string maps using the same
 * rules.
 */
package app.oauth;

import android.net.Uri;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Small helpers for writing auth state as JSON. Optional values are skipped when null; required
 * ones throw NullPointerException. A JSONException from org.json becomes an IllegalStateException.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    public static void putString(JSONObject json, String field, String value) {
        // Checked here because JSONObject.put with a null value removes the key instead of
        // failing, so a missing required field would otherwise be dropped silently.
        if (value == null) {
            throw new NullPointerException("value for " + field + " must not be null");
        }
        put(json, field, value);
    }

    public static void putStringIfNotNull(JSONObject json, String field, String value) {
        if (value != null) {
            put(json, field, value);
        }
    }

    public static void putUriIfNotNull(JSONObject json, String field, Uri value) {
        if (value != null) {
            put(json, field, value.toString());
        }
    }

    public static void putLongIfNotNull(JSONObject json, String field, Long value) {
        if (value != null) {
            put(json, field, value);
        }
    }

    public static void putObject(JSONObject json, String field, JSONObject value) {
        if (value == null) {
            throw new NullPointerException("value for " + field + " must not be null");
        }
        put(json, field, value);
    }

    public static void putObjectIfNotNull(JSONObject json, String field, JSONObject value) {
        if (value != null) {
            put(json, field, value);
        }
    }

    public static void putArray(JSONObject json, String field, JSONArray value) {
        if (value == null) {
            throw new NullPointerException("value for " + field + " must not be null");
        }
        put(json, field, value);
    }

    // Each element is written with its toString, so Uri items become their string form.
    public static JSONArray toJsonArray(Iterable<?> values) {
        JSONArray array = new JSONArray();
        // A null iterable gives an empty array rather than an exception.
        if (values != null) {
            for (Object value : values) {
                // A null element is kept as a null entry, so array positions follow the iteration
                // order of values.
                array.put(value == null ? null : value.toString());
            }
        }
        return array;
    }

    public static JSONObject mapToJsonObject(Map<String, String> map) {
        JSONObject json = new JSONObject();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                // putString is used, so any null map value throws NullPointerException naming its
                // key and leaves json partly filled.
                putString(json, entry.getKey(), entry.getValue());
            }
        }
        return json;
    }

    private static void put(JSONObject json, String field, Object value) {
        try {
            json.put(field, value);
        } catch (JSONException e) {
            // Every value passed in is a string, a Long, an object or an array, so each helper can
            // stay free of a checked throws clause.
            throw new IllegalStateException("JSONException thrown in violation of contract", e);
        }
    }
}
