/*
 * Selects wireframe display. Only the wireframe preference is set true, and the dialog's check
 * marks are updated in points, wireframe, complete-mesh order, so only the middle one shows.
 */
package app.settings;

import android.view.View;

import app.prefs.AppPreferences;

public final class CaptureModeTwoClickListener implements View.OnClickListener {
    public final MeshSettingsDialog dialog;
    public final AppPreferences prefs;

    @Override
    public final void onClick(View view) {
        prefs.setBooleanPref(AppPreferences.meshShowPoints, false, dialog.getContext());
        prefs.setBooleanPref(AppPreferences.meshShowWireframe, true, dialog.getContext());
        prefs.setBooleanPref(AppPreferences.meshShowCompleteMesh, false, dialog.getContext());
        dialog.setCheckVisibility(false, true, false);
    }

    public CaptureModeTwoClickListener(MeshSettingsDialog dialog, AppPreferences prefs) {
        this.dialog = dialog;
        this.prefs = prefs;
    }

}
