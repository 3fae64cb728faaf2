/*
 * Handles the user info result of a login made from the GCP screen. On a 401 code or missing user
 * info it records FAILED through exportJalneRa and starts login again. Otherwise it loads licences
 * into a CrsPickerListener, unless the user has EUM enabled and an organization is stored. In that
 * case it refreshes the access token and fetches that organization, passing the response through
 * OrganizationCallback to a GcpCompletionHandler.
 */
package app.callbacks;

import com.gardelio.activities.GCPActivity;

import java.util.ArrayList;

import analytics.ResultStatus;
import app.actions.CrsPickerListener;
import app.actions.RequestCallbacks;
import app.auth.AuthManager;
import app.auth.UserInfoClient;
import urls.AccountUrls;
import cloud.lorvovel.LicenseManager;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonKt;
import app.math.ChainUtils;
import app.organization.OrganizationCallback;
import app.organization.OrganizationJsonConfig;
import app.organization.OrganizationList;
import app.prefs.AppPreferences;
import kotlin.jvm.functions.Function2;
import checks.Preconditions2;

/**
 * Callback handler for GCP login results.
 */
public final class GcpLoginResultHandler implements Function2 {
    public final GCPActivity activity;

    public GcpLoginResultHandler(GCPActivity activity) {
        this.activity = activity;
    }

    /**
     * o is the user info, which may be null, and o2 is the status code; o2 is unboxed directly, so
     * it must not be null.
     */
    @Override
    public final Object invoke(Object o, Object o2) {
        GCPActivity a = this.activity;
        UserInfoClient.UserInfoData userInfo = (UserInfoClient.UserInfoData) o;
        Integer code = (Integer) o2;
        // A 401 counts as failure even when user info arrived.
        if (code.intValue() != 401 && userInfo != null) {
            OrganizationList.OrganizationData organization = AppPreferences.INSTANCE.getOrganization(a);
            if (!userInfo.isEumEnabled || organization == null) {
                new LicenseManager().loadLicensesWithStatus(new CrsPickerListener(a,
                        userInfo), a);
            } else {
                String organizationsUrl = AccountUrls.ORGANIZATIONS_URL;
                new ArrayList<>();
                String idString = organization.uuid;
                final GcpCompletionHandler gcpCompletionHandler = new GcpCompletionHandler(a, userInfo);
                Preconditions2.checkParameterIsNotNull(idString, "uuid");
                // The organization response is decoded with a Json built from the default
                // configuration plus OrganizationJsonConfig.
                Json json = JsonKt.Json(Json.Default, OrganizationJsonConfig.instance);
                final OrganizationCallback organizationCallback = new OrganizationCallback(gcpCompletionHandler, json);
                // The request URL joins the organizations URL with the uuid; the token refresh
                // receives RequestCallbacks carrying that URL and the organization callback.
                String url = ChainUtils.concat(organizationsUrl, idString);
                AuthManager.INSTANCE.refreshAccessToken(a, new RequestCallbacks(url, organizationCallback));
            }
        } else {
            a.exportJalneRa(ResultStatus.FAILED);
            a.startLogin();
        }
        return null;
    }
}
