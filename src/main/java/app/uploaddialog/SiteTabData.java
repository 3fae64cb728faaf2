/*
 * Holds the site tab's state: two loading flags, the list of candidate sites and the selected
 * site, with equality and hashing over all four fields.
 */
package app.uploaddialog;

import java.util.ArrayList;

import app.sites.Site;

import checks.Preconditions2;
public final class SiteTabData {
    public boolean isLoadingNearestSite;
    public boolean isLoadingAssignedSiteLocalisation;
    public ArrayList<Site> sitesList;
    public Site selectedSite;

    public SiteTabData(boolean isLoadingNearestSite, boolean isLoadingAssignedSiteLocalisation, ArrayList<Site> sitesList, Site selectedSite) {
        this.isLoadingNearestSite = isLoadingNearestSite;
        this.isLoadingAssignedSiteLocalisation = isLoadingAssignedSiteLocalisation;
        // Keeps the list that is passed in.
        this.sitesList = sitesList;
        this.selectedSite = selectedSite;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SiteTabData)) {
            return false;
        }
        SiteTabData other = (SiteTabData) o;
        // Both the list and the selected site may be null. Because the list is held by reference,
        // adding or removing sites through another holder changes this object's equals and
        // hashCode. An instance used as a map key, or compared with an earlier snapshot, can then
        // stop matching.
        return this.isLoadingNearestSite == other.isLoadingNearestSite && this.isLoadingAssignedSiteLocalisation == other.isLoadingAssignedSiteLocalisation && Preconditions2.areEqual(this.sitesList, other.sitesList) && Preconditions2.areEqual(this.selectedSite, other.selectedSite);
    }

    @Override
    public int hashCode() {
        int hash = (this.isLoadingNearestSite ? 1 : 0) * 31;
        hash = (hash + (this.isLoadingAssignedSiteLocalisation ? 1 : 0)) * 31;
        ArrayList<Site> arrayList = this.sitesList;
        // The list's hash depends on each Site element's hashCode and on their order. A null list
        // or a null selected site contributes 0.
        hash = (hash + (arrayList == null ? 0 : arrayList.hashCode())) * 31;
        Site site = this.selectedSite;
        return hash + (site != null ? site.hashCode() : 0);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("SiteTabData(isLoadingNearestSite=");
        builder.append(this.isLoadingNearestSite);
        builder.append(", isLoadingAssignedSiteLocalisation=");
        builder.append(this.isLoadingAssignedSiteLocalisation);
        builder.append(", sitesList=");
        builder.append(this.sitesList);
        builder.append(", selectedSite=");
        builder.append(this.selectedSite);
        builder.append(')');
        return builder.toString();
    }
}
