package app.cloud.projects;

import java.io.IOException;

import app.actions.InAppMessagingHandler;
import processing.ProcessingOptions;

import logging.Logger2;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the response of the project creation request sent by {@link ProjectCreator}.
 */
public class ProjectCreateCallback implements Callback
{
    public final ProjectCreator creator;
    public final ProjectCreator.CreateCallback callback;

    public ProjectCreateCallback(ProjectCreator creator, ProjectCreator.CreateCallback callback)
    {
        this.creator = creator;
        this.callback = callback;
    }

    @Override
    public void onResponse(Call call, Response response)
     throws IOException {
        // Failures report false with null ids; the message is the response body with response.code() as
        // status, or the exception message with -1.
        if (response.isSuccessful())
        {
            final String jsonBodyStr = response.body().string();
            try
            {
                JSONObject projectJSON = new JSONObject(jsonBodyStr);
                // id must be numeric text: Integer.parseInt throws NumberFormatException for
                // anything else, which the JSONException handler below does not catch.
                final String projectId = projectJSON.getString("id");
                final String projectUUID = projectJSON.getString("uuid");

                // Add the cloud id to in-app metadata
                final int cloudId = Integer.parseInt(projectId);
                // A failed put is only logged; the state, outputs and pipeline are still written
                // and saved.
                try {
                    creator.metadata.metadata.put("cloudId", cloudId);
                } catch (JSONException e) {
                    Logger2.INSTANCE.error("ProjectMetadata: unable to addCloudID");
                }

                // set stage
                creator.metadata.setProcessingState(ProjectsApi.ProjectState.CREATED);

                creator.metadata.setProcessingOutputs(creator.projectName, creator.projectGroup, creator.geoSettings);

                // set project processing pipeline
                final String pipeline = ProcessingOptions.ProcessingPipeline.VORTEX.name();
                try {
                    creator.metadata.metadata.put("processingPipeline", pipeline);
                } catch (JSONException e) {
                    Logger2.INSTANCE.error("ProjectMetadata: unable to setProcessingPipeline");
                }

                // update in-app metadata file
                Logger2.INSTANCE.debug("createProject: write to project metadata");
                // onConfigLoaded reports true when saveToFile returns true; when it returns
                // false it reports false with null ids.
                final boolean success = creator.metadata.saveToFile();
                if (success)
                {
                    ((InAppMessagingHandler) callback).onConfigLoaded(true, projectId, projectUUID, jsonBodyStr, response.code());
                }
                else
                {
                    ((InAppMessagingHandler) callback).onConfigLoaded(false, null, null, jsonBodyStr, response.code());
                }
            }
            catch (JSONException e)
            {
                Logger2.INSTANCE.error(e);
                ((InAppMessagingHandler) this.callback).onConfigLoaded(false, null, null, e.getMessage(),-1);
            }
        }
        else
        {
            ((InAppMessagingHandler) this.callback).onConfigLoaded(false, null, null, response.body().string(), response.code());
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        ((InAppMessagingHandler) this.callback).onConfigLoaded(false, null, null, e.getMessage(), -1);
    }
}
