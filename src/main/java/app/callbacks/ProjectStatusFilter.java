/*
 * A Predicate over project names whose data depends on kind: kind 0 holds a ProjectsActivity and
 * reads each project's metadata, and any other kind holds an ArrayList of names. A data object of
 * the other type throws ClassCastException on the first test.
 */
package app.callbacks;

import com.gardelio.activities.ProjectsActivity;

import app.project2.ProjectMetadata;

import java.util.ArrayList;
import java.util.function.Predicate;

public final class ProjectStatusFilter implements Predicate {
    public final int kind;
    public final Object data;

    public ProjectStatusFilter(Object data, int kind) {
        this.kind = kind;
        this.data = data;
    }

    @Override
    public final boolean test(Object projectName) {
        // kind 0: the project is not being processed; otherwise: the name is in the list
        switch (this.kind) {
            case 0: {
                ProjectsActivity activity = (ProjectsActivity) data;
                String projectName2 = (String) projectName;

                ProjectMetadata projectMetadata2 = new ProjectMetadata(activity, projectName2);
                final String processingState = projectMetadata2.getProcessingState();

                // The comparison is exact, so only "PROCESSING" is rejected and states such as
                // "DONE" or "CREATED" pass.
                return !processingState.equals("PROCESSING");
            }

            default: {
                ArrayList projects = (ArrayList) data;
                String projectName2 = (String) projectName;

                // With a list of "A" and "B", "A" passes and "C" fails.
                return projects.contains(projectName2);
            }
        }
    }
}
