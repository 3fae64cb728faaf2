package app.settings;

import android.view.View;

import app.prefs.AppPreferences;

/**
 * Selecting mode one writes all three flags, so exactly one capture mode stays true. The dialog's
 * shown selection is then updated to match.
 */
public final class CaptureModeOneClickListener implements View.OnClickListener {
    public final MeshSettingsDialog dialog;
    public final AppPreferences prefs;

    @Override
    public final void onClick(View view) {
        prefs.setBooleanPref(AppPreferences.captureModeOne, true, dialog.getContext());
        prefs.setBooleanPref(AppPreferences.captureModeTwo, false, dialog.getContext());
        prefs.setBooleanPref(AppPreferences.captureModeThree, false, dialog.getContext());
        dialog.setCaptureModeSelection(true, false, false);
    }

    public CaptureModeOneClickListener(MeshSettingsDialog dialog, AppPreferences prefs) {
        this.dialog = dialog;
        this.prefs = prefs;
    }

}
