/*
 * Builds and shows an AlertDialog for renaming a project, with a text field pre-filled from the
 * project's metadata. Each edit is checked with NameValidator, which enables or disables the
 * rename button and sets the error text. After show, the rename button gets RenameConfirmListener
 * and cancel is handled by ButtonDelayClickListener. The outcome reaches the caller through
 * RenameListener.
 */
package app.gcp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.gardelio.R;

import util.WindowUtils;
import app.storage2.NameValidator;
import app.project2.ProjectMetadata;

public class RenameProjectDialog {

    /**
     * Must be assigned before the user presses a button; for example, HideKeyboardTask calls
     * onResult(false) on it.
     */
    public RenameListener listener;

    public Context context;
    public LayoutInflater inflater;

    public String projectName;
    public RenameSource source;
    public ProjectMetadata projectMetadata;

    public TextView errorView;

    public String renameLabel;
    public String cancelLabel;
    public String titleLabel;

    public RenameProjectDialog(Context context, LayoutInflater inflater, String project, RenameSource source) {

        this.context = context;
        this.inflater = inflater;

        projectName = project;
        // Metadata is loaded once, at construction; show() fills the field from its getName().
        projectMetadata = new ProjectMetadata(context, projectName);
        this.source = source;

        renameLabel = context.getString(R.string.general_rename);
        cancelLabel = context.getString(R.string.general_cancel);
        titleLabel = context.getString(R.string.project_rename_project);
    }

    public void show() {
        final View dialogLayout = inflater.inflate(R.layout.alertdialog_edittext_layout, null);

        final EditText input = dialogLayout.findViewById(R.id.edittext_name_rename_dialog);

        errorView = dialogLayout.findViewById(R.id.textview_error_naming_rename_dialog);

        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.AlertDialogCustom).create();

        dialog.getWindow().setBackgroundDrawableResource(R.drawable.round_corners_black_button_gps);

        dialog.setView(dialogLayout);

        // A window margin is a fraction of the screen size, so this shifts the dialog vertically
        // by 7% of the screen height.
        dialog.getWindow().getAttributes().verticalMargin = -0.07f;

        // A no-op listener is registered so that the positive button exists. Its real handler is
        // set directly on the Button after show, which replaces AlertDialog's default click
        // handling that closes the dialog.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, renameLabel, NoOpClickListener.INSTANCE);

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelLabel, new ButtonDelayClickListener(this, dialog, dialogLayout));

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                errorView.setVisibility(View.VISIBLE);
                NameValidator.NameError nameStatus = NameValidator.checkName(input.getText().toString());

                switch (nameStatus) {
                    case VALID:

                        errorView.setVisibility(View.INVISIBLE);

                        // getButton returns null until the dialog is shown. The watcher first runs
                        // from setText below, before show, so only the error view changes on that
                        // first pass.
                        if (dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAlpha(1f);
                        }

                        break;
                    default:
                        // Any non-VALID status shows its specific message for a project target and
                        // dims the rename button to 0.4.
                        errorView.setText(NameValidator.getErrorMessage(context, nameStatus, NameValidator.NameTarget.PROJECT));

                        if (dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAlpha(.4f);
                        }

                        break;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };

        input.addTextChangedListener(textWatcher);

        // Pre-filling triggers the watcher once, so an error for the existing name is shown from
        // the start.
        input.setText(projectMetadata.getName());

        // Selecting all text on focus means the first keystroke replaces the whole current name.
        input.setSelectAllOnFocus(true);

        // The keyboard is opened automatically only when the dialog comes from the projects bottom
        // sheet.
        if (source.equals(RenameSource.FROM_PROJECTS_ACTIVITY_BOTTOM_SHEET)) {
            input.requestFocus();

            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }

        dialog.setTitle(titleLabel);

        // The window is kept unfocusable while it appears so the system bars are not brought back;
        // the flag is cleared after immersive mode is set.
        dialog.getWindow().setFlags(LayoutParams.FLAG_NOT_FOCUSABLE, LayoutParams.FLAG_NOT_FOCUSABLE);

        // Only the dialog's buttons can close it; back and outside touches are ignored.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();

        // The buttons exist now that the dialog is shown, so getButton no longer returns null.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getColor(R.color.colorAccent));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(context.getColor(R.color.colorAccent));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new RenameConfirmListener(this, input, dialogLayout, dialog));

        WindowUtils.setImmersive(dialog.getWindow().getDecorView(), true);
        dialog.getWindow().clearFlags(LayoutParams.FLAG_NOT_FOCUSABLE);
        // context is cast to Activity here, so this dialog must be built with an Activity context.
        WindowUtils.hideSystemUi((Activity) context);

    }

    /**
     * Chooses whether show() focuses the field and opens the keyboard; only
     * FROM_PROJECTS_ACTIVITY_BOTTOM_SHEET does.
     */
    public enum RenameSource {
        FROM_MAIN_ACTIVITY_ON_SAVE,
        FROM_PROJECTS_ACTIVITY_BOTTOM_SHEET
    }

    public interface RenameListener {
        void onResult(boolean success);
    }
}
