/*
 * Turns the response of a single-project request into one onProject call. On success it reads the
 * public status, the front-end public URL, the mesh entry of embed_urls and the uuid, and passes
 * them with the projectId held by the ProjectsApi. A missing key, a non-success status or a
 * transport failure gives UNKNOWN with every other argument null.
 */
package app.cloud.projects;

import java.io.IOException;

import logging.Logger2;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback used when requesting a project from the projects API.
 */
public class ProjectDetailCallback implements Callback
{
    public final ProjectsApi.ProjectCallback callback;
    public final ProjectsApi api;

    public ProjectDetailCallback(ProjectsApi api, ProjectsApi.ProjectCallback callback)
    {
        this.api = api;
        this.callback = callback;
    }

    @Override
    public void onResponse(Call call, Response response)
     throws IOException {
        if (response.isSuccessful())
        {
            final String responseString = response.body().string();
            try
            {
                JSONObject projectJSON = new JSONObject(responseString);
                final String stateString = projectJSON.getString("public_status");
                final String frontEndPublicUrl = projectJSON.getString("front_end_public_url");
                JSONObject embedUrls = projectJSON.getJSONObject("embed_urls");
                // Argument order: the front-end URL goes to the parameter named backEndUrl and the
                // mesh URL to the one named meshUrl.
                final String backEndPublicUrl = embedUrls.getString("mesh");
                final String uuid = projectJSON.getString("uuid");
                callback.onProject(ProjectsApi.parseState(stateString), api.projectId, uuid, frontEndPublicUrl, backEndPublicUrl);
            }
            catch (JSONException e)
            {
                Logger2.INSTANCE.error(e);
                this.callback.onProject(ProjectsApi.ProjectState.UNKNOWN, null, null, null, null);
            }
        }
        else
        {
            Logger2.INSTANCE.debug("Get project failed: " + response.code() + " : " + response.message());
            // The body is not read on this path, so the response is closed here to release it.
            response.close();
            this.callback.onProject(ProjectsApi.ProjectState.UNKNOWN, null, null, null, null);
        }
    }

    @Override
    public void onFailure(Call call, IOException e)
    {
        Logger2.INSTANCE.error(e);
        this.callback.onProject(ProjectsApi.ProjectState.UNKNOWN, null, null, null, null);
    }
}
