/*
 * Shows an alert saying a license is required, with the message chosen by LicenseDialogType for
 * upload or export. show() builds a new AlertDialog on each call and stores it in dialog.
 * FadeDismissClickListener and FadeOutDismissRunnable read that field when Cancel is tapped. The
 * positive Learn more button is handled by DialogActionListener with code 1.
 */
package app.dialog2;

import android.app.AlertDialog;
import android.content.Context;

import com.gardelio.R;

import app.gcp.DialogActionListener;
import util.WindowUtils;

public class LicenseRequiredDialog {
    public AlertDialog dialog;
    public LicenseDialogType type;
    public Context context;

    public enum LicenseDialogType {
        UPLOAD,
        EXPORT
    }

    public LicenseRequiredDialog(Context context, LicenseDialogType licenseDialogType) {
        this.context = context;
        this.type = licenseDialogType;
    }

    public void show() {
        dialog = new AlertDialog.Builder(context, R.style.AlertDialogCustom).create();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.round_corners_black_button_gps);
        // -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE; the same constants
        // are used with getButton below.
        dialog.setButton(-1, context.getString(R.string.general_learn_more), new DialogActionListener(this, 1));
        dialog.setButton(-2, context.getString(R.string.general_cancel), new FadeDismissClickListener(this));
        dialog.setTitle(context.getString(R.string.general_pix4d_license_required_title));
        // Title is fixed; only the message depends on type, and an unmatched type leaves the
        // dialog without a message.
        switch (type) {
            case EXPORT:
                dialog.setMessage(context.getString(R.string.general_pix4d_license_required));
                break;
            case UPLOAD:
                dialog.setMessage(context.getString(R.string.project_upload_error_cloud_license_required));
                break;
            default:
                break;
        }
        // 8 is WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, set while show() runs. Unlike the
        // other dialogs here, the flag is cleared before applyFullscreen rather than after it.
        dialog.getWindow().setFlags(8, 8);
        dialog.show();
        dialog.getButton(-1).setTextColor(context.getColor(R.color.colorAccent));
        dialog.getButton(-2).setTextColor(context.getColor(R.color.colorAccent));
        dialog.getWindow().clearFlags(8);
        WindowUtils.applyFullscreen((AlertDialog) dialog);
    }


}
