/*
 * Pairs the list of sites with the listener that receives site selection. Equality, hashing and
 * text form cover both fields.
 */
package app.site2;

import sitelist.SiteListViewModel;

import java.util.ArrayList;

import app.sites.Site;

import kotlin.jvm.internal.Intrinsics;

public final class SiteData {

	public ArrayList<Site> sites;
	public SiteListViewModel.SiteSelectListener selectedSiteListener;

	public SiteData(ArrayList<Site> sitesArrayList, SiteListViewModel.SiteSelectListener selectedSiteListener) {
		// The site list must be non-null; the listener may be null, and a null listener counts as
		// 0 in hashCode.
		Intrinsics.checkNotNullParameter(sitesArrayList, "sitesArrayList");
		this.sites = sitesArrayList;
		this.selectedSiteListener = selectedSiteListener;
	}

	public boolean equals(Object other) {
		if (this == other) return true;
		else if (!(other instanceof SiteData)) {
			return false;
		} else {
			SiteData castOther = (SiteData) other;

			// ArrayList equality compares the sites element by element in order, so the same sites
			// in a different order are not equal.
			if (!Intrinsics.areEqual(this.sites, castOther.sites)) {
				return false;
			} else if (!Intrinsics.areEqual(
				this.selectedSiteListener, castOther.selectedSiteListener
			)) {
				return false;
			}
		}

		return true;
	}

	public int hashCode() {
		int result = this.sites.hashCode();
		result = result * 31 + (this.selectedSiteListener == null ? 0 : this.selectedSiteListener.hashCode());
		return result;
	}

	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("SiteData(sitesArrayList=");
		builder.append(this.sites);
		builder.append(", selectedSiteListener=");
		builder.append(this.selectedSiteListener);
		builder.append(')');
		return builder.toString();
	}
}
