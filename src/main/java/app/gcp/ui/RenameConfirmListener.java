package app.gcp.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.json.JSONException;

import app.storage2.NameValidator;
import logging.Logger2;

/**
 * Positive button of RenameProjectDialog. An invalid name leaves the dialog open; a valid one is
 * stored as the project's display name, then the dialog closes and the listener gets true.
 */
public final class RenameConfirmListener implements View.OnClickListener {
    public final RenameProjectDialog owner;
    public final EditText input;
    public final View rootView;
    public final AlertDialog dialog;

    public RenameConfirmListener(RenameProjectDialog owner, EditText input, View rootView, AlertDialog dialog) {
        this.owner = owner;
        this.input = input;
        this.rootView = rootView;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        String newName = input.getText().toString();
        if (NameValidator.checkName(newName) != NameValidator.NameError.VALID) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) owner.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

        // Only the name in the metadata changes; the project folder keeps its name.
        boolean saved = false;
        try {
            owner.projectMetadata.metadata.put("name", newName);
            saved = owner.projectMetadata.saveToFile();
        } catch (JSONException e) {
            Logger2.INSTANCE.error(e);
        }
        dialog.dismiss();
        if (owner.listener != null) {
            owner.listener.onResult(saved);
        }
    }
}
