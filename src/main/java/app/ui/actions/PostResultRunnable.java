package app.ui.actions;

import uploadscreen.UploadViewModel;

import app.uploaddialog.UploadFailureData;

/**
 * Reports an upload result. Success sets the new-dataset value and then cancels the upload.
 * Failure sets the request value instead.
 */
public final class PostResultRunnable implements Runnable {
    public final UploadViewModel viewModel;
    public final boolean success;
    public final String path;
    public final int code;
    public final boolean flagOne;
    public final boolean flagTwo;

    public PostResultRunnable(UploadViewModel viewModel, boolean success, String path, int code, boolean flagOne, boolean flagTwo) {
        this.viewModel = viewModel;
        this.success = success;
        this.path = path;
        this.code = code;
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
    }

    @Override
    public final void run() {
        UploadViewModel model = viewModel;

        boolean register = success;
        String location = path;
        int failureCode = code;
        boolean isDuplicate = flagOne;
        boolean isNew = flagTwo;

        if (register) {
            model.newDatasetLiveData.setValue(true);
            model.cancelUpload();
        } else {
            // Path, code and both flags are used only on this failure branch.
            model.requestLiveData.setValue(new UploadFailureData(location, failureCode, isDuplicate, isNew));
        }
    }
}
