/*
 * Runs one of five back-press actions picked by the integer kind, casting the untyped target to
 * the screen it drives. The actions are GCP back navigation, an embed-view requirement check,
 * closing the tools sheet, and switching settings into overlap mode. Any other kind offers the
 * found Bluetooth devices. A mismatched target throws ClassCastException when pressed.
 */
package app.callbacks;

import android.graphics.drawable.ColorDrawable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.gardelio.R;
import com.gardelio.activities.GCPActivity;
import com.gardelio.activities.brasaRoActivity.CheckRequirementsForEmbedViewCoroutine;
import com.gardelio.activities.brasaRoActivity.BrasaRoViewModel;

import app.calibration.VidocConnectionFragment;
import app.core.MultiCallback;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import app.dialogs.BluetoothSearchDialog;
import app.dialogs.ToolsBottomSheet;
import kotlinx.coroutines.Dispatchers;
import app.gnss2.ConnectionManager;
import app.prefs.AppPreferences;
import app.project3d.BrasaRo3dFragment;
import app.settings.SettingsDialog;
import ui.BackPressListener;
import androidx.lifecycle.ViewModelKt;

public final class PanelActionDispatcher implements BackPressListener {
    public final Object target;
    public final int kind;

    public PanelActionDispatcher(Object target, int kind) {
        super();
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onPress() {
        switch (kind) {
            case 0: ((GCPActivity)target).onBackPressed(); break;
            case 1: {
                BrasaRo3dFragment fragment = (BrasaRo3dFragment)target;
                BrasaRoViewModel viewModel = fragment.getViewModel();
                // The check runs off the main thread on the IO dispatcher inside the view model's
                // scope, so it is cancelled when the view model is cleared.
                BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), Dispatchers.getIO(), CoroutineStart.DEFAULT,
                        (scope, continuation) -> new CheckRequirementsForEmbedViewCoroutine(viewModel).run(continuation));
            } break;
            case 2: {
                BottomSheetDialogFragment fragment = (ToolsBottomSheet)target;
                fragment.dismiss();
            } break;
            case 3: {
                SettingsDialog settingsDialog = (SettingsDialog)target;
                // The overlap trigger preference is written as true before the dialog switches its
                // selected mode, so the stored value matches what is shown.
                AppPreferences.INSTANCE.setBooleanPref(AppPreferences.isOverlapTrigger, true, settingsDialog.getContext());
                settingsDialog.setSelectedMode(true);
            } break;
            default: {
                VidocConnectionFragment fragment = (VidocConnectionFragment)target;
                ConnectionManager cm = ConnectionManager.INSTANCE;
                // With no found devices nothing happens. Otherwise the dialog lists the manager's
                // shared foundDevices and is kept on the fragment.
                if(cm.foundDevices.size()!= 0) {
                    BluetoothSearchDialog bsd = new BluetoothSearchDialog(cm.findActivity(fragment.context),cm.foundDevices);
                    fragment.bluetoothDialog = bsd;
                    bsd.listener = new MultiCallback(fragment, 7);
                    bsd.getWindow().setBackgroundDrawable(new ColorDrawable(fragment.context.getResources().getColor(R.color.transparent)));
                    // Back presses and outside touches cannot dismiss the dialog, and the width
                    // mode is applied after show using the current orientation.
                    fragment.bluetoothDialog.setCancelable(false);
                    fragment.bluetoothDialog.setCanceledOnTouchOutside(false);
                    fragment.bluetoothDialog.show();
                    fragment.bluetoothDialog.applyWidthMode(fragment.context.getResources().getConfiguration().orientation);
                } }  break;
        }
    }
}
