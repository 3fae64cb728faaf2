/*
 * Builds and shows an error dialog for a failed connection readiness check. The constructor
 * chooses the title and message from the failure type, starting from generic connection-failure
 * texts. show then displays them in one of two ways: through GpsHelper's dialog for a missing
 * Bluetooth permission, or through a styled AlertDialog with an OK button. For an unauthorized
 * device the AlertDialog also gets a cancel and contact-sales pair of buttons.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.Button;

import com.gardelio.R;

import app.dialog4.GpsHelper;

import app.gcp.ui.ErrorDismissClickListener;

import app.gnss2.ConnectionManager;

import util.WindowUtils;

public class ConnectionErrorDialog  {

    public Context context;

    /**
     * May be null. A null type keeps the generic title and message and gets the plain OK dialog.
     */
    public ConnectionManager.ReadinessStatus failureType;

    public String title;
    public String message;


    public ConnectionErrorDialog(Context context, ConnectionManager.ReadinessStatus failureType) {
        this.context = context;
        this.failureType = failureType;

        title = context.getString(R.string.rtk_connection_failure_title);
        message = context.getString(R.string.rtk_connection_failure_generic);

        // The generic texts are set first, so a null type, or any type without its own case, still
        // yields a complete title and message.
        if (this.failureType == null) {
            return;
        }

        switch (this.failureType) {
            case NO_INTERNET_CONNECTION: {
                title = context.getString(R.string.general_no_internet_dialog_title);
                message = context.getString(R.string.general_no_internet_dialog_message);
                break;
            }
            case NO_BLUETOOTH_PERMISSION: {
                title = context.getString(R.string.permission_bluetooth_title);
                message = context.getString(R.string.permission_bluetooth_description);
                break;
            }
            // These three device-side failures share the device message and keep the generic
            // title.
            case NO_BATTERY:
            case NO_BLUETOOTH_DEVICE:
            case NO_GGA: {
                message = context.getString(R.string.rtk_connection_failure_device);
                break;
            }
            case UNAUTHORIZED_VIDOC: {
                title = context.getString(R.string.rtk_connection_failure_title);
                message = context.getString(R.string.rtk_error_device_not_valid);
                break;
            }
            default: {
                break;
            }
        }
    }


    public void show() {
        // A missing Bluetooth permission goes to GpsHelper, with the activity found from the
        // context, instead of the AlertDialog built below.
        if (failureType != null && failureType == ConnectionManager.ReadinessStatus.NO_BLUETOOTH_PERMISSION){
            GpsHelper.showLocationDialog(title,  message, 7, ConnectionManager.INSTANCE.findActivity(context));
            return;
        }

        AlertDialog.Builder dialogBuilder =
                new AlertDialog.Builder(context, R.style.AlertDialogCustom);

        AlertDialog dialog = dialogBuilder.create();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.round_corners_black_button_gps);

        String dismiss = context.getString(R.string.general_ok);

        // For an unauthorized device the positive button reads cancel, and a negative button
        // offers contacting sales through ContactSupportListener.
        if (failureType == ConnectionManager.ReadinessStatus.UNAUTHORIZED_VIDOC){
            dismiss = context.getString(R.string.general_cancel);
             dialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.general_contact_sales), new ContactSupportListener(this));
        }
        

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, dismiss, new ErrorDismissClickListener(this, 1));
        dialog.setTitle(title);
        dialog.setMessage(message);

        // The window is made not focusable before show and made focusable again only after
        // immersive mode is set on its decor view. This way the dialog does not take focus before
        // that.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.show();

        // AlertDialog.getButton returns the buttons only once the dialog has been shown, so the
        // colors are applied after show.
        Button buttonOK = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        buttonOK.setTextColor(context.getColor(R.color.colorAccent));

        if (failureType == ConnectionManager.ReadinessStatus.UNAUTHORIZED_VIDOC){
            Button buttonContact = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            buttonContact.setTextColor(context.getColor(R.color.colorAccent));
        }

        WindowUtils.setImmersiveMode(dialog.getWindow().getDecorView(), true);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

    }
}
