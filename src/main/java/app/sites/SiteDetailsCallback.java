package app.sites;

import app.site.PositionStats;
import app.jalnera.SiteUploadCallback;

/**
 * Callback executed when the details request of a site has finished.
 * It waits until all requests are finished and then passes the completed list to run further logic.
 */
public class SiteDetailsCallback implements SiteUploadCallback {
    public final RemoteSitesLoader owner; // outer instance
    public final RemoteSitesLoader.SitesListCallback callback;
    public final Site site;

    public SiteDetailsCallback(RemoteSitesLoader loader, Site site, RemoteSitesLoader.SitesListCallback callback) {
        this.owner = loader;
        this.site = site;
        this.callback = callback;
    }

    @Override
    public void onUploaded(boolean success, PositionStats details) {
        // Counts every finished request, stored or not, so completedCount can reach totalCount.
        owner.completedCount.incrementAndGet();
        // Once accepting is false, only sites whose details are null are still added.
        if (owner.accepting || details == null) {
            site.details = details;
            owner.sites.add(site);
        }
        // Delivers only when every counted site has answered and the last page was seen. For
        // example, totalCount 4 needs four calls here.
        if (owner.completedCount.get() == owner.totalCount.get() && owner.lastPageReached.get()) {
            callback.onListLoaded(owner.sites, null);
        }
    }

    /**
     * Intentionally empty; only onUploaded drives completion.
     */
    @Override
    public void onUploadFinished(boolean success, int resultCode, String errorMessage) {
    }
}
