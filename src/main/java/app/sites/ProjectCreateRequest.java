package app.sites;

import logging.Logger2;

import android.content.Context;

import urls.ProjectUrls;
import app.organization.OrganizationList;
import app.prefs.AppPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to manage the call to create a new project
 */
public class ProjectCreateRequest {

    /**
     * The organization is read once here, so later changes do not affect url.
     */
    public final Context context;
    // Endpoint used to create the project group
    public String url = ProjectUrls.PROJECT_GROUPS_URL;

    // The JSON object body of the request
    public final JSONObject payload;

    /**
     * Constructor
     * @param context Android application context
     * @param project_name The new project name
     */
    public ProjectCreateRequest(Context context, String project_name) {
        this.context = context;
        JSONObject projectObject = new JSONObject();
        try {
            projectObject.put("name", project_name);
            // Every request made by this class uses the "bim" group type.
            projectObject.put("project_group_type", "bim");
        } catch (JSONException err) {
            // A failed put is only passed on here; construction continues.
            Logger2.INSTANCE.error(err);
        }
        // Assigned even when a put failed, so the payload may lack fields.
        this.payload = projectObject;

        // Add organization if one exists
        OrganizationList.OrganizationData org = AppPreferences.INSTANCE.getOrganization(context);
        if (org != null) {
            // The owner filter opens the query with "?". The paged list URL in RemoteSitesLoader
            // appends it with "&" instead.
            url += "?owner_uuid=" + org.uuid;
        }
    }

    /**
     * Listener notified of the project creation result
     */
    public interface ProjectCreateListener {}
}
