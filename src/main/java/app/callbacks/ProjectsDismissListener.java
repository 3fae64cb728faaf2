package app.callbacks;

import android.content.DialogInterface;

import com.gardelio.activities.ProjectsActivity;

import java.util.Objects;

public final class ProjectsDismissListener implements DialogInterface.OnDismissListener {
    public final ProjectsActivity activity;

    public ProjectsDismissListener(ProjectsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        ProjectsActivity proj6 = this.activity;
        Objects.requireNonNull(proj6);
        // runOnUiThread runs the action at once when dismissal already happens on the UI thread.
        // The list is reloaded once the dialog is gone.
        proj6.runOnUiThread(proj6::reloadProjectList);
    }
}
