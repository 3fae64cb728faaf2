/*
 * Turns each BrasaRoViewModel.ViewState value into a UI action on a BrasaRoActivity: opening a
 * dialog or bottom sheet, opening a web page, starting another activity or a login flow, asking
 * for notification permission, or going back. BrasaRoStateHandler is a one-argument Kotlin
 * function. Its invoke logs the state name, looks up a case number for the state's ordinal in the
 * WhenMappings table, and runs that branch. Most dialog branches keep the new dialog in a field on
 * the activity and attach a dismiss listener built from the activity. The launch-style branches
 * (login, marking screen, demo failure) post NONE to the view model's uiState themselves right
 * after acting.
 */
package com.gardelio.activities.brasaRoActivity;

import logging.Logger2;

import app.ui.actions.SharedCallbacks;
import app.dialog2.LicenseRequiredDialog;
import app.dialog2.SaveErrorDialog;
import app.dialog2.SignupEmailConfirmationDialog;
import analytics.AppScreen;
import analytics.MixpanelEvents;
import analytics.UserAction;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.Window;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;

import app.auth.AuthManager;
import app.core.LocationCallback2;
import cloud.CloudProject;
import app.cloud.projects.ProjectsApi;

import com.gardelio.activities.renteLix.RenteLixActivity;

import app.ixtanix.FixedSizeDialog;
import app.gcp2.GcpCollection;

import kotlin.jvm.functions.Function1;

import java.util.List;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import kotlin.jvm.internal.Lambda;

import app.brasaro.coroutines.ActionClickListener;
import app.brasaro.coroutines.CrsChangeHandler;
import app.brasaro.coroutines.DismissActionListener;
import app.brasaro.coroutines.ResetStateOnDismissC;
import app.brasaro.coroutines.ResetStateOnDismissD;
import app.brasaro.coroutines.ResetStateOnDismissE;
import app.brasaro.coroutines.ResetStateOnDismissF;
import app.brasaro.coroutines.ResetStateOnDismissG;
import app.brasaro.coroutines.ResetStateOnDismissH;

import app.dialog3.DownloadingDialog;
import app.dialog3.LicensesDialog;
import app.project.CloudModel;
import app.project.ProjectStore;
import app.prefs.AppPreferences;
import app.dialogs.ProjectBottomSheet;
import app.sites.Site;
import app.gcp.ui.GcpSelectionDialog;
import app.gcp.ui.LoginOrCreateAccountDialog;
import app.dialog.FailedUploadDialog;
import app.uploaddialog.UploadFailureData;
import urls.AccountUrls;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Unit;
import android.content.pm.PackageManager;
import android.Manifest;

/**
 * A Kotlin Lambda of arity one, so it can be passed wherever a Function1 is expected. Its only
 * argument must be a BrasaRoViewModel.ViewState; any other type fails the cast in invoke with a
 * ClassCastException.
 */
public final class BrasaRoStateHandler extends Lambda implements Function1 {
    /**
     * Set once in the constructor. Every branch reads the dialog fields, view model, launchers and
     * resources it needs from this activity.
     */
    public final BrasaRoActivity activity;

