package app.callbacks;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.gardelio.activities.MainActivity;

import app.ar.ArFrameController;
import app.prefs.AppPreferences;

/**
 * OnClickListener for the cameras-in-minimap toggle button.
 *
 * On click, inverts the persisted 'show cameras in minimap' preference, updates
 * the button, and, when the capture state is not closed and the mini-map is not
 * extended, refreshes the mini-map controls.
 */
public class CamerasToggleListener implements View.OnClickListener {

    public final MainActivity activity;

    public CamerasToggleListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        // Read through AppPreferences but written under a literal key. Both must name the same
        // preference, or the toggle never flips.
        boolean currentState = AppPreferences.INSTANCE.isCamerasInMinimap(activity);
        boolean newState = !currentState;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        editor.putBoolean(AppPreferences.showCamerasInMinimapState.key, newState);
        // apply updates the in-memory value at once and writes to disk later, so reads that follow
        // see newState.
        editor.apply();
        activity.setShowCamerasBackground(newState);
        // Controls are not refreshed while the session is closed or while the mini-map is
        // extended.
        if (!activity.arController.captureState.sessionState.equals(ArFrameController.SessionState.close)) {
            if (!activity.miniMapExtended) {
                activity.showMiniMapControls();
            }
        }
    }
}
