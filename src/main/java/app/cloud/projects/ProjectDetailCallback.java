package app.cloud.projects;

import java.io.IOException;

import fk.a_2;

import kj.d_2;
import kj.e_2;
import kj.z_2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback used when requesting a project from the projects API.
 */
public class ProjectDetailCallback implements e_2
{
    public final ProjectsApi.ProjectCallback callback;
    public final ProjectsApi api;

    public ProjectDetailCallback(ProjectsApi api, ProjectsApi.ProjectCallback callback)
    {
        this.api = api;
        this.callback = callback;
    }

    @Override
    public void a(d_2 call, z_2 response)
    {
        if (response.c())
        {
            final String responseString = response.y.m();
            try
            {
                JSONObject projectJSON = new JSONObject(responseString);
                // All five fields are required; a missing one takes the JSONException path and
                // reports UNKNOWN.
                final String stateString = projectJSON.getString("public_status");
                final String frontEndPublicUrl = projectJSON.getString("front_end_public_url");
                JSONObject embedUrls = projectJSON.getJSONObject("embed_urls");
                final String backEndPublicUrl = embedUrls.getString("mesh");
                final String uuid = projectJSON.getString("uuid");
                // projectId comes from the api, not the response. frontEndPublicUrl fills the
                // backEndUrl parameter and the mesh embed URL fills meshUrl.
                callback.onProject(ProjectsApi.parseState(stateString), api.projectId, uuid, frontEndPublicUrl, backEndPublicUrl);
            }
            catch (JSONException e)
            {
                a_2.a.c(e);
                this.callback.onProject(ProjectsApi.ProjectState.UNKNOWN, null, null, null, null);
            }
        }
        else
        {
            // Every failure reports UNKNOWN with null ids and URLs.
            a_2.a.a("Get project failed: " + response.v + " : " + response.u);
            this.callback.onProject(ProjectsApi.ProjectState.UNKNOWN, null, null, null, null);
        }
    }

    @Override
    public void b(d_2 call, IOException e)
    {
        a_2.a.c(e);
        this.callback.onProject(ProjectsApi.ProjectState.UNKNOWN, null, null, null, null);
    }
}
