package app.gcp.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Cancel button of a CollectionRenameDialog: hides the keyboard opened for the name field, then
 * closes the dialog without renaming.
 */
public final class SoftInputDismissListener implements DialogInterface.OnClickListener {
    public final CollectionRenameDialog owner;
    public final View rootView;

    public SoftInputDismissListener(CollectionRenameDialog owner, View rootView) {
        this.owner = owner;
        this.rootView = rootView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        InputMethodManager imm = (InputMethodManager) owner.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        owner.dialog.dismiss();
    }
}
