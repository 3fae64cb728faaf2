/*
 * Serves as one listener for several unrelated screens: each callback casts the single target
 * object to the type that callback expects, so an instance built for one screen throws
 * ClassCastException if it is reached through another callback. The callbacks log the post-login
 * metadata update, react to a connection check, finish a point edit by swapping link ids and
 * renaming an image folder, pass a deletion result into a licence request, drive an export's
 * progress and sharing, and refresh one list row or the whole list after an action sheet closes.
 */
package app.core;

import logging.Logger2;

import android.app.Activity;
import android.content.Context;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gardelio.activities.GCPActivity;
import com.gardelio.activities.MainActivity;
import com.gardelio.activities.ProjectsActivity;
import com.gardelio.views.GcpEditGlobalPoint;

import cloud.lorvovel.LicenseManager;
import analytics.AppScreen;
import analytics.AppStatus;
import analytics.DeleteGcpEventCallback;
import analytics.MixpanelEvents;
import analytics.ResultStatus;
import app.ar.ArFrameController;
import app.gnss2.ConnectionManager;
import app.gnss2.ConnectionObserver;
import app.actions.EventFactory;
import app.cloud.projects.ProjectsApi;
import me.RendererActiveData;
import app.gcp2.GcpCollectionMetadata;
import app.gcp3.GcpListAdapter;
import app.gcp.ui.PointDeleteRequest;
import app.dialogs.ExportProgressUpdater;
import app.dialogs.GcpActionSheet;
import app.dialogs.ProjectBottomSheet;
import capture.processing.ProjectSaveTask;
import app.auth.AuthManager;
import gcp.GcpMetadata;
import gcp.GcpPoint;
import app.gcp4.GcpFiles;

import java.util.ArrayList;
import java.util.Objects;

