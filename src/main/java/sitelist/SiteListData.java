package sitelist;

import android.location.Location;

import app.sites.Site;

import java.util.ArrayList;

/**
 * What the site list dialog is opened with: the sites to offer (may be null), the site already
 * selected (null for none), where the project lies, and who is told of the chosen site.
 */
public class SiteListData {

    public ArrayList<Site> sites;

    public Site selectedSite;

    public Location projectLocation;

    public SiteListViewModel.SiteSelectListener siteListener;

    public SiteListData(ArrayList<Site> sites, Site selectedSite, Location projectLocation,
                        SiteListViewModel.SiteSelectListener siteListener) {
        this.sites = sites;
        this.selectedSite = selectedSite;
        this.projectLocation = projectLocation;
        this.siteListener = siteListener;
    }
}
