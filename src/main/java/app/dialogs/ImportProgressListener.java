/*
 * Receives project status updates and keeps only the progress number, storing it in the owner's
 * pendingState; the state argument is not read.
 */
package app.dialogs;

import app.cloud.projects.ProjectStatusFetcher;
import app.cloud.projects.ProjectsApi;

public final class ImportProgressListener implements ProjectStatusFetcher.StatusCallback {
   public final ProjectBottomSheet owner;

   public ImportProgressListener(ProjectBottomSheet owner) {
      this.owner = owner;
   }

   @Override
   public final void onStatus(ProjectsApi.ProjectState status, int progress) {
      this.owner.pendingState = progress;
   }
}
