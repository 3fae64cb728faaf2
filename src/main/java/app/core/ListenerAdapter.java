package app.core;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gardelio.activities.GCPActivity;
import com.gardelio.activities.MainActivity;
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

/**
 * target's type depends on which callback is invoked. Each method casts it to its own type, so the
 * adapter must be built with the matching object.
 */
public final class ListenerAdapter implements b0_2.b_2, PointDeleteRequest.DeleteCallback, ConnectionObserver.ResultCallback, SwipeRefreshLayout.h_2,
        com.google.android.material.tabs.c_2.b_2, GcpActionSheet.ConfirmCallback, ProjectsApi.BooleanCallback, ProjectSaveTask.ProgressListener, androidx.activity.result.b_2 {
    public final Object target;

    public ListenerAdapter(Object obj) {
        this.target = obj;
    }

    @Override
    public void onComplete(boolean z) {
        // Only logs. The two branches differ only in "updated" versus "not updated".
        Context context = (Context) this.target;
        AuthManager authManager = AuthManager.INSTANCE;
        if (z) {
            String message = android.support.v4.media.c_2.c("Projects MetaData Processing States updated from ")
                    .append(AppScreen.getContext(context)).append(", directly after login").toString();
            Object[] args = new Object[0];
            fk.a_2.a.a(message, args);
        } else {
            String message = android.support.v4.media.c_2.c("Projects MetaData Processing States not updated from ")
                    .append(AppScreen.getContext(context)).append(", directly after login").toString();
            Object[] args = new Object[0];
            fk.a_2.a.a(message, args);
        }
    }

    @Override
    public Object apply(Object obj) {
        b0_2 eventDatabase = (b0_2) this.target;
        SQLiteDatabase sQLiteDatabase = (SQLiteDatabase) obj;
        Objects.requireNonNull(eventDatabase);
        // Dropped-event rows are deleted first, then the metrics upload time is set to
        // eventDatabase.t.a(). The value is numeric, so it is concatenated straight into the SQL.
        sQLiteDatabase.compileStatement("DELETE FROM log_event_dropped").execute();
        sQLiteDatabase.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + eventDatabase.t.a()).execute();
        return null;
    }

    @Override
    public void onResult(Boolean bool) {
        MainActivity mainActivity = (MainActivity) this.target;
        int i = MainActivity.ZERO;
        mainActivity.updateInfoButton();
        // When true, the activity is handed to ConnectionManager and the AR cleanup below is
        // skipped.
        if (bool.booleanValue()) {
            ConnectionManager connectionManager = ConnectionManager.instance;
            connectionManager.status = AppStatus.OTHER;
            connectionManager.activity = mainActivity;
            return;
        }
        ArFrameController arFrameController = mainActivity.arController;
        if (arFrameController != null) {
            RendererActiveData rendererActiveData = arFrameController.captureState;
            // GNSS data is cleared only once the AR session is closed. An open session keeps its
            // location and state.
            if (rendererActiveData.sessionState == ArFrameController.SessionState.close) {
                rendererActiveData.gnssLocation = null;
                rendererActiveData.gnssState = null;
            }
        }
    }

    @Override
    public void c(Object obj) {
        GcpEditGlobalPoint gcpEditGlobalPoint = (GcpEditGlobalPoint) this.target;
        androidx.activity.result.a_2 result = (androidx.activity.result.a_2) obj;
        int i = GcpEditGlobalPoint.DEFAULT_INDEX;
        Objects.requireNonNull(gcpEditGlobalPoint);
        // -1 is Activity.RESULT_OK; any other result leaves everything unchanged.
        if (result.s == -1) {
            GcpPoint gcpPoint = gcpEditGlobalPoint.localPoint;
            if (gcpPoint != null) {
                // swap the link ids of the local point and the edited point
                GcpMetadata localMetadata = new GcpMetadata(gcpEditGlobalPoint.context, gcpEditGlobalPoint.collectionName, gcpPoint.name);
                GcpMetadata editedMetadata = new GcpMetadata(gcpEditGlobalPoint.context, gcpEditGlobalPoint.collectionName, gcpEditGlobalPoint.gcpName);
                // The local point's link id is saved before it is overwritten. Without this, both
                // points would end up with the edited point's id.
                String linkId = localMetadata.readGroundControlPoint().linkId;
                localMetadata.setLinkId(editedMetadata.readGroundControlPoint().linkId);
                editedMetadata.setLinkId(linkId);
            }
            // The folder is renamed whether or not a local point exists. Then result code 5 is set
            // and the activity finishes.
            GcpFiles.renameImageFolder(gcpEditGlobalPoint.context, gcpEditGlobalPoint.collectionName, gcpEditGlobalPoint.label, gcpEditGlobalPoint.gcpName);
            ((f.e_2) gcpEditGlobalPoint.context).setResult(5);
            ((f.e_2) gcpEditGlobalPoint.context).finish();
        }
    }

    public void submitWithResult(boolean z, ArrayList arrayList) {
        GCPActivity gCPActivity = (GCPActivity) this.target;
        int i = GCPActivity.UNSET_VALUE;
        Objects.requireNonNull(gCPActivity);
        // Nothing happens when z is false. Inside this branch z is true, so resultStatus is always
        // SUCCESS.
        if (z) {
            GcpCollectionMetadata gcpCollectionMetadata = new GcpCollectionMetadata(gCPActivity, null, gCPActivity.collectionName, ThreadJsonAdapter.alwaysRetry);
            ResultStatus resultStatus = z ? ResultStatus.SUCCESS : ResultStatus.CANCELED;
            // The timer is stopped before the event properties are built from the same object.
            gCPActivity.localizationManager.stopTimer();
            MixpanelEvents mixpanelEvents = gCPActivity.localizationManager;
            LicenseManager.instance.requestLicenses(new DeleteGcpEventCallback(mixpanelEvents, EventFactory.buildProperties(mixpanelEvents), gCPActivity, resultStatus, arrayList, gcpCollectionMetadata), gCPActivity);
            // Runs right after the license request, without waiting for its callback.
            gCPActivity.updateUiState();
        }
    }

    @Override
    public void onSaved(boolean z, int i) {
        ProjectBottomSheet projectBottomSheet = (ProjectBottomSheet) this.target;
        // On success only the UI update is posted to the UI thread. sharePlyFile runs on the
        // calling thread.
        if (z) {
            ((Activity) projectBottomSheet.context).runOnUiThread(new androidx.lifecycle.u_2(projectBottomSheet, 7));
            projectBottomSheet.sharePlyFile();
            return;
        }
        ((Activity) projectBottomSheet.context).runOnUiThread(new ExportProgressUpdater(projectBottomSheet, i));
    }

    @Override
    public void onConfirm(boolean z, String str) {
        GcpListAdapter.ViewHolder viewHolder = (GcpListAdapter.ViewHolder) this.target;
        // A confirmation or a non-null string refreshes with position -1. Only false with null
        // refreshes at the holder's position e().
        if (z || str != null) {
            ((RefreshListenerAdapter) viewHolder.this$0.listener).refreshGcp(false, -1);
            return;
        }
        ((RefreshListenerAdapter) viewHolder.this$0.listener).refreshGcp(true, viewHolder.e());
    }
}
