/*
 * Tracks the timing and progress of one project save and finishes it. updateProgress either raises
 * the save dialog's percentage or, on completion, records the capture duration and calls
 * finishProjectSave. finishProjectSave builds and saves the metadata with ProjectMetadataBuilder,
 * logs a projectSaveFinalised event, records the save duration, saves the GCP collection when one
 * is set up, and reports the outcome through notifyStatus.
 */
package capture.processing;

import android.content.Context;

import app.common.SaveLoadDialogPresenter;
import app.gcp4.GcpFiles;
import app.saving.SavingProjectInputParameters;
import app.saving.SavingProjectOutputParameters;
import midedex.log.SessionLog;
import logging.Logger2;
import calrorex.TagObservationWriter;
import ui.SaveProgressHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectSaveTask {

    public Context context;
    /**
     * Set at construction, so saveDurationMillis measures from construction to finalisation.
     */
    public long createdMillis;
    /**
     * Not assigned here. It must be set before completion, or captureDurationMillis is measured
     * from zero.
     */
    public long captureStartMillis;
    public long captureDurationMillis;
    public long saveDurationMillis;
    public long elapsedMillis;
    public long lastProgressMillis;
    public SaveLoadDialogPresenter progressTracker;


    public ProjectSaveTask(Context context) {
        this.context = context;
        this.createdMillis = System.currentTimeMillis();
        this.progressTracker = new SaveLoadDialogPresenter(context);
    }

    /**
     * The callback must be a SaveProgressHandler, because it is cast before use. The title shows
     * the current percentage, e.g. "Saving (51%)" at progress 51.
     */
    public final void notifyStatus(ProjectSaveTask.Callback2 callback) {
        SavingProjectOutputParameters status = new SavingProjectOutputParameters(true,
                progressTracker.progress, progressTracker.title + " (" + progressTracker.progress + "%)", progressTracker.state.getLocalizedString(progressTracker.context.getResources()),
                saveDurationMillis,
                elapsedMillis,
                captureDurationMillis);
        ((SaveProgressHandler) callback).onResult(status);
    }

    /**
     * TagResultProcessor calls this once per image with isComplete false, and finally once with
     * true. Only the true call finishes the save.
     */
    public void updateProgress(boolean isComplete, int value, SavingProjectInputParameters request, ProjectSaveTask.Callback2 callback) {
        if(isComplete) {
            captureDurationMillis = System.currentTimeMillis() - captureStartMillis;
            finishProjectSave(request, callback);
        } else {
            SaveLoadDialogPresenter tracker = this.progressTracker;
            // Map 0..100 onto the 2..100 range of the dialog
            int progress = (int)((double)(98 * value) / (double)100.0F + (double)2.0F);
            // Value 50 gives 98*50/100+2 = 51. The dialog only moves forward, so an equal or lower
            // value leaves it unchanged and skips the refresh.
            if (progress > tracker.progress) {
                tracker.progress = progress;
                tracker.refresh();
            }
        }
    }

    /**
     * If saving the metadata fails, nothing further happens: no finalisation log entry, no save
     * duration and no status callback.
     */
    public void finishProjectSave(SavingProjectInputParameters request, Callback2 callback) {
        this.progressTracker.setState(SaveLoadDialogPresenter.SaveLoadState.PROJECT_METADATA);
        ProjectMetadataBuilder metadataBuilder = new ProjectMetadataBuilder(this.context);
        boolean success = metadataBuilder.buildMetadata(request);
        if (success) {
            SessionLog log = request.catchLog;
            JSONObject json = new JSONObject();
            JSONObject contentPayload = new JSONObject();
            try {
                contentPayload.put("time", log.converter.currentTimestamp());
                json.put("projectSaveFinalised", contentPayload);
            } catch (JSONException e) {
                Logger2.logger.error(e);
            }
            log.appendToFile(json);
            this.saveDurationMillis = System.currentTimeMillis() - this.createdMillis;
            TagObservationWriter gcpTask = request.tagMarkHelper;
            // Without a tag helper, the status is reported straight away.
            if (gcpTask == null) {
                notifyStatus(callback);
            } else {
                // The GCP collection is saved only when both label and projectName are set. The
                // status is reported either way.
                if (gcpTask.label != null && gcpTask.projectName != null) {
                    GcpFiles.saveCollection(gcpTask.context, gcpTask.label, gcpTask.projectName);
                }
                notifyStatus(callback);
            }
        }
    }

    /**
     * Empty marker type; notifyStatus expects instances that are SaveProgressHandler.
     */
    public interface Callback2 {

    }

    /**
     * Its parameters match the first two of updateProgress.
     */
    public interface ProgressListener {
        void onProgress(boolean isComplete, int value);
    }
}
