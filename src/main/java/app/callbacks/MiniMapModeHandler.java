/*
 * Keeps the main screen's minimap controls in step with the minimap camera mode. While the AR
 * session is closed, any mode change only expands the minimap if it is not already extended.
 * Otherwise each mode updates the mode buttons' backgrounds and visibility. Entering manipulation
 * remembers the follow or top-view mode from preferences, and leaving it restores that mode by
 * clicking its button. The remembered mode is the only state this handler keeps; all other state
 * lives on MainActivity.
 */
package app.callbacks;

import android.view.View;

import com.gardelio.R;
import com.gardelio.activities.MainActivity;
import com.gardelio.opengl.minimap.MiniMap;
import com.gardelio.opengl.minimap.MiniMapRenderer;

import app.ar.ArFrameController;
import app.prefs.AppPreferences;
import app.gcp.ui.GcpSelectionDialog;

/**
 * Callback handler for minimap mode changes.
 */
public final class MiniMapModeHandler implements MiniMap.CameraModeListener,
                                                  GcpSelectionDialog.GcpSelectionListener {
    public final MainActivity activity;
    /**
     * The mode to return to when manipulation ends. It is null until manipulation is first entered
     * through this handler, and it is kept across repeated MANIPULATION_MODE calls.
     */
    private MiniMapRenderer.RendererMode modeBeforeManipulation;

    public MiniMapModeHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCameraModeChanged(MiniMapRenderer.RendererMode mode) {
        MainActivity a = this.activity;
        // With the session closed, the mode value is ignored. Flipping the flag from false makes
        // it true, and the layout is then reapplied for the current orientation.
        if (a.arController.captureState.sessionState.equals(ArFrameController.SessionState.close)) {
            if (!a.miniMapExtended) {
                a.miniMapExtended = !a.miniMapExtended;
                a.applyMiniMapLayout(true,
                        a.getResources().getConfiguration().orientation);
            }
        } else {
            switch (mode) {
                case SYNC_WITH_MAIN_SCENE:
                    // performClick runs the button's own handler; the backgrounds below mark
                    // follow-camera as selected in both the compact and the extended layout.
                    a.followCameraLayout.performClick();
                    a.extendMiniMapText.setVisibility(View.INVISIBLE);
                    a.expandMiniMapLayout.setVisibility(View.INVISIBLE);
                    a.topViewLayout.setBackgroundResource(R.color.colorDarkGrayTransparent);
                    a.followCameraLayout.setBackgroundResource(R.drawable.control_mode_background);
                    a.topViewExtendLayout.setBackgroundResource(R.color.colorDarkGrayTransparent);
                    a.followCameraExtendLayout.setBackgroundResource(R.drawable.control_mode_background);
                    // A pending hideTimer is cancelled; the field may be null when no timer was
                    // started.
                    if (a.hideTimer != null) a.hideTimer.cancel();
                    break;

                case TOP_VIEW_MODE:
                    a.topViewLayout.performClick();
                    a.extendMiniMapText.setVisibility(View.INVISIBLE);
                    a.expandMiniMapLayout.setVisibility(View.INVISIBLE);
                    a.topViewLayout.setBackgroundResource(R.drawable.control_mode_background);
                    a.followCameraLayout.setBackgroundResource(R.color.colorDarkGrayTransparent);
                    a.topViewExtendLayout.setBackgroundResource(R.drawable.control_mode_background);
                    a.followCameraExtendLayout.setBackgroundResource(R.color.colorDarkGrayTransparent);
                    if (a.hideTimer != null) a.hideTimer.cancel();
                    break;

                case MANIPULATION_MODE:
                    if (a.hideTimer != null) a.hideTimer.cancel();
                    a.extendMiniMapText.setVisibility(View.INVISIBLE);
                    a.expandMiniMapLayout.setVisibility(View.INVISIBLE);
                    // A compact minimap hides the depth, camera and reset buttons; an extended one
                    // shows depth and camera.
                    if (!a.miniMapExtended) {
                        a.showDepthPointsLayout.setVisibility(View.INVISIBLE);
                        a.showCamerasLayout.setVisibility(View.INVISIBLE);
                        a.resetMiniMapLayout.setVisibility(View.INVISIBLE);
                    } else {
                        a.showDepthPointsLayout.setVisibility(View.VISIBLE);
                        a.showCamerasLayout.setVisibility(View.VISIBLE);
                    }
                    // Inside this branch the session is open, so the reset button ends up visible
                    // whether or not the minimap is extended.
                    if (!a.arController.captureState.sessionState.equals(ArFrameController.SessionState.close)) {
                        a.resetMiniMapLayout.setVisibility(View.VISIBLE);
                    }
                    // The mode buttons store their choice in the follow-mode preference only.
                    if (a.miniMapMode != MiniMapRenderer.RendererMode.MANIPULATION_MODE)
                        modeBeforeManipulation = AppPreferences.INSTANCE.getBooleanPref(AppPreferences.isMinimapFollowModeSelected, a)
                                ? MiniMapRenderer.RendererMode.SYNC_WITH_MAIN_SCENE
                                : MiniMapRenderer.RendererMode.TOP_VIEW_MODE;
                    // The saved mode is taken only on the first entry. For example, follow
                    // selected, then manipulation twice, still restores follow afterwards.
                    a.miniMapMode = MiniMapRenderer.RendererMode.MANIPULATION_MODE;
                    break;

                case SHOW_EXTEND:
                    // SHOW_EXTEND only reveals the controls; the mode and the backgrounds stay as
                    // they are.
                    a.showMiniMapControls();
                    break;

                case EXIT_MANIPULATION_MODE:
                    // With no saved mode, miniMapMode stays MANIPULATION_MODE and neither button
                    // is clicked; otherwise the restored mode's button is clicked to re-apply it.
                    if (a.miniMapMode == MiniMapRenderer.RendererMode.MANIPULATION_MODE
                            && modeBeforeManipulation != null)
                        a.miniMapMode = modeBeforeManipulation;
                    if (a.miniMapMode == MiniMapRenderer.RendererMode.TOP_VIEW_MODE)
                        a.topViewLayout.performClick();
                    if (a.miniMapMode == MiniMapRenderer.RendererMode.SYNC_WITH_MAIN_SCENE)
                        a.followCameraLayout.performClick();
                    a.showMiniMapControls();
                    break;
            }
        }
    }
}
