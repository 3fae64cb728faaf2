/*
 * Handles a tap that turns the minimap on. The eye button is dimmed at once. A task posted 200 ms
 * later marks location permission as granted, restores the button and hides it, and shows the
 * minimap container. It then stores the minimap-shown flag as true in the default shared
 * preferences and updates the location state. If the AR session is not closed and the minimap has
 * a renderer, that renderer is flagged for a reset.
 */
package app.callbacks;

import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;

import com.gardelio.activities.MainActivity;

import app.ar.ArFrameController;
import app.prefs.AppPreferences;

public class AlphaFadeClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public AlphaFadeClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.eyeLayout.setAlpha(0.6f);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                MainActivity activity = AlphaFadeClickListener.this.activity;
                activity.hasLocationPermission = true;
                activity.eyeLayout.setAlpha(1.0f);
                activity.miniMapContainer.setVisibility(View.VISIBLE);
                activity.eyeLayout.setVisibility(View.INVISIBLE);

                AppPreferences manager = AppPreferences.INSTANCE;
                MainActivity mainActivity = AlphaFadeClickListener.this.activity;
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mainActivity).edit();
                editor.putBoolean(manager.showMinimapState.key, true);
                editor.apply();

                activity.updateLocationState(true);
                // A closed session skips the reset, and a null renderer is skipped too, so this
                // line never dereferences a missing renderer.
                if (!activity.arController.captureState.sessionState
                        .equals(ArFrameController.SessionState.close)
                        && activity.miniMap.getRenderer() != null) {
                    activity.miniMap.getRenderer().pendingReset = true;
                }
            }
        }, 200);
    }
}
