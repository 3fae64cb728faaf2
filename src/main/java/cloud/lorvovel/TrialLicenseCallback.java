/*
 * Turns a loaded license list into the outcome of a trial request. A null list reports
 * NO_LICENSE_AVAILABLE with no response. Any other list, empty included, reports SUCCESS with an
 * upload permission built from the stored account and flags under a fixed trial plan name.
 */
package cloud.lorvovel;

import app.account.CreditBalanceData;
import app.uploaddialog.UploadCloudPermissionData;

import cloud.lorvovel.LicenseManager.LicenseStatusCallback;
import cloud.lorvovel.TrialManager.TrialResult;
import cloud.lorvovel.TrialManager.TrialResultCallback;

import com.gardelio.cloud.license.License;

import java.util.List;

public final class TrialLicenseCallback implements LicenseStatusCallback {
    public final TrialManager manager;
    public final TrialResultCallback callback;

    /**
     * Account, active and sharable are fixed at construction and copied into the response
     * unchanged.
     */
    public final CreditBalanceData account;
    public final boolean active;
    public final boolean sharable;

    public TrialLicenseCallback(
        final TrialManager manager,
        final TrialResultCallback callback,

        final CreditBalanceData account,
        final boolean active,
        final boolean sharable
    ) {
        this.manager = manager;
        this.callback = callback;
        this.account = account;
        this.active = active;
        this.sharable = sharable;
    }

    //region LicenseStatusCallback implementation
    @Override
    public void onLicensesLoaded(final boolean isLoggedIn, final boolean hasValidToken, final List<License> licenses) {
        // Only licenses decides the outcome; the login and token flags passed in are not consulted
        // here.
        if (licenses == null) {
            callback.onTrialResult(null, TrialResult.NO_LICENSE_AVAILABLE);
        } else {
            callback.onTrialResult(
                new UploadCloudPermissionData(
                    account,
                    active,
                    sharable,
                    "Skyhub Advanced Trial",
                    licenses
                ),
                TrialResult.SUCCESS
            );
        }
    }
    //endregion LicenseStatusCallback implementation
}
