/*
 * Reacts to LiveData by kind, always through the activity's runOnUiThread. Kind 0 shows the report
 * dialog's progress bar. Any other value passes an upload dialog state to a BackgroundTask built
 * for the upload dialog.
 */
package app.ui.dispatch;

import android.app.Dialog;

import androidx.lifecycle.Observer;

import app.gcp3.BackgroundTask;
import android.view.View;
import app.ui.actions.UploadDialog;
import app.uploaddialog.UploadDialogState;

public final class UiValueObserver implements Observer {
    public final int kind;
    public final Object target;

    @Override
    public final void onChanged(Object obj) {
        switch (kind) {
            case 0:
                ReportDialog reportDialog = (ReportDialog) target;
                Boolean bool = (Boolean) obj;
                // The flag marks that saving has started: the progress bar is shown.
                reportDialog.activity.runOnUiThread(() -> reportDialog.progressBar.setVisibility(View.VISIBLE));
                return;
            default:
                UploadDialog uploadDialog = (UploadDialog) target;
                UploadDialogState uploadDialogState = (UploadDialogState) obj;
                uploadDialog.activity.runOnUiThread(new BackgroundTask(uploadDialog, uploadDialogState, 2));
                return;
        }
    }

    /**
     * Kind 0 needs a ReportDialog target and any other value an UploadDialog, or the cast in
     * onChanged fails.
     */
    public UiValueObserver(Dialog dialog, int i) {
        this.kind = i;
        this.target = dialog;
    }
}
