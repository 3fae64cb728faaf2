/*
 * Hides the minimap on click. The eye button reappears and the minimap container becomes
 * invisible. The shown flag is saved as false in the default shared preferences and the location
 * state is updated. The minimap is then set back to its normal, non-extended layout for the
 * current orientation.
 */
package app.callbacks;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.gardelio.activities.MainActivity;

import app.prefs.AppPreferences;

public class PreferenceToggleClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public PreferenceToggleClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.eyeLayout.setVisibility(View.VISIBLE);
        activity.miniMapContainer.setVisibility(View.INVISIBLE);

        AppPreferences manager = AppPreferences.INSTANCE;
        MainActivity activity = this.activity;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        editor.putBoolean(manager.showMinimapState.key, false);
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();

        activity.updateLocationState(false);

        this.activity.miniMapExtended = false;
        this.activity.applyMiniMapLayout(
                this.activity.miniMapExtended,
                this.activity.getResources().getConfiguration().orientation);
    }
}
