/*
 * Reads a project's public status and image count from the projects API and hands them to a
 * StatusCallback. fetchStatus reports UNKNOWN with count 0 at once when there is no project id.
 * Otherwise it sends the request for baseUrl through AuthManager and maps the reply. Every outcome
 * calls onStatus once: the parsed state and count on success, or UNKNOWN and 0 on a missing key, a
 * non-success status or a connection failure.
 */
package app.cloud.projects;

import android.content.Context;

import java.io.IOException;

import app.actions.RequestCallbacks;
import app.auth.AuthManager;
import urls.ProjectUrls;

import logging.Logger2;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectStatusFetcher
{
    public interface StatusCallback
    {
        void onStatus(ProjectsApi.ProjectState state, int imageCount);
    }

    public String baseUrl = "";
    public String projectId;
    public Context context;

    public ProjectStatusFetcher(String projectId, Context context)
    {
        this.context = context;
        this.projectId = projectId;
        // baseUrl stays empty when projectId is null, and fetchStatus returns before using it in
        // that case.
        if (this.projectId != null) {
            this.baseUrl = ProjectUrls.PROJECTS_URL + projectId + "/";
        }
    }

    public void fetchStatus(final StatusCallback callback)
    {
        if (this.projectId == null) {
            callback.onStatus(ProjectsApi.ProjectState.UNKNOWN, 0);
            return;
        }
        Callback httpCallback = new Callback()
        {
            @Override
            public void onResponse(Call call, Response response)
             throws IOException {
                if (response.isSuccessful()) {
                    final String responseString = response.body().string();
                    ProjectsApi.ProjectState state = ProjectsApi.ProjectState.UNKNOWN;
                    int imageCount = 0;
                    try {
                        JSONObject responseJSON = new JSONObject(responseString);
                        // Unrecognised status strings become UNKNOWN through parseState rather
                        // than failing.
                        state = ProjectsApi.parseState(responseJSON.getString("public_status"));
                        imageCount = responseJSON.getInt("image_count");
                        callback.onStatus(state, imageCount);
                    } catch (JSONException e) {
                        Logger2.INSTANCE.error(e);
                        callback.onStatus(ProjectsApi.ProjectState.UNKNOWN, 0);
                    }
                } else {
                    // The body is not read on this path, so the response is closed to release it.
                    response.close();
                    callback.onStatus(ProjectsApi.ProjectState.UNKNOWN, 0);
                }
            }
            @Override
            public void onFailure(Call call, IOException e)
            {
                callback.onStatus(ProjectsApi.ProjectState.UNKNOWN, 0);
            }
        };
        AuthManager.INSTANCE.refreshAccessToken(this.context, new RequestCallbacks(this.baseUrl, httpCallback));
    }
}
