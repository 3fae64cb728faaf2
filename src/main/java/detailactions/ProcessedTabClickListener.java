package detailactions;

import android.view.View;

import com.gardelio.activities.DetailedProjectsActivity;

/** The processed tab shows what the project's cloud state offers. */
public final class ProcessedTabClickListener implements View.OnClickListener {
    public final DetailedProjectsActivity activity;

    public ProcessedTabClickListener(DetailedProjectsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        DetailedProjectsActivity.handleStateAction(activity);
    }
}
