/*
 * Switches GCPActivity between its map tab and its point list tab when the tab control reports a
 * selection. Both handlers toggle the map layout and the list. When there are no points, both lay
 * out the buttons for the empty screen from the display metrics. Only the map handler refreshes
 * the markers.
 */
package app.callbacks;

import android.util.DisplayMetrics;
import android.view.View;

import com.gardelio.activities.GCPActivity;
import com.gardelio.views.gcp.GcpTab;
import display.DisplayUtils;
import gcp.GcpPoint;

import java.util.ArrayList;

public class GcpActivityTabListener implements GcpTab.TabSelectionListener {

    public final GCPActivity activity;

    public GcpActivityTabListener(final GCPActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMapSelected() {
        activity.gcpMapLayout.setVisibility(View.VISIBLE);
        activity.setListVisible(false);
        activity.filterButton.setVisibility(View.INVISIBLE);
        final ArrayList<GcpPoint> gcpPoints = activity.gcpPoints;
        // A null list counts as empty, so the empty-state layout also applies before any points
        // are loaded.
        if (gcpPoints == null || gcpPoints.size() == 0) {
            final DisplayMetrics metrics = DisplayUtils.getMetrics(activity.getWindowManager().getDefaultDisplay());
            activity.moveButtonsToBottom(metrics);
        }
        activity.globalMap.updateMarkers();
    }

    @Override
    public void onListSelected() {
        activity.gcpMapLayout.setVisibility(View.GONE);
        activity.setListVisible(true);
        // The filter button shows in the list tab only while a filter is active; the map tab
        // always hides it.
        activity.filterButton.setVisibility(activity.filterActive ? View.VISIBLE : View.INVISIBLE);
        final ArrayList<GcpPoint> gcpPoints = activity.gcpPoints;
        if (gcpPoints == null || gcpPoints.size() == 0) {
            final DisplayMetrics metrics = DisplayUtils.getMetrics(activity.getWindowManager().getDefaultDisplay());
            activity.layoutButtonsForEmptyState(metrics, activity.getResources().getConfiguration());
        }
    }
}
