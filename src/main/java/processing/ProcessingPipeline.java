package processing;

import android.content.Context;

import app.crs2.CrsPair;
import urls.ProjectUrls;

/**
 * What the start-processing request of one remote project needs: the outputs chosen in the
 * preflight result and the project's start-processing URL.
 */
public final class ProcessingPipeline {
    public final String projectId;
    public final String url;
    public final boolean dsm;
    public final boolean ortho;
    public final CrsPair crs;
    public final Context context;

    public ProcessingPipeline(String projectId, PreflightResult preflightResult, Context context) {
        this.projectId = projectId;
        this.url = ProjectUrls.PROJECTS_URL + projectId + ProjectUrls.START_PROCESSING_URL;
        this.dsm = preflightResult.hasDsm;
        this.ortho = preflightResult.hasOrtho;
        this.crs = preflightResult.outputCrs;
        this.context = context;
    }
}
