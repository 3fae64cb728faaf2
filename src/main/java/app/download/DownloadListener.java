/*
 * Listens to one S3 download started by PhotoDownloader.startTransfer and reacts to its completion
 * or failure. On completion it sets demo-project preference flags for certain file names, advances
 * the owner's shared downloadedCount and reports progress to the callback. On failure it deletes
 * the partial file and calls startTransfer again with the same bucket, key, folder and total,
 * which builds a new listener.
 */
package app.download;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

import app.prefs.AppPreferences;

import logging.Logger;

import java.io.File;

/**
 * Keeps every argument of the startTransfer call that created it, so a failed download can be
 * started again unchanged.
 */
public class DownloadListener implements TransferListener {
    public final String fileName;
    public final File targetFile;
    public final PhotoDownloader.ProgressCallback callback;
    public final File dir;
    public final int totalCount;
    public final PhotoDownloader owner;
    public final String key;
    public final String bucket;

    public DownloadListener(PhotoDownloader owner, String fileName, int totalCount, PhotoDownloader.ProgressCallback callback, File targetFile, String bucket, String key, File dir) {
        this.owner = owner;
        this.fileName = fileName;
        this.totalCount = totalCount;
        this.callback = callback;
        this.targetFile = targetFile;
        this.bucket = bucket;
        this.key = key;
        this.dir = dir;
    }

    @Override public void onStateChanged(int id, TransferState state) {
        Logger.logger.log("State change id: " + id + " state:" + state.toString());
        switch (state) {
            case COMPLETED:
                AppPreferences prefs = AppPreferences.INSTANCE;
                // The checks use substring matching and are not else-if, so one file name that
                // contains several of these texts sets several flags.
                if (fileName.contains("projectMetadata")) {
                    Logger.logger.log("METADATA OK");
                    prefs.setBooleanPref(prefs.demoProjectMetadataDownloaded, true, owner.context);
                }
                if (fileName.contains("Image_000001.jpg")) {
                    Logger.logger.log("IMage 1 ok");
                    prefs.setBooleanPref(prefs.demoProjectImage1Downloaded, true, owner.context);
                }
                if (fileName.contains("catchLog.ndjson")) {
                    Logger.logger.log("CatchLog OK");
                    prefs.setBooleanPref(AppPreferences.demoProjectCatchlogDownloaded, true, owner.context);
                }
                if (fileName.contains("_pointcloud_captured.ply")) {
                    Logger.logger.log("PC  ok");
                    prefs.setBooleanPref(AppPreferences.demoProjectPCDownloaded, true, owner.context);
                }

                // The count lives on the owner and is shared by every listener of that downloader,
                // so it counts finished files across the whole download, not per transfer.
                owner.downloadedCount++;
                // A total of -1 means the total is unknown, so completed is never set here. With a
                // total of 10 and 9 files counted, this transfer makes 10 and sets completed.
                if (totalCount != -1 && owner.downloadedCount == totalCount) {
                    owner.completed = true;
                }
                if (callback != null) {
                    // Reported after every finished file with the running count, not only at the
                    // end.
                    callback.onStatus(PhotoDownloader.Status2.SUCCESS, totalCount, owner.downloadedCount);
                }
                break;
            case FAILED:
                Logger.logger.log(fileName + " failed, adding it back to the queue");
                // A partial file is deleted first. Each retry creates a new listener and observer.
                if (targetFile.exists()) {
                    targetFile.delete();
                }
                // If the owner was cancelled or has no transferUtility, startTransfer starts
                // nothing and the retry stops there.
                PhotoDownloader.startTransfer(owner,bucket, key, dir, callback, totalCount);
                break;
            default:
                // Do nothing for other events
                break;
        }
    }

    /**
     * Only logs. The FAILED state change, not this method, is what drives the retry.
     */
    @Override public void onError(int id, Exception e) {
        Logger.logger.log("Error: " + id + " =" + e.toString());
    }

    /**
     * Byte progress is ignored; progress is only reported per finished file.
     */
    @Override public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
    }
}
