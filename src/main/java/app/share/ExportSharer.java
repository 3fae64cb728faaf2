/*
 * Finishes share, save and export flows once the chosen activity returns a result.
 * createShareIntent builds the chooser. Each complete* method receives the resultCode and Intent,
 * copies through WindowUtils.copyUriToFile, deletes the temporary file at filePath where needed,
 * and reports to analytics. The analytics field must be assigned before completeShare or
 * completeExport runs. The second constructor leaves file null and keeps only the path.
 */
package app.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import analytics.AnalyticsStatusMapper;
import analytics.MixpanelEvents;
import analytics.ResultStatus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import logging.Logger2;
import app.prefs.AppPreferences;
import app.storage2.ProjectFiles;
import app.cloud.projects.ProjectsApi.ProjectState;
import util.CoordinateUtils;
import util.WindowUtils;

public class ExportSharer {
    public MixpanelEvents analytics;
    public Context context;
    public File file;
    public String filePath;
    public String collectionName;

    public ExportSharer(Context context, File zipFile, String filePath, String collectionName) {
        this.context = context;
        this.file = zipFile;
        this.filePath = filePath;
        this.collectionName = collectionName;
    }

    public ExportSharer(Context context, String zipFile, String collectionName) {
        this.context = context;
        file = null;
        this.filePath = zipFile;
        this.collectionName = collectionName;
    }

    /**
     * Same construction as ShareIntents.createShareIntent. The chooser wraps an ACTION_SEND intent
     * and adds an ACTION_CREATE_DOCUMENT intent as an extra initial choice. Both intents carry the
     * URI with read and write grants.
     */
    public Intent createShareIntent(Uri uri, String title, String type) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
        sendIntent.setType(type);

        Intent exportIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        exportIntent.setType(type);
        exportIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        exportIntent.putExtra(Intent.EXTRA_STREAM, uri);
        exportIntent.putExtra(Intent.EXTRA_TITLE, title);

        Intent shareInstead = Intent.createChooser(sendIntent, null);
        ArrayList<Intent> initialIntents = new ArrayList<>();
        initialIntents.add(exportIntent);
        Parcelable[] parcelableArray = initialIntents.toArray(new Parcelable[0]);
        shareInstead.putExtra(Intent.EXTRA_INITIAL_INTENTS, parcelableArray);
        return shareInstead;
    }

    /**
     * Copies on the calling thread. The file at filePath is deleted in every case: after a copy,
     * after a logged IOException, and on cancel.
     */
    public void completeSave(int resultCode, Intent data) {
        File zipFile = new File(this.filePath);
        if (resultCode == Activity.RESULT_OK) {
            try {
                WindowUtils.copyUriToFile(zipFile, data, context);
            } catch (IOException e) {
                Logger2.instance.logError(e);

            }
        }
        zipFile.delete();
    }

    /**
     * Copies the captured PLY file for collectionName, not file or filePath. Its size is measured
     * up front for the event, which reports it in megabytes. The copy runs on a new thread, so the
     * event is sent before the copy ends. SUCCESS only means the user picked a target.
     */
    public void completeShare(int resultCode, Intent data, ProjectState state, ShareIntents.ShareCallback callback) {
        File project = ProjectFiles.getCapturedPlyFile(this.context, this.collectionName);
        long size = ProjectFiles.directorySize(project);
        ResultStatus status = ResultStatus.CANCELED;
        if (resultCode == Activity.RESULT_OK) {
            callback.onPrepare();
            status = ResultStatus.SUCCESS;
            CopyTask copyTask = new CopyTask(this, project, data, callback);
            Thread thread = new Thread(copyTask);
            thread.start();
        }
        analytics.stopTimer();
        analytics.sendExportPointCloudEvent(collectionName, "ply", CoordinateUtils.toMegabytes(size), status, AnalyticsStatusMapper.fromUploadState(state), true, context);
    }

    /**
     * On RESULT_OK, FileCopyTask runs with deleteSource true, so the zip is deleted only after a
     * successful copy. On any other result the zip is deleted here. As in completeShare, the event
     * is sent without waiting for the copy thread.
     */
    public void completeExport(int resultCode, Intent data, ProjectState state, ShareIntents.ShareCallback callback) {
        File zipFile = new File(this.filePath);
        ResultStatus status = ResultStatus.CANCELED;
        Context localContext = context;
        if (resultCode == Activity.RESULT_OK) {
            callback.onPrepare();
            FileCopyTask copyTask = new FileCopyTask(zipFile, data, localContext, true, callback);
            Thread thread = new Thread(copyTask);
            thread.start();
        } else {
            zipFile.delete();
        }
        if (resultCode == Activity.RESULT_OK) {
            status = ResultStatus.SUCCESS;
        } else {
            zipFile.delete();
        }
        analytics.stopTimer();
        analytics.sendExportProjectEvent(collectionName, status, AnalyticsStatusMapper.fromUploadState(state), true, localContext);
        // The counter increases for canceled exports too.
        AppPreferences.INSTANCE.incrementCounter(AppPreferences.nbProjectExported, localContext);
    }
}
