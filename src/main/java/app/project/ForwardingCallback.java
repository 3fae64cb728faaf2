package app.project;

import app.cloud.projects.ProjectsApi;
import app.upload2.ProjectUploader;
import bi.d_2;

/**
 * Passes each upload result state to the sink unchanged.
 */
public final class ForwardingCallback implements ProjectUploader.ResultListener {
    public final d_2<ProjectsApi.ProjectState> sink;

    @SuppressWarnings("unchecked")
    public ForwardingCallback(d_2<? super ProjectsApi.ProjectState> sink) {
        this.sink = (d_2<ProjectsApi.ProjectState>) sink;
    }

    @Override
    public void onResult(ProjectsApi.ProjectState state) {
        sink.g(state);
    }
}
