package app.core;

import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.util.Log;

import app.actions.AppComponents;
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
import app.ui.actions.UploadViewModel;
import app.uploaddialog.UploadDialogState;
import broadcast.BroadcastHelper;
import callbacks.Condition;
import campaigns.Campaign;
import checks.Preconditions2;
import com.gardelio.activities.brasaRoActivity.BrasaRoActivity;
import com.gardelio.activities.brasaRoActivity.BrasaRoViewModel;
import com.gardelio.location.LocationService;
import com.gardelio.location.LocationSources;
import logging.Logger2;
import metrics.DroppedEvent;
import sitelist.SiteListViewModel;

import java.io.File;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * One owner object is cast to a different type by each method, so an instance is only usable
 * through the interface it was built for.
 */
public final class LocationCallback2 implements EventDatabase.CursorMapper, Condition, FailedUploadDialog.ResultListener,
        RemoveLinkDialog.RemoveLinkListener, CrsLoader.EntryFilter, SiteListViewModel.SiteSelectListener,
        LocationSources.UpdateListener, PointCloudNode.BufferCallback {
    public final Object owner;

    public LocationCallback2(Object obj) {
        this.owner = obj;
    }

    @Override
    public void onResult(boolean confirmed) {
        GcpListAdapter.GcpViewHolder gcpViewHolder = (GcpListAdapter.GcpViewHolder) this.owner;
        int noFlags = GcpListAdapter.GcpViewHolder.NO_FLAGS;
        Objects.requireNonNull(gcpViewHolder);
        // Only a confirmed removal clears the link id and then refreshes the list. Declining
        // leaves everything unchanged.
        if (confirmed) {
            GcpListAdapter gcpListAdapter = gcpViewHolder.adapter;
            GcpFiles.clearLinkId(gcpListAdapter.context, gcpListAdapter.collectionName, gcpViewHolder.gcp);
            GcpListAdapter gcpListAdapter2 = gcpViewHolder.adapter;
            ((ListenerAdapter2) gcpListAdapter2.listener).refreshGcp(false, -1);
        }
    }

    @Override
    public Object apply(Object object) {
        EventDatabase eventDatabase = (EventDatabase) this.owner;
        Cursor cursor = (Cursor) object;
        Objects.requireNonNull(eventDatabase);
        // Each row gives an int in column 0 and a string in column 1, both recorded as dropped
        // with MAX_RETRIES_REACHED. An empty cursor records nothing.
        while (cursor.moveToNext()) {
            eventDatabase.recordDroppedEvent(cursor.getInt(0), DroppedEvent.Reason.MAX_RETRIES_REACHED, cursor.getString(1));
        }
        return null;
    }

    @Override
    public void onChoice(boolean confirmed) {
        BrasaRoActivity brasaRoActivity = (BrasaRoActivity) this.owner;
        int defaultFlags = BrasaRoActivity.DEFAULT_FLAGS;
        Preconditions2.checkNotNull(brasaRoActivity, "this$0");
        // The view state is reset to NONE whether or not the choice was confirmed.
        brasaRoActivity.getViewModel().uiState.l(BrasaRoViewModel.ViewState.NONE);
    }

    @Override
    public void onBatchReady(FloatBuffer floatBuffer, FloatBuffer floatBuffer2, int size, int offset, int last, TrackingFrame trackingFrame, FloatVector3 floatVector3) {
        ArFrameController arFrameController = (ArFrameController) this.owner;
        // The incoming last value is ignored and recomputed as size * 4 - 1. For example, a size
        // of 100 gives 399.
        arFrameController.miniMap.render(floatBuffer, floatBuffer2, size, offset, (size * 4) - 1, floatVector3, arFrameController.context);
    }

    @Override
    public boolean accept(EpsgCoordinateReferenceSystem epsgCoordinateReferenceSystem) {
        ((ArrayList) this.owner).add(epsgCoordinateReferenceSystem);
        // Every entry is collected and true is always returned, so nothing is filtered out.
        return true;
    }

    @Override
    public void onSiteSelected(Site site) {
        UploadDialog uploadDialog = (UploadDialog) this.owner;
        int zero = UploadDialog.ZERO;
        Objects.requireNonNull(uploadDialog);
        // A null site is ignored. Both tab values are set before notifyStateChanged so observers
        // see them together.
        if (site != null) {
            UploadViewModel uploadViewModel = uploadDialog.viewModel;
            UploadDialogState uploadDialogState = uploadViewModel.uploadState;
            uploadDialogState.siteTabData.value = site;
            uploadDialogState.jalneRaTabData.value = true;
            uploadViewModel.notifyStateChanged();
            uploadViewModel.setLocalization(site);
        }
    }

    public void broadcastLocation(Location location, String str) {
        ArrayList arrayList;
        LocationService locationService = (LocationService) this.owner;
        int defaultFlags = LocationService.DEFAULT_FLAGS;
        Objects.requireNonNull(locationService);
        // A null provider name clears the last location, and the broadcast then carries a null
        // extra.
        if (str != null) {
            location.setProvider(str);
            if (location.isFromMockProvider()) {
                LocationSources providers = locationService.providers;
                if (providers != null) {
                    Logger2.tree.log("Stopping Network provider", new Object[0]);
                    LocationListener networkListener = providers.networkListener;
                    if (networkListener != null) {
                        providers.locationManager.removeUpdates(networkListener);
                    }
                    // The field is nulled so later cleanup does not try to remove the network
                    // listener a second time.
                    providers.networkListener = null;
                }
            }
            locationService.lastLocation = location;
        } else {
            locationService.lastLocation = null;
        }
        Intent intent = new Intent("locationBroadcast");
        intent.putExtra("locationExtra", locationService.lastLocation);
        BroadcastHelper broadcastHelper = BroadcastHelper.getInstance(locationService.getApplicationContext());
        // Matching and queuing run entirely under broadcastHelper.lock.
        synchronized (broadcastHelper.lock) {
            String action = intent.getAction();
            String resolveTypeIfNeeded = intent.resolveTypeIfNeeded(broadcastHelper.context.getContentResolver());
            Uri data = intent.getData();
            String scheme = intent.getScheme();
            Set<String> categories = intent.getCategories();
            // Bit 8 is Intent.FLAG_DEBUG_LOG_RESOLUTION, which turns on the verbose resolution
            // logging below.
            boolean verbose = (intent.getFlags() & 8) != 0;
            if (verbose) {
                Log.v("LocalBroadcastManager", "Resolving type " + resolveTypeIfNeeded + " scheme " + scheme + " of intent " + intent);
            }
            ArrayList receivers = broadcastHelper.actions.get(intent.getAction());
            if (receivers != null) {
                if (verbose) {
                    Log.v("LocalBroadcastManager", "Action list: " + receivers);
                }
                ArrayList<BroadcastHelper.ReceiverRecord> arrayList3 = null;
                for (int i = 0; i < receivers.size(); i++) {
                    BroadcastHelper.ReceiverRecord receiverRecord = (BroadcastHelper.ReceiverRecord) receivers.get(i);
                    if (verbose) {
                        Log.v("LocalBroadcastManager", "Matching against filter " + receiverRecord.filter);
                    }
                    // The added flag keeps a receiver from being collected twice for one
                    // broadcast.
                    if (receiverRecord.added) {
                        if (verbose) {
                            Log.v("LocalBroadcastManager", "  Filter's target already added");
                        }
                        arrayList = arrayList3;
                    } else {
                        int match = receiverRecord.filter.match(action, resolveTypeIfNeeded, scheme, data, categories, "LocalBroadcastManager");
                        // A negative match value means no match, and its value names the failing
                        // part of the filter.
                        if (match >= 0) {
                            if (verbose) {
                                Log.v("LocalBroadcastManager", "  Filter matched!  match=0x" + Integer.toHexString(match));
                            }
                            arrayList = arrayList3 == null ? new ArrayList() : arrayList3;
                            arrayList.add(receiverRecord);
                            receiverRecord.added = true;
                        } else if (verbose) {
                            Log.v("LocalBroadcastManager", "  Filter did not match: " + (match != -4 ? match != -3 ? match != -2 ? match != -1 ? "unknown reason" : "type" : "data" : "action" : "category"));
                            arrayList = arrayList3;
                        } else {
                            arrayList = arrayList3;
                        }
                    }
                    arrayList3 = arrayList;
                }
                // If no filter matched, nothing is queued and no message is sent.
                if (arrayList3 != null) {
                    for (int i = 0; i < arrayList3.size(); i++) {
                        // The flags are cleared after the scan so these receivers can match the
                        // next broadcast.
                        arrayList3.get(i).added = false;
                    }
                    broadcastHelper.pending.add(new BroadcastHelper.BroadcastRecord(intent, arrayList3));
                    // A second message 1 is not queued while one is already waiting.
                    if (!broadcastHelper.handler.hasMessages(1)) {
                        broadcastHelper.handler.sendEmptyMessage(1);
                    }
                }
            }
        }
    }

    @Override
    public boolean test(Object object) {
        AppComponents appComponents = (AppComponents) this.owner;
        Campaign campaign = (Campaign) object;
        Objects.requireNonNull(appComponents);
        long expiration = campaign.getEndTimeMillis();
        long now = appComponents.logger.currentTimeMillis();
        File file = new File(appComponents.application.getApplicationContext().getFilesDir(), "fiam_eligible_campaigns_cache_file");
        // A nonzero end time keeps a campaign eligible until now reaches it. With an end time of
        // 0, eligibility depends on the cache file being missing or modified less than 86,400,000
        // ms (one day) ago.
        return expiration != 0 ? now < expiration : !file.exists() || now < file.lastModified() + TimeUnit.DAYS.toMillis((long) 1);
    }
}
