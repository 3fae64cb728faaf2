package detailactions;

import android.view.View;

import app.cloud.projects.ProjectsApi;
import app.dialogs.ProjectBottomSheet;
import app.ui.actions.SharedCallbacks;
import com.gardelio.activities.DetailedProjectsActivity;

/** The three dots open the project's sheet (share, export, upload, delete). */
public final class MoreOptionsClickListener implements View.OnClickListener {
    public final DetailedProjectsActivity activity;

    public MoreOptionsClickListener(DetailedProjectsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The project's sheet, as the newer screen opens it; a null state is passed as UNKNOWN.
        ProjectBottomSheet bottomSheet = new ProjectBottomSheet(activity.projectName,
                activity.projectState == null ? ProjectsApi.ProjectState.UNKNOWN : activity.projectState,
                activity, ProjectBottomSheet.ViewMode.DETAILED_VIEW, activity.loginLauncher,
                SharedCallbacks.NO_OP_LISTENER);
        bottomSheet.show(activity.getSupportFragmentManager(), "ModalBottomSheet");
    }
}
