/*
 * Handles the end of a project upload by storing the returned state on the owning
 * ProjectBottomSheet and dismissing its loading dialog. It then posts an UploadDoneRunnable with
 * code 5 to the UI thread.
 */
package app.dialogs;

import android.app.Activity;

import app.callbacks2.UploadDoneRunnable;
import app.cloud.projects.ProjectsApi;
import app.upload2.ProjectUploader;

public final class ImportDoneListener implements ProjectUploader.ResultListener {
   public final ProjectBottomSheet owner;

   public ImportDoneListener(ProjectBottomSheet owner) {
      this.owner = owner;
   }

   @Override
   public final void onResult(ProjectsApi.ProjectState state) {
      ProjectBottomSheet owner = this.owner;
      owner.uploadStatus = state;
      // The dismiss runs on the calling thread before the UI task is posted, and loadingDialog
      // must be non-null here.
      owner.loadingDialog.dismiss();
      ((Activity) owner.context).runOnUiThread(new UploadDoneRunnable(owner, 5));
   }
}
