/*
 * Handles one upload action from the report dialog. Any action except SAVE re-enables the given
 * view and passes the action to the view model. SAVE leaves the view as it is, posts a view reset
 * to the UI thread and posts a follow-up job 200 ms later.
 */
package app.tasks;

import android.content.Context;
import android.os.Handler;
import android.view.View;


import java.util.Objects;

import app.ui.dispatch.ReportDialog;
import app.ui.dispatch.ReportViewModel;
import app.ui.dispatch.ViewResetRunnable;
import messaging.JobRunnable;

public final class ViewUpdateRunnable implements Runnable {

    public final int kind;
    public final Object target;
    public final Object argument;
    public final Object view;

    public ViewUpdateRunnable(Object target, Object argument, Object view, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (kind) {
            default: {
                ReportDialog report = (ReportDialog) target;
                ReportViewModel.UploadAction action = (ReportViewModel.UploadAction) argument;
                View view = (View) this.view;
                Objects.requireNonNull(report);
                ReportViewModel.UploadAction save = ReportViewModel.UploadAction.SAVE;
                if (action != save) {
                    view.setAlpha(1.f);
                    view.setEnabled(true);
                }
                if (action != save) {
                    report.viewModel.handleAction(action);
                } else {
                    report.activity.runOnUiThread(new ViewResetRunnable(
                            report, 1));
                    // new Handler() binds to the calling thread's Looper, so for SAVE run must
                    // execute on a thread with a Looper or the constructor throws; the delayed job
                    // then runs on that same thread.
                    new Handler().postDelayed(new JobRunnable(
                            report, action, 2), 200L);
                }
            }
        }
    }
}
