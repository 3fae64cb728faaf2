package project;

import android.content.Context;

import java.io.File;

import app.project2.ProjectMetadata;

/**
 * One project as the details tab shows it: its directory, its name (the directory name) and its
 * metadata.
 */
public final class ProjectDetail {
    public final Context context;
    public final File file;
    public final String name;
    public final ProjectMetadata metadata;

    public ProjectDetail(Context context, File file) {
        this.context = context;
        this.file = file;
        this.name = file.getName();
        this.metadata = new ProjectMetadata(context, this.name);
    }
}
