/*
 * Runs one of five back-press actions chosen by the integer kind fixed at construction, casting
 * the untyped target to the class that action needs. Kinds 0 to 3 drive a GCP screen, a site
 * calculation screen, a 3D project fragment and a GCP collection sheet, and every other value
 * falls to the account dialog branch. A kind paired with a target of another class throws
 * ClassCastException on the first press. The object keeps no state besides these two fields, so
 * one instance can be pressed repeatedly.
 */
package app.callbacks;

import android.app.AlertDialog;
import android.content.Context;

import androidx.lifecycle.AndroidViewModel;

import com.gardelio.R;
import com.gardelio.activities.GCPActivity;
import com.gardelio.activities.GCPSiteCalculationActivity;

import app.account2.AccountDialogFragment;
import app.account2.AccountViewModel;
import app.actions.FileCleanupCallbacks;
import app.gcp.ui.SiteRemoveConfirmClickListener;
import app.gcp.ui.DeclineClickListener;
import app.gcp.ui.SiteRemoveConfirmDialog;
import app.dialogs.GcpCollectionSheet;
import app.gcp4.GcpFiles;
import protobuf.NetworkUtils;
import app.util.ParamMap;
import app.prefs.AppPreferences;
import app.project3d.BrasaRo3dFragment;
import ui.BackPressListener;
import util.WindowUtils;
import android.view.WindowManager;

public final class ActionDispatcher2 implements BackPressListener {
    public final Object target;
    public final int kind;

    public ActionDispatcher2(Object target, int kind) {
        super();
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onPress() {
        switch (kind) {
            case 0: ((GCPActivity)target).openCreateGcpActivity(); break;
            case 1: {
                GCPSiteCalculationActivity activity = ((GCPSiteCalculationActivity)target);
                activity.confirmCalculation();
            } break;
            case 2: {
                BrasaRo3dFragment fragment = (BrasaRo3dFragment)target;
                AndroidViewModel viewModel = fragment.getViewModel();
                AppPreferences preferences = AppPreferences.INSTANCE;
                ParamMap<String, Boolean> key = AppPreferences.showCamerasInMinimapState;
                // Reads the stored flag and inverts it. A stored false yields enabled true, which
                // is written back and paints the first option button with the dark blue circle;
                // the next press reverses both.
                boolean enabled = !preferences.getBooleanPref(key, viewModel.getApplication().getApplicationContext());
                preferences.setBooleanPref(key, enabled, viewModel.getApplication().getApplicationContext());
                fragment.getBinding().firstOptionButton.setBackgroundResource( enabled ?  R.drawable.dark_blue_circle : R.drawable.circle_background);
            } break;
            case 3: {
                GcpCollectionSheet bs = (GcpCollectionSheet)target;
                Context context;
                // The confirmation dialog is built from the sheet's context, the record count
                // GcpFiles reports for the sheet's collection, and a FileCleanupCallbacks wrapping
                // the sheet. Both button listeners below receive this dialog.
                SiteRemoveConfirmDialog confirmDialog = new SiteRemoveConfirmDialog(context = bs.context, GcpFiles.countRecords(context, bs.collectionName), new FileCleanupCallbacks(bs));
                AlertDialog dialog = new AlertDialog.Builder(confirmDialog.context, R.style.AlertDialogCustom)
                        .setTitle(confirmDialog.context.getString(R.string.site_localization_remove)).setMessage(confirmDialog.message)
                        .setPositiveButton(R.string.general_remove, new SiteRemoveConfirmClickListener(confirmDialog))
                        .setNegativeButton(R.string.general_cancel, new DeclineClickListener(confirmDialog)).create();
                dialog.getWindow().setBackgroundDrawableResource(R.drawable.round_corners_black_button_gps);
                // Show without focus so the system UI can be hidden before the dialog takes focus
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                dialog.show();
                WindowUtils.hideSystemUi(dialog.getWindow().getDecorView(), true);
                // Clearing the flag after the dialog is shown and the system UI is hidden gives
                // focus and key input back to the dialog.
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                // The sheet closes right after the confirmation dialog appears, so only the dialog
                // stays on screen.
                bs.dismiss(); }
                break;
            default:
            {
                AccountDialogFragment fragment = (AccountDialogFragment)target;
                AccountViewModel viewModel = fragment.getViewModel();
                // No deletion happens here; the outcome is posted to authState for its observers,
                // as NO_INTERNET when no network is available and as DELETE otherwise.
                if(!NetworkUtils.isNetworkAvailable(viewModel.getApplication().getApplicationContext())){
                    viewModel.authState.setValue(AccountViewModel.AccountState.NO_INTERNET);
                }else{
                    viewModel.authState.setValue(AccountViewModel.AccountState.DELETE);
                }

            }  break;

        }
    }
}
