package app.sites;

import logging.Logger2;

import android.content.Context;
import android.location.Location;

import app.actions.RequestCallbacks;
import urls.ProjectUrls;
import app.auth.AuthManager;
import app.organization.OrganizationList;
import app.prefs.AppPreferences;
import app.jalnera.SiteUploadResponseCallback;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Loads all the sites that the user has access to and retrieves the details of each site by making further calls internally.
 */
public class RemoteSitesLoader  {
    public final Context context;
    /**
     * Shared by every page and detail callback. The list is delivered when completedCount equals
     * totalCount and lastPageReached is set.
     */
    public AtomicInteger completedCount = new AtomicInteger(0);
    public AtomicInteger totalCount = new AtomicInteger(0);
    public AtomicBoolean lastPageReached = new AtomicBoolean(false);
    public Location location;
    /**
     * Starts true. When false, SiteDetailsCallback adds only sites whose details are null.
     */
    public boolean accepting = true;
    /**
     * Filled by the detail callbacks and handed to onListLoaded as it is.
     */
    public ArrayList<Site> sites;
    public String url;

    /**
     * Receiver of the loaded sites list.
     */
    public interface SitesListCallback {
        /** Sites with their details, or null when the list could not be loaded. */
        void onListLoaded(ArrayList<Site> sites, String error);
    }

    /**
     * Constructor for the RemoteSitesLoader, which loads the remote sites on the backend.
     * @param context The application's context
     * @param location The location of the user
     */
    public RemoteSitesLoader(Context context, Location location) {
        this.context = context;
        this.location = location;
        // start with the first page
        url = ProjectUrls.pagedUrl(ProjectUrls.PROJECT_GROUPS_URL, 1);
        // Here the owner filter is appended to the paged URL with "&".
        OrganizationList.OrganizationData org = AppPreferences.INSTANCE.getOrganization(context);
        if (org != null) {
            // restrict to the organization
            url += "&owner_uuid=" + org.uuid;
        }
        this.sites = new ArrayList<Site>();
    }

    /**
     * Fetch the site localization of the given site.
     * @param callback The callback to be executed when all fetches are done.
     */
    public static void fetchSiteDetails(RemoteSitesLoader loader, SitesListCallback callback, Site site) {
        // Each site gets its own SiteDetailsCallback, which adds it to loader.sites and counts one
        // completion.
        String uuid = site.uuid;
        SiteDetailsCallback cb = new SiteDetailsCallback(loader, site, callback);
        SiteUploadResponseCallback responseCallback = new SiteUploadResponseCallback(cb);

        String url = ProjectUrls.jalneRaUrl(uuid, true);
        // The organization is read again for each site request. Here the owner filter opens the
        // query with "?".
        OrganizationList.OrganizationData org = AppPreferences.INSTANCE.getOrganization(loader.context);
        if (org != null) {
            url += "?owner_uuid=" + org.uuid;
        }
        Logger2.INSTANCE.debug("Sending GET to " + url);
        RequestCallbacks rCall = new RequestCallbacks(url, responseCallback);
        AuthManager.INSTANCE.refreshAccessToken(loader.context, rCall);
    }
}
