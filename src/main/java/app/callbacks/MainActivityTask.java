/*
 * Runnable for MainActivity. Code 0 calls onResume directly. Any other code shows an alert that
 * the maximum number of images is reached, then opens the settings and collapses the minimap.
 */
package app.callbacks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.WindowManager;
import android.widget.Button;

import com.gardelio.R;
import com.gardelio.activities.MainActivity;
import app.dialog2.ContextOwner;
import app.dialog2.FadeDismissListener;
import util.WindowUtils;

public final class MainActivityTask implements Runnable {

    public final int action;
    public final MainActivity activity;

    public MainActivityTask(MainActivity activity, int action) {
        super();
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                // onResume is invoked as a plain method call, so the activity's resume logic
                // reruns without a lifecycle transition.
                activity.onResume();
                break;
            }
            default: {
                MainActivity mainActivity = activity;
                ContextOwner owner = new ContextOwner(mainActivity);

                AlertDialog dialog = new AlertDialog.Builder(owner.context, R.style.AlertDialogCustom).create();

                dialog.getWindow().setBackgroundDrawableResource(R.drawable.round_corners_black_button_gps);
                // The Close button uses a FadeDismissListener bound to the owner and to this
                // dialog.
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, owner.context.getString(R.string.general_close),
                        new FadeDismissListener(owner, dialog)
                );
                dialog.setTitle(owner.context.getString(R.string.capture_max_images_reach_alert_title));
                dialog.setMessage(owner.context.getString(R.string.capture_max_images_reach_alert_message));

                // The dialog is shown unfocusable, put into immersive mode, then made focusable
                // again, so showing it does not bring back the system bars.
                dialog.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                );
                dialog.show();
                // getButton returns the button only once the dialog has been shown, so the accent
                // colour is applied after show.
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setTextColor(owner.context.getColor(R.color.colorAccent));
                WindowUtils.setImmersive(dialog.getWindow().getDecorView(), true);
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

                mainActivity.showSettings();
                // The extended minimap covers the settings, so it is collapsed to the compact
                // layout (no view named backButtonLayout exists; this is the shrink step).
                mainActivity.miniMapExtended = false;
                mainActivity.applyMiniMapLayout(false, mainActivity.getResources().getConfiguration().orientation);
                break;
            }
        }
    }
}
