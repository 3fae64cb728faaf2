/*
 * Starts the internal properties fetch. It builds an InternalPropertiesRequest, which reads the
 * saved organization, and wraps the caller's PropertiesListener in an
 * InternalFeaturesResultListener. It then picks a URL based on that organization and passes the
 * URL and an InternalFeaturesCallback to AuthManager.refreshAccessToken via RequestCallbacks.
 * Results arrive asynchronously through that callback, not as a return value.
 */
package app.account;

import android.content.Context;

import urls.AccountUrls;
import urls.UserUrls;

import app.actions.InternalFeaturesResultListener;
import app.actions.RequestCallbacks;

import app.auth.AuthManager;

public class InternalPropertiesLoader {

    public final Context context;

    public interface PropertiesListener {
        void onPropertiesLoaded(CreditBalanceData creditBalanceData, boolean hasUnlimitedAllowance, boolean isAutoTopUpEnabled, boolean loaded);
    }

    public InternalPropertiesLoader(Context context) {
        this.context = context;
    }

    public void load(PropertiesListener listener) {
        InternalPropertiesRequest request = new InternalPropertiesRequest(context);

        InternalFeaturesResultListener propertiesRequestListener
                = new InternalFeaturesResultListener(this, listener);

        String url = null;
        // With no stored organization, the URL is the user account URL plus "internal_properties/"
        // with a trailing slash. Otherwise it is the organization uuid path with no trailing
        // slash.
        if (request.site == null) {
            url = UserUrls.userAccountUrl(context) + "internal_properties/";
        } else {
            String permissionsUrl = UserUrls.PERMISSIONS_URL;
            url = AccountUrls.ORGANIZATIONS_URL + request.site.uuid + "/internal_properties";
        }

        AuthManager.INSTANCE.refreshAccessToken(context, new RequestCallbacks(
                url,
                new InternalFeaturesCallback(request, propertiesRequestListener)));
    }
}
