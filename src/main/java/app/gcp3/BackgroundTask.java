/*
 * Runs one of three deferred UI actions, chosen by `kind`, on an owner object (`first`) and an
 * argument (`second`) that are cast to the types that kind expects. Kind 0 asks an image adapter
 * to update a row's mark from the view model's placement. Kind 1 handles the finished zip export
 * of a project sheet, either as an error toast or by launching a save or share screen. Every other
 * kind shows an upload-completed dialog.
 */
package app.gcp3;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.gardelio.R;
import com.gardelio.activities.BlankSharingActivity;
import com.gardelio.adapters.RenteLixImageRecyclerViewAdapter;

import app.ui.actions.UploadDialog;
import app.dialog2.CreditsButtonListener;
import app.dialog2.SelectionSummary;
import app.dialogs.ProjectBottomSheet;
import app.gcp.CalibrationViewModel;
import app.project2.ProjectMetadata;
import app.storage2.ProjectFiles;
import app.uploaddialog.UploadDialogState;
import checks.Preconditions2;
import util.WindowUtils;
import app.prefs.AppPreferences;
import android.view.WindowManager;

/**
 * Nothing checks that the pair matches the kind, so an owner or argument of another type makes the
 * cast in `run` throw a ClassCastException.
 */
public final class BackgroundTask implements Runnable{
    /**
     * Only 0 and 1 have their own branch; any other value, negative ones included, takes the
     * default branch.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    /**
     * The int comes last, while `obj` becomes `first` (the owner) and `obj2` becomes `second` (the
     * argument).
     */
    public BackgroundTask(Object obj, Object obj2, int i) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The locals are swapped against the field order: `obj` is the argument and `obj2` is the
        // owner in every branch.
        Object obj = this.second;
        Object obj2 = this.first;
        switch (this.kind) {
            case 0:
                RenteLixImageRecyclerViewAdapter renteLixImageRecyclerViewAdapter = (RenteLixImageRecyclerViewAdapter) obj2;
                RenteLixImageRecyclerViewAdapter.ImageViewHolder imageViewHolder = (RenteLixImageRecyclerViewAdapter.ImageViewHolder) obj;
                Preconditions2.checkNotNullParameter(renteLixImageRecyclerViewAdapter, "this$0");
                Preconditions2.checkNotNullParameter(imageViewHolder, "$holder");
                // The placement is looked up for the holder's current adapter position, not the
                // position it was bound at; the trailing 1 and `true` are passed as they stand.
                RenteLixImageRecyclerViewAdapter.updateMarkPosition(imageViewHolder, renteLixImageRecyclerViewAdapter, CalibrationViewModel.getPlacementFor(renteLixImageRecyclerViewAdapter.viewModel, null, imageViewHolder.getAdapterPosition(), 1), true);
                return;
            case 1:
                ProjectBottomSheet projectBottomSheet = (ProjectBottomSheet) obj2;
                Intent intent = (Intent) obj;
                // The busy dialog is dismissed before the null check, so it closes on the error
                // path as well as the success path.
                projectBottomSheet.busyDialog.dismiss();
                // A null intent means no export result, so only the error toast is shown and no
                // counter or launcher is touched.
                if (intent == null) {
                    Toast.makeText(projectBottomSheet.context, R.string.project_export_error_zip, Toast.LENGTH_SHORT).show();
                    return;
                }
                int countJpgs = ProjectFiles.countJpgs(projectBottomSheet.context, projectBottomSheet.projectId);
                Context context = projectBottomSheet.context;
                // The counter only grows for exports of more than 50 JPGs: 51 adds 1 to the stored
                // count, 50 leaves it unchanged.
                if (countJpgs > 50) {
                    AppPreferences appPreferences = AppPreferences.INSTANCE;
                    appPreferences.setIntPref(appPreferences.exportedProjectsCount, appPreferences.getIntPref(appPreferences.exportedProjectsCount, context) + 1, context);
                }
                // The manufacturer name is lowercased and compared exactly, so only devices
                // reporting "xiaomi" in some letter case take the sharing-activity route below.
                if (!Build.MANUFACTURER.toLowerCase().equals("xiaomi")) {
                    projectBottomSheet.saveLauncher.launch(intent, null);
                    return;
                }
                // This route ignores the export intent and passes the zip path, upload status,
                // project id and analytics start time as extras to BlankSharingActivity.
                Intent intent2 = new Intent(context, (Class<?>) BlankSharingActivity.class);
                intent2.putExtra("zipPath", projectBottomSheet.exportSharer.filePath);
                intent2.putExtra("remoteState", projectBottomSheet.uploadStatus.toString());
                intent2.putExtra("projectName", projectBottomSheet.projectId);
                intent2.putExtra("mixpanelStartingTime", projectBottomSheet.exportSharer.analytics.startTimeMs);
                projectBottomSheet.cancelLauncher.launch(intent2, null);
                return;
            default:
                UploadDialog uploadDialog = (UploadDialog) obj2;
                UploadDialogState uploadDialogState = (UploadDialogState) obj;
                // Without the initialized flag the task does nothing at all.
                if (uploadDialog.initialized) {
                    // The summary is built from the request's project list and the state's
                    // new-dataset flag, and its fields pick the message below.
                    SelectionSummary selectionSummary = new SelectionSummary(uploadDialog.activity, uploadDialog.uploadRequest.projectsArrayList, uploadDialogState.isNewDataset);
                    String string = uploadDialog.activity.getString(R.string.project_upload_completed);
                    String str;
                    // With several projects the plural form takes the list size as both quantity
                    // and argument, e.g. 3 projects gives the "3" plural text; a single project is
                    // named through its metadata instead.
                    if (selectionSummary.multiple) {
                        int size = selectionSummary.items.size();
                        if (selectionSummary.enabled) {
                            str = selectionSummary.context.getResources().getQuantityString(R.plurals.project_upload_multi_as_new_dataset_completed, size, Integer.valueOf(size));
                        } else {
                            str = selectionSummary.context.getResources().getQuantityString(R.plurals.project_upload_multi_as_site_completed, size, Integer.valueOf(size));
                        }
                    } else {
                        String name = new ProjectMetadata(selectionSummary.context, selectionSummary.firstName).getName();
                        if (selectionSummary.enabled) {
                            str = selectionSummary.context.getString(R.string.project_upload_as_new_dataset_completed, name);
                        } else {
                            str = selectionSummary.context.getString(R.string.project_upload_as_site_completed, name);
                        }
                    }
                    // The same title is used in every case; only the message varies, and the close
                    // button is wired to a CreditsButtonListener built with the summary and 1.
                    AlertDialog create = new AlertDialog.Builder(selectionSummary.context, R.style.AlertDialogCustom).setTitle(string).setMessage(str).setPositiveButton(R.string.general_close, new CreditsButtonListener(selectionSummary, 1)).create();
                    create.getWindow().setBackgroundDrawableResource(R.drawable.round_corners_black_button_gps);
                    // The window is shown unfocusable while the decor style is applied, then the
                    // flag is cleared so the close button can take input.
                    create.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    create.show();
                    WindowUtils.applyDecorStyle(create.getWindow().getDecorView(), true);
                    create.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    return;
                }
                return;
        }
    }
}
