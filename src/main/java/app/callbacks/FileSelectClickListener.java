package app.callbacks;

import android.view.View;

import com.gardelio.activities.GCPMeasurementActivity;
import com.gardelio.views.OutputCrsTabsForGcpImport;

/**
 * {@link View.OnClickListener} that either cancels the measurement screen or asks the import tabs'
 * host for a file, depending on {@code kind}.
 */
public final class FileSelectClickListener implements View.OnClickListener {

    public final int kind;
    public final Object target;

    public FileSelectClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                // Cancel goes the same way as back: the cancel is recorded and the screen closes.
                GCPMeasurementActivity activity = (GCPMeasurementActivity) target;
                activity.onBackPressed();
                return;
            }
            default: {
                // Any other kind treats target as the import tabs; without a callback nothing is asked.
                OutputCrsTabsForGcpImport tabs = (OutputCrsTabsForGcpImport) target;
                if (tabs.fileSelectionCallback != null) {
                    tabs.fileSelectionCallback.onFileSelectionRequested();
                }
                return;
            }
        }
    }

}
