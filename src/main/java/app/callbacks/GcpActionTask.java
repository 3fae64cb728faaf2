/*
 * Runs one of six back-press actions chosen by the action code, with target cast to the matching
 * type. Code 0 starts a GCP calculation, 1 opens the residuals settings dialog for the current
 * collection, and 2 toggles a 3D-view setting and restyles its button. Code 3 applies a
 * coordinate-system choice from a list row, 4 creates a GCP collection from the add dialog, and
 * any other code opens the legal web page.
 */
package app.callbacks;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.gardelio.R;
import com.gardelio.activities.GCPActivity;
import com.gardelio.activities.GCPSiteCalculationActivity;
import com.gardelio.views.OutputCrsTabsForGcpCollectionCreation;
import com.gardelio.views.OutputCrsView;

import app.account2.AccountDialogFragment;
import app.bridges.OutputCrsSearchListener;
import app.actions.TaskCallback;
import app.crs2.CrsHelper;
import app.gcp3.CoordinateSystemListAdapter;
import app.dialogs.AddGcpCollectionDialog;
import app.dialogs.CrsSearchDialog;
import app.dialogs.ResidualsSettingsDialog;
import app.gcp4.GcpFiles;
import ui.BackPressListener;
import app.gnss2.ConnectionManager;
import app.project3d.BrasaRo3dFragment;
import kotlin.reflect.KProperty;
import app.tasks.ExecutorRunnable;

public final class GcpActionTask implements BackPressListener {
    public final int action;
    public final Object target;

    public GcpActionTask(Object obj, int i) {
        this.action = i;
        this.target = obj;
    }

    @Override
    public final void onPress() {
        // i is the toggle indicator's visibility: it starts at 4 (View.INVISIBLE) and becomes 0
        // (View.VISIBLE) only when the setting ends up on.
        int i = 4;
        switch (this.action) {
            case 0:
                ((GCPActivity) this.target).startCalculation();
                return;
            case 1:
                GCPSiteCalculationActivity gCPSiteCalculationActivity = (GCPSiteCalculationActivity) this.target;
                String str = gCPSiteCalculationActivity.gcpCollection;
                ResidualsSettingsDialog residualsSettingsDialog = new ResidualsSettingsDialog();
                Bundle bundle = new Bundle();
                // The collection folder name reaches the dialog through its argument bundle under
                // this key.
                bundle.putString("gcpCollectionFolderName", str);
                residualsSettingsDialog.setArguments(bundle);
                // Not cancelable, so back presses and outside taps do not close it.
                residualsSettingsDialog.setCancelable(false);
                residualsSettingsDialog.show(gCPSiteCalculationActivity.getSupportFragmentManager(), "ResidualsSettingsDialog");
                residualsSettingsDialog.listener = new ExecutorRunnable(gCPSiteCalculationActivity, 6);
                return;
            case 2:
                BrasaRo3dFragment brasaRo3dFragment = (BrasaRo3dFragment) this.target;
                // toggleSetting returns the new state: true gives the dark blue circle and a
                // visible indicator, false gives the plain circle and hides the indicator.
                boolean y = brasaRo3dFragment.getViewModel().toggleSetting(null);
                brasaRo3dFragment.getBinding().toggleButton.setBackgroundResource(y ? R.drawable.dark_blue_circle : R.drawable.circle_background);
                if (y) {
                    i = 0;
                }
                brasaRo3dFragment.getBinding().toggleIndicator.setVisibility(i);
                return;
            case 3:
                CoordinateSystemListAdapter.CoordinateSystemViewHolder coordinateSystemViewHolder = (CoordinateSystemListAdapter.CoordinateSystemViewHolder) this.target;
                // Either listener may be null, and each one present is told of the choice. The CRS
                // listener gets the row's CRS. The type listener must be an
                // OutputCrsSearchListener over an OutputCrsView, and it takes the row's plain name
                // as the geoid name and refreshes.
                CrsSearchDialog.CrsSelectionListener crsSelectionListener = coordinateSystemViewHolder.adapter.crsListener;
                if (crsSelectionListener != null) {
                    crsSelectionListener.onCrsSelected(coordinateSystemViewHolder.crs);
                }
                CrsSearchDialog.SearchListener searchListener = coordinateSystemViewHolder.adapter.typeListener;
                if (searchListener != null) {
                    String str2 = coordinateSystemViewHolder.plainName;
                    OutputCrsView outputCrsView = (OutputCrsView) ((OutputCrsSearchListener) searchListener).view;
                    outputCrsView.crsSelection.geoidName = str2;
                    outputCrsView.refreshViews(true);
                }
                // The search dialog is dismissed whether or not any listener was set.
                coordinateSystemViewHolder.adapter.dialog.dismiss();
                return;
            case 4:
                AddGcpCollectionDialog addGcpCollectionDialog = (AddGcpCollectionDialog) this.target;
                AddGcpCollectionDialog.GcpCollectionListener gcpCollectionListener = addGcpCollectionDialog.listener;
                String obj = addGcpCollectionDialog.nameInput.getText().toString();
                OutputCrsTabsForGcpCollectionCreation outputCrsTabsForGcpCollectionCreation = addGcpCollectionDialog.crsTabs;
                // When the default CRS is chosen, the output CRS is replaced before saving: with
                // an active connection it is the default built from the context, and without one
                // it is plain WGS84.
                if (outputCrsTabsForGcpCollectionCreation.useDefaultCrs) {
                    if (ConnectionManager.instance.isConnected) {
                        outputCrsTabsForGcpCollectionCreation.outputCrs = GcpFiles.createDefaultCrs(outputCrsTabsForGcpCollectionCreation.context);
                    } else {
                        outputCrsTabsForGcpCollectionCreation.outputCrs = GcpFiles.defaultWgs84Crs();
                    }
                }
                // Settings are saved under the collection-creation mode before the listener, which
                // must be a TaskCallback, creates the collection from the typed name and the
                // chosen CRS.
                CrsHelper.saveOutputCrsSettings(outputCrsTabsForGcpCollectionCreation.outputCrs, OutputCrsView.Mode.CREATING_GCP_COLLECTION, outputCrsTabsForGcpCollectionCreation.context);
                ((TaskCallback) gcpCollectionListener).createGcpCollection(true, obj, outputCrsTabsForGcpCollectionCreation.outputCrs, addGcpCollectionDialog.submitting, addGcpCollectionDialog.selectedCrs);
                addGcpCollectionDialog.dismiss();
                return;
            default:
                AccountDialogFragment accountDialogFragment = (AccountDialogFragment) this.target;
                KProperty<Object>[] properties = AccountDialogFragment.delegatedProperties;
                accountDialogFragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(accountDialogFragment.getString(R.string.web_url_pix4d_legal))));
                return;
        }
    }
}
