/*
 * Entry point for trial and license checks tied to one Android context. loadLicensesWhenLoggedIn
 * runs a login check that ActionCallback with kind 0 follows up. checkTrialAvailability fetches
 * the current user and lets TrialAvailabilityHandler carry the check on. Both report through a
 * TrialResultCallback.
 */
package cloud.lorvovel;

import android.content.Context;

import app.actions.RequestCallbacks;
import app.auth.AuthManager;
import app.auth.UserInfoClient;
import app.uploaddialog.UploadCloudPermissionData;
import urls.AccountUrls;

public class TrialManager {
    public Context context;

    /**
     * Outcomes passed to TrialResultCallback; in the code here only SUCCESS comes with a response
     * object, and every other value comes with null.
     */
    public enum TrialResult {
        NOT_LOGGED_IN,
        INVALID_TOKEN,
        NOT_CONFIRMED_EMAIL,
        NO_LICENSE_AVAILABLE,
        SUCCESS
    }

    public interface TrialResultCallback {
        void onTrialResult(UploadCloudPermissionData response, TrialResult responseType);
    }

    public TrialManager(final Context context) {
        this.context = context;
    }

    public void loadLicensesWhenLoggedIn(final TrialResultCallback callback) {
        AuthManager.INSTANCE.checkLogin(context, new ActionCallback(this, callback, 0));
    }

    /**
     * Ends a trial check whose licences could not be fetched or grant no upload; no response is given.
     */
    public final void onCheckFailed(final TrialResultCallback callback) {
        callback.onTrialResult(null, TrialResult.NO_LICENSE_AVAILABLE);
    }

    public final void checkTrialAvailability(final TrialResultCallback callback) {
        RequestCallbacks trialChecks = new RequestCallbacks(
            AccountUrls.CURRENT_USER_URL,
            new UserInfoClient.UserInfoCallback(new TrialAvailabilityHandler(this, callback))
        );
        AuthManager.INSTANCE.enqueue(context, trialChecks);
    }
}
