/*
 * Download step that, on SUCCESS, resets the retry count and fetches project metadata, continuing
 * with a ProjectMetadataCallback for the target file and outer callback. Any other status reaches
 * the outer callback as FAILED with -1, -1.
 */
package app.download;

import android.content.Context;

import java.io.File;

public final class ExtractCallback implements PhotoDownloader.ProgressCallback {
    public final PhotoDownloader uploader;
    public final Context context;
    public final PhotoDownloader.ProgressCallback callback;
    public final File targetFile;

    @Override
    public final void onStatus(PhotoDownloader.Status2 success,int amount,int max) {

        Context context = this.context;
        PhotoDownloader.ProgressCallback callback = this.callback;
        File file = targetFile;

        PhotoDownloader uploader = this.uploader;
        if (success == PhotoDownloader.Status2.SUCCESS) {
            uploader.retryCount = 0;
            // The context is not passed on, because ProjectMetadataCallback takes only the
            // downloader, callback and file.
            uploader.fetchProjectMetadata(context, new ProjectMetadataCallback(uploader
                ,callback,file));
        } else {
            callback.onStatus(PhotoDownloader.Status2.FAILED,-1,-1);
        }
    }

    public ExtractCallback(
            PhotoDownloader downloader
            , Context context
            , PhotoDownloader.ProgressCallback callback
            , File file
    ) {
        uploader =  downloader;
        this.context = context;
        this.callback = callback;
        targetFile = file;
    }
}
