/*
 * Handles leaving a capture. It sends the back event, builds project metadata from the AR session
 * record, then reports a save-project event marked CANCELED with no processing. The
 * FileActionCallback given as the done callback deletes the capture folder on the UI thread once
 * the event is reported.
 */
package app.callbacks2;

import com.gardelio.activities.MainActivity;

import analytics.AnalyticsStatusMapper.ProcessingStatus;
import analytics.ResultStatus;
import app.ar.ArFrameController.DeferredAction;
import capture.processing.ProjectMetadataBuilder;

import java.io.File;

/**
 * run expects a MainActivity and a File.
 */
public final class MainActivityCallback implements DeferredAction {
    public final Object activity;
    public final Object file;
    public MainActivityCallback(Object activity, Object file) {
        this.activity = activity; this.file = file;
    }

    @Override
    public void run() {
        final var activity = (MainActivity) this.activity;
        final var projectFile = (File) this.file;
        activity.sendBackEvent();
        final var sessionRecord = activity.arController.buildSessionRecord();
        // The metadata is built before the event is sent, from the session record taken at this
        // moment.
        new ProjectMetadataBuilder(activity).buildMetadata(sessionRecord);
        final var volumeCallback = activity;
        final var doneCallback = new FileActionCallback(activity, projectFile);

        final var sessionName = activity.arController.getSessionName();
        activity.captureState.sendSaveProjectEvent(
                sessionName,
                activity.hasLocationPermission,
                activity.previousExtended,
                ResultStatus.CANCELED,
                ProcessingStatus.NONE,
                -1.0,
                -1.0,
                -1.0,
                doneCallback,
                volumeCallback
        );
    }
}
