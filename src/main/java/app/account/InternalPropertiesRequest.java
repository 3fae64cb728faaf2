/*
 * Captures the organization from AppPreferences when constructed. A null site makes
 * InternalPropertiesLoader use the user account URL.
 */
package app.account;

import android.content.Context;

import app.organization.OrganizationList;

import app.prefs.AppPreferences;

public class InternalPropertiesRequest {

    public final Context context;
    /**
     * Read once in the constructor, so later preference changes do not affect this instance.
     */
    public OrganizationList.OrganizationData site = null;

    public InternalPropertiesRequest(Context context) {
        this.context = context;
        this.site = AppPreferences.INSTANCE.getOrganization(context);
    }

    public interface PropertiesRequestListener {}
}
