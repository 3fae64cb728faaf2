/*
 * Tab listener that switches the screen's visible content by the selected tab's position. Only
 * selection reacts; unselecting and reselecting a tab do nothing.
 */
package detailactions;

import android.view.View;

import com.gardelio.activities.DetailedProjectsActivity;
import com.google.android.material.tabs.TabLayout;

/**
 * The screen's three tabs: 0 the minimap of the capture, 1 the images, 2 the details with the
 * map. Each shows its own part and hides the other two.
 */
public final class TabSelectedListener implements TabLayout.OnTabSelectedListener {
    public final DetailedProjectsActivity activity;

    public TabSelectedListener(DetailedProjectsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        switch (tab.getPosition()) {
            case 0:
                // Tab 0 goes through the activity's loadProjectContent instead of toggling the
                // containers here, so what it shows is decided there.
                activity.loadProjectContent();
                break;
            case 1:
                // INVISIBLE, not GONE, keeps the hidden containers' space in the layout.
                activity.minimapContainer.setVisibility(View.INVISIBLE);
                activity.infoContainer.setVisibility(View.INVISIBLE);
                activity.imagesLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                activity.minimapContainer.setVisibility(View.INVISIBLE);
                activity.imagesLayout.setVisibility(View.INVISIBLE);
                activity.infoContainer.setVisibility(View.VISIBLE);
                break;
            // Any position other than 0, 1 or 2 leaves the views as they are.
            default:
                break;
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
