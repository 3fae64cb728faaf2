/*
 * Keeps the distance threshold in step with its seek bar, where progress counts hundredths of a
 * meter: each change refreshes the dialog's distance label, keeps the raw progress in
 * distanceProgress and saves meters, so progress 150 is saved as 1.5.
 */
package app.settings;

import android.widget.SeekBar;

import app.prefs.AppPreferences;

public class DistanceSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final SettingsDialog settingsDialog;

    public DistanceSeekListener(SettingsDialog settingsDialog) {
        this.settingsDialog = settingsDialog;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        settingsDialog.updateDistanceText(progress);
        settingsDialog.distanceProgress = progress;
        AppPreferences.INSTANCE.setFloatPref(
                AppPreferences.distanceThresholdInMeters,
                progress / 100f,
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
