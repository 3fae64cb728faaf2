/*
 * Asks whether to edit the site localization and reports the answer through
 * EditLocalizationListener.onResult: true for Edit, false for Cancel, each followed by dismissing
 * the dialog. Showing it, with the rounded background and window flags, is handed to
 * ByteMath.showWithBackground.
 */
package app.gcp.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager.LayoutParams;

import com.gardelio.R;

import app.util.ByteMath;

/**
 * Asks whether the site localization should be edited.
 */
public class EditLocalizationDialog {
    public Context context;
    public EditLocalizationListener listener;

    /**
     * Receives the user's answer to the edit-localization confirmation dialog.
     */
    public interface EditLocalizationListener {
        void onResult(boolean confirmed);
    }

    /**
     * Only stores the callback; nothing is shown until showEditDialog is called.
     */
    public EditLocalizationDialog(Context context, EditLocalizationListener callback) {
        this.context = context;
        this.listener = callback;
    }

    /**
     * Each call builds a new AlertDialog. Closing it with back or an outside tap triggers neither
     * button listener, so onResult is not called in that case.
     */
    public void showEditDialog() {
        AlertDialog editConfirmAlertDialog = new AlertDialog.Builder(context, R.style.AlertDialogCustom)
                .setTitle(context.getString(R.string.site_localization_edit))
                .setMessage(context.getString(R.string.site_localization_edit_confirm_dialog))
                .setPositiveButton(R.string.general_edit, new DialogInterface.OnClickListener() {
                    // onResult runs before dismiss, while the dialog is still on screen.
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onResult(true);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onResult(false);
                        dialog.dismiss();
                    }
                })
                .create();

        ByteMath.showWithBackground(editConfirmAlertDialog, R.drawable.round_corners_black_button_gps, LayoutParams.FLAG_NOT_FOCUSABLE, LayoutParams.FLAG_NOT_FOCUSABLE, true, LayoutParams.FLAG_NOT_FOCUSABLE);
    }

}
