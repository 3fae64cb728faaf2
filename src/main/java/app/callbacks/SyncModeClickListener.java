/*
 * Switches the minimap to follow the main scene: it clears topViewSelected, persists follow mode
 * as selected, highlights the follow-camera buttons while dimming the top-view ones, sets the
 * renderer to SYNC_WITH_MAIN_SCENE and hides the extra minimap controls. TopViewClickListener
 * makes the mirror-image change, and each sets exactly the backgrounds the other resets.
 */
package app.callbacks;

import android.view.View;

import app.prefs.AppPreferences;
import com.gardelio.R;
import com.gardelio.activities.MainActivity;
import com.gardelio.opengl.minimap.MiniMap;
import com.gardelio.opengl.minimap.MiniMapRenderer;

public class SyncModeClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public SyncModeClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.topViewSelected = false;
        AppPreferences.INSTANCE.setBooleanPref(AppPreferences.isMinimapFollowModeSelected,
                true,
                activity);
        // lastTapTime is cleared on both mode switches, so neither carries an earlier tap time
        // over.
        activity.miniMap.lastTapTime = 0;
        activity.followCameraLayout.setBackgroundResource(R.drawable.control_mode_background);
        activity.topViewLayout.setBackgroundResource(R.color.colorDarkGrayTransparent);
        activity.followCameraExtendLayout.setBackgroundResource(R.drawable.control_mode_background);
        activity.topViewExtendLayout.setBackgroundResource(R.color.colorDarkGrayTransparent);
        activity.miniMap.setMode(MiniMapRenderer.RendererMode.SYNC_WITH_MAIN_SCENE, MiniMap.DisplayMode.MAIN_SCENE);
        activity.resetMiniMapLayout.setVisibility(View.INVISIBLE);

        // The depth-point and camera toggles stay visible on an extended minimap, while the reset
        // control above and the expand controls below are hidden either way.
        if (!activity.miniMapExtended) {
            activity.showDepthPointsLayout.setVisibility(View.INVISIBLE);
            activity.showCamerasLayout.setVisibility(View.INVISIBLE);
            activity.resetMiniMapLayout.setVisibility(View.INVISIBLE);
        }

        activity.expandMiniMapLayout.setVisibility(View.INVISIBLE);
        activity.extendMiniMapText.setVisibility(View.INVISIBLE);
    }
}
