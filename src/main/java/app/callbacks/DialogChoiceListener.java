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
import app.site.SiteAddCallback;
import app.logging.Logger2;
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
     * Selects the payload type: 0 means a ProjectsActivity, any other value an ExportCallback; a
     * mismatched pair fails on the cast.
     */
    public final int kind;
    public final Object payload;

    public DialogChoiceListener(Object data, int kind) {
        this.kind = kind;
        this.payload = data;
    }

    /**
     * Both cases are gated by the first flag; only the export case reads the second.
     */
    @Override
    public final void onAuthChecked(boolean boolVal1, boolean boolVal2) {
        switch (kind) {
            case 0: {
                ProjectsActivity proj5 = (ProjectsActivity) payload;
                Objects.requireNonNull(proj5);
                boolean loggedIn5 = boolVal1;
                // If the first flag is set, projects load for the stored organization; otherwise
                // work is handed to the UI thread.
                if (loggedIn5) {
                    OrganizationList.OrganizationData orgData = AppPreferences.INSTANCE.getOrganization(proj5);
                    new ProjectsApi(null, proj5, orgData).loadProjects(
                        new ListenerAdapter2(proj5));
                } else {
                    proj5.runOnUiThread(new androidx.activity.g(proj5, 5));
                }
                break;
            }
            default: {
                ProjectBottomSheet.ExportHandler.ExportCallback ec = (ProjectBottomSheet.ExportHandler.ExportCallback) payload;
                // Progress is hidden and the export layout is restored to full opacity before any
                // branch, so every outcome resets the sheet.
                ec.holder.sheet.exportProgress.setVisibility(View.INVISIBLE);
                ec.holder.sheet.exportLayout.setAlpha(1f);
                boolean loggedIn13 = boolVal1;
                if (!loggedIn13) {
                    ec.holder.sheet.showInfoDialog(AppScreen.EXPORT_ALL);
                    // A new MixpanelEvents replaces the sheet's tracker before the failure event
                    // is sent.
                    ec.holder.sheet.eventTracker = new MixpanelEvents();
                    ec.holder.sheet.eventTracker.sendProjectCaptureEvent(
                            ec.holder.sheet.projectId, ResultStatus.FAILED,
                            AnalyticsStatusMapper.ProcessingStatus.NONE, false, ec.holder.sheet.context);
                } else {
                    boolean hasLicense = boolVal2;
                    // If the second flag is false, login starts instead of a license load.
                    if (!hasLicense) {
                        Logger2.logger.info("Login Workflow: authorizeAndLogin launched from BottomSheetDialog - Export", new Object[0]);
                        ec.holder.sheet.startLogin();
                    } else {
                        ProjectBottomSheet.showLoadingDialog(ec.holder.sheet);
                        LicenseManager licenseManager = new LicenseManager();
                        // The same license load gets a different callback when offline than when
                        // online.
                        if (!NetworkUtils.isOnline(ec.holder.sheet.context)) {
                            licenseManager.loadLicensesWithStatus(new SiteAddCallback(ec), ec.holder.sheet.context);
                        } else {
                            licenseManager.loadLicensesWithStatus(
                                    new LoadingDialog(ec, 5),
                                    ec.holder.sheet.context);
                        }
                    }
                }
                break;
            }
        }
    }
}
