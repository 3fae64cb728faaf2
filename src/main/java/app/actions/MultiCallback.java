package app.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.gardelio.activities.GCPCreateActivity;
import com.gardelio.views.GcpEditGlobalPoint;
import callbacks.CounterUpdateConsumer;
import app.cloud.projects.ProjectsApi;
import functions.Mapper;
import app.gcp.ui.RemoveLinkDialog;
import app.gcp4.GcpFiles;
import logs.AppLog;
import maybes.FilterMaybe;
import maybes.FlatMapCompletableMaybe;
import maybes.JustMaybe;
import maybes.PeekMaybe;
import maybes.SwitchIfEmptyMaybe;
import messaging.MessageHandler;
import app.project2.ProjectMetadata;
import model.RateLimit;
import app.upload2.ProjectUploader;

import java.util.Objects;

import org.json.JSONException;

/**
 * One object serves four callback interfaces. Each method casts first and second to its own types,
 * so an instance fits only the interface it was built for.
 */
public final class MultiCallback implements Mapper, OnCompleteListener, ProjectsApi.ProjectCallback, RemoveLinkDialog.RemoveLinkListener {
    public final Object first;
    public final Object second;

    public MultiCallback(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void onResult(boolean confirmed) {
        GcpEditGlobalPoint gcpEditGlobalPoint = (GcpEditGlobalPoint) this.first;
        Context context = (Context) this.second;
        int index = GcpEditGlobalPoint.DEFAULT_INDEX;
        Objects.requireNonNull(gcpEditGlobalPoint);
        // Declining leaves the link and the screen unchanged.
        if (confirmed) {
            // The link is cleared before the activity is closed. The listener must be a
            // ResultCallback whose target is a GCPCreateActivity, or the cast throws.
            GcpFiles.clearLinkId(context, gcpEditGlobalPoint.collectionName, gcpEditGlobalPoint.gcp);
            Activity activity = (GCPCreateActivity) ((ResultCallback) gcpEditGlobalPoint.listener).target;
            int flag = GCPCreateActivity.defaultFlag;
            activity.finish();
        }
    }

    // Uses the stored counter, or a fresh one when the filter rejects it, then writes the table
    @Override
    public Object apply(Object obj) {
        ProjectStateStore projectStateStore = (ProjectStateStore) this.first;
        RateLimit rateLimit = (RateLimit) this.second;
        CounterTable counterTable = (CounterTable) obj;
        Objects.requireNonNull(projectStateStore);
        // A missing entry for the key falls back to a zero counter starting now. This default is
        // built even when an entry exists.
        Counter counter = counterTable.getCounterOrDefault(rateLimit.getKey(), projectStateStore.createStateNow());
        Objects.requireNonNull(counter, "The item is null");
        JustMaybe justCounter = new JustMaybe<>(counter);
        CounterFilter counterFilter = new CounterFilter(projectStateStore, rateLimit);
        FilterMaybe filtered = new FilterMaybe<>(justCounter, counterFilter);
        // This second fresh counter replaces the stored one when the filter rejects it. Its start
        // time is the clock reading at the moment apply runs.
        Counter freshCounter = projectStateStore.createStateNow();
        JustMaybe justFresh = new JustMaybe<>(freshCounter);
        SwitchIfEmptyMaybe withFallback = new SwitchIfEmptyMaybe<>(filtered, justFresh);
        CounterUpdateConsumer update = new CounterUpdateConsumer(counterTable, rateLimit);
        PeekMaybe peeked = new PeekMaybe<>(withFallback, update);
        ActivityCallbacks write = new ActivityCallbacks(projectStateStore);
        // The chosen counter goes to the update consumer before the table is handed to the write
        // step.
        return new FlatMapCompletableMaybe<>(peeked, write, false);
    }

    @Override
    public void onProject(ProjectsApi.ProjectState projectState, String projectId, String uuid, String projectName, String detail) {
        ProjectUploader projectUploader = (ProjectUploader) this.first;
        ProjectUploader.Callback2 callback2 = (ProjectUploader.Callback2) this.second;
        // The uuid is stored for every state, including states that trigger nothing.
        projectUploader.uuid = uuid;
        switch (projectState) {
            // cloudId is reset to -1 and the remote id is cleared before a new project is created.
            // A JSON failure is only logged, and creation still goes ahead.
            case UNKNOWN: {
                ProjectMetadata metadata = projectUploader.storage;
                Objects.requireNonNull(metadata);
                try {
                    metadata.json.put("cloudId", -1);
                } catch (JSONException e) {
                    Object[] args = new Object[0];
                    AppLog.LOGGER.error("ProjectMetadata: unable to addCloudID", args);
                }
                projectUploader.remoteProjectId = null;
                projectUploader.createProject(callback2);
                break;
            }
            case CREATED:
                projectUploader.continueUpload(callback2);
                break;
            // Other states do nothing beyond storing the uuid.
            default:
                break;
        }
    }

    /**
     * The intent is handled whether the task succeeded or failed; the task result is never read.
     */
    @Override
    public void onComplete(Task task) {
        MessageHandler messageHandler = (MessageHandler) this.first;
        Intent intent = (Intent) this.second;
        int id = MessageHandler.DEFAULT_ID;
        messageHandler.handleIntent(intent);
    }
}
