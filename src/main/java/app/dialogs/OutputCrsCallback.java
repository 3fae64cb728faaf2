/*
 * Receives a project status result and stores only its integer message in the owning bottom
 * sheet's pendingState. The project state argument is ignored.
 */
package app.dialogs;

import app.cloud.projects.ProjectStatusFetcher;
import app.cloud.projects.ProjectsApi;

public final class OutputCrsCallback implements ProjectStatusFetcher.StatusCallback {

    public final ProjectBottomSheet owner;

    public OutputCrsCallback(ProjectBottomSheet owner) {
        this.owner = owner;
    }

    @Override
    public final void onStatus(ProjectsApi.ProjectState projectState, int message) {
        owner.pendingState = message;
    }
}
