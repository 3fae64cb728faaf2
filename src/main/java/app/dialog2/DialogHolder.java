/*
 * Pairs a Context with an AlertDialog field that stays null until something assigns it.
 */
package app.dialog2;

import android.app.AlertDialog;
import android.content.Context;

public class DialogHolder {
    public AlertDialog dialog;
    public Context context;

    public DialogHolder(Context context) {
        this.context = context;
    }
}
