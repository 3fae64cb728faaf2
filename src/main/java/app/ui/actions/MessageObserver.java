/*
 * Observes String values and, on each change, runs a MessageRunnable with the dialog and the new
 * message on the activity's UI thread.
 */
package app.ui.actions;

import androidx.lifecycle.Observer;

import handlers.MessageRunnable;

public final class MessageObserver implements Observer {

    public final UploadDialog screen;

    public MessageObserver(UploadDialog screen) {
        this.screen = screen;
    }

    @Override
    public final void onChanged(Object value) {
        UploadDialog dialog = screen;
        String message = ((String) value);
        dialog.activity.runOnUiThread(new MessageRunnable(dialog, message, 5));
    }
}
