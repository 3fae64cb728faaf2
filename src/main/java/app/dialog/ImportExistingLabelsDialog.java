/*
 * Shows an alert for a label import problem, chosen by ImportErrorType when show is called. For
 * LABEL_EXIST the body is an inflated layout with replace, skip duplicates, keep all and cancel
 * entries, whose listeners dim the entry and act after 100 ms; skip duplicates and keep all report
 * a LabelImportMode through the callback and dismiss. Every other type is a plain message with a
 * close button and, for unreadable or empty files only, a learn more button that opens a help
 * page.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.actions.EventFactory;

import com.gardelio.R;

import util.WindowUtils;

public class ImportExistingLabelsDialog {

    public interface ImportChoiceCallback {
        void onImportChoice(LabelImportMode mode);
    }

    /**
     * Supported label import mode.
     */
    public enum LabelImportMode {
        REPLACE,
        SKIP_DUPLICATES,
        KEEP_ALL;
    }


    /**
     * The possible types of error that correspond error message to be shown.
     */
    public enum ImportErrorType {
        UNABLE_TO_READ_FILE,
        EMPTY_FILE,
        LABEL_INVALID,
        LABEL_EXIST,
        NO_INTERNET,
        TRANSFORMATION_FAILED,
        INFORMATION;
    }

    public Context context;
    public ImportErrorType importError;
    /**
     * The constructor leaves this null; it must be assigned before a choice entry is clicked,
     * because the keep all and skip duplicates listeners call it without a check.
     */
    public ImportChoiceCallback callback;
    public LayoutInflater inflater;

    public ImportExistingLabelsDialog(Context context, ImportErrorType importError) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.importError = importError;
    }

    /**
     * Shows the dialog for the current {@link ImportErrorType}. For {@link ImportErrorType#LABEL_EXIST} it offers to replace the
     * existing labels, skip duplicates or keep all labels.
     */
    public void show() {
        String message, title, positiveButtonText, negativeButtonText;
        boolean needNegativeButton = true, needPositiveButton = true;
        // Inflated for every type with no parent; the entries get listeners regardless, but the
        // layout is attached only for LABEL_EXIST.
        View view = inflater.inflate(R.layout.alertdialog_import_existing_labels, null);

        TextView replaceButton = (TextView) view.findViewById(R.id.textview_import_label_exist_replace);
        TextView skipDuplicateButton = (TextView) view.findViewById(R.id.textview_import_label_exist_skip_duplicates);
        TextView keepAllLabelButton = (TextView) view.findViewById(R.id.textview_import_label_exist_keep_all);
        TextView cancelButton = (TextView) view.findViewById(R.id.textview_import_label_exist_cancel);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogCustom);
        // create is called at once because the entry listeners need the AlertDialog itself; title,
        // message and buttons are set on it afterwards.
        AlertDialog alertDialog = builder.create();

        alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.round_corners_black_button_gps);
        replaceButton.setOnClickListener(new UploadClickListener(this, replaceButton, alertDialog, 0));
        skipDuplicateButton.setOnClickListener(new SkipDuplicatesClickListener(this, skipDuplicateButton, alertDialog));
        // Replace goes through UploadClickListener case 0, keep all through
        // DialogActionClickListener case 0 and cancel through ActionClickListener case 0; each
        // class switches on that number to pick its import dialog branch.
        keepAllLabelButton.setOnClickListener(new DialogActionClickListener(this, keepAllLabelButton, alertDialog, 0));
        cancelButton.setOnClickListener(new ActionClickListener(cancelButton, alertDialog, 0));

        // These defaults already suit UNABLE_TO_READ_FILE, so its case only repeats the message; a
        // null importError makes the switch below throw NullPointerException.
        title = context.getString(R.string.points_import_failed_title);
        message = context.getString(R.string.points_import_failed_reading_file_message);
        positiveButtonText = context.getString(R.string.general_learn_more);
        negativeButtonText = context.getString(R.string.general_close);

        switch (importError) {
            case UNABLE_TO_READ_FILE:
                message = context.getString(R.string.points_import_failed_reading_file_message);
                break;
            case EMPTY_FILE:
                message = context.getString(R.string.points_import_failed_empty_file_message);
                break;
            case LABEL_INVALID:
                message = context.getString(R.string.points_import_label_invalid);
                // This case and NO_INTERNET, TRANSFORMATION_FAILED and INFORMATION keep only
                // close; apart from LABEL_EXIST and INFORMATION, every type keeps the failed
                // title.
                needPositiveButton = false;
                break;
            case LABEL_EXIST:
                title = context.getString(R.string.points_import_label_exist_title);
                message = context.getString(R.string.points_import_label_exist_description);
                // No standard buttons here: the layout's own cancel entry takes the place of
                // close.
                needNegativeButton = false;
                needPositiveButton = false;
                alertDialog.setView(view);
                break;
            case NO_INTERNET:
                title = context.getString(R.string.points_import_failed_title);
                message = context.getString(R.string.general_no_internet_dialog_message);
                needPositiveButton = false;
                break;
            case TRANSFORMATION_FAILED:
                title = context.getString(R.string.points_import_failed_title);
                message = context.getString(R.string.gcp_measurement_error_transformation_failed_message);
                needPositiveButton = false;
                break;
            case INFORMATION:
                title = context.getString(R.string.points_import_file_format_information_title);
                message = context.getString(R.string.points_import_file_format_information_message);
                needPositiveButton = false;
                break;
        }

        if (needPositiveButton) {
            // Clicking learn more dims the button, then after 300 ms opens the help page and dismisses the dialog.
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, positiveButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogInterface, final int which) {
                    // post a delayed runnable
                    EventFactory.dimButton(alertDialog, which, 0.4f).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The context must be an Activity for this launch; the URL comes from
                            // a string resource.
                            String learnMoreUrl = context.getString(R.string.web_url_pix4d_import_point_learn_more);
                            ((Activity) context).startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(learnMoreUrl)), 0);
                            dialogInterface.dismiss();
                        }
                    }, 300);
                }
            });
        }

        if (needNegativeButton) {
            // Clicking close dims the button and dismisses the dialog.
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, negativeButtonText, new DismissButtonListener(alertDialog));
        }

        alertDialog.setTitle(title);
        alertDialog.setMessage(message);

        alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // Flags are set before show and cleared after styling, so the window is not focusable
        // while it appears.
        alertDialog.show();

        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getColor(R.color.colorAccent));
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getColor(R.color.colorAccent));

        WindowUtils.setLightStatusBar(alertDialog.getWindow().getDecorView(), true);
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
