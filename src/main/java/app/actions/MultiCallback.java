/*
 * Binds two objects to three unrelated callbacks, each casting first and second to the types it
 * needs: a remove-link confirmation on a GCP point editor, a project-state answer for a project
 * uploader, and a task completion that hands an intent to a message service.
 */
package app.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.gardelio.activities.GCPCreateActivity;
import com.gardelio.views.GcpEditGlobalPoint;
import app.cloud.projects.ProjectsApi;
import app.gcp.ui.RemoveLinkDialog;
import app.gcp4.GcpFiles;
import logging.Logger2;
import com.google.firebase.messaging.EnhancedIntentService;
import app.project2.ProjectMetadata;
import app.upload2.ProjectUploader;

import java.util.Objects;

import org.json.JSONException;

public final class MultiCallback implements OnCompleteListener, ProjectsApi.ProjectCallback, RemoveLinkDialog.RemoveLinkListener {
    public final Object first;
    public final Object second;

    public MultiCallback(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Acts only on confirmation: clears the point's link ID for its collection, then finishes the
     * GCPCreateActivity that is the target of the editor's listener, which must be a
     * ResultCallback.
     */
    @Override
    public void onResult(boolean confirmed) {
        GcpEditGlobalPoint gcpEditGlobalPoint = (GcpEditGlobalPoint) this.first;
        Context context = (Context) this.second;
        Objects.requireNonNull(gcpEditGlobalPoint);
        if (confirmed) {
            GcpFiles.clearLinkId(context, gcpEditGlobalPoint.collectionName, gcpEditGlobalPoint.gcp);
            Activity activity = (GCPCreateActivity) ((ResultCallback) gcpEditGlobalPoint.listener).target;
            activity.finish();
        }
    }

    @Override
    public void onProject(ProjectsApi.ProjectState projectState, String projectId, String uuid, String projectName, String detail) {
        ProjectUploader projectUploader = (ProjectUploader) this.first;
        ProjectUploader.Callback2 callback2 = (ProjectUploader.Callback2) this.second;
        // The uuid is stored in every state, before the switch.
        projectUploader.uuid = uuid;
        switch (projectState) {
            // UNKNOWN marks the local metadata with cloudId -1 and clears the remote ID before
            // creating a new project; a JSON failure is only logged and creation still proceeds.
            case UNKNOWN: {
                ProjectMetadata metadata = projectUploader.storage;
                Objects.requireNonNull(metadata);
                try {
                    metadata.metadata.put("cloudId", -1);
                } catch (JSONException e) {
                    Object[] args = new Object[0];
                    Logger2.logger.error("ProjectMetadata: unable to addCloudID", args);
                }
                projectUploader.remoteProjectId = null;
                projectUploader.createProject(callback2);
                break;
            }
            // CREATED goes straight to sending the request; other states do nothing.
            case CREATED:
                projectUploader.sendRequest(callback2);
                break;
            default:
                break;
        }
    }

    /**
     * The task's result is not inspected; the intent is handled whether the task succeeded or
     * failed.
     */
    @Override
    public void onComplete(Task task) {
        EnhancedIntentService messageHandler = (EnhancedIntentService) this.first;
        Intent intent = (Intent) this.second;
        messageHandler.handleIntent(intent);
    }
}
