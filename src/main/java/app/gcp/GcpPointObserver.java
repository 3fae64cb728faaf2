package app.gcp;

import androidx.lifecycle.Observer;

import app.actions.ActionRunnable;
import app.ui.dispatch.ReportDialog;

import java.util.List;

/**
 * Adds the published accuracy points to the report minimap on its render thread.
 */
public final class GcpPointObserver implements Observer<Object> {
    public final ReportDialog dialog;

    public GcpPointObserver(ReportDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onChanged(Object value) {
        List<?> points = (List<?>) value;
        dialog.miniMap.queueEvent(new ActionRunnable(dialog.miniMap, points, 1));
    }
}
