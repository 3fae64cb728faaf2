/*
 * A Predicate over project names that rejects a project whose processing state is exactly
 * "UNKNOWN" or "CREATED" and accepts any other state, reading fresh metadata for each name.
 */
package app.callbacks;

import com.gardelio.activities.ProjectsActivity;

import app.project2.ProjectMetadata;

import java.util.function.Predicate;

public final class StatusFilter implements Predicate {
    public final ProjectsActivity activity;

    @Override
    public final boolean test(Object projectName) {
        ProjectsActivity self = this.activity;
        String name = (String) projectName;

        ProjectMetadata projectMetadata = new ProjectMetadata(self, name);
        final String processingState = projectMetadata
            .getProcessingState();

        boolean check_01 = !processingState.equals("UNKNOWN");
        boolean check_02 = !processingState.equals("CREATED");

        // Both checks must hold: "PROCESSING" or "DONE" gives true, and "CREATED" gives false.
        return check_01 && check_02;
    }

    public StatusFilter(ProjectsActivity activity) {
        this.activity = activity;
    }
}
