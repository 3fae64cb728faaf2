package app.project;

import analytics.AppScreen;
import app.actions.RequestCallbacks;
import app.auth.AuthManager;
import app.dialogs.ProjectBottomSheet;
import app.dialogs.ReaderStateCallback;
import app.dialogs.UploadSheetCallback;
import app.organization.OrganizationCallback;
import app.organization.OrganizationJsonConfig;
import app.organization.OrganizationList;
import app.prefs.AppPreferences;
import cloud.lorvovel.TrialManager;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonKt;
import logging.Logger2;
import urls.AccountUrls;

/**
 * Result of the account check, selected by kind. Kind 1 is the upload row of a
 * ProjectBottomSheet: without login the login dialog opens, without a valid token login starts,
 * and otherwise the organization role and then the licences are checked. Only a licence check that
 * reports SUCCESS to UploadSheetCallback starts the upload.
 */
public final class AuthRefreshCallback implements AuthManager.AuthCheckCallback {
    public final Object owner;
    public final int kind;

    public AuthRefreshCallback(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onAuthChecked(boolean isLoggedIn, boolean hasValidToken) {
        // Kind 1 is the only kind in use.
        ProjectBottomSheet sheet = (ProjectBottomSheet) this.owner;
        if (!isLoggedIn) {
            sheet.showInfoDialog(AppScreen.UPLOAD);
        } else if (!hasValidToken) {
            Logger2.INSTANCE.log("Login Workflow: authorizeAndLogin launched from BottomSheetDialog - Upload", new Object[0]);
            sheet.startLogin();
        } else {
            // As for the upload from the projects list: without an organization the licences are
            // loaded at once; with one, its record is fetched first and ReaderStateCallback checks
            // the role before loading the licences.
            // The loading dialog stays until a result of these checks closes it.
            ProjectBottomSheet.showLoadingDialog(sheet);
            OrganizationList.OrganizationData organization = AppPreferences.INSTANCE.getOrganization(sheet.context);
            if (organization == null) {
                new TrialManager(sheet.context).loadLicensesWhenLoggedIn(new UploadSheetCallback(sheet));
                return;
            }
            Json deserializer = JsonKt.Json(Json.Default, OrganizationJsonConfig.instance);
            OrganizationCallback organizationCallback = new OrganizationCallback(new ReaderStateCallback(sheet), deserializer);
            AuthManager.INSTANCE.refreshAccessToken(sheet.context,
                    new RequestCallbacks(AccountUrls.ORGANIZATIONS_URL + organization.uuid, organizationCallback));
        }
    }
}
