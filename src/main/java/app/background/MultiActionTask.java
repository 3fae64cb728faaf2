/*
 * Dispatches on kind to one of six actions, each reading its two operands from first and second
 * with casts that must match the kind. Kind 0 schedules profile writing on the main looper through
 * ActivityTask, and kind 1 completes a TaskCompletionSource from a Callable. Kinds 2 and 4 open
 * dialogs. Kind 3 loads report catch data and posts the results to the main thread. Any other kind
 * opens the site list from the upload dialog.
 */
package app.background;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;

import androidx.core.os.HandlerCompat;
import androidx.profileinstaller.ProfileInstallerInitializer;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.gardelio.R;
import com.gardelio.activities.GCPActivity;

import sitelist.SiteListActivity;

import sitelist.SiteListData;

import app.callbacks.UiRunnable;

import app.callbacks2.PointsImportCallback;

import app.core.LocationCallback2;

import app.dialog.ImportExistingLabelsDialog;

import app.newsite.NewSiteDialog;

import app.site2.SiteData;

import app.ui.dispatch.ProgressUpdater;

import app.uploaddialog.UploadDialogState;

import app.ui.actions.UploadDialog;

import app.ui.dispatch.ReportViewModel;

import app.viewport.CatchListBuilder;

import com.gardelio.location.LocationSources;

import report.ReportAccuracyData;
import report.ReportCamerasData;

import java.util.concurrent.Callable;

import java.util.ArrayList;
import java.util.Random;

public final class MultiActionTask implements Runnable {

    /**
     * Selects the branch in run, and every value other than 0 to 4 takes the default branch.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    public MultiActionTask(Object first, Object second, int typeCode) {

        kind = typeCode;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {

        switch (kind) {

            case 0 -> {

                ProfileInstallerInitializer target = (ProfileInstallerInitializer) this.first;
                Context context = (Context) this.second;

                Handler handler = HandlerCompat.createAsync(Looper.getMainLooper());
                // nextInt(1000) yields 0 to 999, so the post lands 5000 to 5999 ms later; for
                // example, a draw of 250 gives 5250 ms.
                int nextDelay = new Random().nextInt(Math.max(1000, 1));

                // ActivityTask kind 0 then moves ViewActionTask kind 0, which writes the profile
                // for this context, onto its own worker thread.
                handler.postDelayed(new ActivityTask(context, 0), nextDelay + 5000);
            }

            case 1 -> {

                Callable target = (Callable) this.first;
                TaskCompletionSource source = (TaskCompletionSource) this.second;

                // An exception from call completes the source with it, so waiters see the
                // failure instead of an unfinished task.
                try {
                    // setResult passes the return value of call to anyone waiting on the source's
                    // task.
                    source.setResult(target.call());
                } catch (Exception e) {
                    source.setException(e);
                }
            }

            case 2 -> {

                GCPActivity target = (GCPActivity) this.first;
                ArrayList list = (ArrayList) this.second;

                // The overlay is hidden before the labels dialog appears over the activity.
                target.uiOverlay.hideOverlay();

                ImportExistingLabelsDialog dialog =
                        new ImportExistingLabelsDialog(
                                target, ImportExistingLabelsDialog.ImportErrorType.TRANSFORMATION_FAILED);

                dialog.show();
                // The callback carries the activity, the point list and action code 4.
                dialog.callback = new PointsImportCallback(target, list, 4);
            }

            case 3 -> {

                ReportViewModel target = (ReportViewModel) this.first;
                LocationSources.PositionSource source =
                        (LocationSources.PositionSource) this.second;

                CatchListBuilder builder = new CatchListBuilder();
                // Catch data is loaded on whatever thread runs this task, and only the results are
                // posted to the main looper.
                ReportCamerasData data = builder.loadCatchData(
                        target.getApplication().getApplicationContext(),
                        target.reportData.savingParameters.projectName);

                // When data is null nothing is posted, and the accuracy branch below is skipped as
                // well.
                if (data != null) {
                    new Handler(Looper.getMainLooper())
                            .post(new UiRunnable(target, data, 3));
                }

                // Accuracy samples are built only for the RTK_VIDOC source, so any other source
                // stops after the catch data.
                if (source == LocationSources.PositionSource.RTK_VIDOC && data != null) {

                    ArrayList<ReportAccuracyData> items = builder.buildSamples(
                            target.reportData.savingParameters.accuraciesArrayList, data, source);
                    new Handler(Looper.getMainLooper())
                            .post(new ProgressUpdater(target, items, builder));
                }
            }

            case 4 -> {

                SiteListActivity target = (SiteListActivity) this.first;
                SiteData info = (SiteData) this.second;

                // A null SiteData opens no dialog and leaves sitesAdapter unchanged.
                if (info != null) {

                    target.sitesAdapter = new NewSiteDialog(target.hostActivity, info);

                    target.sitesAdapter
                            .getWindow()
                            .setBackgroundDrawable(new ColorDrawable(
                                    target.hostActivity.getColor(R.color.transparent)));

                    // The dialog can be closed only from its own controls, not by the back key or
                    // a touch outside it.
                    target.sitesAdapter.setCancelable(false);
                    target.sitesAdapter.setCanceledOnTouchOutside(false);
                    target.sitesAdapter.show();
                }
            }

            default -> {

                UploadDialog target = (UploadDialog) this.first;
                UploadDialogState state = (UploadDialogState) this.second;

                // Nothing happens until the upload dialog is initialized.
                if (target.initialized) {

                    SiteListData info = new SiteListData(
                            state.siteTabData.sitesList,
                            state.siteTabData.selectedSite,
                            state.projectLocation,
                            new LocationCallback2(target));

                    target.sitesDialog = new SiteListActivity(target.activity, info);

                    target.sitesDialog
                            .getWindow()
                            .setBackgroundDrawable(new ColorDrawable(
                                    target.activity.getColor(R.color.transparent)));

                    target.sitesDialog.setCancelable(false);
                    target.sitesDialog.setCanceledOnTouchOutside(false);
                    target.sitesDialog.show();

                    // Orientation picks the width and height fractions: a landscape screen uses
                    // the landscape pair, and every other orientation uses the portrait pair.
                    if (target.activity
                            .getResources()
                            .getConfiguration()
                            .orientation
                            == Configuration.ORIENTATION_LANDSCAPE) {

                        target.sitesDialog.setFractionsFromResources(R.fraction.sites_list_landscape_width,
                                R.fraction.sites_list_landscape_height);

                    } else {

                        target.sitesDialog.setFractionsFromResources(R.fraction.sites_list_portrait_width,
                                R.fraction.sites_list_portrait_height);
                    }

                }
            }
        }
    }
}
