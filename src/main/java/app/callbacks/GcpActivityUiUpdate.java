/*
 * Runnable that updates GCPActivity's header. Code 0 resets the filter button icon. Any other code
 * switches the header into multi-select mode: it hides the back button, menu, account background
 * and title, and shows cancel, delete and a count of the selected points.
 */
package app.callbacks;

import android.view.View;

import com.gardelio.R;
import com.gardelio.activities.GCPActivity;

public final class GcpActivityUiUpdate implements Runnable {

    public final int action;
    public final GCPActivity activity;

    public GcpActivityUiUpdate(GCPActivity activity, int action) {
        super();
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                GCPActivity gcpActivity = activity;
                gcpActivity.filterButton.setBackgroundResource(R.drawable.filter_points_icon);
                break;
            }
            default: {
                GCPActivity gcpActivity = activity;
                gcpActivity.backButton.setVisibility(View.INVISIBLE);
                gcpActivity.threeDotsButton.setVisibility(View.GONE);
                gcpActivity.accountButton.setBackgroundVisibility(View.INVISIBLE);
                gcpActivity.titleText.setVisibility(View.INVISIBLE);
                gcpActivity.cancelMultiSelectButton.setVisibility(View.VISIBLE);
                gcpActivity.deleteButton.setVisibility(View.VISIBLE);
                gcpActivity.multiSelectText.setVisibility(View.VISIBLE);
                // The selection size is passed twice, once to pick the plural form and once as the
                // format argument; for example, 3 selected gives the plural text filled with 3.
                gcpActivity.multiSelectText.setText(
                        gcpActivity.getResources().getQuantityString(R.plurals.project_selected_count, gcpActivity.selectedPoints.size(),
                                gcpActivity.selectedPoints.size())
                );
                // With nothing selected, delete is disabled and dimmed to half opacity; otherwise
                // it is enabled at full opacity, so each run brings the button back in line with
                // the selection.
                if (gcpActivity.selectedPoints.size() == 0) {
                    gcpActivity.deleteButton.setEnabled(false);
                    gcpActivity.deleteButton.setAlpha(0.5f);
                } else {
                    gcpActivity.deleteButton.setEnabled(true);
                    gcpActivity.deleteButton.setAlpha(1.0f);
                }

                break;
            }
        }
    }
}
