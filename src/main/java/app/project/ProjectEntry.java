/*
 * Pairs a project file with its metadata and context, each set once. The name is the file's last
 * path segment, e.g. /data/p/site1 gives "site1".
 */
package app.project;

import android.content.Context;

import app.project2.ProjectMetadata;

import java.io.File;

public final class ProjectEntry {

    public final File file;
    public final ProjectMetadata settings;
    public final Context context;
    public final String name;

    public ProjectEntry(File projectFile, ProjectMetadata settings, Context context) {
        this.file = projectFile;
        this.settings = settings;
        this.context = context;
        String name = projectFile.getName();
        this.name = name;
    }
}
