package detailactions;

import android.view.View;

import app.cloud.projects.ProjectsApi;
import app.dialogs.ProjectBottomSheet;
import app.ui.actions.SharedCallbacks;
import com.gardelio.activities.DetailedProjectsActivity;

/** The upload panel leads into the upload flow, which starts from the project's sheet. */
public final class UploadPanelClickListener implements View.OnClickListener {
    public final DetailedProjectsActivity activity;

    public UploadPanelClickListener(DetailedProjectsActivity activity) {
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
