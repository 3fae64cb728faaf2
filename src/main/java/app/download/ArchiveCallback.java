/*
 * Download step reached by a status callback. On SUCCESS it resets the downloader's retry count
 * and fetches project metadata, continuing with a SaveProjectCallback for the same archive file
 * and outer callback. Any other status is reported to the outer callback as FAILED with -1 for
 * both progress values.
 */
package app.download;

import android.content.Context;

import java.io.File;

public final class ArchiveCallback implements PhotoDownloader.ProgressCallback {
    public final PhotoDownloader uploader;
    public final Context context;
    public final File archive;
    public final PhotoDownloader.ProgressCallback callback;

    @Override
    public final void onStatus(PhotoDownloader.Status2 status,int amount,int max) {

        Context context = this.context;
        File file = this.archive;
        PhotoDownloader.ProgressCallback callback = this.callback;

        PhotoDownloader uploader = this.uploader;
        if (status == PhotoDownloader.Status2.SUCCESS) {
            // Reset to 0 before each new metadata fetch; ExtractCallback and UploadCallback do the
            // same.
            uploader.retryCount = 0;
            uploader.fetchProjectMetadata(context, new SaveProjectCallback(uploader,file,callback));
        } else {
            // The incoming amount and max are ignored; a failure always carries -1, -1.
            callback.onStatus(PhotoDownloader.Status2.FAILED,-1,-1);
        }
    }

    public ArchiveCallback(
            PhotoDownloader downloader
            , Context context
            , File targetFile
            , PhotoDownloader.ProgressCallback callback
    ) {
        uploader =  downloader;
        this.context = context;
        archive = targetFile;
        this.callback = callback;
    }
}
