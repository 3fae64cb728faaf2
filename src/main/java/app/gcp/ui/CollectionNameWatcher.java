/*
 * Checks the typed name against the CollectionRenameDialog the constructor receives. Each edit
 * runs NameValidator.checkName on the whole text. The result sets the owner's errorText, and the
 * positive button's enabled state and alpha. The owner's dialog and errorText must be set before
 * typing starts.
 */
package app.gcp.ui;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.dialogs.GcpActionSheet;
import app.storage2.NameValidator;

/**
 * Checks the name typed in a CollectionRenameDialog on every edit, as the project rename dialog
 * does: an invalid name shows its error and disables the rename button.
 */
public final class CollectionNameWatcher implements TextWatcher {
    public final CollectionRenameDialog owner;
    public final EditText input;

    public CollectionNameWatcher(CollectionRenameDialog owner, EditText input) {
        this.owner = owner;
        this.input = input;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the field's whole current text rather than only the changed part.
        NameValidator.NameError nameStatus = NameValidator.checkName(input.getText().toString());
        // getButton() returns null before the dialog is shown.
        Button renameButton = owner.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // INVISIBLE keeps the error's space in the layout, so the field does not move when the
        // message comes and goes.
        if (nameStatus == NameValidator.NameError.VALID) {
            owner.errorText.setVisibility(View.INVISIBLE);
            if (renameButton != null) {
                renameButton.setEnabled(true);
                renameButton.setAlpha(1f);
            }
        } else {
            // COLLECTION gets the collection wording; any other type, such as SINGLE_POINT, gets
            // the point wording.
            NameValidator.NameTarget target = owner.type == GcpActionSheet.SheetMode.COLLECTION
                    ? NameValidator.NameTarget.GCP_COLLECTION : NameValidator.NameTarget.GCP;
            owner.errorText.setText(NameValidator.getErrorMessage(owner.context, nameStatus, target));
            owner.errorText.setVisibility(View.VISIBLE);
            if (renameButton != null) {
                renameButton.setEnabled(false);
                // 0.4 is the same dimmed alpha the faded dialog buttons use.
                renameButton.setAlpha(.4f);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
