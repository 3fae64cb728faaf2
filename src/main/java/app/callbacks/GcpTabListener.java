/*
 * Switches the collections screen between map and list when a tab is selected. When there are no
 * collections, either null or empty, the list button is also repositioned from the default
 * display's metrics: full-size for the map tab and at the bottom for the list tab.
 */
package app.callbacks;

import android.util.DisplayMetrics;
import android.view.View;

import com.gardelio.activities.GCPCollectionsActivity;
import com.gardelio.views.gcp.GcpTab;

import display.DisplayUtils;

public class GcpTabListener implements GcpTab.TabSelectionListener {

    public final GCPCollectionsActivity activity;

    public GcpTabListener(GCPCollectionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMapSelected() {
        activity.mapLayout.setVisibility(View.VISIBLE);
        activity.setListVisible(false);
        if (activity.collections == null || activity.collections.size() == 0) {
            DisplayMetrics metrics = DisplayUtils.getMetrics(activity.getWindowManager().getDefaultDisplay());
            activity.positionListButtonFull(metrics);
        }
    }

    @Override
    public void onListSelected() {
        // GONE, unlike INVISIBLE, frees the map's layout space for the list.
        activity.mapLayout.setVisibility(View.GONE);
        activity.setListVisible(true);
        if (activity.collections == null || activity.collections.size() == 0) {
            DisplayMetrics metrics = DisplayUtils.getMetrics(activity.getWindowManager().getDefaultDisplay());
            activity.positionListButtonBottom(metrics);
        }
    }
}
