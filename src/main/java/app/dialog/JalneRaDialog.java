package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

import com.gardelio.R;

import util.WindowUtils;

/**
 * A custom {@link Dialog} class that shows a site localization error message, depending on its {@link FailureType}.
 */
public class JalneRaDialog extends Dialog {

    /**
     * The possible types of failure where they can display correspond error message.
     */
    public enum FailureType {
        NO_INTERNET_CONNECTION,
        API_FAILURE;
    }

    public FailureType type;
    public Context context;
    /**
     * -1 means no code is appended to the title.
     */
    public int errorCode;
    public String errorMessage;
    /** Given to setOnDismissListener; called when the AlertDialog that show() puts up is dismissed. */
    private OnDismissListener dismissListener;

    /**
     * Creates the {@code JalneRaDialog} with the provided {@code context}, {@code type} errorCode and errorMessage.
     */
    public JalneRaDialog(Context context, FailureType type, int errorCode, String errorMessage) {
        // context must be an Activity, because show() casts it.
        super(context);
        this.context = context;
        this.type = type;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        super.setOnDismissListener(listener);
        dismissListener = listener;
    }

    /**
     * Creates a message dialog based on the input passed into the constructor.
     */
    @Override
    public void show() {
        AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.AlertDialogCustom).create();
        alertDialog.setOnDismissListener(d -> {
            if (dismissListener != null) dismissListener.onDismiss(this);
        });
        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.round_corners_black_button_gps);
        // Clicking close dims the button and cancels this dialog.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.general_close), new CloseButtonListener(this, alertDialog));
        // Default title. API_FAILURE replaces it with one carrying the code.
        alertDialog.setTitle(context.getString(R.string.site_localization_calculation_failed));

        switch (type) {
            case NO_INTERNET_CONNECTION:
                alertDialog.setMessage(context.getString(R.string.general_no_internet_dialog_message));
                break;
            case API_FAILURE:
                String errorCodeContent = "";
                // For example, errorCode 500 gives "<failed title> (500)".
                if (errorCode != -1) {
                    errorCodeContent = " (" + errorCode + ")";
                }

                // A null or empty message is replaced by the default text. The replacement is
                // stored in the field, so later calls reuse it.
                if (this.errorMessage == null || errorMessage.equals("")) {
                    this.errorMessage = context.getString(R.string.site_localization_calculation_failed_message);
                }

                alertDialog.setTitle(context.getString(R.string.site_localization_calculation_failed) + errorCodeContent);
                alertDialog.setMessage(errorMessage);
                break;
        }

        // The window is non-focusable from before show() until styling is done, then the flag is
        // cleared.
        alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        // Skips showing when the activity is destroyed or finishing, because showing on its window
        // would throw.
        if (!((Activity) context).isDestroyed() &&
                !((Activity) context).isFinishing()) {

            alertDialog.show();
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getColor(R.color.colorAccent));
        }

        WindowUtils.setLightStatusBar(alertDialog.getWindow().getDecorView(), true);
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
