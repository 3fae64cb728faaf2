/*
 * Runnable that refreshes a GCPActivity: code 0 reloads its points, and any other code redraws the
 * view, reapplies the current configuration and rebinds the point list.
 */
package app.callbacks;

import com.gardelio.activities.GCPActivity;

public final class GcpActivityTask implements Runnable {

    public final int action;
    public final GCPActivity activity;

    public GcpActivityTask(GCPActivity activity, int action) {
        super();
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                this.activity.reloadPoints();
                break;

            default:
                GCPActivity gcpActivity = this.activity;
                gcpActivity.updateView(false, false, -1);
                // onConfigurationChanged is called directly with the current configuration, so the
                // activity's layout logic reruns without a real configuration change.
                gcpActivity.onConfigurationChanged(gcpActivity.getResources().getConfiguration());
                gcpActivity.gcpList.getAdapter().notifyDataSetChanged();
                break;
        }
    }
}
