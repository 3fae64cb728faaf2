/*
 * Mirrors the overlap seek bar into the dialog's overlap label and the overlapValue preference on
 * every progress change, saving the progress unchanged.
 */
package app.settings;

import android.widget.SeekBar;

import com.gardelio.R;

import app.prefs.AppPreferences;

public class OverlapSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final SettingsDialog settingsDialog;

    public OverlapSeekListener(SettingsDialog settingsDialog) {
        this.settingsDialog = settingsDialog;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Unlike the distance and angle listeners, it keeps no copy of the value on the dialog;
        // loadSettings reads it straight from preferences.
        settingsDialog.overlapText.setText(
                settingsDialog.getContext().getString(R.string.settings_trigger_overlap_value, progress)
        );
        AppPreferences.INSTANCE.setIntPref(
                AppPreferences.overlapValue,
                progress,
                settingsDialog.getContext()
        );
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // No-op
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // No-op
    }
}
