package cloud.stub;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The site-localization transform of the cloud replacement (POST /bumblebee/v0/transform3d): it
 * applies the fit that output_wkt carries (as {@link SiteCalibration} writes it) to each
 * latitude/longitude/height of coordinates, and answers them as local easting, northing, height.
 * Only EPSG:4326 input is transformed; other input CRSs are refused.
 */
final class SiteTransform {
    static final String METHOD = "Tangent plane similarity on a sphere of radius 6371000 m";
    private static final double EARTH_RADIUS = 6_371_000.0;
    private static final Pattern PARAMETER = Pattern.compile("PARAMETER\\[\"([^\"]+)\",([-+0-9.Ee]+)");
    private static final Pattern CS_UNIT = Pattern.compile("LENGTHUNIT\\[\"[^\"]*\",([-+0-9.Ee]+)\\]\\]$");

    private SiteTransform() {
    }

    /** A latitude, longitude and height on the tangent plane at lat0, lon0, in site units (perUnit metres). */
    static double[] onPlane(double lat, double lon, double height, double lat0, double lon0, double perUnit) {
        return new double[]{
                Math.toRadians(lon - lon0) * EARTH_RADIUS * Math.cos(Math.toRadians(lat0)) / perUnit,
                Math.toRadians(lat - lat0) * EARTH_RADIUS / perUnit,
                height / perUnit};
    }

    /**
     * The answer to a request: the transformed coordinates, or, where it can't transform them, the
     * title and description (sent with 400) that the app shows.
     */
    static JSONObject transform(JSONObject request) throws JSONException {
        int epsg = request.optInt("input_horizontal_epsg", -1);
        if (epsg != 4326) {
            return error("Unsupported input CRS", "Only EPSG:4326 (latitude, longitude, height) input is"
                    + " transformed; EPSG:" + epsg + " is not.");
        }
        String wkt = request.optString("output_wkt");
        Map<String, Double> fit = new HashMap<>();
        for (Matcher m = PARAMETER.matcher(wkt); m.find(); ) {
            fit.put(m.group(1), Double.valueOf(m.group(2)));
        }
        Matcher unit = CS_UNIT.matcher(wkt);
        String[] names = {"Latitude of tangent point", "Longitude of tangent point", "Scale factor", "Rotation",
                "Easting shift", "Northing shift", "Height shift"};
        if (!wkt.contains(METHOD) || !unit.find() || !fit.keySet().containsAll(Arrays.asList(names))) {
            return error("Unsupported output CRS", "output_wkt is not a site localization of this service.");
        }
        double perUnit = Double.parseDouble(unit.group(1));
        double rotation = Math.toRadians(fit.get("Rotation"));
        double sc = fit.get("Scale factor") * Math.cos(rotation);
        double ss = fit.get("Scale factor") * Math.sin(rotation);
        JSONArray in = request.getJSONArray("coordinates");
        JSONArray out = new JSONArray();
        for (int i = 0; i < in.length(); i++) {
            JSONArray c = in.getJSONArray(i);
            if (c.length() < 3) {
                return error("Invalid coordinates", "Each coordinate needs latitude, longitude and height.");
            }
            double[] p = onPlane(c.getDouble(0), c.getDouble(1), c.getDouble(2),
                    fit.get("Latitude of tangent point"), fit.get("Longitude of tangent point"), perUnit);
            out.put(new JSONArray().put(sc * p[0] - ss * p[1] + fit.get("Easting shift"))
                    .put(ss * p[0] + sc * p[1] + fit.get("Northing shift")).put(p[2] + fit.get("Height shift")));
        }
        return new JSONObject().put("coordinates", out);
    }

    private static JSONObject error(String title, String description) throws JSONException {
        return new JSONObject().put("title", title).put("description", description);
    }
}
