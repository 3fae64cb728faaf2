/*
 * Handles two asynchronous results, with first and second holding different objects for each.
 * onTokenRefreshed sends an authenticated JSON request to a URL using the new bearer token and
 * leaves the reply to an OkHttp Callback. onProjects merges the cloud's project list into local
 * metadata files. Each local cloud project takes its remote processing state and image count,
 * projects the cloud no longer lists are reset, and only changed files are saved before the
 * BooleanCallback hears the outcome.
 */
package app.actions;

import app.auth.AuthManager;
import app.cloud.projects.ProjectStateProperties;
import app.cloud.projects.ProjectsApi;
import app.project2.ProjectMetadata;
import app.storage2.ProjectFiles;
import logging.Logger2;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;

public final class RequestCallbacks implements AuthManager.TokenRefreshCallback,
        ProjectsApi.ProjectsCallback {
    public final Object first;
    public final Object second;

    public RequestCallbacks(final Object first, final Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void onTokenRefreshed(final boolean success, final String token) {
        final String url = (String) first;
        final Callback callback = (Callback) second;
        // OkHttp's builder defaults to GET, so this is a GET with no body to url.
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.addHeader("Authorization", "Bearer " + token);
        requestBuilder.addHeader("Accept", "application/json");
        final Request request = requestBuilder.build();
        // The shared client from NetworkUtils. The call is enqueued asynchronously; if the
        // refresh failed, the callback is told of the failure and nothing is sent.
        final Call call = protobuf.NetworkUtils.client().newCall(request);
        if (!success) {
            callback.onFailure(call, new IOException("Token refresh failed"));
            return;
        }
        call.enqueue(callback);
    }

    public void onProjects(final ArrayList projects, final boolean success) {
        final ProjectsApi s = (ProjectsApi) first;
        final ProjectsApi.BooleanCallback booleanCallback = (ProjectsApi.BooleanCallback) second;
        // On failure no metadata file is read or written; the callback just receives false.
        if (success) {
            // Walks every local project folder name, loading a ProjectMetadata from disk for each.
            final Iterator<String> iterator = ProjectFiles.listProjectNames(s.context).iterator();
            while (iterator.hasNext()) {
                final String projectName = iterator.next();
                final ProjectMetadata project = new ProjectMetadata(s.context, projectName);
                // Local-only projects (no cloud id) and demo projects, which loadProjects does not request, are never touched.
                if (project.getCloudId() == -1 || project.isDemo()) {
                    continue;
                }
                // found records that a matching remote entry exists; changed decides whether the
                // file is rewritten.
                boolean found = false;
                boolean changed = false;
                final Iterator iterator2 = projects.iterator();
                while (iterator2.hasNext()) {
                    final ProjectStateProperties properties = (ProjectStateProperties) iterator2.next();
                    final Integer projectId = properties.projectId;
                    // Entries with no projectId are skipped, and the first entry whose id equals
                    // the local cloud id wins and ends the loop, so later duplicates are ignored.
                    if (projectId == null || projectId.intValue() != project.getCloudId()) {
                        continue;
                    }
                    final ProjectsApi.ProjectState state = properties.state;
                    final int imageCount = properties.remoteImagesCount;
                    // changed compares the stored values before they are overwritten. With a local
                    // count of 25 and a remote count of 30 it is true even if the state matches,
                    // while an equal state and count leave the file unsaved.
                    changed = !(state.equals(ProjectsApi.parseState(project.getProcessingState()))
                            && imageCount == project.getRemoteImagesCount());
                    project.setProcessingState(state);
                    project.setRemoteImagesCount(imageCount);
                    found = true;
                    break;
                }
                // A project the cloud no longer lists is reset to UNKNOWN with zero remote images,
                // and its site_localization key is removed, since org.json's put with null removes
                // the key; this always counts as a change.
                if (!found) {
                    project.setProcessingState(ProjectsApi.ProjectState.UNKNOWN);
                    project.setRemoteImagesCount(0);
                    try {
                        project.metadata.put("site_localization", null);
                    } catch (JSONException ex) {
                        Logger2.INSTANCE.error(ex);
                    }
                    changed = true;
                }
                if (changed) {
                    Logger2.INSTANCE.debug("updateProjectsMetaDataProcessingStates: Project content changed on cloud. Rewrite project metadata",
                            new Object[0]);
                    // Projects whose values did not change keep their existing file.
                    project.saveToFile();
                }
            }
            // true is reported even when some projects were reset, or a key removal failed and was
            // only logged.
            booleanCallback.onFinished(true);
            return;
        }
        booleanCallback.onFinished(false);
    }

}
