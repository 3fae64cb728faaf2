/*
 * Download step that, on SUCCESS, asks for the project's JSON info and hands the response to a
 * ProjectInfoCallback. That callback is given two names: catchLog.ndjson and the project's name
 * followed by _pointcloud_captured.ply. Any other status reaches the outer callback as FAILED with
 * -1, -1.
 */
package app.download;

import android.content.Context;


import app.callbacks.ForegroundLogger;

import app.project2.ProjectMetadata;

import app.util.ByteMath;

import java.io.File;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class CaptureFilesCallback implements PhotoDownloader.ProgressCallback {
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
            // The project name comes from ProjectMetadata built from the local file's name; for
            // example, a project named Garden gives Garden_pointcloud_captured.ply.
            String[] metas = {"catchLog.ndjson", new ProjectMetadata(context,file.getName()).getName()
            +"_pointcloud_captured.ply"};
            // Passes 4 and false, where ProjectMetadataCallback passes 2 and true.
            PhotoDownloader.ProjectInfoCallback info = uploader.new ProjectInfoCallback(callback,file,metas,4,false);

            String fullUrl = uploader.projectUrl;
            String shareToken = uploader.shareToken;
            // A URL that already contains shareToken= is sent unchanged. Otherwise ?shareToken=
            // and the token are appended, so projects/7 with token T becomes
            // projects/7?shareToken=T.
            if (fullUrl.contains("shareToken=")) {
                Request request = ForegroundLogger.buildRequest(fullUrl,"Accept","application/json");
                // The call is queued, so the info callback runs later on OkHttp's worker thread,
                // not here.
                protobuf.NetworkUtils.client().newCall(request).enqueue(info);
            } else {
                Request request = ForegroundLogger.buildRequest(ByteMath.concat(fullUrl
                    ,"?shareToken=",shareToken)
                    ,"Accept","application/json");
                protobuf.NetworkUtils.client().newCall(request).enqueue(info);
            }
        } else {
            callback.onStatus(PhotoDownloader.Status2.FAILED,-1,-1);
        }
    }

    public CaptureFilesCallback(PhotoDownloader downloader,Context context,File file,PhotoDownloader.ProgressCallback callback) {
        uploader =  downloader;
        this.context = context;
        this.file = file;
        this.callback = callback;
    }
}
