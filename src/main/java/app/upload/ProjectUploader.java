/*
 * Records one analytics upload event for a project. The constructor starts the MixpanelEvents
 * timer, and submitUpload stops it, then fills MixpanelUploadParameters from the dialog state,
 * upload data, per-project uploader and saved project metadata before sending. Upload speed is the
 * project's total jpg size over the timer duration. Because the timer starts in the constructor,
 * the instance has to be created when the upload begins, with submitUpload called when it ends.
 */
package app.upload;

import android.content.Context;

import app.uploaddialog.UploadCloudPermissionData;
import app.uploaddialog.UploadData;
import app.uploaddialog.UploadDialogState;

import util.CoordinateUtils;
import analytics.AnalyticsStatusMapper;
import analytics.MixpanelEvents;
import analytics.MixpanelUploadParameters;
import analytics.ResultStatus;

import processing.ProcessingOptions;


import app.site.PositionStats;

import app.project2.ProjectMetadata;

import app.storage2.ProjectFiles;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;

public class ProjectUploader {

    public Context context;
    public MixpanelEvents service;

    public ProjectUploader(Context context) {
        this.context = context;
        service = new MixpanelEvents();
        service.startTimer();
    }

    /**
     * Returns -1 when the project folder is missing and 0 when the duration is zero, which avoids
     * dividing by zero. Otherwise it returns converted size per second; for example, a converted
     * size of 120 over 60 seconds gives 2.0.
     */
    public final double getFileFraction(UploadData uploadData, int document) {
        File projectDir = ProjectFiles.getProjectDir(context, uploadData.projectsArrayList.get(document).name);
        if (projectDir.exists()) {
            double size = CoordinateUtils.convertSize(
                    ProjectFiles.jpgTotalSize(projectDir));
            long seconds = service.getDurationSeconds();
            if (seconds == 0) return 0;
            else return size / seconds;
        } else {
            return -1;
        }
    }

    public void submitUpload(ResultStatus status, AnalyticsStatusMapper.ProcessingStatus processingStatus, int document, UploadDialogState uploadState,
                             UploadData uploadData, int currentBalance, ArrayList<app.upload2.ProjectUploader> currentUploads) {
        service.stopTimer();
        MixpanelUploadParameters parameters = new MixpanelUploadParameters();
        parameters.type = uploadState.isNewDataset ? "new dataset" : "assign to site";
        UploadCloudPermissionData uploadCloudPermissionData = uploadData.uploadCloudPermissionData;
        // Cost and remaining balance are reported only for metered accounts whose balance is
        // known. Otherwise both fields keep their defaults.
        if (!uploadCloudPermissionData.hasUnlimitedAllowance && uploadCloudPermissionData.creditBalanceData != null) {
            parameters.projectCost = currentBalance;
            parameters.remainingCreditsBalance = uploadData.uploadCloudPermissionData.creditBalanceData.creditBalance;
        }
        parameters.projectName = uploadData.projectsArrayList.get(document).name;
        // A result of -1 leaves speed unset. The second call repeats the folder scan and the
        // duration read.
        if (getFileFraction(uploadData, document) != -1) {
            parameters.speed = getFileFraction(uploadData, document);
        }

        // currentUploads is indexed with the same document index as projectsArrayList, so both
        // lists must be aligned and long enough, or get throws IndexOutOfBoundsException.
        if (currentUploads.get(document).rtkSettings != null) {
            parameters.siteIdentifier = currentUploads.get(document).rtkSettings.id;
        }
        if (currentUploads.get(document).remoteProjectId != null) {
            parameters.cloudIdentifier = currentUploads.get(document).remoteProjectId;
        }
        parameters.isDsm = uploadState.isDsm;
        parameters.isOrtho = uploadState.isOrtho;

        ProjectMetadata projectMetadata = new ProjectMetadata(context, uploadData.projectsArrayList.get(document).name);
        String siteLoc = null;
        try {
            // A missing "site_localization" object or "name" leaves siteLoc null without any
            // logging.
            siteLoc = projectMetadata.metadata.getJSONObject("site_localization").getString("name");
        } catch (JSONException ignored) { }
        // A selected position entry overrides the name read from metadata.
        PositionStats setted = uploadState.jalneRaTabData.jalneRaSelected;
        if (setted != null) {
            siteLoc = setted.source;
        }
        // Exactly one of jalneRaName or outputCrs is filled, depending on whether a site
        // localization name was found.
        if (siteLoc != null) {
            parameters.jalneRaName = siteLoc;
        } else {
            parameters.outputCrs = uploadState.crsTabData.outputCrs;
        }
        parameters.processingPipeline = ProcessingOptions.ProcessingPipeline.VORTEX;
        parameters.userStatus = status;
        parameters.projectStatus = processingStatus;
        parameters.loggedIn = Boolean.TRUE;
        // Flags a multi-project upload whenever more than one project is in the batch.
        parameters.multiUpload = uploadData.projectsArrayList.size() > 1;

        service.sendUploadEvent(parameters, context);
    }
}
