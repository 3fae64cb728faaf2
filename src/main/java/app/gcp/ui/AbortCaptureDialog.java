/*
 * Asks the user to confirm aborting a capture, using an AlertDialog built inside show() rather
 * than this Dialog's own window. Pressing Abort dims the button, closes the AR session and returns
 * the activity to its main state on the UI thread. It then passes a MainActivityCallback holding
 * the session's capture directory to the controller's runOrDefer, and dismisses 300 ms later.
 * Pressing Back dims its button and dismisses after the same delay.
 */
package app.gcp.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import app.ar.ArFrameController;
import app.callbacks2.CallbackHub;
import app.callbacks2.MainActivityCallback;
import util.WindowUtils;

import com.gardelio.R;
import com.gardelio.activities.MainActivity;

import java.io.File;
import android.view.WindowManager;

public class AbortCaptureDialog extends Dialog {

    /**
     * Declares no methods; show() casts the host to CallbackHub and its target to MainActivity, so
     * any other host fails with a ClassCastException on Abort.
     */
    public interface AbortCaptureHost {
    }
    public Context context;
    public AbortCaptureHost host;

    public AbortCaptureDialog(Context context, AbortCaptureHost host){
        super(context);
        this.context = context;
        this.host = host;
    }

    @Override
    public void show(){
        // A new AlertDialog is built on every show() call, so repeated calls stack separate
        // dialogs.
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.AlertDialogCustom).create();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.round_corners_black_button_gps);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, this.context.getString(R.string.general_abort), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.getButton(i).setAlpha(0.4f);
                MainActivity activity = (MainActivity) ((CallbackHub) host).getTarget();
                ArFrameController arController = activity.arController;
                // The directory is read before the session is closed, so the callback gets the
                // directory of the session being aborted.
                File captureDir = arController.captureState.sessionRootDirectory;
                arController.onSessionStateChanged(ArFrameController.SessionState.close);
                // The screen goes back to the idle capture state (MainActivity.restoreMainState).
                activity.runOnUiThread(activity::restoreMainState);
                activity.arController.runOrDefer(new MainActivityCallback(activity, captureDir));
                // The 300 ms delay keeps the dimmed button visible before dismissal; code 11 takes
                // DismissRunnable's default path.
                new Handler().postDelayed(new DismissRunnable(dialogInterface, 11), 300L);
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.context.getString(R.string.general_back), new FadeButtonClickListener(dialog));
        dialog.setTitle(this.context.getString(R.string.capture_abort_alert_title));
        dialog.setMessage(this.context.getString(R.string.capture_alert_dialog_message));
        // The window is shown not focusable and the flag is cleared only after fullscreen is
        // applied, so fullscreen is already in place when the dialog can take input.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.show();
        // AlertDialog creates its buttons only when it is shown, so the colours are set after
        // show().
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(this.context.getColor(R.color.colorAccent));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(this.context.getColor(R.color.colorAccent));
        WindowUtils.applyFullscreen(dialog.getWindow().getDecorView(), true);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

}
