package app.gcp.ui;

import android.content.Context;

import app.organization.OrganizationList;

import java.util.List;

/**
 * The organizations offered by the account screen's picker and the one currently selected. The
 * selection is replaced when the view model reports a new organization.
 */
public final class OrganizationListAdapter {
    public final Context context;
    public final List<OrganizationList.OrganizationData> items;
    public OrganizationList.OrganizationData selectedItem;

    public OrganizationListAdapter(Context context, List<OrganizationList.OrganizationData> items,
                                   OrganizationList.OrganizationData selectedItem) {
        this.context = context;
        this.items = items;
        this.selectedItem = selectedItem;
    }
}
