/*
 * Shows a measurement error as an AlertDialog built in show, with title and message picked by
 * ErrorType and a single OK button that cancels this outer dialog through DialogCancelListener.
 * The outer Dialog is never displayed itself, since show does not call the superclass.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

import com.gardelio.R;

import util.WindowUtils;

public class MeasurementErrorDialog extends Dialog {

    public Context context;
    public ErrorType type;

    public enum ErrorType {
        NO_INTERNET_CONNECTION,
        NO_LOCATION_SERVICE,
        RTK_REQUIREMENTS_MISSING,
        MEASUREMENT_FAILED,
        TRANSFORMATION_FAILED;
    }

    public MeasurementErrorDialog(Context context, ErrorType type) {
        super(context);
        this.context = context;
        this.type = type;
    }

    @Override
    public void show() {
        AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.AlertDialogCustom).create();
        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.round_corners_black_button_gps);
        // Clicking ok dims the button and cancels this dialog.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.general_ok), new DialogCancelListener(this, alertDialog));

        // MEASUREMENT_FAILED, NO_LOCATION_SERVICE, RTK_REQUIREMENTS_MISSING and
        // TRANSFORMATION_FAILED share the measurement error title, and NO_LOCATION_SERVICE reuses
        // the RTK requirements message; a null type throws NullPointerException here.
        switch (type) {
            case NO_INTERNET_CONNECTION:
                alertDialog.setTitle(context.getString(R.string.general_no_internet_dialog_title));
                alertDialog.setMessage(context.getString(R.string.general_no_internet_dialog_message));
                break;
            case MEASUREMENT_FAILED:
                alertDialog.setTitle(context.getString(R.string.gcp_measurement_error_title));
                alertDialog.setMessage(context.getString(R.string.gcp_measurement_error_message));
                break;
            case NO_LOCATION_SERVICE:
            case RTK_REQUIREMENTS_MISSING:
                alertDialog.setTitle(context.getString(R.string.gcp_measurement_error_title));
                alertDialog.setMessage(context.getString(R.string.gcp_measurement_error_rtk_requirements_missing_message));
                break;
            case TRANSFORMATION_FAILED:
                alertDialog.setTitle(context.getString(R.string.gcp_measurement_error_title));
                alertDialog.setMessage(context.getString(R.string.gcp_measurement_error_transformation_failed_message));
                break;
        }

        alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        // The context must be an Activity; when it is finishing or destroyed nothing is shown, and
        // the styling steps below are skipped too.
        if (((Activity) context).isDestroyed() || ((Activity) context).isFinishing()) {
            return;
        }
        alertDialog.show();

        // Button colour and status bar styling act on the shown window, so they follow show, and
        // the unfocusable flag is cleared last.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getColor(R.color.colorAccent));
        WindowUtils.setLightStatusBar(alertDialog.getWindow().getDecorView(), true);
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
