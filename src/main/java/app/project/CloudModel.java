package app.project;

import android.content.Context;

import java.io.File;

import app.cloud.projects.ProjectsApi;
import app.download.PhotoDownloader;
import app.project2.ProjectMetadata;
import app.uploaddialog.UploadCloudPermissionData;
import cloud.CloudProject;

/**
 * The cloud side of one project on the detailed project screen: its directory and metadata, the
 * cloud project once known, the permission data the licence check returned for an upload, and,
 * for the demo project, the downloader of its files.
 */
public final class CloudModel {
    public final Context context;
    public final File file;
    public final ProjectMetadata metadata;
    /** Name shown to the user: the stored name, else the directory name. */
    public final String projectName;
    public CloudProject cloudProject;
    public UploadCloudPermissionData cloudProjectsState;
    public PhotoDownloader photoDownloader;
    /** Set once the demo project's model files are downloaded. */
    public boolean demoReady;
    /** Last upload progress reported for this project. */
    public int progress;

    public CloudModel(Context context, File file) {
        this.context = context;
        this.file = file;
        this.metadata = new ProjectMetadata(context, file.getName());
        String storedName = metadata.getName();
        this.projectName = storedName == null || storedName.equals("") ? file.getName() : storedName;
    }

    public boolean hasCloudProject() {
        return cloudProject != null;
    }

    public boolean isDemoProject() {
        return metadata.isDemo();
    }

    /** True once the cloud has processed the project. */
    public boolean isUploaded() {
        String state = metadata.getProcessingState();
        return state != null && ProjectsApi.parseState(state) == ProjectsApi.ProjectState.DONE;
    }
}
