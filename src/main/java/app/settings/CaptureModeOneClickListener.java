/*
 * Selects point display for the mesh. It writes the three mesh display preferences so that only
 * points is true, then sets the dialog's check marks to match, in the points, wireframe,
 * complete-mesh order.
 */
package app.settings;

import android.view.View;

import app.prefs.AppPreferences;

public final class CaptureModeOneClickListener implements View.OnClickListener {
    public final MeshSettingsDialog dialog;
    public final AppPreferences prefs;

    @Override
    public final void onClick(View view) {
        prefs.setBooleanPref(AppPreferences.meshShowPoints, true, dialog.getContext());
        prefs.setBooleanPref(AppPreferences.meshShowWireframe, false, dialog.getContext());
        prefs.setBooleanPref(AppPreferences.meshShowCompleteMesh, false, dialog.getContext());
        dialog.setCheckVisibility(true, false, false);
    }

    public CaptureModeOneClickListener(MeshSettingsDialog dialog, AppPreferences prefs) {
        this.dialog = dialog;
        this.prefs = prefs;
    }

}
