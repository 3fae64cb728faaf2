/*
 * Download step that, on SUCCESS, requests the project's info as JSON from the downloader's
 * project URL and queues the response to a ProjectInfoCallback. That callback is asked for
 * projectMetadata.json and Image_000001.jpg, with arguments 2 and true. Any other status reaches
 * the outer callback as FAILED with -1, -1.
 */
package app.download;


import app.callbacks.ForegroundLogger;

import app.util.ByteMath;

import java.io.File;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class ProjectMetadataCallback implements PhotoDownloader.ProgressCallback {
    public final PhotoDownloader uploader;
    public final PhotoDownloader.ProgressCallback callback;
    public final File file;

    @Override
    public final void onStatus(PhotoDownloader.Status2 success,int amount,int max) {

        PhotoDownloader.ProgressCallback callback = this.callback;
        File file = this.file;

        PhotoDownloader uploader = this.uploader;
        if (success == PhotoDownloader.Status2.SUCCESS) {

            // These two names replace the capture log and point cloud names that
            // CaptureFilesCallback requests.
            String[] metas = new String[]{"projectMetadata.json", "Image_000001.jpg"};
            PhotoDownloader.ProjectInfoCallback info = uploader.new ProjectInfoCallback(callback,file,metas,2,true);


            String fullUrl = uploader.projectUrl;
            String shareToken = uploader.shareToken;
            // Same share-token rule as CaptureFilesCallback: the token is added only when the URL
            // lacks shareToken=, so p/3 with token T becomes p/3?shareToken=T.
            if (fullUrl.contains("shareToken=")) {
                Request request = ForegroundLogger.buildRequest(fullUrl,"Accept","application/json");
                // enqueue returns at once; the result arrives on OkHttp's worker thread.
                protobuf.NetworkUtils.client().newCall(request).enqueue(info);
            } else {
                Request request = ForegroundLogger.buildRequest(ByteMath.concat(fullUrl
                    ,"?shareToken=",shareToken)
                    , "Accept", "application/json");
                protobuf.NetworkUtils.client().newCall(request).enqueue(info);
            }
        } else {
            callback.onStatus(PhotoDownloader.Status2.FAILED,-1,-1);
        }
    }

    public ProjectMetadataCallback(PhotoDownloader downloader,PhotoDownloader.ProgressCallback callback,File file) {
        uploader =  downloader;
        this.callback = callback;
        this.file = file;
    }
}
