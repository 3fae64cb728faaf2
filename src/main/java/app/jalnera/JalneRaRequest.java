/*
 * Holds a site calibration request as a JSON body and posts it asynchronously to the calibration
 * endpoint, reporting the outcome through JalneRaCallback. The constructor fixes the body once,
 * and requestLocalization then sends it. The result arrives on an OkHttp background thread rather
 * than the caller's.
 */
package app.jalnera;

import kotlin.collections.ArraysKt;
import app.crs2.CrsPair;
import urls.TransformEndpoints;
import logging.Logger2;
import app.output.OutputsJsonBuilder;
import app.util.ByteMath;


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

public class JalneRaRequest {

    /**
     * The constant's name is sent as site_unit, so renaming a constant changes the request.
     */
    public enum CoordinateUnit {
        Metre,
        Foot,
        UsSurveyFoot
    }

    /**
     * errorCode is -1 on success and on a network failure; otherwise it is the HTTP status.
     */
    public interface JalneRaCallback {
        /**
         *
         * @param success did the API call succeed
         * @param response the response payload to be parsed
         * @param errorCode API call error code
         * @param errorMessage API call error message
         */
        void onResult(boolean success, String response, int errorCode, String errorMessage);
    }

    public final String endpoint = TransformEndpoints.CALIBRATION_URL;
    public final JSONObject requestBody;

    /**
     * Each coordinate array becomes one inner JSON array in list order; a JSONException is logged
     * and leaves the body with only the keys added before it.
     */
    public JalneRaRequest(ArrayList<Double[]> referenceCoordinates, ArrayList<Double[]> siteCoordinates, CoordinateUnit unit, CrsPair crs, String name) {
        JSONObject body = new JSONObject();
        try {

            JSONArray referenceJson = new JSONArray();
            for (Double[] coordinate : referenceCoordinates) {
                referenceJson.put(new JSONArray(ArraysKt.toList(coordinate)));
            }
            body.put("reference_coords", referenceJson);

            JSONArray siteJson = new JSONArray();
            for (Double[] coordinate : siteCoordinates) {
                siteJson.put(new JSONArray(ArraysKt.toList(coordinate)));
            }
            body.put("site_coords", siteJson);

            body.put("site_unit", unit.name());
            // Only the horizontal name is sent; any vertical part of the pair is not included.
            body.put("reference_srs", crs.horizontalName);
            body.put("name", name);
        } catch (JSONException e) {
            Logger2.logger.logError(e);
        }

        this.requestBody = body;
    }

    /**
     * Sends the body without blocking; the outcome reaches callback from onFailure on a network
     * error, or from onResponse when any HTTP reply arrives.
     */
    public void requestLocalization(JalneRaCallback callback) {
        Callback onApiResult = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger2.logger.warn("JalneRa getResult failed: %s", e.toString());
                callback.onResult(false, null, -1, null);
            }

            @Override
            public void onResponse(Call call, Response response)  throws IOException {
                // Reads the whole body as text up front, since the log, the success branch and the
                // error branch all use it.
                final String calibrationResults = response.body().string();
                Logger2.logger.info("JalneRa getResult response: " + response + " " + calibrationResults);

                if (response.isSuccessful()) {
                    Logger2.logger.info("JalneRa getResult successful: Json " + requestBody + " Result: " + calibrationResults);
                    callback.onResult(true, calibrationResults, -1, null);
                } else {
                    Logger2.logger.warn("JalneRa getResult failed: response.isSuccessful() is false. Input json: %s", requestBody);
                    String message = response.message();
                    // title and description each keep a trailing newline, or stay empty when the
                    // body is not JSON or lacks the key; e.g. {"title":"Bad"} gives title "Bad\n"
                    // and an empty description.
                    String title;
                    try {
                        title = new JSONObject(calibrationResults).getString("title") + "\n";
                    } catch (JSONException e) {
                        e.printStackTrace();
                        title = "";
                    }
                    String description = "";
                    try {
                        description = new JSONObject(calibrationResults).getString("description") + "\n";
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onResult(false, null, response.code(), ByteMath.formatError(title, description, message));
                }
            }
        };

        // This local RequestBody shadows the JSON field from here on; the callback above was
        // declared earlier and still logs the field.
        RequestBody requestBody = RequestBody.create(OutputsJsonBuilder.JSON_MEDIA_TYPE, this.requestBody.toString());
        OkHttpClient client = protobuf.NetworkUtils.client();
        // Every request uses the shared client from NetworkUtils.
        Request request = (new Request.Builder()).url(endpoint).method("POST", requestBody).header("Content-Type", "application/json").build();
        client.newCall(request).enqueue(onApiResult);
    }
}
