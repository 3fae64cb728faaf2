/*
 * Summary of a project selection: whether more than one project is chosen and the first project's
 * name. items must be non-empty, because get(0) throws IndexOutOfBoundsException otherwise.
 */
package app.dialog2;

import android.content.Context;

import java.util.ArrayList;

import app.cloud.projects.ProjectStateProperties;

public class SelectionSummary {
    public Context context;
    public boolean multiple;
    public String firstName;
    public ArrayList<ProjectStateProperties> items;
    public boolean enabled;

    public SelectionSummary(Context context, ArrayList<ProjectStateProperties> items, boolean enabled) {
        this.context = context;
        this.multiple = items.size() != 1;
        this.firstName = items.get(0).name;
        this.items = items;
        this.enabled = enabled;
    }
}
