package app.cloud.projects;

import app.core.MultiCallback;

import kotlin.jvm.functions.Function3;
import kotlin.Unit;
public final class ProjectDeleteAction implements Function3
{
    public final ProjectUploader owner;
    public final ProjectUploader.UploadCallback callback;

    public ProjectDeleteAction(ProjectUploader projectUploader, ProjectUploader.UploadCallback uploadCallback)
    {
        this.owner = projectUploader;
        this.callback = uploadCallback;
    }

    /**
     * Handles the result of the request and resumes the upload when it succeeded.
     */
    @Override
    public final Object invoke(Object p1, Object p2, Object p3)
    {
        ProjectUploader projectUploader = this.owner;
        ProjectUploader.UploadCallback uploadCallback = this.callback;
        boolean bool = ((Boolean) p1).booleanValue();
        String message = (String) p2;
        Integer code = (Integer) p3;
        // request failed: report the status
        if (!bool) {
            ((MultiCallback) uploadCallback).onStatusUpdate(false, projectUploader.uploadedCount.get(), false, message, code);
        } else {
            // move the uploaded keys back to the failed ones
            projectUploader.failedKeys.addAll(projectUploader.uploadedKeys);
            // Clearing must follow addAll, or the uploaded keys would be lost instead of queued
            // again as failed.
            projectUploader.uploadedKeys.clear();
            // try to upload logs if not already in process
            if (!projectUploader.logsUploading) {
                projectUploader.uploadLogs();
            }
            // try to upload images
            if (projectUploader.cancelled) {
                // A cancelled upload still gets the logs upload started above but no further
                // images.
                return Unit.INSTANCE;
            }
            if (!projectUploader.remainingFiles.isEmpty()) {
                projectUploader.uploadImage(uploadCallback, 0);
            } else {
                // With no remaining files the batch start is reset before the pending files are
                // listed again.
                projectUploader.batchStart = 0;
                projectUploader.listPendingFiles(uploadCallback);
            }
        }
        return Unit.INSTANCE;
    }
}
