package cloud.stub;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

/**
 * The coordinate transform of the cloud replacement (POST /bumblebee/v0/transform3d). With
 * output_horizontal_epsg it converts each coordinate between the EPSG systems it knows (those of the
 * app's CRS data: WGS 84, WGS 84 / UTM zone 32N, CH1903+ / LV95) through proj4j; heights are kept,
 * as it defines no vertical transform. With output_wkt it applies the site localization that the
 * WKT carries (as {@link SiteCalibration} writes it) to each latitude/longitude/height, and answers
 * local easting, northing, height; only EPSG:4326 input is localized. A coordinate is given and
 * answered in its system's axis order (latitude, longitude for WGS 84; easting, northing for the
 * projected systems), then height; other input is refused.
 */
final class SiteTransform {
    static final String METHOD = "Tangent plane similarity on a sphere of radius 6371000 m";
    private static final double EARTH_RADIUS = 6_371_000.0;
    private static final Pattern PARAMETER = Pattern.compile("PARAMETER\\[\"([^\"]+)\",([-+0-9.Ee]+)");
    private static final Pattern CS_UNIT = Pattern.compile("LENGTHUNIT\\[\"[^\"]*\",([-+0-9.Ee]+)\\]\\]$");

    /** The proj4 definition of each EPSG system the service converts between. */
    private static final Map<Integer, String> SYSTEMS = new HashMap<>();

    static {
        SYSTEMS.put(4326, "+proj=longlat +datum=WGS84 +no_defs");
        SYSTEMS.put(32632, "+proj=utm +zone=32 +datum=WGS84 +units=m +no_defs");
        SYSTEMS.put(2056, "+proj=somerc +lat_0=46.9524055555556 +lon_0=7.43958333333333 +k_0=1 +x_0=2600000"
                + " +y_0=1200000 +ellps=bessel +towgs84=674.374,15.056,405.346,0,0,0,0 +units=m +no_defs");
    }

    private SiteTransform() {
    }

    /** Converts coordinates from one EPSG system into another, keeping their heights. */
    static JSONObject convert(JSONObject request) throws JSONException {
        int from = request.optInt("input_horizontal_epsg", -1);
        int to = request.optInt("output_horizontal_epsg", -1);
        for (int code : new int[]{from, to}) {
            if (!SYSTEMS.containsKey(code)) {
                return error("Unsupported CRS", "EPSG:" + code + " is not a coordinate system of this service.");
            }
        }
        CRSFactory crs = new CRSFactory();
        CoordinateReferenceSystem source = crs.createFromParameters("EPSG:" + from, SYSTEMS.get(from));
        CoordinateReferenceSystem target = crs.createFromParameters("EPSG:" + to, SYSTEMS.get(to));
        CoordinateTransform transform = new CoordinateTransformFactory().createTransform(source, target);
        JSONArray in = request.getJSONArray("coordinates");
        JSONArray out = new JSONArray();
        for (int i = 0; i < in.length(); i++) {
            JSONArray c = in.getJSONArray(i);
            if (c.length() < 3) {
                return error("Invalid coordinates", "Each coordinate needs two horizontal values and a height.");
            }
            // proj4 takes easting (longitude) first; WGS 84 is given latitude first.
            int east = from == 4326 ? 1 : 0;
            ProjCoordinate result = transform.transform(new ProjCoordinate(c.getDouble(east), c.getDouble(1 - east)), new ProjCoordinate());
            if (Double.isNaN(result.x) || Double.isNaN(result.y)) {
                return error("Invalid coordinates", "Coordinate " + i + " lies outside EPSG:" + to + ".");
            }
            out.put(to == 4326 ? new JSONArray().put(result.y).put(result.x).put(c.getDouble(2))
                    : new JSONArray().put(result.x).put(result.y).put(c.getDouble(2)));
        }
        return new JSONObject().put("coordinates", out);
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
        if (request.has("output_horizontal_epsg")) {
            return convert(request);
        }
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
