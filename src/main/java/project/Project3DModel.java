package project;

import android.content.Context;

import java.io.File;

import app.depth.DepthPointsParameters;

/**
 * The 3D content of one project: its directory and, once read, the point cloud shown in the
 * minimap (kept so that it is read only once).
 */
public final class Project3DModel {
    public final Context context;
    public final File file;
    public DepthPointsParameters state;

    public Project3DModel(Context context, File file) {
        this.context = context;
        this.file = file;
    }
}
