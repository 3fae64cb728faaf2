package app.create;

import android.os.Handler;
import android.os.Looper;

import app.newsite.CreateSiteRunnable;
import app.newsite.NewSiteViewModel;
import app.sites.ProjectCreateRequest;
import app.sites.Site;

/**
 * Receives the outcome of a site creation request for NewSiteViewModel. The response arrives on a
 * network thread, so the outcome is applied by CreateSiteRunnable on the main thread.
 */
public final class ProjectCreateHandler implements ProjectCreateRequest.ProjectCreateListener {
    public final NewSiteViewModel viewModel;

    public ProjectCreateHandler(NewSiteViewModel viewModel) {
        this.viewModel = viewModel;
    }

    /**
     * site carries the server's id and uuid when success is true, and is null otherwise.
     */
    public void onProjectCreated(boolean success, Site site) {
        new Handler(Looper.getMainLooper()).post(new CreateSiteRunnable(this.viewModel, success, site));
    }
}
