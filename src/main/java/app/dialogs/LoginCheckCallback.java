/*
 * Runs after the user-info lookup. It takes the confirmed flag from the user data and decides
 * whether to fetch the saved organization first. With EUM enabled and an organization stored, it
 * refreshes the access token and requests that organization by uuid, and AfterSelectCallback then
 * saves it and loads licences. Otherwise licences load straight away. Both paths end in an
 * UploadResultHandler carrying the confirmed flag.
 */
package app.dialogs;

import android.content.Context;

import java.util.ArrayList;

import app.auth.AuthManager;
import app.auth.UserInfoClient.UserInfoData;
import app.math.ChainUtils;
import app.organization.OrganizationCallback;
import app.organization.OrganizationJsonConfig;
import app.organization.OrganizationList.OrganizationData;
import app.prefs.AppPreferences;
import app.actions.RequestCallbacks;
import urls.AccountUrls;
import cloud.lorvovel.LicenseManager;
import kotlin.jvm.functions.Function2;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonKt;

public final class LoginCheckCallback implements Function2 {
    public final GcpCollectionSheet owner;

    public LoginCheckCallback(GcpCollectionSheet owner) {
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        GcpCollectionSheet owner = this.owner;
        UserInfoData userInfoData = (UserInfoData) obj;
        Integer num2 = (Integer) obj2;
        // False when the user data is null, so a failed lookup is treated the same as an
        // unconfirmed account.
        boolean z2 = userInfoData != null && userInfoData.isConfirmed;
        OrganizationData organization = AppPreferences.INSTANCE.getOrganization(owner.context);
        // All three must hold. For example, EUM enabled but no stored organization takes the
        // direct licence path.
        if (userInfoData != null && userInfoData.isEumEnabled && organization != null) {
            Context context = owner.context;
            String organizationsUrl = AccountUrls.ORGANIZATIONS_URL;
            new ArrayList<>();
            String uuid = organization.uuid;
            AfterSelectCallback afterSelectCallback = new AfterSelectCallback(owner, z2);
            // The parser starts from the default Json configuration and applies
            // OrganizationJsonConfig's settings on top.
            Json p = JsonKt.Json(Json.Default, OrganizationJsonConfig.instance);
            OrganizationCallback organizationListCallback = new OrganizationCallback(afterSelectCallback, p);
            // The request URL is ORGANIZATIONS_URL joined to the stored organization's uuid by
            // ChainUtils.concat.
            String url = ChainUtils.concat(organizationsUrl, uuid);
            // The organization request is carried inside RequestCallbacks, which is handed to the
            // token refresh.
            AuthManager.INSTANCE.refreshAccessToken(context, new RequestCallbacks(url, organizationListCallback));
        } else {
            // The same handler as on the organization path, so the outcome is decided by licences
            // and the confirmed flag either way.
            new LicenseManager().loadLicensesWithStatus(new UploadResultHandler(owner, z2), owner.context);
        }
        return null;
    }
}
