package app.gcp.ui;

import android.content.Context;

import app.organization.OrganizationList;
import kotlin.collections.EmptyList;

import java.util.List;

public final class MarkerListHolder {
    public List<OrganizationList.OrganizationData> markers;
    public OrganizationList.OrganizationData marker;
    public OrganizationListAdapter holder;
    /**
     * Labels for the organization picker: the company names, in list order.
     */
    public CharSequence[] codes;

    public MarkerListHolder(Context context, List<OrganizationList.OrganizationData> markers, OrganizationList.OrganizationData marker) {
        this.markers = markers;
        this.marker = marker;
        // A null list is replaced with an empty list for the adapter, but the markers field itself stays
        // null.
        this.holder = new OrganizationListAdapter(context, this.markers == null ? EmptyList.INSTANCE : markers, this.marker);
        List<OrganizationList.OrganizationData> items = this.markers == null ? EmptyList.INSTANCE : markers;
        this.codes = new CharSequence[items.size()];
        for (int i = 0; i < items.size(); i++) {
            this.codes[i] = items.get(i).companyName;
        }
    }
}
