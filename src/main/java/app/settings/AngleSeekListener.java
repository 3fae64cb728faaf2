/*
 * Keeps the angle threshold in step with its seek bar: each progress change rewrites the dialog's
 * angle label, copies the value into angleProgress and saves it as whole degrees in preferences.
 */
package app.settings;

import android.widget.SeekBar;

import com.gardelio.R;

import app.prefs.AppPreferences;

public class AngleSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final SettingsDialog settingsDialog;

    public AngleSeekListener(SettingsDialog settingsDialog) {
        this.settingsDialog = settingsDialog;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is ignored, so changes made from code, such as loadSettings setting the bar,
        // are saved too.
        settingsDialog.angleText.setText(settingsDialog.getContext()
                .getString(R.string.settings_trigger_pose_angle_value, progress));
        settingsDialog.angleProgress = progress;
        AppPreferences.INSTANCE.setIntPref(
                AppPreferences.angleThresholdInDegree,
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
