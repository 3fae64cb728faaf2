package project;

import com.gardelio.activities.brasaRoActivity.BrasaRoViewModel;

import app.auth.AuthManager;
import app.cloud.projects.ProjectsApi;
import app.project.CloudModel;
import kotlin.Result;
import kotlin.coroutines.Continuation;

/**
 * First step of an upload from the detailed project screen: the user must be signed in with a
 * valid token. Without a login the sign-up dialog is asked for, with an expired token a new login;
 * a project whose processing failed in the cloud shows the failed upload dialog; otherwise the
 * licence checks follow (LOADING_LICENSE).
 */
public final class UserCheckCallback implements AuthManager.AuthCheckCallback {
    public final CloudModel model;
    public final Continuation<BrasaRoViewModel.ViewState> continuation;
    public final ProjectsApi.ProjectState projectState;

    @SuppressWarnings("unchecked")
    public UserCheckCallback(CloudModel model, Continuation<? super BrasaRoViewModel.ViewState> continuation,
                             ProjectsApi.ProjectState projectState) {
        this.model = model;
        this.continuation = (Continuation<BrasaRoViewModel.ViewState>) continuation;
        this.projectState = projectState;
    }

    @Override
    public void onAuthChecked(boolean isLoggedIn, boolean hasValidToken) {
        BrasaRoViewModel.ViewState state;
        if (!isLoggedIn) {
            state = BrasaRoViewModel.ViewState.SIGN_UP;
        } else if (!hasValidToken) {
            state = BrasaRoViewModel.ViewState.LOG_IN;
        } else if (projectState == ProjectsApi.ProjectState.ERROR) {
            state = BrasaRoViewModel.ViewState.UPLOAD_FAILURE;
        } else {
            state = BrasaRoViewModel.ViewState.LOADING_LICENSE;
        }
        continuation.resumeWith(state);
    }
}
