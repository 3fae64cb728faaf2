/*
 * Runs one of six back-press actions picked by actionId against target, in the same shape as
 * ActionDispatcher but with a different set. The actions open the create-GCP screen, go back from
 * the site calculation screen, or mark a project save as failed. They can also reset the 3D
 * minimap, show a non-cancelable output dialog over a GCP sheet, or start the account flow. Each
 * branch casts target to its own type, so a mismatched pair throws ClassCastException. Every
 * actionId other than 0 to 4 runs the account branch, which expects an AccountDialogFragment.
 */
package app.callbacks;

import android.graphics.drawable.ColorDrawable;
import android.opengl.GLSurfaceView;
import android.view.View;

import app.account2.AccountDialogFragment;
import app.account2.AccountViewModel;
import app.actions.ListenerDispatcher;
import analytics.AppScreen;
import app.auth.AuthManager;
import checks.Preconditions2;
import com.gardelio.R;
import com.gardelio.activities.GCPActivity;
import com.gardelio.activities.GCPSiteCalculationActivity;
import com.gardelio.activities.brasaRoActivity.BrasaRoActivity;
import com.gardelio.activities.brasaRoActivity.BrasaRoViewModel;
import app.core.CallbackAdapter;
import app.dialogs.GcpCollectionSheet;
import app.dialogs.OutputDialog;
import protobuf.NetworkUtils;
import app.project3d.BrasaRo3dFragment;
import kotlin.reflect.KProperty;
import com.gardelio.opengl.minimap.MiniMap;
import ui.BackPressListener;

import java.util.Objects;

public final class ActionRunner implements BackPressListener {
    /**
     * Chooses the branch in onPress and is set once in the constructor.
     */
    public final int actionId;
    public final Object target;

    public ActionRunner(Object target, int actionId) {
        this.actionId = actionId;
        this.target = target;
    }

    @Override
    public final void onPress() {
        switch (this.actionId) {
            case 0:
                ((GCPActivity) this.target).openCreateGcpActivity();
                return;
            case 1:
                ((GCPSiteCalculationActivity) this.target).onBackPressed();
                return;
            case 2:
                BrasaRoActivity projectActivity = (BrasaRoActivity) this.target;
                int state = BrasaRoActivity.INITIAL_STATE;
                Preconditions2.checkParameter(projectActivity, "this$0");
                // Only the view state changes, set synchronously to SAVING_FAILED with setValue.
                projectActivity.getViewModel().uiState.setValue(BrasaRoViewModel.ViewState.SAVING_FAILED);
                return;
            case 3:
                BrasaRo3dFragment fragment = (BrasaRo3dFragment) this.target;
                Preconditions2.checkParameter(fragment, "this$0");
                // The reset control is re-enabled at full opacity and then hidden, so when it is
                // shown again it starts usable instead of dimmed or disabled.
                View view = fragment.getBinding().resetMinimapLayout;
                Preconditions2.checkValue(view, "binding.constraintlayout…iledProject3dResetMinimap");
                view.setEnabled(true);
                view.setAlpha(1f);
                fragment.getBinding().resetMinimapLayout.setVisibility(View.INVISIBLE);
                GLSurfaceView gLSurfaceView = fragment.getBinding().surfaceviewBrasaRo3dMinimap;
                Preconditions2.checkValue(gLSurfaceView, "binding.surfaceviewBrasaRo3dMinimap");
                // queueEvent runs the task on the GL rendering thread, not the UI thread.
                // The minimap view is reset on its render thread (as the report dialog's reset does).
                gLSurfaceView.queueEvent(((MiniMap) gLSurfaceView)::resetManipulation);
                return;
            case 4:
                GcpCollectionSheet gcpCollectionSheet = (GcpCollectionSheet) this.target;
                Objects.requireNonNull(gcpCollectionSheet);
                // The new dialog replaces whatever the sheet's gcpDialog field held. The later
                // casts rely on it being an OutputDialog.
                gcpCollectionSheet.gcpDialog = new OutputDialog(gcpCollectionSheet.getActivity(), true, false);
                gcpCollectionSheet.gcpDialog.getWindow().setBackgroundDrawable(new ColorDrawable(gcpCollectionSheet.context.getResources().getColor(R.color.transparent)));
                // Neither the back key nor a touch outside the dialog cancels it.
                gcpCollectionSheet.gcpDialog.setCancelable(false);
                gcpCollectionSheet.gcpDialog.setCanceledOnTouchOutside(false);
                gcpCollectionSheet.gcpDialog.show();
                ((OutputDialog) gcpCollectionSheet.gcpDialog).setListener(new ListenerDispatcher(gcpCollectionSheet, 11));
                ((OutputDialog) gcpCollectionSheet.gcpDialog).updateOrientation(gcpCollectionSheet.context.getResources().getConfiguration().orientation);
                return;
            default:
                AccountDialogFragment accountDialog = (AccountDialogFragment) this.target;
                KProperty<Object>[] properties = AccountDialogFragment.delegatedProperties;
                Preconditions2.checkParameter(accountDialog, "this$0");
                AccountViewModel viewModel = accountDialog.getViewModel();
                AppScreen screen = AppScreen.Companion.resolve(accountDialog.getContext());
                Objects.requireNonNull(viewModel);
                Preconditions2.checkParameter(screen, "uiContext");
                // Offline, NO_INTERNET is posted and the method returns. Online, startAccountFlow
                // runs with a CallbackAdapter wrapping the view model and the screen resolved from
                // the fragment's context.
                if (!NetworkUtils.isConnected(viewModel.getApplication().getApplicationContext())) {
                    viewModel.authState.postValue(AccountViewModel.AccountState.NO_INTERNET);
                    return;
                } else {
                    AuthManager.INSTANCE.startAccountFlow(viewModel.getApplication().getApplicationContext(), new CallbackAdapter(viewModel, screen));
                    return;
                }
        }
    }
}
