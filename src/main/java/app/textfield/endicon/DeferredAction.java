/*
 * Runs one piece of deferred UI work chosen by kind: sharing a GCP project's WKT file, opening a
 * report dialog on the main screen, replacing a project sheet's loading dialog with an email
 * confirmation dialog, clearing the AR frame controller's isSavingImage flag, or removing all map
 * markers. obj is stored untyped and cast only inside run, so a kind that does not match its
 * object fails with a ClassCastException when the runnable executes, not when it is built. Each
 * branch returns at its end, so none falls through.
 */
package app.textfield.endicon;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcelable;
import android.app.Activity;

import androidx.core.content.FileProvider;

import com.gardelio.R;
import com.gardelio.activities.GCPActivity;
import com.gardelio.activities.MainActivity;
import com.gardelio.views.globalMaps.GlobalMap;
import com.gardelio.views.globalMaps.MapController;

import app.ar.ArFrameController;
import app.dialog2.SignupEmailConfirmationDialog;
import app.dialogs.ProjectBottomSheet;
import app.gcp4.GcpFiles;
import app.minimap.MinimapTouchHandler;
import app.share.ExportContext;
import app.ui.dispatch.ReportDialog;
import report.ReportData;

import java.io.File;
import java.util.ArrayList;
import android.view.Gravity;

/**
 * Deferred work chosen by kind. obj must match the kind: 2 GCPActivity, 3 MainActivity, 4 ProjectBottomSheet, 5 ArFrameController, any
 * other value GlobalMap.
 */
public final class DeferredAction implements Runnable {

    public final Object obj;
    public final int kind;

    public DeferredAction(Object obj, int kind) {
        this.kind = kind;
        this.obj = obj;
    }

    @Override
    public final void run() {
        Object obj2 = obj;
        switch (kind) {
            case 2: {
                GCPActivity gCPActivity = (GCPActivity) obj2;
                // The export context is stored on the activity and given the project name as its
                // folder before the WKT file is resolved from its context.
                ExportContext exportContext = new ExportContext(gCPActivity);
                gCPActivity.exportContext = exportContext;
                String projectName = gCPActivity.collectionName;
                exportContext.collectionFolderName = projectName;
                File file = GcpFiles.getWktFile(exportContext.context, projectName);
                // getUriForFile throws IllegalArgumentException unless the file lies under a path
                // configured for the provider with this authority.
                Uri uri = FileProvider.getUriForFile(exportContext.context, "com.gardelio.fileprovider", file);
                String name = file.getName();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                // The read and write URI grants let the receiving app open the shared file.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setType("application/text");
                // Offered next to the share targets so the file can also be saved as a document
                Intent createDocumentIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                createDocumentIntent.setType("application/text");
                createDocumentIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                createDocumentIntent.putExtra(Intent.EXTRA_STREAM, uri);
                // EXTRA_TITLE proposes the file's own name for the new document.
                createDocumentIntent.putExtra(Intent.EXTRA_TITLE, name);
                Intent chooserIntent = Intent.createChooser(intent, null);
                ArrayList list = new ArrayList<>();
                list.add(createDocumentIntent);
                // EXTRA_INITIAL_INTENTS needs a Parcelable array, hence the list conversion; these
                // entries are listed ahead of the chooser's own targets.
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                        (Parcelable[]) list.toArray(new Parcelable[0]));
                gCPActivity.jalneRaLauncher.launch(chooserIntent, null);

                return;
            }
            case 3: {
                MainActivity mainActivity = (MainActivity) obj2;
                // The posted runnable runs 200 ms later on this thread's looper, after the dialog
                // below has been shown.
                // The stop controls disabled by the stop click are enabled again (the step PostShowRunnable takes).
                new Handler().postDelayed(() -> {
                    mainActivity.enableView(mainActivity.cancelLayout);
                    mainActivity.projectButton.setEnabled(true);
                }, 200L);
                // The report data is built from the AR session record as it stands when this runs,
                // with a new MinimapTouchHandler bound to the activity.
                ReportData reportData = new ReportData(mainActivity.arController.getSessionRecord(), new MinimapTouchHandler(mainActivity));
                mainActivity.overlayDialog = new ReportDialog(mainActivity, reportData);
                mainActivity.overlayDialog.getWindow().setBackgroundDrawable(new ColorDrawable(mainActivity.getColor(R.color.colorDarkGray)));
                // Back presses and outside touches cannot close the report, so it can only be
                // closed from inside the dialog.
                mainActivity.overlayDialog.setCancelable(false);
                // ReportDialog.onCreate sizes the window to the screen.
                mainActivity.overlayDialog.getWindow().setGravity(Gravity.FILL);
                mainActivity.overlayDialog.setCanceledOnTouchOutside(false);
                mainActivity.overlayDialog.show();
                // Runs after show, using the activity's current configuration orientation.
                mainActivity.overlayDialog.applyOrientation(mainActivity.getResources().getConfiguration().orientation);
                return;
            }
            case 4: {
                ProjectBottomSheet projectBottomSheet = (ProjectBottomSheet) obj2;
                projectBottomSheet.loadingDialog.dismiss();
                // The sheet's context must be an Activity, or this cast fails.
                SignupEmailConfirmationDialog dialog = new SignupEmailConfirmationDialog((Activity)projectBottomSheet.context);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(projectBottomSheet.context.getResources().getColor(R.color.transparent)));
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                // The sheet closes after the new dialog is showing; the dialog was built on the
                // activity, so it stays open.
                projectBottomSheet.dismiss();
                return;
            }
            case 5: ((ArFrameController) obj2).activeData.isSavingImage.set(false);
                return;
            default: {
                GlobalMap globalMap = (GlobalMap) obj2;
                MapController mapController = globalMap.mapController;
                // A GlobalMap whose mapController is still null is left unchanged.
                if (mapController != null) {
                    mapController.removeAllMarkers();
                }
                return;
            }
        }
    }

}
