/*
 * Switches the GCP link screen between its map and list tabs. Choosing the map shows the map
 * layout, hides the list and posts a GcpLinkDelayedTask to run 100 ms later. Choosing the list
 * removes the map layout from the layout and shows the list.
 */
package app.callbacks;

import android.os.Handler;
import android.view.View;

import com.gardelio.activities.GCPLinkActivity;
import com.gardelio.views.gcp.GcpTab;

public class GcpTabListener3 implements GcpTab.TabSelectionListener {
    public final GCPLinkActivity activity;

    public GcpTabListener3(GCPLinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMapSelected() {
        activity.mapLayout.setVisibility(View.VISIBLE);
        activity.setListVisible(false);
        GCPLinkActivity linkActivity = activity;
        new Handler().postDelayed(new GcpLinkDelayedTask(linkActivity), 100);
    }

    @Override
    public void onListSelected() {
        activity.mapLayout.setVisibility(View.GONE);
        activity.setListVisible(true);
    }
}
