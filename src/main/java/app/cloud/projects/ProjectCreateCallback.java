package app.cloud.projects;

import java.io.IOException;

import app.actions.InAppMessagingHandler;
import app.processing.ProcessingSettings;

import fk.a_2;

import kj.d_2;
import kj.e_2;
import kj.z_2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the response of the project creation request sent by {@link ProjectCreator}.
 */
public class ProjectCreateCallback implements e_2
{
    public final ProjectCreator creator;
    public final ProjectCreator.CreateCallback callback;

    public ProjectCreateCallback(ProjectCreator creator, ProjectCreator.CreateCallback callback)
    {
        this.creator = creator;
        this.callback = callback;
    }

    @Override
    public void a(d_2 call, z_2 response)
    {
        // Failures report false with null ids; the message is the response body with response.v as
        // status, or the exception message with -1.
        if (response.c())
        {
            final String jsonBodyStr = response.y.m();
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
                    creator.metadata.json.put("cloudId", cloudId);
                } catch (JSONException e) {
                    a_2.a.b("ProjectMetadata: unable to addCloudID");
                }

                // set stage
                creator.metadata.setProcessingState(ProjectsApi.ProjectState.CREATED);

                creator.metadata.setProcessingOutputs(creator.projectName, creator.projectGroup, creator.geoSettings);

                // set project processing pipeline
                final String pipeline = ProcessingSettings.ProcessingPipeline.VORTEX.name();
                try {
                    creator.metadata.json.put("processingPipeline", pipeline);
                } catch (JSONException e) {
                    a_2.a.b("ProjectMetadata: unable to setProcessingPipeline");
                }

                // update in-app metadata file
                a_2.a.a("createProject: write to project metadata");
                // onConfigLoaded is reached only when saveToFile returns true; when it returns
                // false no callback is made.
                final boolean success = creator.metadata.saveToFile();
                if (success)
                {
                    ((InAppMessagingHandler) callback).onConfigLoaded(true, projectId, projectUUID, jsonBodyStr, response.v);
                }
            }
            catch (JSONException e)
            {
                a_2.a.c(e);
                ((InAppMessagingHandler) this.callback).onConfigLoaded(false, null, null, e.getMessage(),-1);
            }
        }
        else
        {
            ((InAppMessagingHandler) this.callback).onConfigLoaded(false, null, null, response.y.m(), response.v);
        }
    }

    @Override
    public void b(d_2 call, IOException e) {
        ((InAppMessagingHandler) this.callback).onConfigLoaded(false, null, null, e.getMessage(), -1);
    }
}
