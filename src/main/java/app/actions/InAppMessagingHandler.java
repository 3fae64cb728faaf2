/*
 * Holds two untyped objects and acts as a swipe listener, a project-creation callback and a dialog
 * view, casting first and second in each method to the types that method needs. A swipe moves the
 * GCP touch handler's view model one image forward or back, but only when no move has happened and
 * no drag selection exists. A project-creation result either records the remote project id and
 * uuid and sends the upload request, or reports the failure to the upload callback.
 */
package app.actions;


import com.gardelio.views.TouchImageView;

import app.cloud.projects.ProjectCreator;
import app.common.SaveLoadDialogPresenter;
import app.ixtanix.GcpTouchHandler;
import app.sites.Site;
import app.upload2.ProjectUploader;
import app.upload2.ProjectUploader.Callback2;

import java.util.Objects;


public final class InAppMessagingHandler implements TouchImageView.SwipeListener, ProjectCreator.CreateCallback, SaveLoadDialogPresenter.DialogView {
    public final Object first;
    public final Object second;

    public InAppMessagingHandler(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override // com.gardelio.views.TouchImageView.SwipeListener
    public void onSwipe(int direction) {
        final GcpTouchHandler gcpTouchListener = (GcpTouchHandler) this.first;
        Objects.requireNonNull(gcpTouchListener);
        // The dialog pages through its view model, which the touch handler holds as well.
        if (!gcpTouchListener.hasMoved && gcpTouchListener.dragTracker.selection == null) {
            // A positive direction selects the next image; zero or any negative value selects the
            // previous one.
            if (direction > 0) {
                gcpTouchListener.viewModel.nextImage();
            } else {
                gcpTouchListener.viewModel.previousImage();
            }
        }
    }

    public void onConfigLoaded(boolean loaded, String projectId, String uuid, String state, int action) {
        ProjectUploader upload = (ProjectUploader) this.first;
        Callback2 callback2 = (Callback2) this.second;
        if (loaded) {
            upload.remoteProjectId = projectId;
            upload.uuid = uuid;
            Site geoSettings = upload.rtkSettings;
            if (geoSettings != null) {
                String settingsUuid = geoSettings.uuid;
                // A non-empty site uuid replaces the one just received, while a null or empty one
                // keeps the received value, so a site with uuid "" leaves upload.uuid as sent.
                if (settingsUuid != null && !settingsUuid.equals("")) {
                    upload.uuid = settingsUuid;
                }
            }
            upload.sendRequest(callback2);
        } else {
            int mode = upload.mode;
            ((ActivityCallbacks) callback2).onUploadProgress(false, mode, false, state, action);
        }
    }
}
