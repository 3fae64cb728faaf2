/*
 * Queries the projects API for the state of projects that have a cloud id. fetchProject walks the
 * paged project list from nextUrl, following each page's "next" link, until it finds the entry
 * whose id matches projectId. loadProjects gathers the cloud ids of local, non-demo projects into
 * batches of at most 10. fetchProjectBatch then requests those batches one at a time, appends a
 * ProjectStateProperties per result to a shared list, and passes the list to RequestCallbacks when
 * the last batch is in. parseState maps status strings from the API to ProjectState, and unknown
 * ones become UNKNOWN.
 */
package app.cloud.projects;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

import app.actions.RequestCallbacks;
import app.auth.AuthManager;
import app.organization.OrganizationList;
import app.project2.ProjectMetadata;
import app.storage2.ProjectFiles;
import urls.AccountUrls;
import urls.ProjectUrls;

import logging.Logger2;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class to query the projects API.
 *
 * Projects not uploaded to the cloud are ignored.
 */
public class ProjectsApi
{
    /**
     * All the states a project can be in.
     */
    public enum ProjectState
    {
        CREATED, PROCESSING, WAITING_FOR_CAPACITY, DONE, ERROR, UNKNOWN;

        /**
         * WAITING_FOR_CAPACITY and UNKNOWN are the only states not counted as remote.
         */
        public boolean isRemote()
        {
            switch (this)
            {
                case CREATED:
                case PROCESSING:
                case DONE:
                case ERROR:
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * A callback used when loading the project list from the projects API.
     */
    public interface ProjectsCallback
    {
    }

    public final Context context;
    public final String projectId;
    public final String baseUrl;
    /**
     * fetchProject overwrites this with each next link, and fetchProjectBatch builds its query
     * from whatever value it holds at that moment.
     */
    public String nextUrl;

    public ProjectsApi(String projectId, Context context, OrganizationList.OrganizationData organizationData)
    {
        this.context = context;
        this.projectId = projectId;

        baseUrl = ProjectUrls.PROJECTS_URL;
        // The owner filter and, later, the id filters are appended with "&", joining whatever
        // query pagedUrl produced for page 1.
        nextUrl = ProjectUrls.pagedUrl(baseUrl, 1);
        if (organizationData != null) {
            nextUrl += "&owner_uuid=" + organizationData.uuid;
        }
    }

    public interface ProjectCallback
    {
        void onProject(ProjectsApi.ProjectState state, String projectId,
                       String uuid, String backEndUrl, String meshUrl);
    }

    public interface BooleanCallback
    {
        void onFinished(boolean success);
    }

    public void fetchProject(final ProjectCallback callback)
    {
        if (this.projectId == null) {
            callback.onProject(ProjectState.UNKNOWN, null, null, null, null);
            return;
        }
        Callback httpCallback = new Callback()
        {
            @Override
            public void onResponse(Call call, Response response)
             throws IOException {
                if (response.isSuccessful()) {
                    final String responseString = response.body().string();
                    try {
                        JSONObject responseJSON = new JSONObject(responseString);
                        JSONArray results = responseJSON.getJSONArray("results");
                        for (int i = 0; i < results.length(); i++) {
                            final JSONObject projectJSON = (JSONObject) results.get(i);
                            // Ids are matched as text: getString on a numeric id gives its decimal
                            // form, so "42" matches a projectId of "42" but not "042".
                            if (projectJSON.getString("id").equals(projectId)) {
                                final String stateString = projectJSON.getString("public_status");
                                final String frontEndPublicUrl = projectJSON.getString("front_end_public_url");
                                final int id = projectJSON.getInt("id");
                                final String remoteUrl = ProjectUrls.PROJECTS_URL;
                                // The mesh URL is built from the account base and the numeric id
                                // rather than read from the response. For example, id 42 gives
                                // HTTPS_ACCOUNT_BASE + "/embed/pro/mesh/42".
                                final String backEndPublicUrl = AccountUrls.HTTPS_ACCOUNT_BASE + "/embed/pro/mesh/" + id;
                                final String uuid = projectJSON.getString("uuid");
                                callback.onProject(parseState(stateString), projectId, uuid, frontEndPublicUrl, backEndPublicUrl);
                                return;
                            }
                        }
                        // Reached only when no entry on this page matched. A "next" that reads as
                        // the text "null" means the last page was searched and the project was not
                        // found.
                        final String next = responseJSON.getString("next");
                        if (!next.equals("null")) {
                            nextUrl = responseJSON.getString("next");
                            // The recursion reuses the same callback, so exactly one onProject
                            // call reaches it per lookup.
                            fetchProject(callback);
                        } else {
                            callback.onProject(ProjectState.UNKNOWN, null, null, null, null);
                        }
                    } catch (JSONException e) {
                        Logger2.INSTANCE.error(e);
                        callback.onProject(ProjectState.UNKNOWN, null, null, null, null);
                        return;
                    }
                } else {
                    callback.onProject(ProjectState.UNKNOWN, null, null, null, null);
                }
            }
            @Override
            public void onFailure(Call call, IOException e)
            {
                callback.onProject(ProjectState.UNKNOWN, null, null, null, null);
            }
        };
        AuthManager.INSTANCE.refreshAccessToken(this.context, new RequestCallbacks(nextUrl, httpCallback));
    }

    /**
     * Loads the states of the uploaded projects from the projects API.
     *
     * @param callback a callback called when complete
     */
    public void loadProjects(final BooleanCallback callback)
    {
        // RequestCallbacks wraps this api and the completion callback, and fetchProjectBatch
        // reports to it through onProjects.
        ProjectsCallback projectsCallback = new RequestCallbacks(this, callback);
        ArrayList<ProjectStateProperties> projectsList = new ArrayList<>();
        ArrayList<ProjectMetadata> projects = new ArrayList<>();
        ArrayList<ArrayList<Integer>> batchProjectIds = new ArrayList<>(); // contains the array of batches of projects ids
        ArrayList<Integer> currentBatch = new ArrayList<>(); // the batch we are currently gathering, a batch holds at most 10 ids
        ArrayList<String> projectFolders = ProjectFiles.listProjectNames(context);
        for (String name : projectFolders) {
            projects.add(new ProjectMetadata(context, name));
        }

        for (ProjectMetadata metadata : projects) {
            // Projects with cloud id -1 or marked as demo are skipped, so they never appear in a
            // query.
            int projectId = metadata.getCloudId();
            if (projectId == -1 || metadata.isDemo())
                continue;
            // A batch is closed only when an 11th id arrives, so 25 ids give batches of 10, 10 and
            // 5.
            if (currentBatch.size() == 10) {
                batchProjectIds.add(currentBatch);
                currentBatch = new ArrayList<>();
            }
            currentBatch.add(projectId);

        }
        // With no uploaded projects the batch list is empty, and fetchProjectBatch reports success
        // with an empty list at once.
        if (currentBatch.size() != 0) {
            batchProjectIds.add(currentBatch);
        }

        fetchProjectBatch(projectsCallback, projectsList,batchProjectIds,0);
    }

    public final void fetchProjectBatch(ProjectsCallback callback, ArrayList<ProjectStateProperties> projectsList,
                                   ArrayList<ArrayList<Integer>> batchProjectIds, int batchNumber) {
        // Reached directly only for an empty batch list. Non-empty runs finish inside the response
        // handler after the last batch.
        if (batchNumber == batchProjectIds.size()) {
            ((RequestCallbacks) callback).onProjects(projectsList, true);
            return;
        }
        ArrayList<Integer> currentBatch = batchProjectIds.get(batchNumber);
        String url = nextUrl;
        final String remoteUrl = ProjectUrls.PROJECTS_URL;
        for (int projectId : currentBatch) {
            // Each id becomes its own filter. For example, batch [5, 9] adds "&id=5&id=9" to the
            // base URL.
            url += "&id=" + projectId;
        }
        Callback callbackStarted = new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                ((RequestCallbacks) callback).onProjects(null, false);
            }

            @Override
            public void onResponse(Call call, Response response)
             throws IOException {
                if (response.isSuccessful())
                {
                    final String responseString = response.body().string();
                    try
                    {
                        JSONObject responseJSON = new JSONObject(responseString);
                        JSONArray results = responseJSON.getJSONArray("results");

                        // Results from every batch accumulate in the one projectsList passed down
                        // the recursion.
                        for (int i = 0; i < results.length(); i++)
                        {
                            JSONObject projectJSON = (JSONObject) results.get(i);

                            final String name = projectJSON.getString("name");
                            final int projectId = projectJSON.getInt("id");
                            final String stateString = projectJSON.getString("public_status");
                            final ProjectState state = parseState(stateString);

                            int imageCount = projectJSON.getInt("image_count");

                            ProjectStateProperties project = new ProjectStateProperties(name, projectId, state, imageCount);
                            projectsList.add(project);

                        }
                        // Batches run strictly one after another: the next request is sent only
                        // once this one has been parsed.
                        if (batchNumber == batchProjectIds.size() - 1) {
                            // If just got the last batch since we're at the end of the project id list
                            // Notify the RequestCallbacks that the batch is done
                            ((RequestCallbacks) callback).onProjects(projectsList, true);
                        } else {
                            // Otherwise, continue polling Projects API
                            fetchProjectBatch(callback, projectsList, batchProjectIds, batchNumber+1);
                        }
                    }
                    catch (JSONException e)
                    {
                        // Any failed batch ends the whole run with null and false, and results
                        // from earlier batches are not passed on.
                        Logger2.INSTANCE.error(e);
                        ((RequestCallbacks) callback).onProjects(null, false);
                    }
                }
                else {
                    ((RequestCallbacks) callback).onProjects(null, false);
                }
            }
        };
        // The batch URL and callbackStarted are handed to AuthManager, and the response comes back
        // to callbackStarted.
        AuthManager.INSTANCE.refreshAccessToken(this.context, new RequestCallbacks(url, callbackStarted));

    }


/**
 * Parse a project state from the JSON string returned by the projects API.
 *
 * @param stateString the state string
 * @return a project state
 */
    public static ProjectState parseState(String stateString) {
        // Matching is exact and case-sensitive. Switching on a null string throws
        // NullPointerException.
        switch (stateString) {
            case "CREATED":
                return ProjectState.CREATED;
            case "PROCESSING":
                return ProjectState.PROCESSING;
            case "WAITING_FOR_CAPACITY":
                return ProjectState.WAITING_FOR_CAPACITY;
            case "DONE":
                return ProjectState.DONE;
            case "ERROR":
                return ProjectState.ERROR;
            default:
                return ProjectState.UNKNOWN;
        }
    }
}