public final class ListenerAdapter implements PointDeleteRequest.DeleteCallback, ConnectionObserver.ResultCallback, SwipeRefreshLayout.OnRefreshListener,
        GcpActionSheet.ConfirmCallback, ProjectsApi.BooleanCallback, ProjectSaveTask.ProgressListener, androidx.activity.result.ActivityResultCallback {
    public final Object target;

    public ListenerAdapter(Object obj) {
        this.target = obj;
    }

    @Override
    public void onFinished(boolean z) {
        Context context = (Context) this.target;
        AuthManager authManager = AuthManager.INSTANCE;
        // Both branches log the same sentence apart from "updated" versus "not updated", naming
        // the screen through AppScreen.getContext; nothing else changes.
        if (z) {
            String message = new StringBuilder("Projects MetaData Processing States updated from ")
                    .append(AppScreen.getContext(context)).append(", directly after login").toString();
            Object[] args = new Object[0];
            Logger2.INSTANCE.log(message, args);
        } else {
            String message = new StringBuilder("Projects MetaData Processing States not updated from ")
                    .append(AppScreen.getContext(context)).append(", directly after login").toString();
            Object[] args = new Object[0];
            Logger2.INSTANCE.log(message, args);
        }
    }

    @Override
    public void onResult(Boolean bool) {
        MainActivity mainActivity = (MainActivity) this.target;
        int i = MainActivity.ZERO;
        // The info button is refreshed for both outcomes; a null Boolean would throw when unboxed
        // below.
        mainActivity.updateInfoButton();
        if (bool.booleanValue()) {
            ConnectionManager connectionManager = ConnectionManager.instance;
            connectionManager.connectionStatus = AppStatus.OTHER;
            connectionManager.context = mainActivity;
            return;
        }
        ArFrameController arFrameController = mainActivity.arController;
        if (arFrameController != null) {
            RendererActiveData rendererActiveData = arFrameController.captureState;
            // Stale RTK location and NMEA data are cleared only when the AR session is closed; an
            // open session or a missing controller keeps them.
            if (rendererActiveData.sessionState == ArFrameController.SessionState.close) {
                rendererActiveData.rtkLocation = null;
                rendererActiveData.nmeaMessage = null;
            }
        }
    }

    /**
     * Pull to refresh on the projects screen: the same refresh as the sync action (login check, then the cloud states).
     */
    @Override
    public void onRefresh() {
        ((ProjectsActivity) this.target).requestStorageAccess();
    }

    @Override
    public void onActivityResult(Object obj) {
        GcpEditGlobalPoint gcpEditGlobalPoint = (GcpEditGlobalPoint) this.target;
        androidx.activity.result.ActivityResult result = (androidx.activity.result.ActivityResult) obj;
        int i = GcpEditGlobalPoint.DEFAULT_INDEX;
        Objects.requireNonNull(gcpEditGlobalPoint);
        // Any other result leaves everything unchanged.
        if (result.getResultCode() == Activity.RESULT_OK) {
            GcpPoint gcpPoint = gcpEditGlobalPoint.localPoint;
            if (gcpPoint != null) {
                // swap the link ids of the local point and the edited point
                GcpMetadata localMetadata = new GcpMetadata(gcpEditGlobalPoint.context, gcpEditGlobalPoint.collectionName, gcpPoint.name);
                GcpMetadata editedMetadata = new GcpMetadata(gcpEditGlobalPoint.context, gcpEditGlobalPoint.collectionName, gcpEditGlobalPoint.gcpName);
                String linkId = localMetadata.readGroundControlPoint().linkId;
                // The local id was saved first because this call overwrites it: local A with L1
                // and edited B with L2 end as A with L2 and B with L1.
                localMetadata.setLinkId(editedMetadata.readGroundControlPoint().linkId);
                editedMetadata.setLinkId(linkId);
            }
            // Runs whether or not a local point existed, and the editor then closes with result
            // code 5.
            GcpFiles.renameImageFolder(gcpEditGlobalPoint.context, gcpEditGlobalPoint.collectionName, gcpEditGlobalPoint.label, gcpEditGlobalPoint.gcpName);
            ((Activity) gcpEditGlobalPoint.context).setResult(5);
            ((Activity) gcpEditGlobalPoint.context).finish();
        }
    }

    public void submitWithResult(boolean z, ArrayList arrayList) {
        GCPActivity gCPActivity = (GCPActivity) this.target;
        int i = GCPActivity.UNSET_VALUE;
        Objects.requireNonNull(gCPActivity);
        if (z) {
            GcpCollectionMetadata gcpCollectionMetadata = new GcpCollectionMetadata(gCPActivity, null, gCPActivity.collectionName, ThreadJsonAdapter.alwaysRetry);
            // Inside this branch z is true, so the status is always SUCCESS.
            ResultStatus resultStatus = z ? ResultStatus.SUCCESS : ResultStatus.CANCELED;
            gCPActivity.localizationManager.stopTimer();
            MixpanelEvents mixpanelEvents = gCPActivity.localizationManager;
            // The timer is stopped before the event properties are built; the deleted list and the
            // collection metadata travel inside the callback, and the UI update below runs as soon
            // as this call returns.
            LicenseManager.instance.requestLicenses(new DeleteGcpEventCallback(mixpanelEvents, EventFactory.buildProperties(mixpanelEvents), gCPActivity, resultStatus, arrayList, gcpCollectionMetadata), gCPActivity);
            gCPActivity.updateUiState();
        }
    }

    @Override
    public void onProgress(boolean z, int i) {
        ProjectBottomSheet projectBottomSheet = (ProjectBottomSheet) this.target;
        // z marks the export as finished; otherwise i is handed to ExportProgressUpdater on the UI
        // thread.
        if (z) {
            ((Activity) projectBottomSheet.context).runOnUiThread(() -> {
                // The export is done: its progress dialog closes before the share.
                if (projectBottomSheet.progressDialog != null) projectBottomSheet.progressDialog.dismiss();
            });
            // The dismissal is posted to the UI thread, so when this runs off that thread, sharing
            // can start before the dialog is gone.
            projectBottomSheet.sharePlyFile();
            return;
        }
        ((Activity) projectBottomSheet.context).runOnUiThread(new ExportProgressUpdater(projectBottomSheet, i));
    }

    @Override
    public void onConfirm(boolean z, String str) {
        GcpListAdapter.GcpViewHolder viewHolder = (GcpListAdapter.GcpViewHolder) this.target;
        // Only z false with a null str refreshes just this holder's row, passing true and its
        // position; any other combination passes false and -1.
        if (z || str != null) {
            ((ListenerAdapter2) viewHolder.adapter.listener).refreshGcp(false, -1);
            return;
        }
        ((ListenerAdapter2) viewHolder.adapter.listener).refreshGcp(true, viewHolder.getAdapterPosition());
    }
}
