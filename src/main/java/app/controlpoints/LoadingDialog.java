package app.controlpoints;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.gardelio.activities.GCPActivity;
import com.gardelio.activities.ProjectsActivity;
import com.gardelio.views.OutputCrsTabsForGcpImport;
import com.gardelio.views.OutputCrsView;

import analytics.AnalyticsStatusMapper;
import analytics.ResultStatus;
import app.crs2.CrsPair;
import app.dialog2.LicenseRequiredDialog;
import app.dialogs.ProjectBottomSheet;
import cloud.lorvovel.LicenseManager;
import app.dialogs.GcpActionSheet;
import app.dialogs.GcpCollectionSheet;
import app.gcp.ui.DeleteProjectDialog;
import app.gcp.ui.EditLocalizationDialog;
import app.gcp.ui.GcpSelectionDialog;
import app.gcp3.GcpManagementAdapter;

/**
 * Loading and result callback for the screens that wait on a background step. kind picks the
 * target type, and each method casts target to the type its interface expects.
 */
public final class LoadingDialog implements GcpCollectionSheet.ProgressController,
        DeleteProjectDialog.ResultCallback, GcpManagementAdapter.LoadingCallback,
        OutputCrsView.ImportExportFragment, EditLocalizationDialog.EditLocalizationListener,
        LicenseManager.LicenseStatusCallback {

    public final int kind;
    public final Object target;

    public LoadingDialog(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Kind 1: a collection sheet step (import, export, site removal) has written the collection.
     * Once done, the GCP screen reloads its points and titles and lifts its overlay.
     */
    @Override
    public void updateProgress(boolean done) {
        final GCPActivity activity = (GCPActivity) target;
        // The sheet steps end on background threads, so the views are updated on the UI thread.
        activity.runOnUiThread(() -> {
            if (done) {
                activity.reloadPoints();
                activity.updateView(false, false, -1);
                activity.updateSiteTitle();
                activity.uiOverlay.hideOverlay();
            } else {
                activity.showUiOverlay();
            }
        });
    }

    /**
     * Kind 3: the delete dialog of the projects screen has answered. After a delete the
     * selection mode ends; a cancel keeps the selection.
     * Kind 6: the edit-localization question of a collection's action sheet has answered. Edit
     * opens the collection's GCP screen, where its site localization is calculated; cancel does
     * nothing.
     */
    @Override
    public void onResult(boolean result) {
        if (kind == 6) {
            final GcpActionSheet sheet = (GcpActionSheet) target;
            if (result) {
                Intent intent = new Intent(sheet.context, GCPActivity.class);
                intent.putExtra("gcpCollectionNameExtra", sheet.collectionName);
                sheet.context.startActivity(intent);
            }
            return;
        }
        final ProjectsActivity activity = (ProjectsActivity) target;
        if (result) {
            activity.clearSelection();
        }
    }

    /**
     * Kind 4: the collection list adapter reports true once its point counts are loaded, and the
     * progress bar of the selection dialog is then hidden.
     */
    @Override
    public void onLoadingChanged(boolean loaded) {
        final GcpSelectionDialog dialog = (GcpSelectionDialog) target;
        dialog.pbLoading.setVisibility(loaded ? View.GONE : View.VISIBLE);
    }

    /**
     * Kind 9: the CRS view of the import tabs reports whether its known CRS is usable; the tabs
     * keep the choice and report their whole state again.
     */
    @Override
    public void onChanged(boolean isValid, CrsPair crsSelection) {
        final OutputCrsTabsForGcpImport tabs = (OutputCrsTabsForGcpImport) target;
        tabs.forceEnabled = isValid;
        tabs.crsSettings = crsSelection;
        tabs.notifyStateChanged();
    }

    /**
     * Kind 5: the licences for the export of a project's bottom sheet are loaded. The export goes
     * on only with an export right; otherwise the licence dialog says why.
     */
    @Override
    public void onLicensesLoaded(boolean canUpload, boolean canExport, java.util.List licenses) {
        final ProjectBottomSheet sheet = (ProjectBottomSheet) target;
        ((Activity) sheet.context).runOnUiThread(() -> sheet.loadingDialog.dismiss());
        if (canExport) {
            // Builds the archive off the UI thread; the sheet posts its own UI work.
            new Thread(() -> ProjectBottomSheet.exportProjectZip(sheet)).start();
            return;
        }
        ((Activity) sheet.context).runOnUiThread(() -> {
            new LicenseRequiredDialog(sheet.context, LicenseRequiredDialog.LicenseDialogType.EXPORT).show();
            sheet.reportExportEvent(ResultStatus.NO_VALID_LICENCE, AnalyticsStatusMapper.ProcessingStatus.CAPTURE_FINISHED);
        });
    }
}
