/*
 * Switches the site calculation screen between its map and list layouts on tab selection, and runs
 * a map update 100 ms after the map is shown.
 */
package app.callbacks;

import android.os.Handler;
import android.view.View;

import com.gardelio.activities.GCPSiteCalculationActivity;
import com.gardelio.activities.MapUpdateRunnable;
import com.gardelio.views.gcp.GcpTab;

public class GcpTabSwitchListener implements GcpTab.TabSelectionListener {

    public final GCPSiteCalculationActivity activity;

    public GcpTabSwitchListener(GCPSiteCalculationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMapSelected() {
        activity.mapLayout.setVisibility(View.VISIBLE);
        // The list is only made INVISIBLE and keeps its layout space, whereas onListSelected
        // removes the map with GONE.
        activity.listLayout.setVisibility(View.INVISIBLE);
        GCPSiteCalculationActivity activity = this.activity;
        (new Handler()).postDelayed(new MapUpdateRunnable(activity), 100L);
    }

    @Override
    public void onListSelected() {
        activity.mapLayout.setVisibility(View.GONE);
        activity.listLayout.setVisibility(View.VISIBLE);
    }
}
