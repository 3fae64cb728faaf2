package app.project;

import app.cloud.projects.ProjectStatusFetcher;
import app.cloud.projects.ProjectsApi;
import bi.d_2;

/**
 * Stores the reported value on the owner and then resumes the sink with the state.
 */
public final class UploadProgressForwarder implements ProjectStatusFetcher.StatusCallback {
    public final CloudModel owner;
    public final d_2<ProjectsApi.ProjectState> sink;

    @SuppressWarnings("unchecked")
    public UploadProgressForwarder(CloudModel owner, d_2<? super ProjectsApi.ProjectState> sink) {
        this.owner = owner;
        this.sink = (d_2<ProjectsApi.ProjectState>) sink;
    }

    @Override
    public void onStatus(ProjectsApi.ProjectState state, int progress) {
        // Progress is stored on the owner before sink.g gets the state, so the owner already holds
        // the value by then.
        owner.progress = progress;
        sink.g(state);
    }
}
