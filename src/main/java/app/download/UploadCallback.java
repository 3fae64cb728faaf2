/*
 * Download step that, on SUCCESS, resets the retry count and fetches project metadata, continuing
 * with a CaptureFilesCallback for the same context, file and outer callback. Any other status
 * reaches the outer callback as FAILED with -1, -1.
 */
package app.download;

import android.content.Context;

import java.io.File;

public final class UploadCallback implements PhotoDownloader.ProgressCallback {
    public final PhotoDownloader uploader;
    public final Context context;
    public final File file;
    public final PhotoDownloader.ProgressCallback callback;

    @Override
    public final void onStatus(PhotoDownloader.Status2 success,int amount,int max) {

        Context context = this.context;
        File file = this.file;
        PhotoDownloader.ProgressCallback callback = this.callback;

        PhotoDownloader uploader = this.uploader;
        if (success == PhotoDownloader.Status2.SUCCESS) {
            uploader.retryCount = 0;
            uploader.fetchProjectMetadata(context, new CaptureFilesCallback(uploader,context,file,callback));
        } else {
            callback.onStatus(PhotoDownloader.Status2.FAILED,-1,-1);
        }
    }

    public UploadCallback(PhotoDownloader downloader, Context context, File file, PhotoDownloader.ProgressCallback callback) {
        uploader =  downloader;
        this.context = context;
        this.file = file;
        this.callback = callback;
    }
}
