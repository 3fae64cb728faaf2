/*
 * Adapts one stored owner object to several unrelated callbacks, and each method casts owner to
 * the single type it handles. The callbacks cover clearing a GCP link after confirmation,
 * resetting an activity's UI state, forwarding point-cloud batches to a mini map, collecting
 * coordinate systems into a list, starting localization for a chosen upload site, and publishing a
 * location to in-process receivers. A call made on an instance built for a different callback
 * fails at the cast.
 */
package app.core;

import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;

import app.ar.ArFrameController;
import app.crs.CrsLoader;
import app.crs2.EpsgCoordinateReferenceSystem;
import app.dialog.FailedUploadDialog;
import app.gcp.ui.RemoveLinkDialog;
import app.gcp3.GcpListAdapter;
import app.gcp4.GcpFiles;
import app.geometry.FloatVector3;
import app.renderer.PointCloudNode;
import app.sites.Site;
import app.tracking.TrackingFrame;
import app.ui.actions.UploadDialog;
import uploadscreen.UploadViewModel;
import app.uploaddialog.UploadDialogState;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import checks.Preconditions2;
import com.gardelio.activities.brasaRoActivity.BrasaRoActivity;
import com.gardelio.activities.brasaRoActivity.BrasaRoViewModel;
import com.gardelio.location.LocationService;
import com.gardelio.location.LocationSources;
import logging.Logger2;
import sitelist.SiteListViewModel;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Objects;

public final class LocationCallback2 implements FailedUploadDialog.ChoiceCallback,
        RemoveLinkDialog.RemoveLinkListener, CrsLoader.LineFilter, SiteListViewModel.SiteSelectListener,
        LocationSources.LocationCallback, PointCloudNode.BufferCallback {
    public final Object owner;

    public LocationCallback2(Object obj) {
        this.owner = obj;
    }

    /**
     * Only a confirmed choice acts: it clears the link id of the holder's GCP within the adapter's
     * collection, then asks the adapter's listener to refresh with false and -1. A declined choice
     * changes nothing.
     */
    @Override
    public void onResult(boolean confirmed) {
        GcpListAdapter.GcpViewHolder gcpViewHolder = (GcpListAdapter.GcpViewHolder) this.owner;
        Objects.requireNonNull(gcpViewHolder);
        if (confirmed) {
            GcpListAdapter gcpListAdapter = gcpViewHolder.adapter;
            GcpFiles.clearLinkId(gcpListAdapter.context, gcpListAdapter.collectionName, gcpViewHolder.gcp);
            GcpListAdapter gcpListAdapter2 = gcpViewHolder.adapter;
            ((ListenerAdapter2) gcpListAdapter2.listener).refreshGcp(false, -1);
        }
    }

    /**
     * The choice value is not consulted, so both answers reset the activity's view-model state to
     * NONE.
     */
    @Override
    public void onChoice(boolean confirmed) {
        BrasaRoActivity brasaRoActivity = (BrasaRoActivity) this.owner;
        int defaultFlags = BrasaRoActivity.DEFAULT_FLAGS;
        Preconditions2.checkNotNull(brasaRoActivity, "this$0");
        brasaRoActivity.getViewModel().uiState.setValue(BrasaRoViewModel.ViewState.NONE);
    }

    @Override
    public void onBatchReady(FloatBuffer floatBuffer, FloatBuffer floatBuffer2, int size, int offset, int last, TrackingFrame trackingFrame, FloatVector3 floatVector3) {
        ArFrameController arFrameController = (ArFrameController) this.owner;
        // The end value is derived from size alone as size*4-1, so a batch of 250 gives 999.
        arFrameController.miniMap.updatePointCloud(floatBuffer, floatBuffer2, size, offset, (size * 4) - 1, floatVector3, arFrameController.context);
    }

    /**
     * Every coordinate system offered is appended to the owner list and accepted, so this filter
     * keeps all lines. Owner must be an ArrayList.
     */
    @Override
    public boolean accept(EpsgCoordinateReferenceSystem epsgCoordinateReferenceSystem) {
        ((ArrayList) this.owner).add(epsgCoordinateReferenceSystem);
        return true;
    }

    @Override
    public void onSiteSelected(Site site) {
        UploadDialog uploadDialog = (UploadDialog) this.owner;
        Objects.requireNonNull(uploadDialog);
        // A null site is ignored. Otherwise the site is recorded, the loading-from-cloud flag is
        // set, and observers are notified before setLocalization runs, so they see the loading
        // state first.
        if (site != null) {
            UploadViewModel uploadViewModel = uploadDialog.viewModel;
            UploadDialogState uploadDialogState = uploadViewModel.uploadState;
            uploadDialogState.siteTabData.selectedSite = site;
            uploadDialogState.jalneRaTabData.isLoadingJalneRaFromCloudSite = true;
            uploadViewModel.notifyStateChanged();
            uploadViewModel.setLocalization(site);
        }
    }

    /**
     * Updates the service's last location and broadcasts it under the action locationBroadcast
     * with the extra locationExtra. A null provider name clears lastLocation, so the broadcast
     * then carries null and the passed location is not stored.
     */
    public void broadcastLocation(Location location, String str) {
        ArrayList arrayList;
        LocationService locationService = (LocationService) this.owner;
        int defaultFlags = LocationService.DEFAULT_FLAGS;
        Objects.requireNonNull(locationService);
        if (str != null) {
            location.setProvider(str);
            // A mock-provider fix stops the network listener. The field is nulled even when no
            // listener was registered, so later mock fixes only repeat the log line.
            if (location.isFromMockProvider()) {
                LocationSources providers = locationService.providers;
                if (providers != null) {
                    Logger2.tree.log("Stopping Network provider", new Object[0]);
                    LocationListener networkListener = providers.networkListener;
                    if (networkListener != null) {
                        providers.locationManager.removeUpdates(networkListener);
                    }
                    providers.networkListener = null;
                }
            }
            locationService.lastLocation = location;
        } else {
            locationService.lastLocation = null;
        }
        // LocalBroadcastManager delivers this intent only to receivers registered within the same
        // process.
        Intent intent = new Intent("locationBroadcast");
        intent.putExtra("locationExtra", locationService.lastLocation);
        // The inlined broadcast manager was androidx LocalBroadcastManager.sendBroadcast; its public API is called.
        LocalBroadcastManager.getInstance(locationService.getApplicationContext()).sendBroadcast(intent);
    }
}
