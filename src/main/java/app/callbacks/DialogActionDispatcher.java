/*
 * Runs one of seven actions picked by the integer kind given at construction, casting the untyped
 * target to the screen or dialog that action drives. Kinds 0 and 1 forward to GCP activity
 * methods, 2 opens the tools sheet on the main activity, and 3 toggles the minimap depth-points
 * preference. Kinds 4 and 5 act from GCP collection dialogs, and any other kind opens onboarding
 * from the account dialog. A target of the wrong class for its kind throws ClassCastException when
 * pressed.
 */
package app.callbacks;

import android.app.Dialog;

import androidx.lifecycle.AndroidViewModel;

import com.gardelio.R;
import com.gardelio.activities.GCPActivity;
import com.gardelio.activities.GCPSiteCalculationActivity;
import com.gardelio.activities.MainActivity;

import app.account2.AccountDialogFragment;
import app.actions.TaskCallback;
import app.dialogs.AddGcpCollectionDialog;
import app.dialogs.GcpCollectionSheet;
import app.dialogs.OnboardingDialog;
import app.dialogs.ToolsBottomSheet;
import app.minimap.MinimapTouchHandler;
import app.util.ParamMap;
import app.dialog2.SiteCalculationResultDialog;
import app.prefs.AppPreferences;
import app.project3d.BrasaRo3dFragment;
import ui.BackPressListener;
import androidx.fragment.app.DialogFragment;

public final class DialogActionDispatcher implements BackPressListener {

    public final Object target;

    public final int kind;

    public DialogActionDispatcher(Object target, int kind) {
        super();
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onPress() {
        switch (this.kind) {
            case 0: ((GCPActivity)this.target).showOutputCrsDialog(); break;
            case 1: ((GCPSiteCalculationActivity)this.target).confirmCalculation(); break;
            case 2: {
                MainActivity fragment = (MainActivity)this.target;
                ToolsBottomSheet toolsBottomSheet = new ToolsBottomSheet();
                // The sheet is stored on the activity before it is configured. The listener is
                // attached through that field before show, so selections made in the sheet reach
                // MainMenuActionHandler.
                fragment.dialogFragment = toolsBottomSheet;
                // While a GCP collection is chosen for detection (detectionCollectionName), the detection
                // tool is shown as selected.
                if(fragment.detectionCollectionName != null){
                    toolsBottomSheet.selected.add(ToolsBottomSheet.Tool.GCP_DETECTION);
                }
                fragment.dialogFragment.selectionListener = new MainMenuActionHandler(fragment);
                fragment.dialogFragment.show(fragment.getSupportFragmentManager(), "ToolsBottomSheet");

            }   break;
            case 3: {
                BrasaRo3dFragment fragment = (BrasaRo3dFragment)this.target;
                AndroidViewModel viewModel = fragment.getViewModel();
                AppPreferences preferences = AppPreferences.INSTANCE;
                ParamMap<String, Boolean> key = AppPreferences.showDepthPointsInMinimapState;
                // This is the same inversion as the cameras toggle, but on the depth-points key. A
                // stored true becomes false, is saved, and the second option button returns to the
                // plain circle.
                boolean enabled = !preferences.getBooleanPref(key, viewModel.getApplication().getApplicationContext());
                preferences.setBooleanPref(key, enabled, viewModel.getApplication().getApplicationContext());
                fragment.getBinding().secondOptionButton.setBackgroundResource( enabled ?  R.drawable.dark_blue_circle : R.drawable.circle_background);
            }
            break;
            case 4:
                AddGcpCollectionDialog addGcp = (AddGcpCollectionDialog) target;
                ((TaskCallback)addGcp.listener).createGcpCollection(false, null, null, false, null);
                addGcp.dismiss();
                break;
            case 5:
                GcpCollectionSheet gsheet = (GcpCollectionSheet)this.target;
                // The host activity is reached through the sheet's dismiss callback, which must be
                // a MinimapTouchHandler whose activity is a GCPActivity.
                GCPActivity host = ( GCPActivity )((MinimapTouchHandler)gsheet.dismissCallback).activity;
                Dialog dialog = host.siteCalculationDialog;
                // A new result dialog is created only when none exists or the previous one is not
                // showing, so repeated presses never stack two dialogs. The sheet is dismissed in
                // both cases.
                if (dialog == null || !dialog.isShowing()) {
                    (host.siteCalculationDialog = new SiteCalculationResultDialog(host, host.collectionName)).setOwnerActivity(host);
                    host.siteCalculationDialog.show();
                }
                gsheet.dismiss();
                break;
            default: {
                AccountDialogFragment fragment = (AccountDialogFragment)this.target;
                OnboardingDialog onboardingSlider = new OnboardingDialog();
                onboardingSlider.loadSlides(fragment.getContext());
                // Phones get the full-screen style, while tablets, flagged by the isTablet
                // resource, keep the default dialog style.
                if (!fragment.getResources().getBoolean(R.bool.isTablet)) {
                    onboardingSlider.setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog);
                }
                onboardingSlider.show(fragment.getParentFragmentManager(), "dialog_fragment");
            }    break;
        }
    }
}
