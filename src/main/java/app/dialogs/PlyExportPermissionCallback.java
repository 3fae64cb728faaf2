/*
 * Handles the result of an auth check for exporting the project's point cloud as a PLY file from
 * the project bottom sheet. A failed check shows an info dialog and records a failed export event.
 * An allowed action shares the PLY file, first starting a conversion on a new thread when only the
 * binary point cloud exists. A successful check that does not allow the action logs the event and
 * starts login.
 */
package app.dialogs;

import android.app.Activity;

import java.io.File;

import analytics.AnalyticsStatusMapper;
import analytics.AppScreen;
import analytics.MixpanelEvents;
import analytics.ResultStatus;
import app.auth.AuthManager;
import app.storage2.ProjectFiles;
import app.task.BackgroundTask;
import logging.Logger2;
import app.lists.ListUpdater;

public final class PlyExportPermissionCallback implements AuthManager.AuthCheckCallback {

    public final ProjectBottomSheet owner;

    public PlyExportPermissionCallback(ProjectBottomSheet owner) {
        this.owner = owner;
    }

    @Override
    public final void onAuthChecked(boolean success, boolean actionAllowed) {

        if (!success) {
            owner.showInfoDialog(AppScreen.EXPORT_POINT_CLOUD);
            // A new tracker is stored on the sheet before the failed export event is sent.
            owner.eventTracker = new MixpanelEvents();
            owner.eventTracker.sendExportPointCloudEvent(owner.projectId,
                    "ply", 0.0, ResultStatus.FAILED,
                    AnalyticsStatusMapper.ProcessingStatus.NONE, false, owner.context);
        } else if (actionAllowed) {
            ProjectBottomSheet fragment = owner;
            // The busy dialog is shown before the file checks, on both the conversion path and the
            // direct-share path.
            fragment.showBusyDialog(false);
            File plyFile = ProjectFiles.getCapturedPlyFile(fragment.context, fragment.projectId);
            File protobufFile = ProjectFiles.getPointCloudBin(fragment.context, fragment.projectId);

            // Conversion starts only when the PLY file is missing and the binary exists. When both
            // are missing, sharePlyFile is still called.
            if (!plyFile.exists() && protobufFile.exists()) {
                // No PLY file yet: build it on a background thread.
                Activity activity = (Activity) fragment.context;
                activity.runOnUiThread(new BackgroundTask(fragment, 3));
                // ListUpdater gets the target PLY file and runs on its own thread, while
                // BackgroundTask is posted separately to the UI thread.
                final ListUpdater conversionRun = new ListUpdater(fragment, plyFile, 3);
                new Thread(conversionRun).start();
            } else {// 分享导出文件
                fragment.sharePlyFile();
            }
        } else {
            Object[] args = new Object[0];
            Logger2.INSTANCE.log("Login Workflow: authorizeAndLogin launched from " +
                    "BottomSheetDialog - Export PLY", args);
            owner.startLogin();
        }
    }
}
