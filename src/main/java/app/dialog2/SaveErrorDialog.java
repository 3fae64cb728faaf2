/*
 * Shows a one-button alert reporting that a project could not be saved. show() stores the new
 * AlertDialog in dialog before the button is tapped; SaveErrorDismissListener reads that field on
 * click to fade the button.
 */
package app.dialog2;

import android.app.AlertDialog;
import android.content.Context;

import com.gardelio.R;

import util.WindowUtils;
import android.view.WindowManager;
import android.content.DialogInterface;

public class SaveErrorDialog {
    public AlertDialog dialog;
    public Context context;

    public SaveErrorDialog(Context context) {
        this.context = context;
    }

    public void show() {
        dialog = new AlertDialog.Builder(context, R.style.AlertDialogCustom).create();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.round_corners_black_button_gps);
        // The listener gets this holder rather than the AlertDialog, so dialog must stay assigned
        // until the click.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.general_close), new SaveErrorDismissListener(this));
        dialog.setTitle(context.getString(R.string.project_saving_error_alert_title));
        dialog.setMessage(context.getString(R.string.project_saving_error_alert_message));
        // FLAG_NOT_FOCUSABLE is held while showing and cleared only after applyFullscreen, so the
        // window takes focus only once fullscreen is applied.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getColor(R.color.colorAccent));
        WindowUtils.applyFullscreen(dialog);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
