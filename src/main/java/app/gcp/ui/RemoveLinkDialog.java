/*
 * Asks whether to remove a link, with a warning icon, and reports true for Remove or false for
 * Cancel through RemoveLinkListener.onResult before dismissing. The window gets the rounded
 * background, is shown non-focusable, has its button colours and immersive mode set, and is made
 * focusable only at the end.
 */
package app.gcp.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager.LayoutParams;

import com.gardelio.R;

import util.WindowUtils;

/**
 * Asks whether a link should be removed.
 */
public class RemoveLinkDialog {
    public Context context;
    public RemoveLinkListener listener;

    /**
     * Receives the user's answer to the remove-link confirmation dialog.
     */
    public interface RemoveLinkListener {
        void onResult(boolean remove);
    }


    public RemoveLinkDialog(Context context, RemoveLinkListener callback) {
        this.context = context;
        this.listener = callback;
    }

    /**
     * Each call builds and shows a new dialog. Closing it with back or an outside tap triggers
     * neither button listener, so onResult is not called then.
     */
    public void showRemoveLinkDialog() {
        AlertDialog removeLinkConfirmAlertDialog = new AlertDialog.Builder(context, R.style.AlertDialogCustom)
                .setTitle(R.string.gcp_edit_remove_link)
                .setMessage(R.string.points_import_remove_link_description)
                .setPositiveButton(R.string.general_remove, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // onResult runs before dismiss, while the dialog is still on screen.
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
                .setIcon(android.R.drawable.ic_dialog_alert)
                .create();

        removeLinkConfirmAlertDialog.getWindow().setBackgroundDrawableResource(R.drawable.round_corners_black_button_gps);

        removeLinkConfirmAlertDialog.getWindow().setFlags(LayoutParams.FLAG_NOT_FOCUSABLE, LayoutParams.FLAG_NOT_FOCUSABLE);
        removeLinkConfirmAlertDialog.show();
        // getButton returns the buttons only after show has run, so the colours are set here.
        removeLinkConfirmAlertDialog.getButton(
                DialogInterface.BUTTON_POSITIVE).setTextColor(context.getColor(R.color.colorAccent));
        removeLinkConfirmAlertDialog.getButton(
                DialogInterface.BUTTON_NEGATIVE).setTextColor(context.getColor(R.color.colorAccent));

        // Immersive mode is applied while the window is still non-focusable; focus is restored on
        // the next line.
        WindowUtils.setImmersiveMode(removeLinkConfirmAlertDialog.getWindow().getDecorView(), true);
        removeLinkConfirmAlertDialog.getWindow().clearFlags(LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
