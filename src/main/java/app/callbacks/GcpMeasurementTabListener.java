/*
 * Switches GCPMeasurementActivity between its map and its measurement panel on tab selection,
 * showing one and removing the other with GONE. updateMapConstraints gets true when the
 * measurement panel is shown and false when the map is shown.
 */
package app.callbacks;

import android.view.View;

import com.gardelio.activities.GCPMeasurementActivity;
import com.gardelio.views.gcp.GcpTab;

public class GcpMeasurementTabListener implements GcpTab.TabSelectionListener {

    public final GCPMeasurementActivity activity;

    public GcpMeasurementTabListener(final GCPMeasurementActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMapSelected() {
        activity.mapLayout.setVisibility(View.VISIBLE);
        activity.measurementLayout.setVisibility(View.GONE);
        activity.updateMapConstraints(false);
    }

    @Override
    public void onListSelected() {
        activity.mapLayout.setVisibility(View.GONE);
        activity.measurementLayout.setVisibility(View.VISIBLE);
        activity.updateMapConstraints(true);
    }
}
