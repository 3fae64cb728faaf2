/*
 * Second stage of a trial request once group permission is known. It fetches the user's trial
 * records and, through TrialStatusCallback and AdvancedTrialCallback, reports SUCCESS with an
 * upload permission whose plan name depends on both answers. The account, flags and licenses given
 * at construction pass through unchanged to the response.
 */
package cloud.lorvovel;

import app.account.CreditBalanceData;
import app.actions.RequestCallbacks;
import app.auth.AuthManager;
import app.prefs.AppPreferences;
import urls.UserUrls;

import cloud.lorvovel.TrialManager.TrialResultCallback;
import cloud.lorvovel.TrialStateHolder.TrialStateListener;

import com.gardelio.cloud.license.License;

import java.util.List;

public final class TrialStartRequest implements TrialStateListener {
    public final TrialManager manager;
    public final CreditBalanceData account;
    public final boolean active;
    public final boolean sharable;
    public final List<License> licenses;
    public final TrialResultCallback callback;

    public TrialStartRequest(
        final TrialManager manager,
        final CreditBalanceData account,
        final boolean active,
        final boolean sharable,
        final List<License> licenses,
        final TrialResultCallback callback
    ) {
        this.manager = manager;
        this.account = account;
        this.active = active;
        this.sharable = sharable;
        this.licenses = licenses;
        this.callback = callback;
    }

    //region TrialStartRequest implementation
    public final void requestTrial(final boolean isEligible) {
        // Both bases end in a space, so the Trial suffix added later reads as a separate word. An
        // eligible user with an active trial gets the base followed by Advanced Trial; one who is
        // neither gets the short base alone.
        String baseName = isEligible ? "Skyhub Advanced " : "Skyhub ";

        final ContextHolder contextHolder = new ContextHolder(manager.context);
        AuthManager.INSTANCE.enqueue(
            contextHolder.context,
            new RequestCallbacks(
                UserUrls.API_BASE + "trials/user/" + AppPreferences.INSTANCE.getUserUuid(manager.context),
                new TrialStatusCallback(
                    contextHolder,
                    new AdvancedTrialCallback(
                        account,
                        active,
                        sharable,
                        baseName,
                        licenses,
                        callback
                    )
                )
            )
        );
    }
    //endregion TrialStartRequest implementation
}
