package upload;

import android.content.Context;

import app.cloud.projects.ProjectsApi;
import app.project2.ProjectMetadata;

/**
 * A project's cloud side as the older detailed screen shows it: its name, its image count and
 * the page of its processed result. url stays null for a project without a cloud id; otherwise it
 * is the embed page the projects API names for it, once the lookup answers.
 */
public final class UploadSession {
    public final String projectName;
    public final int imageCount;
    public volatile String url;

    public UploadSession(String projectName, int imageCount, Context context) {
        this.projectName = projectName;
        this.imageCount = imageCount;
        int cloudId = projectName == null ? -1 : new ProjectMetadata(context, projectName).getCloudId();
        if (cloudId != -1) {
            new ProjectsApi(String.valueOf(cloudId), context, null).fetchProject(
                    (state, projectId, uuid, backEndUrl, meshUrl) -> url = meshUrl);
        }
    }
}
