/*
 * Handles the HTTP response of a project creation call and reports the outcome to the listener,
 * cast to ProjectCreateHandler at each call. A successful response whose JSON body holds id and
 * uuid yields a Site built from them; a non-2xx status, a JSON error or a network failure reports
 * false with a null site.
 */
package app.sites;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import app.create.ProjectCreateHandler;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback to take the project creation response and make a project creation
 * listener call to follow up
 */
public class CreateProjectCallback implements Callback {

    public final ProjectCreateRequest.ProjectCreateListener listener;

    /**
     * The request argument is not stored.
     */
    public CreateProjectCallback(ProjectCreateRequest request, ProjectCreateRequest.ProjectCreateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResponse(Call call, Response response)  throws IOException {
        if (response.isSuccessful()) {
            // string() reads the whole body and closes it, so only the error branch needs an
            // explicit close.
            String responseBody = response.body().string();
            try {
                JSONObject json = new JSONObject(responseBody);
                int siteId = json.getInt("id");
                String siteUUID = json.getString("uuid");
                // do the work to extract site information
                ((ProjectCreateHandler) listener).onProjectCreated(true, new Site(null, siteId, siteUUID, null));
            } catch (JSONException err) {
                ((ProjectCreateHandler) listener).onProjectCreated(false, null);
            }
        } else {
            response.close();
            ((ProjectCreateHandler) listener).onProjectCreated(false, null);
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Error creating project
        ((ProjectCreateHandler) listener).onProjectCreated(false, null);
    }
}
