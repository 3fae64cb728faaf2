/*
 * Stateless helpers for the upload dialog. They build the file count and size message, detect RTK
 * projects, check for marks, choose the output CRS for RTK uploads, and read processing outputs
 * and output CRS from project metadata into a PreflightResult. Each method reads from
 * ProjectFiles, ProjectMetadata or AppPreferences and keeps no state between calls.
 */
package app.upload;

import android.app.Application;
import android.content.Context;

import com.gardelio.R;
import com.gardelio.views.OutputCrsView;

import app.format.Formats;

import app.uploaddialog.UploadData;

import logging.Logger2;
import processing.PreflightResult;

import app.cloud.projects.ProjectStateProperties;

import app.crs2.CrsHelper;
import app.crs2.CrsPair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.prefs.AppPreferences;

import app.project2.ProjectMetadata;

import app.storage2.ProjectFiles;

import app.output.OutputType;

import java.util.ArrayList;

public class UploadSummary {

    /**
     * The jpg total across all projects and the formatted total size fill the string resource's
     * two placeholders.
     */
    public String buildUploadMessage(Context context, ArrayList<ProjectStateProperties> projects) {
        int jpgs = countFiles(context, projects);
        long size = ProjectFiles.getProjectsSize(context, projects);
        return context.getString(R.string.project_upload_file_count, jpgs, Formats.formatFileSize(context, size));
    }

    public int countFiles(Context context, ArrayList<ProjectStateProperties> projects) {
        int jpgs = 0;
        for (ProjectStateProperties project : projects) {
            jpgs += ProjectFiles.countJpgs(context, project.name);
        }
        return jpgs;
    }

    public boolean usesRtk(ProjectMetadata metadata) {
        // Case-sensitive substring test, so a source of "Drone RTK" matches but "rtk" does not.
        return metadata.getSource().contains("RTK");
    }

    /**
     * Returns on the first project with marks. An empty list gives false.
     */
    public boolean hasAnyMarks(Context context, ArrayList<ProjectStateProperties> projects) {
        for (ProjectStateProperties project : projects) {
            if (ProjectFiles.hasProjectMarks(context, project.name)) return true;
        }
        return false;
    }

    public CrsPair loadRtkOutputCrs(Application application, UploadData uploadData) {
        // Only the first project is checked, so the list must not be empty. RTK output settings
        // are returned only when the auto-detected CRS preference is off; every other case returns
        // null.
        if (usesRtk(new ProjectMetadata(application, uploadData.projectsArrayList.get(0).name))) {
            AppPreferences preferences = AppPreferences.INSTANCE;
            if (!preferences.getBooleanPref(AppPreferences.isCsAutoDetectedSelected, application)) {
                return CrsHelper.loadOutputCrsSettings(OutputCrsView.Mode.UPLOADING_RTK_PROJECT_TO_CLOUD, application);
            }
        }
        return null;
    }

    public PreflightResult parseOutputOptions(ProjectMetadata projectMetadata) {
        boolean hasDsm = false;
        boolean hasOrtho = false;
        // Outputs are read only when the cloud id is not -1. Otherwise both flags stay false.
        if (projectMetadata.getCloudId() != -1) {
            String templateOpt = "";
            // templateOption holds JSON as a string inside the metadata. If it is missing, the
            // empty string makes new JSONObject throw, which is logged and leaves both flags
            // false.
            try { templateOpt = projectMetadata.metadata.getString("templateOption"); } catch (JSONException ignored) { }
            try {
                JSONObject jsonObject = new JSONObject(templateOpt);
                JSONArray jsonArray = jsonObject.getJSONArray("outputs");
                // Order and duplicates in "outputs" do not matter. A parse error partway through
                // keeps any flags already set.
                for (int y = 0; y < jsonArray.length(); y++) {
                    String value = jsonArray.getString(y);
                    if (value.equals(OutputType.DSM.getOutputs())) {
                        hasDsm = true;
                    }
                    if (value.equals(OutputType.ORTHO.getOutputs())) {
                        hasOrtho = true;
                    }
                }
            } catch (JSONException ex) {
                Logger2.INSTANCE.error(ex);
            }
        }

        CrsPair crsSettings = null;
        JSONObject jsonObject = null;
        try {
            // A missing "outputCrs" object leaves crsSettings null in the result.
            jsonObject = projectMetadata.metadata.getJSONObject("outputCrs");
        } catch (JSONException ignored) { }

        if (jsonObject != null) {
            crsSettings = new CrsPair();
            // Each field is read in its own try, so a missing or mistyped key leaves only that
            // field at its CrsPair default.
            try { crsSettings.horizontalName = jsonObject.getString("horizontalCrsName"); } catch (JSONException ignored) { }
            try { crsSettings.horizontalEpsg = jsonObject.getInt("horizontalCrsCode"); } catch (JSONException ignored) { }
            try { crsSettings.verticalName = jsonObject.getString("verticalCrsName"); } catch (JSONException ignored) { }
            try { crsSettings.verticalEpsg = jsonObject.getInt("verticalCrsCode"); } catch (JSONException ignored) { }
            try { crsSettings.geoidName = jsonObject.getString("geoidName"); } catch (JSONException ignored) { }
            // The stored double is narrowed to float.
            try { crsSettings.geoidHeight = (float) jsonObject.getDouble("geoidHeight"); } catch (JSONException ignored) { }
        }
        return new PreflightResult(hasDsm, hasOrtho, crsSettings);
    }
}
