/*
 * A Predicate over project names that keeps every project whose processing state is anything other
 * than exactly "DONE", building a fresh ProjectMetadata for each name it tests. A project in state
 * "PROCESSING" passes and one in "DONE" is dropped.
 */
package app.callbacks;

import com.gardelio.activities.ProjectsActivity;

import app.project2.ProjectMetadata;

import java.util.function.Predicate;

public final class NotDoneFilter implements Predicate {
    public final ProjectsActivity activity;

    @Override
    public final boolean test(Object projectName) {
        ProjectsActivity self = this.activity;
        String name = (String) projectName;

        ProjectMetadata projectMetadata = new ProjectMetadata(self, name);

        return !projectMetadata
            .getProcessingState()
            .equals("DONE");
    }

    public NotDoneFilter(ProjectsActivity activity) {
        this.activity = activity;
    }
}
