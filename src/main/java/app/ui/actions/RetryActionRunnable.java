/*
 * Turns a retry decision into an upload action for the dialog's view model: true sends
 * RETRY_AFTER_FAILURE and false sends CANCEL.
 */
package app.ui.actions;

import uploadscreen.UploadViewModel;

public final class RetryActionRunnable implements Runnable {
    public final UploadDialog screen;
    public final boolean retry;

    public RetryActionRunnable(UploadDialog screen, boolean retry) {
        this.screen = screen;
        this.retry = retry;
    }

    @Override
    public final void run() {
        UploadDialog dialog = screen;
        // The flag is fixed at construction, so every run dispatches the same action.
        boolean shouldRetry = retry;

        UploadViewModel.UploadAction action = shouldRetry
                ? UploadViewModel.UploadAction.RETRY_AFTER_FAILURE
                : UploadViewModel.UploadAction.CANCEL;

        dialog.viewModel.onUploadAction(action);
    }
}
