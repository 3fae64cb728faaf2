/*
 * Pairs a Context with an ArSession.ArType value; both public fields can be reassigned.
 */
package app.dialog;

import android.content.Context;

import app.ar.ArSession;

public class DialogContext {
    public Context context;
    public ArSession.ArType listener;

    public DialogContext(Context context, ArSession.ArType listener) {
        this.context = context;
        this.listener = listener;
    }
}
