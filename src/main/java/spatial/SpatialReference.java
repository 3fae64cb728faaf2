package spatial;

import android.content.Context;

import app.crs2.CrsPair;
import app.output.OutputsJsonBuilder;
import coordinates.CoordinateTransformer;
import logging.Logger2;
import urls.TransformEndpoints;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Transforms one point from an input EPSG system into an output CRS pair, or back, through the
 * cloud transform service. The request is sent when the first listener is added; every listener gets
 * the result (success and the transformed x, y, z).
 */
public class SpatialReference {

    public final String endpoint = TransformEndpoints.TRANSFORM_URL;
    public final Context context;
    public final int inputSrid;
    public final CrsPair outputCrs;
    public final double[] coordinate;
    /**
     * False: coordinate is in inputSrid and is converted into outputCrs (a measurement). True: it
     * is in outputCrs, in that system's axis order, and is converted back into inputSrid (an
     * imported point).
     */
    public final boolean inverse;
    public final JSONObject requestBody;
    public final ArrayList<CoordinateTransformer.ResultListener> listeners = new ArrayList<>();
    public boolean requested = false;

    /**
     * The body is built once here. If a put throws, the error is only logged and the partly filled
     * body is still sent.
     */
    public SpatialReference(Context context, int inputSrid, CrsPair outputCrs, double[] coordinate, boolean inverse) {
        this.context = context;
        this.inputSrid = inputSrid;
        this.outputCrs = outputCrs;
        this.coordinate = coordinate;
        this.inverse = inverse;
        final JSONObject body = new JSONObject();
        try {
            // Converting back, the request goes from outputCrs to inputSrid.
            String sridSide = inverse ? "output_" : "input_";
            String crsSide = inverse ? "input_" : "output_";
            body.put(sridSide + "horizontal_epsg", inputSrid);
            body.put(crsSide + "horizontal_epsg", outputCrs.horizontalEpsg);
            // -1 stands for "no vertical system" in the stored CRS settings.
            if (outputCrs.verticalEpsg != null && outputCrs.verticalEpsg != -1) {
                body.put(crsSide + "vertical_epsg", outputCrs.verticalEpsg);
            }
            if (outputCrs.geoidName != null) {
                body.put("geoid", outputCrs.geoidName);
            }
            if (outputCrs.geoidHeight != null) {
                body.put("geoid_height", outputCrs.geoidHeight.doubleValue());
            }
            // The service takes and answers each system's own axis order: latitude, longitude,
            // altitude for WGS 84, as the localization request does; easting first for UTM.
            final JSONArray point = new JSONArray();
            point.put(coordinate[0]);
            point.put(coordinate[1]);
            point.put(coordinate[2]);
            final JSONArray arr = new JSONArray();
            arr.put(point);
            body.put("coordinates", arr);
        } catch (JSONException e) {
            Logger2.logger.logError(e);
        }
        this.requestBody = body;
    }

    public void addListener(CoordinateTransformer.ResultListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
            if (requested) {
                return;
            }
            requested = true;
        }
        request();
    }

    public void request() {
        Callback onApiResult = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger2.logger.warn("SpatialReference transform failed: %s", e.toString());
                notifyListeners(false, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Read once: the OkHttp body can only be consumed once.
                final String responseString = response.body().string();
                Logger2.logger.info("SpatialReference transform response: " + response + " " + responseString);
                if (!response.isSuccessful()) {
                    Logger2.logger.warn("SpatialReference transform failed: response.isSuccessful() is false. Input json: %s", requestBody);
                    notifyListeners(false, null);
                    return;
                }
                try {
                    JSONArray ordinate = new JSONObject(responseString).getJSONArray("coordinates").getJSONArray(0);
                    notifyListeners(true, new double[]{ordinate.getDouble(0), ordinate.getDouble(1), ordinate.getDouble(2)});
                } catch (JSONException e) {
                    Logger2.logger.info("SpatialReference failed to parse the JSON: " + e);
                    notifyListeners(false, null);
                }
            }
        };

        RequestBody body = RequestBody.create(OutputsJsonBuilder.JSON_MEDIA_TYPE, this.requestBody.toString());
        OkHttpClient client = protobuf.NetworkUtils.client();
        Request request = (new Request.Builder()).url(endpoint).method("POST", body).header("Content-Type", "application/json").build();
        client.newCall(request).enqueue(onApiResult);
    }

    public void notifyListeners(boolean success, double[] transformed) {
        ArrayList<CoordinateTransformer.ResultListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (CoordinateTransformer.ResultListener listener : copy) {
            listener.onResult(success, transformed);
        }
    }
}
