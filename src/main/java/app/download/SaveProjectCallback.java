/*
 * Step after ArchiveCallback's metadata fetch. On SUCCESS it zeroes the downloaded count and
 * starts downloadPhotos into the file with the outer callback. Any other status reaches that
 * callback as FAILED with -1, -1.
 */
package app.download;

import java.io.File;


public final class SaveProjectCallback implements PhotoDownloader.ProgressCallback {
    public final PhotoDownloader uploader;
    public final File file;
    public final PhotoDownloader.ProgressCallback callback;

    @Override
    public final void onStatus(PhotoDownloader.Status2 success,int amount,int max) {

        File file = this.file;
        PhotoDownloader.ProgressCallback callback = this.callback;

        PhotoDownloader uploader = this.uploader;
        if (success == PhotoDownloader.Status2.SUCCESS) {
            // The count starts from zero: downloadPhotos counts the files already in the folder.
            uploader.downloadedCount = 0;
            uploader.downloadPhotos(file, callback);
        } else {
            callback.onStatus(PhotoDownloader.Status2.FAILED,-1,-1);
        }
    }

    public SaveProjectCallback(PhotoDownloader downloader, File file, PhotoDownloader.ProgressCallback callback) {
        uploader =  downloader;
        this.file = file;
        this.callback = callback;
    }
}
