/*
 * Switches the GCP create screen between its map and list tabs by toggling the map layout and
 * passing flags to the activity's layout updaters.
 */
package app.callbacks;

import android.view.View;

import com.gardelio.activities.GCPCreateActivity;
import com.gardelio.views.gcp.GcpTab;

public class GcpTabListener2 implements GcpTab.TabSelectionListener {

    public final GCPCreateActivity activity;

    public GcpTabListener2(GCPCreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMapSelected() {
        activity.mapLayout.setVisibility(View.VISIBLE);
        // The map tab passes false for GNSS, while the list tab passes true. Tab, point and info
        // updates get true in both, so only map visibility and this flag differ.
        activity.updateGnssLayout(false);
        activity.updateTabLayout(true);
        activity.updatePointLayout(true);
        activity.updateInfoLayout(true);
    }

    @Override
    public void onListSelected() {
        activity.mapLayout.setVisibility(View.GONE);
        activity.updateGnssLayout(true);
        activity.updateTabLayout(true);
        activity.updatePointLayout(true);
        activity.updateInfoLayout(true);
    }
}
