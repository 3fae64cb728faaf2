package project;

import com.gardelio.activities.brasaRoActivity.BrasaRoViewModel;

import app.project.CloudModel;
import app.uploaddialog.UploadCloudPermissionData;
import cloud.lorvovel.TrialManager;
import kotlin.coroutines.Continuation;
import logging.Logger2;

/**
 * Last step of an upload: the licence check. On success the permission data is kept on the model
 * for the upload request and the upload may start; otherwise the state names what the user must
 * do first.
 */
public final class TrialLicensesCallback implements TrialManager.TrialResultCallback {
    public final CloudModel model;
    public final Continuation<BrasaRoViewModel.ViewState> continuation;

    @SuppressWarnings("unchecked")
    public TrialLicensesCallback(CloudModel model, Continuation<? super BrasaRoViewModel.ViewState> continuation) {
        this.model = model;
        this.continuation = (Continuation<BrasaRoViewModel.ViewState>) continuation;
    }

    @Override
    public void onTrialResult(UploadCloudPermissionData response, TrialManager.TrialResult responseType) {
        Logger2.INSTANCE.debug("Upload button pressed from BrasaRoActivity: " + responseType.name());
        BrasaRoViewModel.ViewState state;
        switch (responseType) {
            case NOT_LOGGED_IN:
            case INVALID_TOKEN:
                state = BrasaRoViewModel.ViewState.LOG_IN;
                break;
            case NOT_CONFIRMED_EMAIL:
                state = BrasaRoViewModel.ViewState.CONFIRM_ACCOUNT;
                break;
            case NO_LICENSE_AVAILABLE:
                state = BrasaRoViewModel.ViewState.LICENSE_REQUIRED;
                break;
            default:
                model.cloudProjectsState = response;
                state = BrasaRoViewModel.ViewState.UPLOAD;
                break;
        }
        continuation.resumeWith(state);
    }
}
