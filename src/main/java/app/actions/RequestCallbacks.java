package app.actions;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import app.auth.AuthManager;
import app.cloud.projects.ProjectStateProperties;
import app.cloud.projects.ProjectsApi;
import app.limits.Clock;
import app.project2.ProjectMetadata;
import app.proto.AccountInfo;
import app.storage2.ProjectFiles;
import io.reactivex.functions.Action;
import io.reactivex.functions.Predicate;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import timber.log.Timber;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;

/**
 * first and second hold different types depending on which callback method runs.
 */
public final class RequestCallbacks implements Action, Predicate, AuthManager.TokenRefreshCallback,
        ProjectsApi.ProjectsCallback {
    public final Object first;
    public final Object second;

    public RequestCallbacks(final Object first, final Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void onTokenRefreshed(final boolean success, final String token) {
        final String url = (String) first;
        final Callback callback = (Callback) second;
        // Builds a GET to url with the refreshed bearer token; the response goes to the given
        // callback.
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.addHeader("Authorization", "Bearer " + token);
        requestBuilder.addHeader("Accept", "application/json");
        final Request request = requestBuilder.build();
        // A new OkHttpClient per call. The call is enqueued asynchronously and traced by Firebase
        // Performance.
        FirebasePerfOkHttpClient.enqueue(new OkHttpClient().newCall(request), callback);
    }

    @Override
    public void syncProjects(final ArrayList projects, final boolean success) {
        final ProjectsApi s = (ProjectsApi) first;
        final ProjectsApi.BooleanCallback booleanCallback = (ProjectsApi.BooleanCallback) second;
        if (success) {
            final Iterator<String> iterator = ProjectFiles.listProjectNames(s.context).iterator();
            while (iterator.hasNext()) {
                final String projectName = iterator.next();
                final ProjectMetadata project = new ProjectMetadata(s.context, projectName);
                // Local-only projects are never touched.
                if (project.isLocalOnly()) {
                    continue;
                }
                boolean found = false;
                boolean changed = false;
                final Iterator iterator2 = projects.iterator();
                while (iterator2.hasNext()) {
                    final ProjectStateProperties properties = (ProjectStateProperties) iterator2.next();
                    final Integer projectId = properties.projectId;
                    // Projects are matched by numeric id; cloud entries without an id are skipped.
                    if (projectId == null || projectId.intValue() != project.getProjectId()) {
                        continue;
                    }
                    final ProjectsApi.ProjectState state = properties.state;
                    final int imageCount = properties.remoteImagesCount;
                    // Marked as changed only when the state or the remote image count differs from
                    // the stored values.
                    changed = !(state.equals(ProjectsApi.parseState(project.getStateName()))
                            && imageCount == project.getImageCount());
                    project.setState(state);
                    project.setImageCount(imageCount);
                    found = true;
                    break;
                }
                // A project missing from the cloud list is reset to UNKNOWN with 0 images. Putting
                // null removes site_localization, and the project is always saved.
                if (!found) {
                    project.setState(ProjectsApi.ProjectState.UNKNOWN);
                    project.setImageCount(0);
                    try {
                        project.metadata.put("site_localization", null);
                    } catch (JSONException ex) {
                        Timber.Forest.e(ex);
                    }
                    changed = true;
                }
                // Saved only when something changed, so unchanged projects are not rewritten.
                if (changed) {
                    Timber.Forest.d("updateProjectsMetaDataProcessingStates: Project content changed on cloud. Rewrite project metadata",
                            new Object[0]);
                    project.save();
                }
            }
            // Reports true even when no project changed.
            booleanCallback.onFinished(true);
            return;
        }
        // A failed fetch leaves all local metadata untouched.
        booleanCallback.onFinished(false);
    }

    /**
     * Stores the account info on the view model.
     */
    @Override
    public void run() {
        ((AccountViewModel) first).account = (AccountInfo) second;
    }

    @Override
    public boolean test(final Object obj) {
        final ProjectStateStore s = (ProjectStateStore) first;
        final Clock t = (Clock) second;
        final ProjectEntry entry = (ProjectEntry) obj;
        final ProjectSnapshot emptyState = ProjectStateStore.DefaultEmptyState;
        // Passes expired entries, and also entries whose count is below the clock's limit.
        return s.isExpired(entry, t) || entry.getCount() < t.getLimit();
    }
}
