package app.gcp.ui;

import android.content.Context;

import app.organization.OrganizationList;
import zh.q_2;

import java.util.List;

public final class MarkerListHolder {
    public List<OrganizationList.OrganizationData> markers;
    public OrganizationList.OrganizationData marker;
    public OrganizationListAdapter holder;

    public MarkerListHolder(Context context, List<OrganizationList.OrganizationData> markers, OrganizationList.OrganizationData marker) {
        this.markers = markers;
        this.marker = marker;
        // A null list is replaced with q_2.s for the adapter, but the markers field itself stays
        // null.
        this.holder = new OrganizationListAdapter(context, this.markers == null ? q_2.s : markers, this.marker);
    }
}
