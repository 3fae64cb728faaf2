/*
 * Selects complete-mesh display. It clears the points and wireframe preferences, sets complete
 * mesh to true, then updates the dialog's check marks in the same order, so only the third shows.
 */
package app.settings;

import android.view.View;

import app.prefs.AppPreferences;

public final class CaptureModeThreeClickListener implements View.OnClickListener {
    public final MeshSettingsDialog dialog;
    public final AppPreferences prefs;

    @Override
    public final void onClick(View view) {
        prefs.setBooleanPref(AppPreferences.meshShowPoints, false, dialog.getContext());
        prefs.setBooleanPref(AppPreferences.meshShowWireframe, false, dialog.getContext());
        prefs.setBooleanPref(AppPreferences.meshShowCompleteMesh, true, dialog.getContext());
        dialog.setCheckVisibility(false, false, true);
    }

    public CaptureModeThreeClickListener(MeshSettingsDialog dialog, AppPreferences prefs) {
        this.dialog = dialog;
        this.prefs = prefs;
    }

}
