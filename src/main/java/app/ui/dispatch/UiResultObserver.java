/*
 * Moves a LiveData value onto the UI thread, chosen by kind. Kind 0 hands the report's current
 * state to a ListUpdater for the report dialog. Any other value hands a Boolean to a runnable for
 * the upload dialog. Apart from the casts, nothing runs on the notifying thread.
 */
package app.ui.dispatch;

import android.app.Dialog;

import androidx.lifecycle.Observer;

import app.lists.ListUpdater;
import app.pointcloud.ActionRunnable;
import app.ui.actions.UploadDialog;
import report.ReportCurrentState;

public final class UiResultObserver implements Observer {
    public final int kind;
    public final Object target;

    @Override
    public final void onChanged(Object obj) {
        switch (kind) {
            case 0:
                ReportDialog reportDialog = (ReportDialog) this.target;
                ReportCurrentState reportCurrentState = (ReportCurrentState) obj;
                reportDialog.activity.runOnUiThread(new ListUpdater(reportDialog, reportCurrentState, 5));
                return;
            default:
                UploadDialog uploadDialog = (UploadDialog) this.target;
                Boolean bool = (Boolean) obj;
                uploadDialog.activity.runOnUiThread(new ActionRunnable(uploadDialog, bool, 3));
                return;
        }
    }

    /**
     * Kind 0 needs a ReportDialog target and any other value an UploadDialog, or the cast in
     * onChanged fails.
     */
    public UiResultObserver(Dialog dialog, int i) {
        this.kind = i;
        this.target = dialog;
    }
}
