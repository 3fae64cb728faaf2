/*
 * A predicate on project names that loads each project's stored name through ProjectMetadata.
 */
package app.callbacks;

import com.gardelio.activities.ProjectsActivity;

import app.project2.ProjectMetadata;
import text.TextNormalizer;

import java.util.function.Predicate;

/**
 * Predicate that is true for project names whose normalized name does not contain the query.
 */
public final class ProjectNameFilter implements Predicate {

    public final ProjectsActivity activity;
    public final String query;

    public ProjectNameFilter(final ProjectsActivity activity, final String query) {
        this.activity = activity;
        this.query = query;
    }

    /**
     * Lowercases the name, strips spaces, then normalizes it before the contains check, so "My
     * Site" becomes "mysite" first. The query is not transformed, and the result is true when the
     * name does not contain it.
     */
    public final boolean test(Object projectName) {
        return !TextNormalizer.normalize(new ProjectMetadata(this.activity,
                        (String) projectName).getName()
                .toLowerCase()
                .replace(" ", ""))
                .contains(this.query);
    }

}
