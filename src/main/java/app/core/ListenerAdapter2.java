/*
 * Groups several unrelated callbacks into one adapter around a single target object, and each
 * callback casts that target to the one class it works on: a projects screen, a GCP collections
 * screen, an account dialog, a GCP screen, a GNSS connection manager or the main screen. An
 * instance can therefore only serve the callbacks that match the type it was built with; any other
 * call fails with a ClassCastException. The methods share no state apart from the target, and some
 * of them post their work to the UI thread.
 */
package app.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.Window;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.gardelio.R;
import com.gardelio.activities.GCPActivity;
import com.gardelio.activities.GCPCollectionsActivity;
import com.gardelio.activities.MainActivity;
import com.gardelio.activities.ProjectsActivity;

import app.account2.AccountDialogFragment;
import app.ar.ArFrameController;
import checks.Preconditions2;
import app.cloud.projects.ProjectsApi;
import app.dialog2.DismissOnClickListener;
import app.gcp2.GcpCollectionMetadata;
import app.gcp3.GcpListAdapter;
import app.gcp3.GcpManagementAdapter;
import app.geo.LocationCrs;
import gga.NmeaSentence;
import gga.TimestampedFix;
import app.gnss2.ConnectionManager;
import logging.Logger;
import kotlin.reflect.KProperty;
import app.textfield.endicon.DeferredAction;
import util.WindowUtils;

import java.util.ArrayList;
import java.util.Objects;
import android.view.WindowManager;
import android.app.Activity;

public final class ListenerAdapter2 implements GcpListAdapter.GcpSelectionListener, GcpManagementAdapter.NameCallback, ArFrameController.DeferredAction, ProjectsApi.BooleanCallback, ActivityResultCallback, ConnectionManager.ConnectionListener {
    /**
     * Held as Object and cast on each call; its runtime type decides which of the methods below
     * may be used.
     */
    public final Object target;

    public ListenerAdapter2(Object target) {
        this.target = target;
    }

    /**
     * Called with whether the projects metadata processing states were refreshed; the flag only
     * changes the log line and whether a no-internet toast is shown.
     */
    @Override
    public void onFinished(boolean updated) {
        ProjectsActivity this$0 = (ProjectsActivity) this.target;
        int defaultIndex = ProjectsActivity.defaultIndex;
        Objects.requireNonNull(this$0);
        if (updated) {
            Object[] args = new Object[0];
            Logger.instance.log("Projects MetaData Processing States updated from ProjectsActivity", args);
        } else {
            Object[] args2 = new Object[0];
            Logger.instance.log("Projects MetaData Processing States not updated from ProjectsActivity", args2);
            // The failed refresh is told to the user (the states stay as they were loaded).
            this$0.runOnUiThread(() -> Toast.makeText(this$0, R.string.general_no_internet, Toast.LENGTH_SHORT).show());
        }
        // Hides the refresh indicators and reloads the list, whichever the outcome.
        this$0.runOnUiThread(() -> ProjectsActivity.finishRefresh(this$0));
    }

    /**
     * Opens the GCP screen for the chosen collection. Before that, it fills in horizontal and
     * vertical units from LocationCrs when the metadata is not isJalneRa and has no horizontal
     * unit yet.
     */
    @Override
    public void onCollectionChosen(String gcpCollectionName) {
        GCPCollectionsActivity this$0 = (GCPCollectionsActivity) this.target;
        Objects.requireNonNull(this$0);
        GcpCollectionMetadata gcpCollectionMetadata = new GcpCollectionMetadata(this$0, null, gcpCollectionName, ThreadJsonAdapter.alwaysRetry);
        if (!gcpCollectionMetadata.isJalneRa() && gcpCollectionMetadata.getHorizontalUnit() == null) {
            gcpCollectionMetadata.setHorizontalUnit(LocationCrs.getHorizontalUnit(this$0, gcpCollectionName));
            gcpCollectionMetadata.setVerticalUnit(LocationCrs.getVerticalUnit(this$0, gcpCollectionName));
        }
        Intent intent = new Intent(this$0, GCPActivity.class);
        // The extra carries the metadata's folder name rather than the name passed in.
        intent.putExtra("gcpCollectionNameExtra", gcpCollectionMetadata.getFolderName());
        this$0.startActivity(intent);
    }

