/*
 * Holds the site list state across showings of the list dialog and publishes it through three
 * LiveData: the adapter, a cancel flag and add-site requests. onAction turns SEARCH, ADD_NEW_SITE
 * and CANCEL into list refreshes or events. showSites sorts a list and creates or refreshes one
 * shared adapter. choose passes a selection to siteListener and then closes the list. sitesData
 * and siteListener must be set first, as SiteListActivity.onCreate does, or these calls throw
 * NullPointerException.
 */
package sitelist;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import app.gcp3.SitesAdapter;

import app.site2.SiteData;

import app.sites.Site;

import app.sites.SiteSorter;

import logging.Logger;




import text.TextNormalizer;

import java.util.ArrayList;

public class SiteListViewModel extends AndroidViewModel {
    public final MutableLiveData<Boolean> cancelEvent = new MutableLiveData<>();
    public final MutableLiveData<SiteData> addSiteEvent = new MutableLiveData<>();
    public final MutableLiveData<SitesAdapter> sitesLiveData = new MutableLiveData<>();
    /**
     * Created once; later showSites calls change it in place instead of posting a new value.
     */
    public SitesAdapter siteAdapter;
    public SiteSelectListener siteListener;
    public SiteListData sitesData;

    public interface SiteSelectListener {
        void onSiteSelected(Site site);
    }

    public enum SiteAction {SEARCH, ADD_NEW_SITE, CANCEL}

    public SiteListViewModel(Application application) {
        super(application);
    }

    public void onAction(SiteAction action, String param) {
        Logger.Dispatcher logger = Logger.logger;
        // Every action is logged by name before it is handled.
        logger.log("SiteCurrentAction: %s", action.name());
        switch (action) {
            case SEARCH:
                if (this.sitesData.sites != null) {
                    String normalize = TextNormalizer.normalize(param).toLowerCase();
                    // Filters a copy, so the full list in sitesData stays intact for later
                    // queries; e.g. the query "North" becomes "north", and sites whose normalized
                    // lower-case names lack it are removed.
                    ArrayList<Site> localSites = new ArrayList<>(this.sitesData.sites);
                    // When the normalized query is empty, no site is filtered out.
                    if (!normalize.equals("")) {
                        localSites.removeIf(new SiteNameFilter(normalize));
                    }
                    showSites(localSites);
                    return;
                }
                return;
            case ADD_NEW_SITE:
                if (this.sitesData.sites == null) {
                    this.sitesData.sites = new ArrayList<>();
                }
                // A site added in the dialog is passed on as the chosen one, and the list closes.
                SiteData siteData = new SiteData(this.sitesData.sites, this::choose);
                // setValue must run on the main thread, where the text watcher and click listeners
                // call this.
                this.addSiteEvent.setValue(siteData);
                return;
            case CANCEL:
                this.cancelEvent.setValue(Boolean.TRUE);
                return;
            default:
                return;
        }
    }

    public final void showSites(ArrayList<Site> sites) {
        ArrayList<Site> sortSitesByDistance = SiteSorter.sortByDistance(sites);
        SitesAdapter sitesAdapter = this.siteAdapter;
        if (sitesAdapter == null) {
            // The first call builds the adapter with the application context, the preselected site
            // and choose as the click callback, then publishes it.
            this.siteAdapter = new SitesAdapter(getApplication().getApplicationContext(), sortSitesByDistance, this.sitesData.selectedSite, this::choose);
            this.sitesLiveData.setValue(this.siteAdapter);
            return;
        }
        sitesAdapter.sites = sortSitesByDistance;
        // A reused adapter checks the site this showing was opened with.
        sitesAdapter.selectedSite = this.sitesData.selectedSite;
        // Redraws the shared adapter; sitesLiveData keeps the same object, so its observers are
        // not called again.
        sitesAdapter.notifyDataSetChanged();
    }

    /** Passes the chosen site on, then closes the list as cancel does. */
    public final void choose(Site site) {
        // siteListener comes from SiteListData; the listener runs before the cancel event closes
        // the list.
        siteListener.onSiteSelected(site);
        this.cancelEvent.setValue(Boolean.TRUE);
    }
}
