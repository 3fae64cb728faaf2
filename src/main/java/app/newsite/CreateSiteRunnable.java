/*
 * Delivers the result of a site-create request to NewSiteViewModel. On success it hands a new Site
 * to the selected-site listener. It then publishes a success or failure state and returns the
 * state to INITIAL_STATE.
 */
package app.newsite;

import app.sites.Site;

import com.gardelio.R;

public final class CreateSiteRunnable implements Runnable {
   public final NewSiteViewModel viewModel;
   public final boolean succeeded;
   public final Site site;

   @Override
   public final void run() {
      NewSiteViewModel viewModel = this.viewModel;
      boolean successful = this.succeeded;
      Site site = this.site;
      if (successful) {
         String description = viewModel.getApplication().getApplicationContext().getString(R.string.project_upload_site_empty);
         // The new Site takes the name the user typed, the id and uuid of the returned site, and
         // the project_upload_site_empty text. site is read only on this branch.
         viewModel.site.selectedSiteListener.onSiteSelected(new Site(viewModel.siteName, site.id, site.uuid, description));
         viewModel.state.setValue(NewSiteViewModel.NewSiteState.CREATE_SUCCESS);
      } else {
         viewModel.state.setValue(NewSiteViewModel.NewSiteState.CREATE_FAILURE);
      }

      // setValue must run on the main thread and notifies active observers at once, so they see
      // CREATE_SUCCESS or CREATE_FAILURE before this reset to INITIAL_STATE.
      viewModel.state.setValue(NewSiteViewModel.NewSiteState.INITIAL_STATE);
   }

   public CreateSiteRunnable(NewSiteViewModel viewModel, boolean succeeded, Site site) {
      this.viewModel = viewModel;
      this.succeeded = succeeded;
      this.site = site;
   }
}
