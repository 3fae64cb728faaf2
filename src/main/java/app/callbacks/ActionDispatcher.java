/*
 * Runs one of six back-press actions chosen by actionId, each casting target to the type that
 * branch expects and acting on it. The actions open the create-GCP screen, push a view state into
 * a project view model, swap a GCP sheet for a dialog, or start sign-in from the account dialog.
 * The pair given to the constructor must match, because a target of the wrong class makes the cast
 * in onPress throw ClassCastException. Any actionId outside 0 to 5 falls to the default branch,
 * which treats target as a SettingsDialog.
 */
package app.callbacks;

import app.account2.AccountDialogFragment;
import app.account2.AccountViewModel;
import analytics.AppScreen;
import analytics.ResultStatus;
import app.auth.AuthManager;
import checks.Preconditions2;
import com.gardelio.activities.GCPActivity;
import com.gardelio.activities.brasaRoActivity.BrasaRoActivity;
import com.gardelio.activities.brasaRoActivity.BrasaRoViewModel;
import app.dialogs.GcpActionSheet;
import app.dialogs.GcpCollectionSheet;
import app.gcp.ui.EditLocalizationDialog;
import app.privacy.PrivacyOrLoginAction;
import protobuf.NetworkUtils;
import app.project3d.BrasaRo3dFragment;
import kotlin.reflect.KProperty;
import app.dialog2.SiteCalculationResultDialog;
import app.settings.SettingsDialog;
import ui.BackPressListener;
import app.ixtanix.FixedSizeDialog;

import java.util.Objects;

// actionId selects which callback body runs against target
public final class ActionDispatcher implements BackPressListener {
    /**
     * Fixed at construction, so one instance always runs the same branch of onPress.
     */
    public final int actionId;
    public final Object target;

    public ActionDispatcher(Object target, int actionId) {
        this.actionId = actionId;
        this.target = target;
    }

    /**
     * Each branch returns straight after its work, so exactly one action runs per press.
     */
    @Override
    public final void onPress() {
        switch (this.actionId) {
            case 0:
                ((GCPActivity) this.target).openCreateGcpActivity();
                return;
            case 1:
                BrasaRoActivity projectActivity = (BrasaRoActivity) this.target;
                int state = BrasaRoActivity.INITIAL_STATE;
                Preconditions2.checkParameter(projectActivity, "this$0");
                // Only the project view model's state changes here, to BOTTOM_SHEET, set with
                // setValue.
                projectActivity.getViewModel().uiState.setValue(BrasaRoViewModel.ViewState.BOTTOM_SHEET);
                return;
            case 2:
                BrasaRo3dFragment fragment = (BrasaRo3dFragment) this.target;
                Preconditions2.checkParameter(fragment, "this$0");
                // The 3D fragment's view model is moved to OPEN_CLOUD_ACCOUNT with postValue
                // rather than setValue.
                fragment.getViewModel().uiState.postValue(BrasaRoViewModel.ViewState.OPEN_CLOUD_ACCOUNT);
                return;
            case 3:
                GcpCollectionSheet collectionSheet = (GcpCollectionSheet) this.target;
                // The edit dialog is built from the sheet's context and shown first. Only then is
                // the sheet dismissed.
                // The answer is reported as the sheet's edit-site-localization event.
                new EditLocalizationDialog(collectionSheet.context, confirmed -> collectionSheet.editJalneRa(confirmed ? ResultStatus.SUCCESS : ResultStatus.CANCELED)).showEditDialog();
                collectionSheet.dismiss();
                return;
            case 4:
                GcpActionSheet actionSheet = (GcpActionSheet) this.target;
                Objects.requireNonNull(actionSheet);
                // The result dialog takes the action sheet's context and collection name, so both
                // must be set on the sheet before the press.
                FixedSizeDialog fixedSizeDialog = new SiteCalculationResultDialog(actionSheet.context, actionSheet.collectionName);
                // The same boxed 0.85 is given for both fractions.
                Float valueOf = Float.valueOf(0.85f);
                fixedSizeDialog.setFractions(valueOf, valueOf);
                fixedSizeDialog.show();
                // As in case 3, the sheet is dismissed only after the new dialog is shown.
                actionSheet.dismiss();
                return;
            case 5:
                AccountDialogFragment accountDialog = (AccountDialogFragment) this.target;
                KProperty<Object>[] properties = AccountDialogFragment.delegatedProperties;
                Preconditions2.checkParameter(accountDialog, "this$0");
                AccountViewModel viewModel = accountDialog.getViewModel();
                // The screen is resolved from the fragment's activity, while ActionRunner's
                // account branch resolves it from the fragment's context.
                AppScreen screen = AppScreen.Companion.resolve(accountDialog.getActivity());
                Objects.requireNonNull(viewModel);
                Preconditions2.checkParameter(screen, "uiContext");
                // With no connection, the view model's auth state becomes NO_INTERNET and no flow
                // starts. Otherwise startAuthFlow runs with a PrivacyOrLoginAction built from the
                // view model, the resolved screen and 1.
                if (!NetworkUtils.isConnected(viewModel.getApplication().getApplicationContext())) {
                    viewModel.authState.postValue(AccountViewModel.AccountState.NO_INTERNET);
                } else {
                    AuthManager.INSTANCE.startAuthFlow(viewModel.getApplication().getApplicationContext(), new PrivacyOrLoginAction(viewModel, screen, 1));
                }
                return;
            default:
                ((SettingsDialog) this.target).dismiss();
                return;
        }
    }
}
