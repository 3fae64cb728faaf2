/*
 * Holds the Context shared by the loading callbacks and the organization list that
 * ListLoadContinuation stores; the list is null until then.
 */
package app.loader;

import android.content.Context;

import java.util.List;

import app.organization.OrganizationList;

public final class ProjectLoadState {
    public final Context context;
    public List<OrganizationList.OrganizationData> organizations;

    public ProjectLoadState(Context context) {
        this.context = context;
    }
}
