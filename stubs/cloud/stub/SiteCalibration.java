package cloud.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The site-localization calibration of the cloud replacement (POST /bumblebee/v0/calibration), a
 * small stand-in for the cloud's geodetic service. It fits the measured points (reference_coords:
 * latitude, longitude, height) onto their local coordinates (site_coords) with a horizontal
 * similarity (scale, rotation, shift) on a local tangent plane about their centroid, and a
 * vertical shift, and answers with the residual of each point, their RMSE, and the fit as WKT2.
 */
final class SiteCalibration {
    private SiteCalibration() {
    }

    /** Metres per site unit, for the unit names the app sends. */
    private static double metresPerUnit(String unit) {
        switch (unit) {
            case "Foot":
                return 0.3048;
            case "UsSurveyFoot":
                return 1200.0 / 3937.0;
            default:
                return 1.0;
        }
    }

    /**
     * The response body for a request, or null when the points can't be fitted; {@link #error}
     * then says why.
     */
    static JSONObject calibrate(JSONObject request) throws JSONException {
        // The app sends each global point's measured position as reference and its linked local
        // point's coordinates (in site_unit) as site.
        JSONArray measured = request.getJSONArray("reference_coords");
        JSONArray sited = request.getJSONArray("site_coords");
        int n = sited.length();
        if (n < 2 || measured.length() != n) {
            return null;
        }
        double perUnit = metresPerUnit(request.optString("site_unit", "Metre"));
        double lat0 = 0;
        double lon0 = 0;
        for (int i = 0; i < n; i++) {
            lat0 += measured.getJSONArray(i).getDouble(0) / n;
            lon0 += measured.getJSONArray(i).getDouble(1) / n;
        }
        // Measured points on the tangent plane, in site units; local points as sent.
        double[][] plane = new double[n][3];
        double[][] local = new double[n][3];
        for (int i = 0; i < n; i++) {
            JSONArray s = measured.getJSONArray(i);
            JSONArray r = sited.getJSONArray(i);
            plane[i] = SiteTransform.onPlane(s.getDouble(0), s.getDouble(1), s.getDouble(2), lat0, lon0, perUnit);
            for (int axis = 0; axis < 3; axis++) {
                local[i][axis] = r.getDouble(axis);
            }
        }
        double[] planeMean = mean(plane);
        double[] localMean = mean(local);
        double a = 0;
        double b = 0;
        double c = 0;
        for (int i = 0; i < n; i++) {
            double px = plane[i][0] - planeMean[0];
            double py = plane[i][1] - planeMean[1];
            double lx = local[i][0] - localMean[0];
            double ly = local[i][1] - localMean[1];
            a += px * lx + py * ly;
            b += px * ly - py * lx;
            c += px * px + py * py;
        }
        if (c == 0) {
            return null;
        }
        // local = [sc -ss; ss sc] * plane + shift, and height = measured height + dz.
        double sc = a / c;
        double ss = b / c;
        double shiftX = localMean[0] - (sc * planeMean[0] - ss * planeMean[1]);
        double shiftY = localMean[1] - (ss * planeMean[0] + sc * planeMean[1]);
        double dz = localMean[2] - planeMean[2];

        JSONArray residuals = new JSONArray();
        double sum = 0;
        for (int i = 0; i < n; i++) {
            double rx = sc * plane[i][0] - ss * plane[i][1] + shiftX - local[i][0];
            double ry = ss * plane[i][0] + sc * plane[i][1] + shiftY - local[i][1];
            double rz = plane[i][2] + dz - local[i][2];
            residuals.put(new JSONArray().put(rx).put(ry).put(rz));
            sum += rx * rx + ry * ry + rz * rz;
        }
        double scale = Math.hypot(sc, ss);
        double rotation = Math.toDegrees(Math.atan2(ss, sc));
        String name = request.optString("name", "Site localization");
        // A derived engineering CRS whose deriving conversion carries the fit, so that transform3d
        // ({@link SiteTransform}) can read it back from the WKT2 alone.
        String unit = "LENGTHUNIT[\"" + request.optString("site_unit", "Metre") + "\"," + perUnit + "]";
        String degree = "ANGLEUNIT[\"degree\",0.0174532925199433]";
        String wkt2 = "ENGCRS[\"" + name.replace("\"", "\"\"") + "\","
                + "BASEGEOGCRS[\"" + request.optString("reference_srs", "WGS 84").replace("\"", "\"\"") + "\","
                + "DATUM[\"World Geodetic System 1984\",ELLIPSOID[\"WGS 84\",6378137,298.257223563]]],"
                + "DERIVINGCONVERSION[\"Site localization of " + n + " points\","
                + "METHOD[\"" + SiteTransform.METHOD + "\"],"
                + "PARAMETER[\"Latitude of tangent point\"," + lat0 + "," + degree + "],"
                + "PARAMETER[\"Longitude of tangent point\"," + lon0 + "," + degree + "],"
                + "PARAMETER[\"Scale factor\"," + scale + ",SCALEUNIT[\"unity\",1]],"
                + "PARAMETER[\"Rotation\"," + rotation + "," + degree + "],"
                + "PARAMETER[\"Easting shift\"," + shiftX + "," + unit + "],"
                + "PARAMETER[\"Northing shift\"," + shiftY + "," + unit + "],"
                + "PARAMETER[\"Height shift\"," + dz + "," + unit + "]],"
                + "CS[Cartesian,3],AXIS[\"easting (X)\",east],AXIS[\"northing (Y)\",north],AXIS[\"height (Z)\",up],"
                + unit + "]";
        JSONObject meta = new JSONObject()
                .put("name", name)
                .put("rmse", Math.sqrt(sum / n))
                .put("residuals", residuals)
                .put("scale", scale)
                .put("rotation", rotation);
        return new JSONObject().put("wkt2", wkt2).put("meta", meta);
    }

    /** The error body the app reads (title and description) when the points can't be fitted. */
    static JSONObject error() throws JSONException {
        return new JSONObject()
                .put("title", "Calibration failed")
                .put("description", "At least two distinct points, each with its measured position, are needed.");
    }

    private static double[] mean(double[][] points) {
        double[] mean = new double[3];
        for (double[] point : points) {
            for (int axis = 0; axis < 3; axis++) {
                mean[axis] += point[axis] / points.length;
            }
        }
        return mean;
    }
}
