/*
 * Runs one of two report-dialog tasks, chosen by kind. Kind 0 builds and shows the accuracy
 * information alert. Any other value reloads the project name into the report state. The alert
 * lives in a new DialogHolder stored on the report dialog, replacing any holder set before. The
 * name branch reads project metadata by the project name in the saving parameters, then posts the
 * changed state through the view model's stateChanges, which LiveData delivers to observers on the
 * main thread.
 */
package app.ui.dispatch;

import android.app.AlertDialog;

import com.gardelio.R;

import app.brasaro.coroutines.ActionClickListener;
import app.dialog2.DialogHolder;
import app.project2.ProjectMetadata;
import util.WindowUtils;
import report.ReportCurrentState;

import java.util.Objects;
import android.view.WindowManager;
import android.content.DialogInterface;

public final class ReportDialogRunnable implements Runnable {
    /**
     * 0 shows the accuracy alert; any other value refreshes the project name.
     */
    public final int kind;
    public final ReportDialog owner;

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ReportDialog reportDialog = owner;
                DialogHolder dialogHolder = new DialogHolder(reportDialog.activity);
                // The holder is stored on the report dialog before its alert is built, so the
                // field already points at it while the alert is being set up.
                reportDialog.dialogHolder = dialogHolder;
                dialogHolder.dialog = new AlertDialog.Builder(dialogHolder.context, R.style.AlertDialogCustom).create();
                dialogHolder.dialog.getWindow().setBackgroundDrawableResource(R.drawable.round_corners_black_button_gps);
                dialogHolder.dialog.setButton(DialogInterface.BUTTON_POSITIVE, dialogHolder.context.getString(R.string.general_close), new ActionClickListener(dialogHolder, 2));
                dialogHolder.dialog.setTitle(dialogHolder.context.getString(R.string.save_report_accuracy));
                dialogHolder.dialog.setMessage(dialogHolder.context.getString(R.string.save_report_accuracy_info));
                // FLAG_NOT_FOCUSABLE is held only while the alert is shown and its window
                // is set up, then cleared so the alert takes input.
                dialogHolder.dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                dialogHolder.dialog.show();
                // Buttons exist only after show(), so the colour is set afterwards.
                dialogHolder.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(dialogHolder.context.getColor(R.color.colorAccent));
                WindowUtils.applyDialogWindow(dialogHolder.dialog);
                dialogHolder.dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                return;
            default:
                ReportViewModel reportViewModel = owner.viewModel;
                Objects.requireNonNull(reportViewModel);
                // The metadata is opened with the application context, not the activity, and keyed
                // by the saving parameters' project name.
                ProjectMetadata projectMetadata = new ProjectMetadata(reportViewModel.getApplication().getApplicationContext(), reportViewModel.reportData.savingParameters.projectName);
                ReportCurrentState reportCurrentState = reportViewModel.state;
                String name = projectMetadata.getName();
                // A null state throws here, before any field is changed or any value is posted.
                Objects.requireNonNull(reportCurrentState);
                // The state's project name becomes whatever the metadata reports, not the saving
                // parameter itself.
                reportCurrentState.projectName = name;
                // The same state object, changed in place, is posted rather than a copy.
                reportViewModel.stateChanges.postValue(reportViewModel.state);
                return;
        }
    }

    /**
     * Arguments are the owner first, then the kind.
     */
    public ReportDialogRunnable(ReportDialog reportDialog, int i) {
        this.kind = i;
        this.owner = reportDialog;
    }
}
