package app.cloud.projects;

import android.content.Context;

import java.io.IOException;

import app.actions.RequestCallbacks;
import app.auth.AuthManager;
import urls.ProjectUrls;

import fk.a_2;

import kj.d_2;
import kj.e_2;
import kj.z_2;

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
        if (this.projectId != null) {
            this.baseUrl = ProjectUrls.PROJECTS_URL + projectId + "/";
        }
    }

    public void fetchStatus(final StatusCallback callback)
    {
        // A null projectId reports UNKNOWN with 0 images without any request; baseUrl stays empty
        // in that case.
        if (this.projectId == null) {
            callback.onStatus(ProjectsApi.ProjectState.UNKNOWN, 0);
            return;
        }
        e_2 httpCallback = new e_2()
        {
            @Override
            public void a(d_2 call, z_2 response)
            {
                // Every failure, whether status, JSON or connection, reports UNKNOWN with 0
                // images, so callers cannot tell it apart from a project in an unknown state.
                if (response.c()) {
                    final String responseString = response.y.m();
                    ProjectsApi.ProjectState state = ProjectsApi.ProjectState.UNKNOWN;
                    int imageCount = 0;
                    try {
                        JSONObject responseJSON = new JSONObject(responseString);
                        // Unrecognised public_status values also map to UNKNOWN through
                        // parseState.
                        state = ProjectsApi.parseState(responseJSON.getString("public_status"));
                        imageCount = responseJSON.getInt("image_count");
                        callback.onStatus(state, imageCount);
                    } catch (JSONException e) {
                        a_2.a.c(e);
                        callback.onStatus(ProjectsApi.ProjectState.UNKNOWN, 0);
                    }
                } else {
                    callback.onStatus(ProjectsApi.ProjectState.UNKNOWN, 0);
                }
            }
            @Override
            public void b(d_2 call, IOException e)
            {
                callback.onStatus(ProjectsApi.ProjectState.UNKNOWN, 0);
            }
        };
        AuthManager.INSTANCE.refreshAccessToken(this.context, new RequestCallbacks(this.baseUrl, httpCallback));
    }
}
