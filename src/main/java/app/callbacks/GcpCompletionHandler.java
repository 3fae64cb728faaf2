/*
 * Kotlin two-argument callback that receives the user's organization for GCPActivity and stores it
 * in the app preferences. It then loads licences with their status and hands the result to a
 * CrsPickerListener built from the activity and the user data. The second argument is ignored, and
 * the result is always null.
 */
package app.callbacks;

import app.actions.CrsPickerListener;
import app.auth.UserInfoClient.UserInfoData;
import cloud.lorvovel.LicenseManager;
import kotlin.jvm.functions.Function2;
import app.organization.OrganizationList.OrganizationData;
import app.prefs.AppPreferences;
import com.gardelio.activities.GCPActivity;

public final class GcpCompletionHandler implements Function2 {

    public final GCPActivity activity;
    public final UserInfoData callback;

    public GcpCompletionHandler(
            final GCPActivity activity,
            final UserInfoData callback
    ) {
        super();
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final Object invoke(
            final Object p0,
            final Object p1
    ) {
        GCPActivity activity = this.activity;
        UserInfoData callback = this.callback;
        // p0 is cast without a check, and a null organization is passed to saveOrganization as is.
        OrganizationData organization = (OrganizationData) p0;
        AppPreferences.INSTANCE.saveOrganization(organization, activity);
        new LicenseManager().loadLicensesWithStatus(new CrsPickerListener(activity, callback), activity);
        return null;
    }
}
