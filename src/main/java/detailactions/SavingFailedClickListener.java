package detailactions;

import android.view.View;

import app.dialog2.SaveErrorDialog;
import com.gardelio.activities.DetailedProjectsActivity;

/** The saving-failed icon explains that the project was not saved completely. */
public final class SavingFailedClickListener implements View.OnClickListener {
    public final DetailedProjectsActivity activity;

    public SavingFailedClickListener(DetailedProjectsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        new SaveErrorDialog(activity).show();
    }
}
