package app.gcp;

import androidx.lifecycle.Observer;

import app.misc.TaskRunnable;
import app.ui.dispatch.ReportDialog;
import report.ReportCurrentState;

/**
 * Redraws the report's toggles and panels on the UI thread for every published state.
 */
public final class GcpMarkerObserver implements Observer<Object> {
    public final ReportDialog dialog;

    public GcpMarkerObserver(ReportDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onChanged(Object value) {
        ReportCurrentState state = (ReportCurrentState) value;
        dialog.activity.runOnUiThread(new TaskRunnable(dialog, state, 6));
    }
}
