package cloud;

import com.gardelio.activities.brasaRoActivity.BrasaRoViewModel;

import app.auth.AuthManager;
import app.cloud.projects.ProjectsApi;
import kotlin.coroutines.Continuation;

/**
 * Decides whether the processed result may be shown in the embedded view: the user must be signed
 * in with a valid token (else SIGN_UP or LOG_IN), and the cloud must have finished the project
 * (else NONE). null means the view may be shown.
 */
public final class ProjectStateCallback implements AuthManager.AuthCheckCallback {
    public final ProjectsApi.ProjectState projectState;
    public final Continuation<BrasaRoViewModel.ViewState> continuation;

    @SuppressWarnings("unchecked")
    public ProjectStateCallback(ProjectsApi.ProjectState projectState,
                                Continuation<? super BrasaRoViewModel.ViewState> continuation) {
        this.projectState = projectState;
        this.continuation = (Continuation<BrasaRoViewModel.ViewState>) continuation;
    }

    @Override
    public void onAuthChecked(boolean isLoggedIn, boolean hasValidToken) {
        if (!isLoggedIn) {
            continuation.resumeWith(BrasaRoViewModel.ViewState.SIGN_UP);
        } else if (!hasValidToken) {
            continuation.resumeWith(BrasaRoViewModel.ViewState.LOG_IN);
        } else if (projectState != ProjectsApi.ProjectState.DONE) {
            continuation.resumeWith(BrasaRoViewModel.ViewState.NONE);
        } else {
            continuation.resumeWith(null);
        }
    }
}
