/*
 * Holds a project file and context; state starts null and is the only field that can be assigned
 * later.
 */
package app.project;

import android.content.Context;

import app.model.ProjectModel;

import java.io.File;

public final class ProjectHolder {
    public final File file;
    public final Context context;
    public ProjectModel state;

    public ProjectHolder(File file, Context context) {
        this.file = file;
        this.context = context;
    }
}
