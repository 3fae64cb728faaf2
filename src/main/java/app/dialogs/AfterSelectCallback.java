/*
 * Runs after an organization has been picked or fetched. It stores the organization in
 * AppPreferences and then loads licences with their status. The result goes to an
 * UploadResultHandler that carries the retry flag given to this callback.
 */
package app.dialogs;

import app.organization.OrganizationList.OrganizationData;
import app.prefs.AppPreferences;
import cloud.lorvovel.LicenseManager;
import kotlin.jvm.functions.Function2;

public final class AfterSelectCallback implements Function2 {
    public final GcpCollectionSheet owner;
    public final boolean retry;

    public AfterSelectCallback(GcpCollectionSheet owner, boolean retry) {
        this.owner = owner;
        this.retry = retry;
    }

    @Override
    public final Object invoke(Object orgData, Object licensesError) {
        GcpCollectionSheet owner = this.owner;
        boolean retry = this.retry;
        OrganizationData organizationData = (OrganizationData) orgData;
        licensesError = (Integer) licensesError;

        // The organization is saved before licences are requested. The second argument is cast to
        // Integer, but no branch depends on it.
        AppPreferences.INSTANCE.saveOrganization(organizationData, owner.context);

         new LicenseManager().loadLicensesWithStatus(new UploadResultHandler(owner, retry), owner.context);


        return null;
    }
}
