/*
 * Asks the transform endpoint to convert coordinate arrays from a horizontal EPSG system into the
 * system described by a WKT string, then parses the returned coordinates back into triples. The
 * constructor builds the JSON body once. requestLocalization posts it asynchronously, and
 * notifySuccess is the path that reports a parsed result.
 */
package app.jalnera;

import kotlin.collections.ArraysKt;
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

public class LocalizedPointRequest {
    /**
     * coords holds one three-element array per returned point on success and is null on failure;
     * errorCode is -1 on success or a network error, otherwise the HTTP status.
     */
    public interface LocalizedPointCallback {
        void onResult(boolean success, ArrayList<Double[]> coords, int errorCode, String errorMessage);
    }

    public final String endpoint = TransformEndpoints.TRANSFORM_URL;
    public final JSONObject requestBody;

    /**
     * Sends input_horizontal_epsg, output_wkt and coordinates, with each array of inputVerticals
     * becoming one inner JSON array; a JSONException is logged and leaves only the keys put before
     * it.
     */
    public LocalizedPointRequest(int inputHorizontalEpsg, String wktToTransform, ArrayList<Double[]> inputVerticals) {
        final JSONObject body = new JSONObject();
        try {
            body.put("input_horizontal_epsg", inputHorizontalEpsg);
            body.put("output_wkt", wktToTransform);
            final JSONArray arr = new JSONArray();
            for (Double[] beforeTransform : inputVerticals) {
                arr.put(new JSONArray(ArraysKt.toList(beforeTransform))); // Could be done with a stream
            }
            body.put("coordinates", arr);
        } catch (JSONException e) {
            Logger2.logger.logError(e);
        }
        this.requestBody = body;
    }

    public void requestLocalization(LocalizedPointCallback callback) {
        Callback onApiResult = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger2.logger.warn("LocalizedLocalPoint getResult failed: %s", e.toString());
                callback.onResult(false, null, -1, null);
            }

            @Override
            public void onResponse(Call call, Response response)  throws IOException {
                final String responseString = response.body().string();
                Logger2.logger.info("LocalizedLocalPoint getResult response: " + response + " " + responseString);

                if (response.isSuccessful()) {
                    try {
                        JSONObject json = new JSONObject(responseString);
                        JSONArray outputCoords = json.getJSONArray("coordinates");
                        ArrayList<Double[]> coords = new ArrayList<>();
                        // Each returned entry is read as its first three numbers; e.g.
                        // [[1.5,2.5,3.5,9]] yields one array {1.5,2.5,3.5}, while an entry with
                        // fewer than three values throws and the whole reply is treated as
                        // unreadable.
                        for (int i = 0; i < outputCoords.length(); ++i) {
                            JSONArray ordinate = outputCoords.getJSONArray(i);
                            coords.add(new Double[]{Double.valueOf(ordinate.getDouble(0)), Double.valueOf(ordinate.getDouble(1)), Double.valueOf(ordinate.getDouble(2))});
                        }

                        // Reached only after every entry has parsed, so the callback receives
                        // either the whole list or a failure.
                        notifySuccess(callback, coords, responseString);

                    } catch (JSONException e) {
                        Logger2.logger.info("LocalizedLocalPoint failed to parse the JSON: " + e);
                        // A successful HTTP reply that fails to parse still reports failure, with
                        // its HTTP code and a fixed message.
                        callback.onResult(false, null, response.code(), "Unable to read the response");
                    }
                } else {
                    Logger2.logger.warn("LocalizedLocalPoint getResult failed: response.isSuccessful() is false. Input json: %s", requestBody);
                    String message = response.message();
                    String title;
                    try {
                        // Error text is built from optional title and description fields, each
                        // with a trailing newline, plus the HTTP reason phrase.
                        title = new JSONObject(responseString).getString("title") + "\n";
                    } catch (JSONException e) {
                        e.printStackTrace();
                        title = "";
                    }
                    String description = "";
                    try {
                        description = new JSONObject(responseString).getString("description") + "\n";
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onResult(false, null, response.code(), ByteMath.formatError(title, description, message));
                }
            }
        };

        // The local RequestBody shadows the JSON field; the callbacks above refer to the field.
        RequestBody requestBody = RequestBody.create(OutputsJsonBuilder.JSON_MEDIA_TYPE, this.requestBody.toString());
        // Every request uses the shared client from NetworkUtils.
        OkHttpClient client = protobuf.NetworkUtils.client();
        Request request = (new Request.Builder()).url(endpoint).method("POST", requestBody).header("Content-Type", "application/json").build();
        client.newCall(request).enqueue(onApiResult);
    }

    /**
     * Logs the request and the raw reply, then hands the parsed list to callback with code -1 and
     * no message.
     */
    public void notifySuccess(LocalizedPointCallback callback, ArrayList<Double[]> coords, String responseString) {
        Logger2.logger.info("LocalizedLocalPoint getResult successful: Json " + requestBody + " Result coordinates: " + responseString);
        callback.onResult(true, coords, -1, null);
    }
}
