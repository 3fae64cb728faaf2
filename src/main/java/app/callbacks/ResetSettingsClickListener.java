package app.callbacks;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;

import app.actions.ListenerDispatcher;
import app.prefs.AppPreferences;
import app.settings.AdvancedSettingsDialog;
import app.settings.SettingsDialog;
import android.graphics.Color;

/**
 * Buttons of the capture settings panels, selected by kind. Kind 1 expects an
 * AdvancedSettingsDialog, kind 2 a SettingsDialog; another target type fails the cast.
 */
public final class ResetSettingsClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public ResetSettingsClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 1: {
                // Back returns to the settings panel, as the mesh and cameras panels return to
                // this one: the button is dimmed and disabled so a second tap cannot open another
                // panel, and this panel is dismissed 500 ms after the settings one is shown.
                AdvancedSettingsDialog dialog = (AdvancedSettingsDialog) this.target;
                dialog.backButton.setAlpha(0.5f);
                dialog.backButton.setEnabled(false);
                ((ListenerDispatcher) dialog.callback).onNavigateBack();
                SettingsDialog settingsDialog = new SettingsDialog(dialog.activity, dialog.callback);
                settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                settingsDialog.getWindow().setGravity(Gravity.RIGHT);
                settingsDialog.show();
                final Dialog closing = dialog;
                new Handler().postDelayed(closing::dismiss, 500L);
                return;
            }
            default: {
                // Reset stores the default trigger settings, then reloads them into the sliders,
                // labels and mode buttons.
                SettingsDialog dialog = (SettingsDialog) this.target;
                AppPreferences prefs = AppPreferences.INSTANCE;
                prefs.setFloatPref(AppPreferences.distanceThresholdInMeters,
                        AppPreferences.distanceThresholdInMeters.defaultValue, dialog.getContext());
                prefs.setIntPref(AppPreferences.angleThresholdInDegree,
                        AppPreferences.angleThresholdInDegree.defaultValue, dialog.getContext());
                prefs.setIntPref(AppPreferences.overlapValue,
                        AppPreferences.overlapValue.defaultValue, dialog.getContext());
                prefs.setBooleanPref(AppPreferences.isOverlapTrigger,
                        AppPreferences.isOverlapTrigger.defaultValue, dialog.getContext());
                dialog.loadSettings();
                return;
            }
        }
    }
}
