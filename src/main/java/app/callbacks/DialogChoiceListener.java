/*
 * Reacts to an authentication check in one of two ways chosen by kind. For the projects screen it
 * either requests cloud projects through ProjectsApi for the stored organization or, without
 * login, reloads the list on the UI thread. For the project sheet's export it first resets the
 * progress view and then takes one of three paths: report a failed export and show an info dialog,
 * start login again, or show a loading dialog and load licences into a LoadingDialog callback. The
 * first boolean is read as the login state; the second is read only in the export branch, to
 * choose between starting login and loading licences.
 */
package app.callbacks;

import android.view.View;

import com.gardelio.activities.ProjectsActivity;

import java.util.Objects;

import app.auth.AuthManager;
import app.cloud.projects.ProjectsApi;
import cloud.lorvovel.LicenseManager;
import app.controlpoints.LoadingDialog;
import app.core.ListenerAdapter2;
import app.dialogs.ProjectBottomSheet;
import app.organization.OrganizationList;
import app.prefs.AppPreferences;
import logging.Logger2;
import protobuf.NetworkUtils;
import analytics.AnalyticsStatusMapper;
import analytics.AppScreen;
import analytics.MixpanelEvents;
import analytics.ResultStatus;

/**
 * Callback handler for authentication checks; {@code kind} selects the screen that is handled.
 */
public final class DialogChoiceListener implements AuthManager.AuthCheckCallback {
    /**
     * Selects the payload type: 0 means a ProjectsActivity, any other value a ProjectBottomSheet (export); a
     * mismatched pair fails on the cast.
     */
    public final int kind;
    /**
     * The screen object this callback acts on. Its runtime type must match kind, because
     * onAuthChecked casts it without checking.
     */
    public final Object payload;

    public DialogChoiceListener(Object data, int kind) {
        this.kind = kind;
        this.payload = data;
    }

    /**
     * Both branches read boolVal1 as the login flag; boolVal2 is read only after export login
     * succeeds.
     */
    @Override
    public final void onAuthChecked(boolean boolVal1, boolean boolVal2) {
        switch (kind) {
            case 0: {
                ProjectsActivity proj5 = (ProjectsActivity) payload;
                Objects.requireNonNull(proj5);
                boolean loggedIn5 = boolVal1;
                if (loggedIn5) {
                    OrganizationList.OrganizationData orgData = AppPreferences.INSTANCE.getOrganization(proj5);
                    // Cloud projects are requested with the organization stored in preferences for
                    // this activity, and ListenerAdapter2 receives the result on the same
                    // activity.
                    new ProjectsApi(null, proj5, orgData).loadProjects(
                        new ListenerAdapter2(proj5));
                } else {
                    // Without login only the local projects are listed.
                    proj5.runOnUiThread(proj5::reloadProjectList);
                }
                break;
            }
            default: {
                ProjectBottomSheet sheet = (ProjectBottomSheet) payload;
                // The progress indicator is hidden and the layout made fully opaque before any
                // branch runs, so the sheet's export area is reset whatever the outcome.
                sheet.exportProgress.setVisibility(View.INVISIBLE);
                sheet.exportLayout.setAlpha(1f);
                boolean loggedIn13 = boolVal1;
                if (!loggedIn13) {
                    sheet.showInfoDialog(AppScreen.EXPORT_ALL);
                    // A new MixpanelEvents replaces any tracker already on the sheet before the
                    // failed export is sent with processing status NONE.
                    sheet.eventTracker = new MixpanelEvents();
                    sheet.eventTracker.sendExportProjectEvent(
                            sheet.projectId, ResultStatus.FAILED,
                            AnalyticsStatusMapper.ProcessingStatus.NONE, false, sheet.context);
                } else {
                    boolean hasLicense = boolVal2;
                    if (!hasLicense) {
                        Logger2.logger.info("Login Workflow: authorizeAndLogin launched from BottomSheetDialog - Export", new Object[0]);
                        // Logged in but with the second flag false: login is started again instead
                        // of loading licences.
                        sheet.startLogin();
                    } else {
                        // The loading dialog is shown before the licence request;
                        // LoadingDialog(sheet, 5) then receives the licence list in both the
                        // offline and the online branch.
                        ProjectBottomSheet.showLoadingDialog(sheet);
                        LicenseManager licenseManager = new LicenseManager();
                        // The licence load goes through the sheet's licence callback (export right
                        // required) both offline and online.
                        if (!NetworkUtils.isOnline(sheet.context)) {
                            licenseManager.loadLicensesWithStatus(new LoadingDialog(sheet, 5), sheet.context);
                        } else {
                            licenseManager.loadLicensesWithStatus(
                                    new LoadingDialog(sheet, 5),
                                    sheet.context);
                        }
                    }
                }
                break;
            }
        }
    }
}
