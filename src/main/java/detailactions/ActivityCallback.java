package detailactions;

import com.gardelio.activities.DetailedProjectsActivity;
import com.gardelio.opengl.minimap.MiniMap;
import com.gardelio.opengl.minimap.MiniMapRenderer;

import app.auth.AuthManager;
import app.cloud.projects.ProjectsApi;
import app.dialog3.DownloadingDialog;
import app.download.PhotoDownloader;
import app.project2.ProjectMetadata;

/**
 * The screen's answers to the work it starts: a finished login or project-state load (the
 * account and the project's state are shown again), the cloud sync of the project's files
 * (progress in the download dialog; at the end the dialogs close and the images are read
 * again), the minimap's camera mode, and the login check of a project that is not synced.
 */
public final class ActivityCallback implements AuthManager.LoginCallback, ProjectsApi.BooleanCallback,
        DownloadingDialog.Listener, PhotoDownloader.ProgressCallback, MiniMap.CameraModeListener,
        AuthManager.AuthCheckCallback {
    public final DetailedProjectsActivity activity;

    public ActivityCallback(DetailedProjectsActivity activity) {
        this.activity = activity;
    }

    /** After a login, or once the projects' states were loaded from the cloud. */
    @Override
    public void onFinished(boolean success) {
        activity.runOnUiThread(() -> {
            activity.refreshAccount();
            // The project name is read from the intent in the delayed setup; before that there is
            // no project to read.
            if (activity.projectName != null) {
                activity.projectState = ProjectsApi.parseState(
                        new ProjectMetadata(activity, activity.projectName).getProcessingState());
                activity.updateProjectState();
            }
        });
    }

    /** Progress of the files' download; -1 counts, or all files there, end it. */
    @Override
    public void onStatus(PhotoDownloader.Status2 status, int total, int downloaded) {
        activity.runOnUiThread(() -> {
            if (status == PhotoDownloader.Status2.SUCCESS && total > 0 && downloaded < total) {
                if (activity.uploadDialog != null) {
                    activity.uploadDialog.setStatusText(String.valueOf(downloaded * 100 / total));
                }
                return;
            }
            activity.cloudSyncDone = true;
            DetailedProjectsActivity.dismissUploadDialog(activity);
            activity.dismissProcessingDialog();
            if (activity.imageAdapter != null) {
                activity.reloadImages();
            }
        });
    }

    /** The reset button is shown at full strength whenever the minimap changes its camera mode. */
    @Override
    public void onCameraModeChanged(MiniMapRenderer.RendererMode newMode) {
        activity.runOnUiThread(() -> activity.resetMinimapLayout.setAlpha(1f));
    }

    /** A project that is not synced shows its upload look, then its state. */
    @Override
    public void onAuthChecked(boolean isLoggedIn, boolean hasValidToken) {
        activity.runOnUiThread(() -> {
            activity.resetTabViews();
            activity.updateProjectState();
        });
    }
}
