/*
 * Serves several UI callback interfaces from one class, casting the target field to the type the
 * called method needs and, for run, branching on kind. Selecting a CRS writes its code and name
 * into ConnectionViewModel LiveData and turns on the level flag. An output CRS change is copied
 * onto the upload view. run either reopens the projects screen through MainActivity or shows the
 * report dialog's reset button.
 */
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
import app.ui.dispatch.ReportDialog;
import app.ui.dispatch.ReportViewModel;
import report.ReportCurrentState;

import java.util.Objects;

public final class ResultCallback implements GcpCollectionSheet.ActionListener,
        GcpEditGlobalPoint.Callback2, com.gardelio.views.GcpEditLocalPoint.Callback2, Runnable, MiniMap.PendingAction,
        CrsSearchDialog.CrsSelectionListener, OutputCrsView.ImportExportFragment {
    public final int kind;
    public final Object target;

    public ResultCallback(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onCrsSelected(final EpsgCoordinateReferenceSystem crs) {
        final ConnectionViewModel t = (ConnectionViewModel) target;
        // LiveData.setValue must be called on the main thread, which also applies to the flag
        // update below.
        t.inputCrsLive.setValue(new Pair<>(crs.code, crs.name));
        ConnectionViewModel.ViewFlags flags = t.sectionFlagsLive.getValue();
        // When no flags have been published yet, a fresh ViewFlags is made from the model's inner
        // class; otherwise the existing object is changed in place and set again so observers are
        // notified.
        if (flags == null) {
            flags = t.new ViewFlags();
        }
        flags.showLevel = true;
        t.sectionFlagsLive.setValue(flags);
    }

    @Override
    public void onChanged(final boolean changed, final CrsPair pair) {
        // target is the upload view whose CRS view reported the change.
        final OutputCrsTabsForUpload upload = (OutputCrsTabsForUpload) target;
        // The view stores the latest change flag and CRS pair before notifying its own callback,
        // so that callback can read them.
        upload.hasPendingChange = changed;
        upload.settings = pair;
        upload.notifyCallback();
    }

    @Override
    public void run() {
        // kind 4 means MainActivity; every other kind casts target to ReportDialog.
        switch (kind) {
            case 4: {
                final MainActivity t = (MainActivity) target;
                // Posted through runOnUiThread so the dispatch runs on the main thread whichever
                // thread calls run.
                // After the AR session is released (project button), the projects screen is opened.
                t.runOnUiThread(t::closeAndOpenProjects);
                return;
            }
            default: {
                final ReportViewModel u = ((ReportDialog) target).viewModel;
                // The same state object is modified and set again; setValue still notifies
                // observers.
                final ReportCurrentState state = u.state;
                state.showResetButton = true;
                u.stateChanges.setValue(state);
                return;
            }
        }
    }
}
