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
        proj6.runOnUiThread(new androidx.activity.e_2(proj6, 7));
    }
}
