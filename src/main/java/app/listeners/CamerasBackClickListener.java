package app.listeners;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;

import app.actions.ListenerDispatcher;
import app.prefs.AppPreferences;
import app.dialogs.RtkSettingsDialog;
import app.settings.AdvancedSettingsDialog;
import app.settings.CamerasSettingsDialog;
import android.graphics.Color;

/**
 * Back, cancel and save buttons of the side settings panels, selected by kind. Kinds 1 and 3 expect
 * an RtkSettingsDialog, kind 2 a CamerasSettingsDialog; another target type fails the cast.
 */
public final class CamerasBackClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public CamerasBackClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 1: {
                // Cancel closes the RTK settings without saving the edited offsets.
                ((RtkSettingsDialog) this.target).dismiss();
                return;
            }
            case 3: {
                // Save stores the offsets, shown in display units, back in the stored unit, and the
                // input CRS chosen in the search dialog, then closes the settings.
                RtkSettingsDialog dialog = (RtkSettingsDialog) this.target;
                AppPreferences prefs = AppPreferences.INSTANCE;
                double displayPerStored = dialog.converter.toDisplayDistance(1.0);
                double offsetX, offsetY, offsetZ;
                try {
                    offsetX = Double.parseDouble(dialog.offsetXEdit.getText().toString());
                    offsetY = Double.parseDouble(dialog.offsetYEdit.getText().toString());
                    offsetZ = Double.parseDouble(dialog.offsetZEdit.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }
                prefs.setFloatPref(prefs.rtkOffsetX, (float) (offsetX / displayPerStored), dialog.appContext);
                prefs.setFloatPref(prefs.rtkOffsetY, (float) (offsetY / displayPerStored), dialog.appContext);
                prefs.setFloatPref(prefs.rtkOffsetZ, (float) (offsetZ / displayPerStored), dialog.appContext);
                if (dialog.epsgCode != -1) {
                    prefs.setIntPref(AppPreferences.inputCsCode, dialog.epsgCode, dialog.appContext);
                    prefs.setStringPref(AppPreferences.inputCsName, dialog.crsName, dialog.appContext);
                }
                dialog.dismiss();
                return;
            }
            default: {
                // Back returns to the advanced settings panel, as the mesh panel does: the button
                // is dimmed and disabled so a second tap cannot open another panel, and this
                // panel is dismissed 500 ms after the advanced one is shown.
                CamerasSettingsDialog dialog = (CamerasSettingsDialog) this.target;
                dialog.backButton.setAlpha(0.5f);
                dialog.backButton.setEnabled(false);
                ((ListenerDispatcher) dialog.callback).onNavigateBack();
                AdvancedSettingsDialog advancedDialog = new AdvancedSettingsDialog(dialog.activity, dialog.callback);
                advancedDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                advancedDialog.getWindow().setGravity(Gravity.RIGHT);
                advancedDialog.show();
                final Dialog closing = dialog;
                new Handler().postDelayed(closing::dismiss, 500L);
                return;
            }
        }
    }
}