    /**
     * Takes a ViewState, always returns Unit.INSTANCE, and does all its work through side effects
     * on the activity and its view model. A state whose ordinal has no entry in WhenMappings gets
     * case 0, falls to default and does nothing apart from the log line.
     */
    @Override
    public Object invoke(Object o) {
        BrasaRoViewModel.ViewState viewState = (BrasaRoViewModel.ViewState) o;
        Logger2.INSTANCE.log(viewState.name());
        // Indexes the ordinal table, not the enum itself. The case numbers below are the values
        // that WhenMappings stores for each constant, not the ordinals.
        switch (WhenMappings.$SwitchMap$com$gardelio$activities$brasaRoActivity$BrasaRoViewModel$ViewState[viewState.ordinal()]) {
            case -1:
                BrasaRoActivity.refreshProject(this.activity);
                break;
            case 1:
                {
                    BrasaRoActivity activity = this.activity;
                    // The new dialog is stored in activity.saveErrorDialog before the listener is
                    // attached. The show call then reads it back from that field, so both steps
                    // act on the same instance the activity holds.
                    SaveErrorDialog saveErrorDialog = activity.saveErrorDialog = new SaveErrorDialog(activity);
                    ResetStateOnDismissG dismissListener = new ResetStateOnDismissG(activity);
                    AlertDialog alertDialog = saveErrorDialog.dialog;
                    // The inner AlertDialog can be null. In that case no dismiss listener is
                    // attached, but show is still called through the outer SaveErrorDialog.
                    if (alertDialog != null) {
                        alertDialog.setOnDismissListener(dismissListener);
                    }
                    SaveErrorDialog shownDialog = activity.saveErrorDialog;
                    if (shownDialog != null) {
                        shownDialog.show();
                    }
                    break;
                }
            case 2:
                {
                    BrasaRoActivity activity = this.activity;
                    ProjectsApi.ProjectState remoteState;
                    ProjectBottomSheet bottomSheet;
                    // The sheet opens in DETAILED_VIEW for the current project directory's name.
                    // If the remote project state has not been posted yet (getValue is null),
                    // UNKNOWN is passed instead so the sheet always gets a non-null state.
                    bottomSheet = new ProjectBottomSheet(activity.getViewModel().getProjectDirectory().getName(),
                            (remoteState = activity.getViewModel().remoteState.getValue()) == null
                                    ? ProjectsApi.ProjectState.UNKNOWN
                                    : remoteState,
                            activity, ProjectBottomSheet.ViewMode.DETAILED_VIEW, activity.getLoginLauncher(),
                            SharedCallbacks.NO_OP_LISTENER);
                    activity.projectBottomSheet = bottomSheet;
                    // The listener is set on the sheet's own field rather than through a Dialog
                    // API, and is set before show so it is in place for the first dismissal.
                    bottomSheet.dismissListener = new ResetStateOnDismissC(activity);
                    // The fragment manager records the sheet under the tag ModalBottomSheet, so
                    // later code can look it up by that tag.
                    bottomSheet.show(activity.getSupportFragmentManager(), "ModalBottomSheet");
                    break;
                }
            case 3:
                {
                    BrasaRoActivity activity = this.activity;
                    activity.showNoInternetMessage();
                    break;
                }
            case 4:
                {
                    BrasaRoActivity activity = this.activity;
                    CloudModel cloudModel = activity.getViewModel().cloudModel;
                    // cloudModel acts as a late-initialised property: reading it before the view
                    // model has set it throws UninitializedPropertyAccessException instead of
                    // continuing with null.
                    if (cloudModel == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("cloudModel");
                        throw null;
                    }
                    String url;
                    // Linked cloud projects use their stored modelUrl. Otherwise a URL is built
                    // from the account base address, the optional site id and the dataset's cloud
                    // id.
                    if (cloudModel.hasCloudProject()) {
                        CloudProject cloudProject = cloudModel.cloudProject;
                        if (cloudProject != null) {
                            url = cloudProject.modelUrl;
                        } else {
                            url = null;
                        }
                    } else {
                        Site site = cloudModel.metadata.getSite();
                        String siteId;
                        if (site != null) {
                            siteId = Integer.valueOf(site.id).toString();
                        } else {
                            siteId = null;
                        }
                        // The cloud id is turned into text with String.valueOf, so the result is
                        // always a string even when the id is missing. In that case the URL gets
                        // the text null.
                        String datasetId = String.valueOf(cloudModel.metadata.getCloudId());
                        String baseUrl = new StringBuilder().append(AccountUrls.HTTPS_ACCOUNT_BASE).append("/").toString();
                        // Worked example with site id 42 and cloud id 7: base plus "/" then
                        // "site/42/" then "dataset/7/model". Without a site the result is base
                        // plus "/dataset/7/model".
                        url = (siteId != null ? baseUrl + "site/" + siteId + "/" : baseUrl) + "dataset/"
                                + datasetId + "/model";
                    }
                    BrasaRoActivity.openUri(activity, url != null ? Uri.parse(url) : null);
                    break;
                }
            case 5:
                {
                    BrasaRoActivity activity = this.activity;
                    // Only checks that cloudModel has been set and throws if not. The URL opened
                    // below is built only from the fixed account host and does not depend on the
                    // model.
                    if (activity.getViewModel().cloudModel == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("cloudModel");
                        throw null;
                    }
                    BrasaRoActivity.openUri(activity,
                            Uri.parse(new StringBuilder("https://").append(AccountUrls.ACCOUNT_HOST).toString()));
                    break;
                }
            case 6:
                {
                    BrasaRoActivity activity = this.activity;
                    // Creates the login-or-signup dialog for the DETAILED_PROJECT screen, passing
                    // the activity's login launcher, and stores it in activity.loginDialog. The
                    // window is fetched from the new dialog in the same statement.
                    Window window = (activity.loginDialog = new LoginOrCreateAccountDialog(activity,
                            AppScreen.DETAILED_PROJECT, activity.getLoginLauncher())).getWindow();
                    if (window != null) {
                        // Swaps the window's default background for the app's transparent colour,
                        // so only the dialog's own layout is drawn. The same pattern is used for
                        // the licenses, confirmation and downloading dialogs below.
                        window.setBackgroundDrawable(new ColorDrawable(activity.getResources()
                                .getColor(com.gardelio.R.color.transparent, activity.getTheme())));
                    }
                    Dialog dialog = activity.loginDialog;
                    if (dialog != null) {
                        dialog.setOnDismissListener(new ResetStateOnDismissH(activity));
                    }
                    LoginOrCreateAccountDialog loginDialog = activity.loginDialog;
                    if (loginDialog != null) {
                        loginDialog.show();
                    }
                    break;
                }
            case 7:
                {
                    BrasaRoActivity activity = this.activity;
                    BrasaRoViewModel viewModel = activity.getViewModel();
                    // The screen context for the analytics event is resolved from the activity
                    // before logout. The application context is taken from the view model so the
                    // preferences and analytics calls do not hold the activity.
                    AppScreen uiContext = AppScreen.Companion.resolve(activity);
                    Context applicationContext = viewModel.getApplication().getApplicationContext();
                    AuthManager authManager = AuthManager.INSTANCE;
                    // Stored credentials are cleared first, then the LOGIN event is sent, and only
                    // after that is the login intent launched. So the login flow always starts
                    // from a logged-out state.
                    AppPreferences.INSTANCE.logout(applicationContext);
                    new MixpanelEvents().sendUiEvent(UserAction.LOGIN, uiContext, applicationContext);
                    activity.getLoginLauncher().launch(authManager.createLoginIntent(activity), null);
                    // No dialog is left open here to reset the state on dismiss, so uiState is set
                    // back to NONE right after the login activity is launched.
                    activity.getViewModel().uiState.postValue(BrasaRoViewModel.ViewState.NONE);
                    break;
                }
            case 8:
                {
                    BrasaRoActivity activity = this.activity;
                    CloudModel cloudModel = activity.getViewModel().cloudModel;
                    if (cloudModel == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("cloudModel");
                        throw null;
                    }
                    String projectName = cloudModel.projectName;
                    // The failure data uses only the project name from the cloud model. The other
                    // three values are fixed arguments and do not come from a real upload result.
                    UploadFailureData failureData = new UploadFailureData(projectName, -1, false, false);
                    (activity.failedUploadDialog = new FailedUploadDialog(activity, failureData,
                            new LocationCallback2(activity))).show();
                    break;
                }
            case 9:
                {
                    BrasaRoActivity activity = this.activity;
                    Window window = (activity.licensesDialog = new LicensesDialog(activity)).getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(activity.getResources()
                                .getColor(com.gardelio.R.color.transparent, activity.getTheme())));
                    }
                    Dialog dialog = activity.licensesDialog;
                    if (dialog != null) {
                        // Turning off both back-button cancel and outside-touch cancel means the
                        // dialog can only close through its own controls. Only then does the
                        // ResetStateOnDismissF listener attached below run.
                        dialog.setCancelable(false);
                    }
                    Dialog dialog1 = activity.licensesDialog;
                    if (dialog1 != null) {
                        dialog1.setCanceledOnTouchOutside(false);
                    }
                    Dialog dialog2 = activity.licensesDialog;
                    if (dialog2 != null) {
                        dialog2.setOnDismissListener(new ResetStateOnDismissF(activity));
                    }
                    LicensesDialog licensesDialog = activity.licensesDialog;
                    if (licensesDialog != null) {
                        licensesDialog.show();
                    }
                    break;
                }
            case 10:
                {
                    Context context = this.activity;
                    // The close button's click listener is built from the activity context with
                    // the argument 0.
                    ActionClickListener actionClickListener = new ActionClickListener(context, 0);
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context, com.gardelio.R.style.AlertDialogCustom);
                    String string = context.getString(com.gardelio.R.string.project_upload_error_organization_permissions_title);
                    builder.setTitle(string);
                    String string1 = context.getString(com.gardelio.R.string.project_upload_error_organization_permissions);
                    builder.setMessage(string1);
                    builder.setNegativeButton(com.gardelio.R.string.general_close, actionClickListener);
                    // The organization-permission alert cannot be cancelled by back or outside
                    // touch, so the Close button is its only way out. The dialog is built and
                    // shown directly and is not stored on the activity.
                    builder.setCancelable(false);
                    builder.show();
                    break;
                }
            case 11:
                {
                    BrasaRoActivity activity = this.activity;
                    Window window = (activity.confirmAccountDialog = new SignupEmailConfirmationDialog(activity)).getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(activity.getResources()
                                .getColor(com.gardelio.R.color.transparent, activity.getTheme())));
                    }
                    Dialog confirmDialog = activity.confirmAccountDialog;
                    if (confirmDialog != null) {
                        // Like the licenses dialog, the email-confirmation dialog can't be
                        // cancelled or closed by an outside touch. Here dismissal runs a
                        // DismissActionListener built with the activity and 0, not a
                        // ResetStateOnDismiss listener.
                        confirmDialog.setCancelable(false);
                    }
                    Dialog confirmDialog1 = activity.confirmAccountDialog;
                    if (confirmDialog1 != null) {
                        confirmDialog1.setCanceledOnTouchOutside(false);
                    }
                    Dialog confirmDialog2 = activity.confirmAccountDialog;
                    if (confirmDialog2 != null) {
                        confirmDialog2.setOnDismissListener(new DismissActionListener(activity, 0));
                    }
                    SignupEmailConfirmationDialog confirmDialog3 = activity.confirmAccountDialog;
                    if (confirmDialog3 != null) {
                        confirmDialog3.show();
                    }
                    break;
                }
            case 12:
                {
                    BrasaRoActivity activity = this.activity;
                    (activity.licenseRequiredDialog = new LicenseRequiredDialog(activity,
                            LicenseRequiredDialog.LicenseDialogType.UPLOAD)).show();
                    LicenseRequiredDialog licenseRequiredDialog = activity.licenseRequiredDialog;
                    if (licenseRequiredDialog != null) {
                        ResetStateOnDismissE dismissListener = new ResetStateOnDismissE(activity);
                        AlertDialog alertDialog = licenseRequiredDialog.dialog;
                        // Works like the save-error branch: a null inner AlertDialog means no
                        // dismiss listener gets attached.
                        if (alertDialog != null) {
                            alertDialog.setOnDismissListener(dismissListener);
                        }
                    }
                    break;
                }
            case 13:
                {
                    BrasaRoActivity activity = this.activity;
                    // On Android 13 (API 33) and later, if POST_NOTIFICATIONS has not been
                    // granted, this branch only asks for the permission and returns without
                    // starting the upload. On older versions, or once the permission is granted,
                    // it calls startUpload directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                        ActivityResultLauncher<String> launcher = activity.requestNotificationPermissionLauncher;
                        // The permission launcher is also a late-initialised property; using this
                        // state before the activity has set it throws instead of launching.
                        if (launcher == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("requestNotificationPermissionLauncher");
                            throw null;
                        }
                        launcher.launch(Manifest.permission.POST_NOTIFICATIONS, null);
                        break;
                    }
                    activity.startUpload();
                    break;
                }
            case 14:
                {
                    BrasaRoActivity activity = this.activity;
                    // Builds the GCP collection dialog for the current project directory with a
                    // CrsChangeHandler bound to the activity. It is stored in
                    // activity.gcpSelectionDialog, which the later steps in this branch read back.
                    GcpSelectionDialog gcpDialog = activity.gcpSelectionDialog = new GcpSelectionDialog(activity,
                            activity.getViewModel().getProjectDirectory(), new CrsChangeHandler(activity), null);
                    int orientation = activity.getResources().getConfiguration().orientation;
                    // Width and height come from fraction resources. The values can therefore
                    // differ by screen configuration without any code here branching on
                    // orientation.
                    gcpDialog.setFractionsFromResources(com.gardelio.R.fraction.gcp_marking_collection_list_width,
                            com.gardelio.R.fraction.gcp_marking_collection_list_height);
                    Dialog dialog = activity.gcpSelectionDialog;
                    if (dialog != null) {
                        dialog.setOnDismissListener(new ResetStateOnDismissD(activity));
                    }
                    FixedSizeDialog fixedSizeDialog = activity.gcpSelectionDialog;
                    if (fixedSizeDialog != null) {
                        fixedSizeDialog.show();
                    }
                    // The dialog is shown first and filled with collections afterwards. If the
                    // marks loader has not produced a ProjectStore yet, or its entries are null,
                    // the dialog stays open with no collections passed in by this branch.
                    ProjectStore projectStore = activity.getViewModel().marksLoader.getValue();
                    if (projectStore != null) {
                        List<GcpCollection> collections = projectStore.entries;
                        if (collections != null) {
                            GcpSelectionDialog shownDialog = activity.gcpSelectionDialog;
                            if (shownDialog != null) {
                                shownDialog.showCollections(collections);
                            }
                        }
                    }
                    // Clears the processing flag the marking panel's press set (its overlay blocks
                    // the screen) once the dialog is open, separately from the view state.
                    activity.getViewModel().isProcessing.postValue(Boolean.FALSE);
                    break;
                }
            case 15:
                {
                    BrasaRoActivity activity = this.activity;
                    // Starts RenteLixActivity for the same project and then sets uiState back to
                    // NONE, so the marking state is not left pending once the new screen is
                    // launched.
                    Intent intent = new Intent(activity, RenteLixActivity.class);
                    // RenteLixActivity receives the project by directory name under this extra
                    // key.
                    intent.putExtra("renteLixProjectExtra", activity.getViewModel().getProjectDirectory().getName());
                    activity.startActivity(intent);
                    activity.getViewModel().uiState.postValue(BrasaRoViewModel.ViewState.NONE);
                    break;
                }
            case 16:
                {
                    BrasaRoActivity activity = this.activity;
                    // For the demo without a connection, the no-internet message is shown and then
                    // a back press is dispatched. That runs any registered back callbacks and
                    // otherwise finishes the activity.
                    activity.showNoInternetMessage();
                    activity.getOnBackPressedDispatcher().onBackPressed();
                    break;
                }
            case 17:
                {
                    BrasaRoActivity activity = this.activity;
                    Window window = (activity.downloadingDialog = new DownloadingDialog(activity)).getWindow();
                    if (window != null) {
                        window.setBackgroundDrawable(new ColorDrawable(activity.getResources()
                                .getColor(com.gardelio.R.color.transparent, activity.getTheme())));
                    }
                    Dialog downloadDialog = activity.downloadingDialog;
                    if (downloadDialog != null) {
                        // The downloading dialog can't be cancelled by back or outside touch, so
                        // the user can't close it while the demo is loading.
                        downloadDialog.setCancelable(false);
                    }
                    Dialog downloadDialog1 = activity.downloadingDialog;
                    if (downloadDialog1 != null) {
                        downloadDialog1.setCanceledOnTouchOutside(false);
                    }
                    DownloadingDialog downloadDialog2 = activity.downloadingDialog;
                    if (downloadDialog2 != null) {
                        CloudModel cloudModel = activity.getViewModel().cloudModel;
                        if (cloudModel == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("cloudModel");
                            throw null;
                        }
                        // Once the demo's model files are in, the images are downloaded (IMAGE);
                        // before that the model files are (FILE).
                        downloadDialog2.kind = cloudModel.demoReady ? DownloadingDialog.DownloadKind.IMAGE : DownloadingDialog.DownloadKind.FILE;
                        // The preparing status text is set only when the dialog's messageView
                        // field is already non-null. Otherwise the dialog is shown without this
                        // initial text from this branch.
                        if (downloadDialog2.messageView != null) {
                            downloadDialog2.setStatusText(downloadDialog2.getContext().getString(com.gardelio.R.string.project_demo_downloading_preparing));
                        }
                    }
                    DownloadingDialog downloadDialog3 = activity.downloadingDialog;
                    if (downloadDialog3 != null) {
                        // Assigns a new Listener instance with no overridden members to the
                        // dialog.
                        downloadDialog3.listener = new DownloadingDialog.Listener() {
                        };
                    }
                    // Checks the same downloadDialog3 reference as the listener assignment above,
                    // so show is skipped only when the activity has no downloading dialog.
                    if (downloadDialog3 != null) {
                        downloadDialog3.show();
                    }
                    break;
                }
            case 18:
                {
                    BrasaRoActivity activity = this.activity;
                    // A short toast reports the demo download failure, and the state is then set
                    // back to NONE right away, since no dialog stays open here.
                    Toast.makeText(activity, com.gardelio.R.string.project_demo_downloading_failure, Toast.LENGTH_SHORT).show();
                    activity.getViewModel().uiState.postValue(BrasaRoViewModel.ViewState.NONE);
                    break;
                }
            case 19:
                {
                    ComponentActivity activity = this.activity;
                    // A cancelled demo download only dispatches a back press, through the
                    // activity's OnBackPressedDispatcher.
                    activity.getOnBackPressedDispatcher().onBackPressed();
                    break;
                }
            case 20:
                // DEMO_READY refreshes the project through the activity's static refreshProject
                // helper.
                BrasaRoActivity.refreshProject(this.activity);
                break;
            case 21:
                // NONE also refreshes the project, so each time the state is set back to NONE,
                // refreshProject runs if this handler receives that value.
                BrasaRoActivity.refreshProject(this.activity);
                break;
            default:
                break;
        }
        return Unit.INSTANCE;
    }

    /**
     * Arity 1 is passed to Lambda to match the single ViewState argument that invoke expects.
     */
    public BrasaRoStateHandler(BrasaRoActivity activity) {
        super(1);
        this.activity = activity;
    }

    /**
     * Maps each ViewState ordinal to the case number used by the switch in invoke. The table is
     * built once, when the class is first loaded.
     */
    public static final class WhenMappings {
        public static final int[] $SwitchMap$com$gardelio$activities$brasaRoActivity$BrasaRoViewModel$ViewState;

        static {
            // The array has one slot per enum constant, and every slot starts at 0. A constant
            // never assigned below therefore reaches the default branch.
            int[] mapping = new int[BrasaRoViewModel.ViewState.values().length];
            try {
                // Each assignment is wrapped on its own. If a named constant is missing from the
                // enum at runtime, NoSuchFieldError leaves that slot at 0 and the remaining
                // mappings still run.
                mapping[BrasaRoViewModel.ViewState.SAVING_FAILED.ordinal()] = 1;
            } catch (NoSuchFieldError e) {}
            try {
                mapping[BrasaRoViewModel.ViewState.BOTTOM_SHEET.ordinal()] = 2;
            } catch (NoSuchFieldError e) {}
            try {
                mapping[BrasaRoViewModel.ViewState.NO_INTERNET.ordinal()] = 3;
            } catch (NoSuchFieldError e) {}
            try {
                mapping[BrasaRoViewModel.ViewState.OPEN_CLOUD.ordinal()] = 4;
            } catch (NoSuchFieldError e) {}
            try {
                mapping[BrasaRoViewModel.ViewState.OPEN_CLOUD_ACCOUNT.ordinal()] = 5;
            } catch (NoSuchFieldError e) {}
            try {
                mapping[BrasaRoViewModel.ViewState.SIGN_UP.ordinal()] = 6;
            } catch (NoSuchFieldError e) {}
            try {
                mapping[BrasaRoViewModel.ViewState.LOG_IN.ordinal()] = 7;
            } catch (NoSuchFieldError e) {}
            try {
                mapping[BrasaRoViewModel.ViewState.UPLOAD_FAILURE.ordinal()] = 8;
            } catch (NoSuchFieldError e) {}
            try {
                mapping[BrasaRoViewModel.ViewState.LOADING_LICENSE.ordinal()] = 9;
            } catch (NoSuchFieldError e) {}
            try {
                mapping[BrasaRoViewModel.ViewState.UNAUTHORIZED_ROLE.ordinal()] = 10;
            } catch (NoSuchFieldError e) {}
            try {
                mapping[BrasaRoViewModel.ViewState.CONFIRM_ACCOUNT.ordinal()] = 11;
            } catch (NoSuchFieldError e) {}
            try {
                mapping[BrasaRoViewModel.ViewState.LICENSE_REQUIRED.ordinal()] = 12;
            } catch (NoSuchFieldError e) {}
            try {
                mapping[BrasaRoViewModel.ViewState.UPLOAD.ordinal()] = 13;
            } catch (NoSuchFieldError e) {}
            try {
                mapping[BrasaRoViewModel.ViewState.GCP_MARKING_SELECT_COLLECTION.ordinal()] = 14;
            } catch (NoSuchFieldError e) {}
            try {
                mapping[BrasaRoViewModel.ViewState.GCP_MARKING_MARK.ordinal()] = 15;
            } catch (NoSuchFieldError e) {}
            try {
                mapping[BrasaRoViewModel.ViewState.DEMO_NO_INTERNET.ordinal()] = 16;
            } catch (NoSuchFieldError e) {}
            try {
                mapping[BrasaRoViewModel.ViewState.DEMO_DOWNLOAD.ordinal()] = 17;
            } catch (NoSuchFieldError e) {}
            try {
                mapping[BrasaRoViewModel.ViewState.DEMO_FAILED.ordinal()] = 18;
            } catch (NoSuchFieldError e) {}
            try {
                mapping[BrasaRoViewModel.ViewState.DEMO_CANCELED.ordinal()] = 19;
            } catch (NoSuchFieldError e) {}
            try {
                mapping[BrasaRoViewModel.ViewState.DEMO_READY.ordinal()] = 20;
            } catch (NoSuchFieldError e) {}
            try {
                mapping[BrasaRoViewModel.ViewState.NONE.ordinal()] = 21;
            } catch (NoSuchFieldError e) {}
            // Published only after all slots have been filled. The static field holds the finished
            // table from the moment the class finishes loading.
            $SwitchMap$com$gardelio$activities$brasaRoActivity$BrasaRoViewModel$ViewState = mapping;
        }
    }
}
