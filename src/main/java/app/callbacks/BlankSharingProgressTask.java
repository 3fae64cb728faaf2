/*
 * Runnable posted with one step of a PLY export for BlankSharingActivity. On success it closes the
 * activity's progress dialog and shares the exported file; otherwise it updates that dialog with
 * the percentage done. The fields are copied into locals, so each run acts on the values captured
 * when the task was created.
 */
package app.callbacks;

import android.app.Dialog;

import com.gardelio.R;
import com.gardelio.activities.BlankSharingActivity;
import app.dialog3.ProgressDialog;
import app.storage2.ProjectFiles;

public final class BlankSharingProgressTask implements Runnable {

    public final BlankSharingActivity activity;
    public final boolean success;
    public final String filePath;
    public final int progress;

    public BlankSharingProgressTask(
            final BlankSharingActivity activity,
            final boolean success,
            final String filePath,
            final int progress
    ) {
        super();
        this.activity = activity;
        this.success = success;
        this.filePath = filePath;
        this.progress = progress;
    }

    @Override
    public final void run() {
        BlankSharingActivity activity = this.activity;
        boolean success = this.success;
        String filePath = this.filePath;
        int progress = this.progress;
        if (success) {
            Dialog dialog = activity.tracker;
            if (dialog != null) {
                dialog.dismiss();
                // Clearing the field means later progress tasks find no dialog and skip the
                // update.
                activity.tracker = null;
            }
            // The project's PLY file and the captured filePath are both handed to shareFile.
            activity.shareFile(ProjectFiles.getPlyFile(activity, activity.projectName), filePath);
        } else {
            ProgressDialog progressDialog = activity.tracker;
            if (progressDialog != null) {
                String title = activity.getString(R.string.project_export_saving_ply_file);
                // For example, progress 42 gives the body text "42%"; the bar receives the same
                // raw value.
                String body = progress + "%";
                progressDialog.progressBar.setProgress(progress);
                progressDialog.titleView.setText(title);
                progressDialog.bodyView.setText(body);
            }
        }
    }
}
