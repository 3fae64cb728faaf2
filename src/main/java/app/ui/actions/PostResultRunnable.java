/*
 * Delivers one upload result to the view model. On success it sets newDatasetLiveData to true and
 * then calls cancelUpload. On failure it publishes an UploadFailureData to requestLiveData, built
 * from the message, the code and both flags. All inputs are fixed at construction, so the runnable
 * can be created in one place and run later.
 */
package app.ui.actions;

import uploadscreen.UploadViewModel;

import app.uploaddialog.UploadFailureData;

public final class PostResultRunnable implements Runnable {
    public final UploadViewModel viewModel;
    public final boolean success;
    public final String message;
    public final int code;
    public final boolean withTimer;
    public final boolean retry;

    public PostResultRunnable(UploadViewModel viewModel, boolean success, String message, int code, boolean withTimer, boolean retry) {
        this.viewModel = viewModel;
        this.success = success;
        this.message = message;
        this.code = code;
        this.withTimer = withTimer;
        this.retry = retry;
    }

    @Override
    public final void run() {
        if (success) {
            viewModel.newDatasetLiveData.setValue(true);
            viewModel.cancelUpload();
        } else {
            // Message, code and both flags are used only on this failure branch.
            viewModel.requestLiveData.setValue(new UploadFailureData(message, code, withTimer, retry));
        }
    }
}
