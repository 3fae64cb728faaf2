/*
 * Performs one of two UI follow-ups chosen by kind. Kind 1 moves the report dialog's mini map
 * camera to a given camera position. Any other kind finishes a global point edit: it sets the
 * capture layout fully opaque, renames the point's image folder and opens the images screen
 * through the view's launcher. target and argument are untyped and cast per kind, so a mismatched
 * pair throws ClassCastException in run.
 */
package app.tasks;

import android.content.Context;
import android.content.Intent;

import com.gardelio.activities.GCPCreateActivity;
import com.gardelio.activities.GCPImagesActivity;
import com.gardelio.views.GcpEditGlobalPoint;

import app.gcp4.GcpFiles;
import app.ui.dispatch.ReportDialog;
import report.ReportCameraPositionData;

public final class GcpNavigationRunnable implements Runnable {

    public final Object target;
    public final Object argument;
    public final int kind;

    public GcpNavigationRunnable(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1: {
                ReportDialog report = (ReportDialog) target;
                ReportCameraPositionData position = (ReportCameraPositionData) argument;
                report.miniMap.updateCamera(position);
                return;
            }
            default: {
                GcpEditGlobalPoint view = (GcpEditGlobalPoint) target;
                Context context = (Context) argument;
                view.captureLayout.setAlpha(1.0f);
                GcpFiles.renameImageFolder(context, view.collectionName, view.label, view.gcpName);
                Intent intent = new Intent(context, GCPImagesActivity.class);
                intent.putExtra("gcpCollectionNameExtra", view.collectionName);
                intent.putExtra("gcpNameExtra", view.gcpName);
                intent.putExtra("gcpCreateActivitySource", view.createSource.name());
                // The edit-mode extra is true only when the view's mode reports EDIT_GCP and false
                // for any other mode; createSource travels as its enum name string.
                intent.putExtra("gcpEditMode", view.gcpCreateMode.getGcpMode() ==
                        GCPCreateActivity.GcpCreateMode.EDIT_GCP);
                view.createLauncher.launch(intent, null);
            }
        }
    }
}
