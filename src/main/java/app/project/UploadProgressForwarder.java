package app.project;

import app.cloud.projects.ProjectStatusFetcher;
import app.cloud.projects.ProjectsApi;
import kotlin.coroutines.Continuation;

/**
 * Stores the reported value on the owner and then resumes the sink with the state.
 */
public final class UploadProgressForwarder implements ProjectStatusFetcher.StatusCallback {
    public final CloudModel owner;
    public final Continuation<ProjectsApi.ProjectState> sink;

    @SuppressWarnings("unchecked")
    public UploadProgressForwarder(CloudModel owner, Continuation<? super ProjectsApi.ProjectState> sink) {
        this.owner = owner;
        this.sink = (Continuation<ProjectsApi.ProjectState>) sink;
    }

    @Override
    public void onStatus(ProjectsApi.ProjectState state, int progress) {
        // Progress is stored on the owner before sink.resumeWith gets the state, so the owner already holds
        // the value by then.
        owner.progress = progress;
        sink.resumeWith(state);
    }
}
