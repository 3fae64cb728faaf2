/*
 * Observes Boolean values and, on each change, runs a MapUpdateRunnable with the dialog and the
 * new flag on the activity's UI thread.
 */
package app.ui.actions;

import androidx.lifecycle.Observer;

import app.ui.dispatch.MapUpdateRunnable;

public final class FlagObserver implements Observer {

    public final UploadDialog screen;

    public FlagObserver(UploadDialog screen) {
        this.screen = screen;
    }

    @Override
    public final void onChanged(Object value) {
        UploadDialog dialog = screen;
        Boolean flag = ((Boolean) value);
        dialog.activity.runOnUiThread(new MapUpdateRunnable(dialog, flag, 1));
    }
}
