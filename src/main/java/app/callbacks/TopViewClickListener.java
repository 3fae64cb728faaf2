/*
 * Switches the minimap to a top view: it sets topViewSelected, persists follow mode as not
 * selected, highlights the top-view buttons while dimming the follow-camera ones, and sets the
 * renderer to TOP_VIEW_MODE on the main scene. SyncModeClickListener reverses each of these
 * settings.
 */
package app.callbacks;

import android.view.View;

import app.prefs.AppPreferences;
import com.gardelio.R;
import com.gardelio.activities.MainActivity;
import com.gardelio.opengl.minimap.MiniMap;
import com.gardelio.opengl.minimap.MiniMapRenderer;

public class TopViewClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public TopViewClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.topViewSelected = true;
        AppPreferences.INSTANCE.setBooleanPref(AppPreferences.isMinimapFollowModeSelected,
                false,
                activity);
        // lastTapTime is cleared here as in the follow-mode switch, so neither mode change carries
        // an earlier tap time over.
        activity.miniMap.lastTapTime = 0;
        activity.topViewLayout.setBackgroundResource(R.drawable.control_mode_background);
        activity.followCameraLayout.setBackgroundResource(R.color.colorDarkGrayTransparent);
        activity.topViewExtendLayout.setBackgroundResource(R.drawable.control_mode_background);
        activity.followCameraExtendLayout.setBackgroundResource(R.color.colorDarkGrayTransparent);
        activity.miniMap.setMode(MiniMapRenderer.RendererMode.TOP_VIEW_MODE, MiniMap.DisplayMode.MAIN_SCENE);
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
