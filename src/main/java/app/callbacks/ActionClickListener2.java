package app.callbacks;

import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;

import com.gardelio.activities.MainActivity;

import app.ar.ArFrameController;
import app.textfield.endicon.DeferredAction;
import app.background.ViewActionTask;
import app.settings.AdvancedSettingsDialog;
import app.settings.MeshSettingsDialog;
import android.view.Gravity;
import android.graphics.Color;

/**
 * Action 0 stops capture from MainActivity. Any other value opens mesh settings from
 * AdvancedSettingsDialog.
 */
public final class ActionClickListener2 implements View.OnClickListener {
    public final int action;
    public final Object target;

    public ActionClickListener2(Object obj, int i) {
        this.action = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.target;
                // Disabled right away so a second tap cannot start another stop.
                mainActivity.projectButton.setEnabled(false);
                mainActivity.cancelLayout.setEnabled(false);
                // A closed session has nothing to stop, so the same finish task runs as for zero
                // images.
                if (mainActivity.arController.captureState.sessionState.equals(ArFrameController.SessionState.close)) {
                    mainActivity.runOnUiThread(new ViewActionTask(mainActivity, 2));
                    return;
                }
                if (mainActivity.arController.captureState.sessionState.equals(ArFrameController.SessionState.open)) {
                    // An open session is first paused through the start button, then the tag
                    // count panel is hidden (8 = GONE).
                    mainActivity.startButton.performClick();
                    mainActivity.tagDetectionFragment.getBinding().content.setVisibility(View.GONE);
                }
                if (mainActivity.arController.getImageCount() == 0) {
                    mainActivity.runOnUiThread(new ViewActionTask(mainActivity, 2));
                    return;
                }
                // Stopping with captured images is run by the controller now or deferred until it
                // can run: the capture report (DeferredAction kind 3) opens on the UI thread.
                mainActivity.arController.runOrDefer(() -> mainActivity.runOnUiThread(new DeferredAction(mainActivity, 3)));
                return;
            default:
                AdvancedSettingsDialog advancedSettingsDialog = (AdvancedSettingsDialog) this.target;
                // Dims and disables the mesh entry while the mesh dialog is open; a task is posted
                // 500 ms later.
                advancedSettingsDialog.meshSettingsContainer.setAlpha(0.5f);
                advancedSettingsDialog.meshSettingsContainer.setEnabled(false);
                MeshSettingsDialog meshSettingsDialog = new MeshSettingsDialog(advancedSettingsDialog.activity, advancedSettingsDialog.callback);
                meshSettingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Transparent background and right-edge gravity (5 = RIGHT) for the mesh dialog.
                meshSettingsDialog.getWindow().setGravity(Gravity.RIGHT);
                meshSettingsDialog.show();
                // The advanced dialog is replaced by the mesh panel, so it is dismissed once that is shown.
                new Handler().postDelayed(advancedSettingsDialog::dismiss, 500);
                return;
        }
    }
}
