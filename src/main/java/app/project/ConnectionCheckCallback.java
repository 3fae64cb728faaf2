/*
 * Turns an auth check result into a project state for a suspended coroutine. When both flags are
 * true and the owner's collection is available, it sets the uploader's remote id from the
 * collection and starts an upload whose listener later resumes the sink. In every other case the
 * sink is resumed at once with the fallback state.
 */
package app.project;

import app.auth.AuthManager;
import app.cloud.projects.ProjectsApi;
import app.upload2.ProjectUploader;
import kotlin.coroutines.Continuation;

public final class ConnectionCheckCallback implements AuthManager.AuthCheckCallback {
    public final CloudModel owner;
    public final Continuation<ProjectsApi.ProjectState> sink;
    public final ProjectsApi.ProjectState fallback;

    @SuppressWarnings("unchecked")
    public ConnectionCheckCallback(
            CloudModel owner,
            Continuation<? super ProjectsApi.ProjectState> sink,
            ProjectsApi.ProjectState fallback
    ) {
        this.owner = owner;
        // The unchecked cast only narrows the wildcard so resumeWith can be called with a
        // ProjectState.
        this.sink = (Continuation<ProjectsApi.ProjectState>) sink;
        this.fallback = fallback;
    }

    @Override
    public void onAuthChecked(boolean isSuccess, boolean proceed) {
        if (isSuccess && proceed) {
            CloudModel self = this.owner;
            ProjectUploader uploader = self.uploader;

            // When the collection is unavailable, the fallback state is passed to the sink.
            if (!self.collection.isAvailable()) {
                this.sink.resumeWith(this.fallback);
                return;
            }

            // Set before uploadData is called; e.g. a collection id 42 becomes "42".
            uploader.remoteProjectId = String.valueOf(this.owner.collection.getId());
            // The sink is resumed later by ForwardingCallback, not here, so this path returns
            // without resuming it.
            this.owner.uploader.uploadData(new ForwardingCallback(this.sink));
        } else {
            // Otherwise forward the fallback state
            this.sink.resumeWith(this.fallback);
        }
    }
}
