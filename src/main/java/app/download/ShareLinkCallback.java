package app.download;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import app.callbacks.ForegroundLogger;

import app.actions.ListenerDispatcher;

import app.cloud.projects.ProjectDetailCallback;

import app.cloud.projects.ProjectsApi;

import app.strings.StringConcat;

import app.util.ByteMath;

import kj.v_2;
import kj.x;

public final class ShareLinkCallback implements PhotoDownloader.ProgressCallback {
    public final PhotoDownloader uploader;

    @Override
    public final void onStatus(PhotoDownloader.Status2 status,int amount,int max) {

        PhotoDownloader downloader = uploader;

            String projectId = StringConcat.join(new StringBuilder(), downloader.projectId, "");

            ProjectsApi api = new ProjectsApi(projectId,downloader.context,null);
            String shareToken = downloader.shareToken;
            ListenerDispatcher dispatcher = new ListenerDispatcher(downloader,9);
            // A null id reports UNKNOWN through the dispatcher, and no request is sent.
            if(projectId == null){
                dispatcher.onProject(ProjectsApi.ProjectState.UNKNOWN,null,null,null,null);
                return;
            }

            ProjectDetailCallback callback = new ProjectDetailCallback(api,dispatcher);

            String urlString = android.support.v4.media.c_2.b(new StringBuilder(), api.baseUrl, projectId);
            // A URL that already has shareToken= is sent as it is. Otherwise the downloader's
            // token is appended, so it is never added twice.
            if (urlString.contains("shareToken=")) {
                x request = ForegroundLogger.buildRequest(urlString, "Accept",
                    "application/json");
                // Each request uses a new v_2 instance, and the response goes to
                // ProjectDetailCallback.
                FirebasePerfOkHttpClient.enqueue(new v_2().a(request), callback);
            } else {
                x request = ForegroundLogger.buildRequest(
                    ByteMath.concat(urlString, "?shareToken=", shareToken),
                    "Accept"
                    , "application/json");
                FirebasePerfOkHttpClient.enqueue(new v_2().a(request), callback);
            }
    }

    public ShareLinkCallback(PhotoDownloader downloader) {
        uploader =  downloader;
    }
}
