package app.actions;

import android.util.Pair;

import com.gardelio.activities.MainActivity;
import com.gardelio.opengl.minimap.MiniMap;
import com.gardelio.views.GcpEditGlobalPoint;
import com.gardelio.views.OutputCrsTabsForUpload;
import com.gardelio.views.OutputCrsView;

import app.calibration.ConnectionViewModel;
import app.crs2.CrsPair;
import app.crs2.EpsgCoordinateReferenceSystem;
import app.dialogs.CrsSearchDialog;
import app.dialogs.GcpCollectionSheet;
import app.eventstore.ActivityHolder;
import app.misc.DispatchRunnable;
import app.sync.TaskGuard;
import app.auth.TaskQueue;
import app.ui.dispatch.ReportDialog;
import app.ui.dispatch.ReportViewModel;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.operators.maybe.MaybeJust;
import report.ReportCurrentState;

import java.util.Objects;

/**
 * One object serving many listener interfaces. kind picks the branch in accept and run, and each
 * method casts target to the type it needs, so a mismatched target fails with ClassCastException.
 */
public final class ResultCallback implements Consumer, TaskGuard.TaskCallable, GcpCollectionSheet.ActionListener,
        GcpEditGlobalPoint.Callback2, TaskQueue.DeferredAction, MiniMap.PendingAction,
        CrsSearchDialog.CrsSelectionListener, OutputCrsView.CrsCallback {
    public final int kind;
    public final Object target;

    public ResultCallback(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void accept(final Object obj) {
        switch (kind) {
            // Caches the message just read from the file, so later getItems calls skip the disk.
            case 0: {
                ((ItemCache) target).setItem((ItemMessage) obj);
                return;
            }
            default: {
                final ProjectStateStore t = (ProjectStateStore) target;
                final ProjectSnapshot item = (ProjectSnapshot) obj;
                final ProjectSnapshot emptyState = ProjectStateStore.DefaultEmptyState;
                // A null snapshot fails here instead of being cached.
                Objects.requireNonNull(item, "item is null");
                t.stateSubject = new MaybeJust<>(item);
                return;
            }
        }
    }

    @Override
    public void onCrsSelected(final EpsgCoordinateReferenceSystem crs) {
        final ConnectionViewModel t = (ConnectionViewModel) target;
        t.sensorLive.k(new Pair<>(crs.code, crs.name));
        ConnectionViewModel.ViewFlags flags = t.settingsLive.d();
        // Without existing flags, a new instance is built so that showLevel can always be set.
        if (flags == null) {
            flags = t.new ViewFlags();
        }
        flags.showLevel = true;
        t.settingsLive.k(flags);
    }

    @Override
    public void onCrsChanged(final boolean changed, final CrsPair pair) {
        // target is the upload view's callback; the change is applied to its owner, not to the
        // callback.
        final OutputCrsTabsForUpload upload = ((OutputCrsTabsForUpload.Callback) target).owner;
        upload.hasPendingChange = changed;
        upload.settings = pair;
        // Notified only after both fields are set, so the callback sees the flag and the pair
        // together.
        upload.notifyCallback();
    }

    @Override
    public void run() {
        switch (kind) {
            case 4: {
                final MainActivity t = (MainActivity) target;
                final int zero = MainActivity.ZERO;
                // Posted through runOnUiThread so the dispatch runs on the main thread whichever
                // thread calls run.
                t.runOnUiThread(new DispatchRunnable(t, 8));
                return;
            }
            default: {
                final ReportViewModel u = ((ReportDialog) target).viewModel;
                final ReportCurrentState state = u.state;
                // The shared state object is changed in place and the same instance is published
                // again.
                state.showResetButton = true;
                u.stateChanges.k(state);
                return;
            }
        }
    }

    @Override
    public Object call() {
        // call always treats target as an ActivityHolder, whatever kind is.
        return ((ActivityHolder) target).flush();
    }
}
