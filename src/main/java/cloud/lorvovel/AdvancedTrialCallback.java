/*
 * Builds the final upload permission response once the trial status is known. It carries forward
 * the account, flags and licenses gathered earlier, and adds a suffix to the plan name when the
 * result is true; the outcome is always reported as SUCCESS.
 */
package cloud.lorvovel;

import app.account.CreditBalanceData;
import app.uploaddialog.UploadCloudPermissionData;

import cloud.lorvovel.ContextHolder.BooleanCallback;
import cloud.lorvovel.TrialManager.TrialResult;
import cloud.lorvovel.TrialManager.TrialResultCallback;

import com.gardelio.cloud.license.License;

import java.util.List;

public final class AdvancedTrialCallback implements BooleanCallback {
    public final CreditBalanceData account;

    public final boolean active;
    public final boolean sharable;

    public final String baseName;
    public final List<License> licenses;

    public final TrialResultCallback callback;

    public AdvancedTrialCallback(
        final CreditBalanceData account,
        final boolean active,
        final boolean sharable,
        final String baseName,
        final List<License> licenses,
        final TrialResultCallback callback
    ) {
        this.account = account;
        this.active = active;
        this.sharable = sharable;
        this.baseName = baseName;
        this.licenses = licenses;
        this.callback = callback;
    }

    @Override
    public void onResult(final boolean isEligible) {
        // A true result appends "Trial" directly to baseName, so a base ending in a space such as
        // "Plan " becomes "Plan Trial"; false keeps the base unchanged.
        final UploadCloudPermissionData response = new UploadCloudPermissionData(
            account,
            active,
            sharable,
            isEligible ? baseName + "Trial" : baseName,
            licenses
        );

        callback.onTrialResult(response, TrialResult.SUCCESS);
    }
}
