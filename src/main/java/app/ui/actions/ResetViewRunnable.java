/*
 * Finishes the fade started by FadeClickListener. After the delay it restores full opacity and
 * re-enables the trigger for every action except UPLOAD, then always passes the action to the
 * dialog's view model.
 */
package app.ui.actions;

import uploadscreen.UploadViewModel;

import android.view.View;

public final class ResetViewRunnable implements Runnable {
    public final UploadDialog screen;
    public final UploadViewModel.UploadAction action;
    public final View target;
    public final View trigger;

    public ResetViewRunnable(UploadDialog screen, UploadViewModel.UploadAction action, View target, View trigger) {
        this.screen = screen;
        this.action = action;
        this.target = target;
        this.trigger = trigger;
    }

    @Override
    public final void run() {
        UploadDialog dialog = screen;
        UploadViewModel.UploadAction type = action;
        View view = target;
        View button = trigger;

        // The upload action keeps the view dimmed and disabled
        if (type != UploadViewModel.UploadAction.UPLOAD) {
            // Undoes the 0.4 alpha set by FadeClickListener.
            view.setAlpha(1.0f);
            button.setEnabled(true);
        }

        dialog.viewModel.onUploadAction(type);
    }
}
