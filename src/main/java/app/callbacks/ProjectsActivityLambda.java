/*
 * Kotlin two-argument callback with two uses chosen by code. Code 0 handles the fetched
 * organization for ProjectsActivity's upload; any other code stores the user's UUID in the default
 * shared preferences. The second argument is ignored, and null is always returned.
 */
package app.callbacks;

import android.preference.PreferenceManager;

import android.content.Context;

import com.gardelio.activities.ProjectsActivity;
import app.auth.UserInfoClient.UserInfoData;
import cloud.lorvovel.TrialManager;
import kotlin.jvm.functions.Function2;
import app.organization.OrganizationList.OrganizationData;
import app.organization.OrganizationList.Role;
import app.prefs.AppPreferences;

public final class ProjectsActivityLambda implements Function2 {

    public final int action;
    public final Object context;

    public ProjectsActivityLambda(final Context context, final int action) {
        super();
        this.action = action;
        this.context = context;
    }

    @Override
    public final Object invoke(
            final Object p0,
            final Object p1
    ) {
        switch (action) {
            case 0: {
                ProjectsActivity activity = (ProjectsActivity) this.context;
                OrganizationData organization = (OrganizationData) p0;
                AppPreferences.INSTANCE.saveOrganization(organization, activity);
                // A null organization is still saved but is not treated as READER, so it goes on
                // to the trial check; a READER gets the permission error on the UI thread.
                if (organization != null && organization.role == Role.READER) {
                    activity.runOnUiThread(new ProjectsActivityErrorTask(activity, 1));
                } else {
                    // The trial check's result goes to ProjectsActivityUploadListener, which
                    // either opens the upload or shows why it cannot.
                    new TrialManager(activity).checkTrialAvailability(new ProjectsActivityUploadListener(activity));
                }
                return null;
            }
            default: {
                Context context = (Context) this.context;
                UserInfoData userInfo = (UserInfoData) p0;
                // apply writes asynchronously; userInfo is dereferenced, so a null p0 throws here.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString(AppPreferences.FILE_PREF_USER_UUID, userInfo.uuid).apply();
                return null;
            }
        }
    }
}
