/*
 * Runnable that copies one percentage into the export progress dialog of a ProjectBottomSheet. It
 * updates the bar, the title and a "N%" body, and does nothing once the dialog field is null.
 */
package app.dialogs;

import com.gardelio.R;

import app.dialog3.ProgressDialog;

public final class ExportProgressUpdater implements Runnable {
   public final ProjectBottomSheet fragment;
   public final int progress;

   public ExportProgressUpdater(ProjectBottomSheet fragment, int progress) {
      this.fragment = fragment;
      this.progress = progress;
   }

   @Override
   public final void run() {
      ProjectBottomSheet fragment = this.fragment;
      int progress = this.progress;
      ProgressDialog dialog = fragment.progressDialog;
      // A null dialog means there is nothing to update. With progress 42, the bar is set to 42 and
      // the body reads "42%".
      if (dialog != null) {
         String title = fragment.getString(R.string.project_export_saving_ply_file);
         String body = progress + "%";
         dialog.progressBar.setProgress(progress);
         dialog.titleView.setText(title);
         dialog.bodyView.setText(body);
      }

   }
}
