/*
 * Turns the result of the fallback POST in ProjectUploader.sendRequest into the next step of the
 * upload. Only onUploadFinished acts here.
 */
package app.upload2;

import app.jalnera.SiteUploadCallback;

import app.actions.ActivityCallbacks;

import app.site.PositionStats;

/**
 * Continues with {@link ProjectUploader#fetchStatus} when the upload succeeded, otherwise reports the failure to the callback.
 */
public class UploadResultHandler implements SiteUploadCallback {
    public final ProjectUploader parent;
    public final ProjectUploader.Callback2 callback;

    public UploadResultHandler(ProjectUploader parent, ProjectUploader.Callback2 callback) {
        this.parent = parent;
        this.callback = callback;
    }

    @Override
    public void onUploadFinished(boolean success, int responseCode, String errorMessage) {
        // success is false on this branch, so the callback receives false, the uploader's mode,
        // the error message and the response code.
        if (success) {
            parent.fetchStatus(callback);

        } else {
            ((ActivityCallbacks) callback).onUploadProgress(success, parent.mode, false, errorMessage, responseCode);
        }
    }

    @Override
    public void onUploaded(boolean success, PositionStats positionStats) {
    }
}
