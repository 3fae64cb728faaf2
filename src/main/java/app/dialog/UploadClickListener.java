/*
 * Click handler that dims a view and defers its action, with caseId choosing how host, view and
 * argument are cast. Case 0 is the replace entry of ImportExistingLabelsDialog, handing the
 * dialog, entry and alert to a DispatchRunnable with code 1 after 100 ms. Any other value is a
 * ReportDialog upload action, run by a ViewUpdateRunnable with code 2 after 200 ms.
 */
package app.dialog;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import app.tasks.ViewUpdateRunnable;
import app.ui.dispatch.ReportDialog;
import app.ui.dispatch.ReportViewModel;

import messaging.DispatchRunnable;

import java.util.Objects;

public final class UploadClickListener implements View.OnClickListener {

    public final int caseId;

    public final Object host;

    public final Object view;

    public final Object argument;

    public UploadClickListener(Object obj, View view, Object obj2, int i) {
        this.caseId = i;
        this.host = obj;
        this.view = view;
        this.argument = obj2;
    }

    @Override
    public final void onClick(View view) {
        switch (this.caseId) {
            case 0:
                ImportExistingLabelsDialog importExistingLabelsDialog = (ImportExistingLabelsDialog) this.host;
                TextView textView = (TextView) this.view;
                AlertDialog alertDialog = (AlertDialog) this.argument;
                Objects.requireNonNull(importExistingLabelsDialog);
                textView.setAlpha(0.4f);
                new Handler().postDelayed(new DispatchRunnable(importExistingLabelsDialog, textView, alertDialog, 1), 100L);
                return;
            default:
                ReportDialog reportDialog = (ReportDialog) this.host;
                View view2 = (View) this.view;
                ReportViewModel.UploadAction uploadAction = (ReportViewModel.UploadAction) this.argument;
                int i = ReportDialog.ZERO;
                Objects.requireNonNull(reportDialog);
                view2.setAlpha(0.4f);
                // Disabling the view keeps further taps during the 200 ms wait from posting more
                // runnables.
                view2.setEnabled(false);
                new Handler().postDelayed(new ViewUpdateRunnable(reportDialog, uploadAction, view2, 2), 200L);
                return;
        }
    }
}
