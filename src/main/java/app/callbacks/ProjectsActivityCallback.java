/*
 * Download progress callback for ProjectsActivity. It ignores the status and counts it receives,
 * and on every report it posts BackgroundTask kind 1 for the activity to the UI thread.
 */
package app.callbacks;

import android.app.Activity;

import com.gardelio.activities.ProjectsActivity;
import app.download.PhotoDownloader.ProgressCallback;
import app.download.PhotoDownloader.Status2;
import app.task.BackgroundTask;

public final class ProjectsActivityCallback implements ProgressCallback {

    public final ProjectsActivity activity;

    public ProjectsActivityCallback(
            final ProjectsActivity activity
    ) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onStatus(
            Status2 status,
            int current,
            int total
    ) {
        Activity activity = this.activity;
        activity.runOnUiThread(new BackgroundTask(activity, 1));
    }
}
