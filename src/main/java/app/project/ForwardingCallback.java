/*
 * Bridges an upload result listener to a coroutine continuation: whatever state the uploader
 * reports in onResult is passed unchanged to resumeWith.
 */
package app.project;

import app.cloud.projects.ProjectsApi;
import app.upload2.ProjectUploader;
import kotlin.coroutines.Continuation;

public final class ForwardingCallback implements ProjectUploader.ResultListener {
    public final Continuation<ProjectsApi.ProjectState> sink;

    @SuppressWarnings("unchecked")
    public ForwardingCallback(Continuation<? super ProjectsApi.ProjectState> sink) {
        this.sink = (Continuation<ProjectsApi.ProjectState>) sink;
    }

    @Override
    public void onResult(ProjectsApi.ProjectState state) {
        sink.resumeWith(state);
    }
}