    /**
     * Handles the result of a launched activity. Only RESULT_OK acts: it closes the account
     * fragment and shows a notice that account deletion is in progress. Any other result code is
     * ignored.
     */
    @Override
    public void onActivityResult(Object input) {
        AccountDialogFragment this$0 = (AccountDialogFragment) this.target;
        ActivityResult result = (ActivityResult) input;
        KProperty<Object>[] properties = AccountDialogFragment.delegatedProperties;
        Preconditions2.checkParameter(this$0, "this$0");
        if (result.getResultCode() == Activity.RESULT_OK) {
            this$0.dismiss();
            Context context = this$0.requireContext();
            Preconditions2.checkExpression(context, "requireContext()");
            AlertDialog dialog = new AlertDialog.Builder(context, com.gardelio.R.style.AlertDialogCustom).setTitle(context.getString(com.gardelio.R.string.account_deletion_in_progress)).setMessage(context.getString(com.gardelio.R.string.account_deletion_in_progress_message)).setPositiveButton(com.gardelio.R.string.general_close, DismissOnClickListener.INSTANCE).create();
            Preconditions2.checkExpression(dialog, "Builder(context, R.style…  }\n            .create()");
            Window window = dialog.getWindow();
            Preconditions2.checkNotNull(window);
            window.setBackgroundDrawableResource(com.gardelio.R.drawable.round_corners_black_button_gps);
            // The window is made non-focusable (flag 8) while it is shown, then focusable again
            Window window2 = dialog.getWindow();
            Preconditions2.checkNotNull(window2);
            window2.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            // Not cancelable, so back presses and outside taps do not close it; the close button's
            // DismissOnClickListener is the way out.
            dialog.setCancelable(false);
            dialog.show();
            WindowUtils.applyImmersiveMode(dialog.getWindow().getDecorView(), true);
            Window window3 = dialog.getWindow();
            Preconditions2.checkNotNull(window3);
            // The flag is cleared only after show() and the immersive call, so the dialog regains
            // normal focus once it is already on screen.
            window3.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * Reloads the points before updating the view for the given state and position. It then reruns
     * the configuration handling with the current configuration, so configuration-dependent layout
     * is applied again.
     */
    public void refreshGcp(boolean state, int position) {
        GCPActivity this$0 = (GCPActivity) this.target;
        this$0.reloadPoints();
        this$0.updateView(false, state, position);
        this$0.onConfigurationChanged(this$0.getResources().getConfiguration());
    }

    /**
     * Folds each incoming NMEA sentence into a batch keyed by fix time and returns the batch to
     * keep. Example: batch [A at t] plus B at t gives the same list [A, B]. A following C, even at
     * t, starts a new list [C], because only a one-element batch can be joined, so a batch never
     * holds more than two sentences.
     */
    public Object accumulate(Object batchInput, Object itemInput) {
        ConnectionManager this$0 = (ConnectionManager) this.target;
        ArrayList batch = (ArrayList) batchInput;
        NmeaSentence item = (NmeaSentence) itemInput;
        Objects.requireNonNull(this$0);
        // A single pending sentence with the same timestamp is joined by the new one
        if (batch.size() == 1) {
            TimestampedFix timestampedFix = ((NmeaSentence) batch.get(0)).timestamp();
            TimestampedFix timestampedFix2 = item.timestamp();
            // A null timestamp on the pending sentence always starts a new batch. Times are
            // compared after toTimestamp conversion, not as raw fixes.
            if (timestampedFix != null && this$0.toTimestamp(timestampedFix).equals(this$0.toTimestamp(timestampedFix2))) {
                batch.add(item);
                return batch;
            }
        }
        ArrayList arrayList = new ArrayList();
        arrayList.add(item);
        return arrayList;
    }

    /**
     * Posts DeferredAction with index 3 (the capture report) to the UI thread.
     */
    @Override
    public void run() {
        MainActivity this$0 = (MainActivity) this.target;
        int defaultIndex = MainActivity.ZERO;
        Objects.requireNonNull(this$0);
        this$0.runOnUiThread(new DeferredAction(this$0, 3));
    }
}
