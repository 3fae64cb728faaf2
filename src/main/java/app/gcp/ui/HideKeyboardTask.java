/*
 * Cancels a rename: it hides the soft keyboard for the given view's window, tells the rename
 * listener the result is false, and dismisses the dialog.
 */
package app.gcp.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class HideKeyboardTask implements Runnable {
    public final RenameProjectDialog owner;
    public final View view;
    public final DialogInterface dialog;

    public HideKeyboardTask(RenameProjectDialog owner, View view, DialogInterface dialog) {
        this.owner = owner;
        this.view = view;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        InputMethodManager inputMethodManager = (InputMethodManager)
                owner.context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The keyboard is hidden first, while the view's window token still belongs to a showing
        // dialog.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
                0);

        // owner.listener must be set by this point, or the call fails.
        owner.listener.onResult(false);
        dialog.dismiss();
    }
}
