/*
 * Forwards a LiveData value to the UI thread, chosen by kind. Kind 0 posts report data to the
 * report dialog. Any other value posts a Boolean to the upload dialog. In each case the work is a
 * runnable built from the target, the value and a fixed number, run through the activity's
 * runOnUiThread.
 */
package app.ui.dispatch;

import android.app.Dialog;

import androidx.lifecycle.Observer;

import app.actions.ActionRunnable;
import app.callbacks.UiRunnable;
import app.ui.actions.UploadDialog;
import report.ReportData;

public final class UiBoolObserver implements Observer {
    public final int kind;
    public final Object target;

    @Override
    public final void onChanged(Object obj) {
        switch (kind) {
            case 0:
                ReportDialog reportDialog = (ReportDialog) target;
                ReportData reportData = (ReportData) obj;
                reportDialog.activity.runOnUiThread(new ActionRunnable(reportDialog, reportData, 3));
                return;
            default:
                UploadDialog uploadDialog = (UploadDialog) target;
                Boolean bool = (Boolean) obj;
                uploadDialog.activity.runOnUiThread(new UiRunnable(uploadDialog, bool, 4));
                return;
        }
    }

    /**
     * The target is typed as Dialog, but onChanged casts it to ReportDialog for kind 0 and to
     * UploadDialog otherwise, so it must match.
     */
    public UiBoolObserver(Dialog dialog, int i) {
        this.kind = i;
        this.target = dialog;
    }
}
