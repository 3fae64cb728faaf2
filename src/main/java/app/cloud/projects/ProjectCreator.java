/*
 * Builds the JSON body for creating a cloud project and keeps the state that ProjectCreateCallback
 * later writes into the project metadata. The constructor loads the local ProjectMetadata and
 * reads its name and creation time. When the project has marks whose output coordinate system has
 * a projected CRS available, it takes that system as geoSettings and uses its horizontal EPSG code
 * in the body. The project group, coordinate system and owner are added only when their values are
 * non-null. A JSONException while building is logged, and the body keeps whatever was put before
 * it.
 */
package app.cloud.projects;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.crs2.CrsPair;
import app.core.ThreadJsonAdapter;
import app.gcp2.GcpCollectionMetadata;
import app.organization.OrganizationList;
import app.project2.ProjectMetadata;
import app.sites.Site;
import app.storage2.ProjectFiles;
import urls.ProjectUrls;

import logging.Logger2;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectCreator
{
    public final Context context;
    public ProjectMetadata metadata;
    public final String projectName;
    public Site projectGroup;
    public CrsPair geoSettings;
    public String baseUrl = ProjectUrls.PROJECTS_URL;

    // The JSON request body
    public final JSONObject requestBody;

    public ProjectCreator(String projectId, Site projectGroup, CrsPair geoSettings, String projectName, Context context, OrganizationList.OrganizationData organizationData)
    {
        this.context = context;
        this.projectName = projectName;
        this.geoSettings = geoSettings;

        this.metadata = new ProjectMetadata(context, projectId);

        this.projectGroup = projectGroup;

        final String metadataName = metadata.getName();
        final double metadataDateCreated = metadata.getDateCreated();
        Integer crsEpsg = null;
        final Integer projectGroupId = this.projectGroup != null ? projectGroup.id : null;

        if (ProjectFiles.hasProjectMarks(context, projectId)) {
            // This local GCP metadata shadows the metadata field only inside this block.
            GcpCollectionMetadata metadata = new GcpCollectionMetadata(null, ProjectFiles.getGcpMetadataFile(context, projectId), null, ThreadJsonAdapter.alwaysRetry);
            CrsPair outputSettings = metadata.getOutputCoordinateSystem();
            if (outputSettings.isProjectedCrsAvailable(context)) {
                Integer crsHorizontal = outputSettings.horizontalEpsg;
                Integer crsVertical = outputSettings.verticalEpsg;
                // crsEpsg stays null when there is no horizontal code, so no coordinate_system is
                // sent.
                crsEpsg = crsHorizontal != null ? crsHorizontal : null;
                // A vertical code of -1 is cleared to null on the settings object that is then
                // kept in geoSettings.
                if (crsVertical != null && crsVertical == -1) {
                    outputSettings.verticalEpsg = null;
                }
                this.geoSettings = outputSettings;
            }
        }
        JSONObject body = new JSONObject();
        try {
            body.put("name", metadataName);
            // The creation time is read as seconds counted from 1 January 2001 00:00 in the
            // device's default time zone. For example, 86400 gives "2001-01-02T00:00:00". Any
            // fraction of a second is dropped by the long cast.
            Calendar zeroCalendar = Calendar.getInstance();
            zeroCalendar.set(2001, Calendar.JANUARY, 1, 0, 0, 0);
            Date zeroDate = zeroCalendar.getTime();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            body.put("acquisition_date", simpleDateFormat.format(new Date(zeroDate.getTime() + (((long) metadataDateCreated) * 1000))));
            if (projectGroupId != null) {
                body.put("project_group_id", projectGroupId);
            }
            if (crsEpsg != null) {
                body.put("coordinate_system", "EPSG:" + crsEpsg.toString());
            }
            if (organizationData != null) {
                body.put("owner_uuid", organizationData.uuid);
            }
        } catch (JSONException e) {
            Logger2.INSTANCE.error(e);
        }
        this.requestBody = body;
        Logger2.INSTANCE.debug("createProject json : %s", this.requestBody.toString());
    }

    /**
     * A callback for a newly created project.
     */
    public interface CreateCallback
    {
    }
}
