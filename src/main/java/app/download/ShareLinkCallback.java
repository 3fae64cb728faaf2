/*
 * Ignores the status it receives and requests the project's details from the ProjectsApi base URL
 * joined to the downloader's project id. The share token is added when the URL has none. The
 * result goes through a ProjectDetailCallback to a ListenerDispatcher built from the downloader
 * and 9.
 */
package app.download;


import app.callbacks.ForegroundLogger;

import app.actions.ListenerDispatcher;

import app.cloud.projects.ProjectDetailCallback;

import app.cloud.projects.ProjectsApi;

import app.util.ByteMath;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class ShareLinkCallback implements PhotoDownloader.ProgressCallback {
    public final PhotoDownloader uploader;

    @Override
    public final void onStatus(PhotoDownloader.Status2 status,int amount,int max) {

        PhotoDownloader downloader = uploader;

            // Appending the empty string gives the id's String form, so an id of 42 becomes "42".
            String projectId = downloader.projectId + "";

            // The api is built from the id string and the downloader's context, with null as the
            // third argument.
            ProjectsApi api = new ProjectsApi(projectId,downloader.context,null);
            String shareToken = downloader.shareToken;
            ListenerDispatcher dispatcher = new ListenerDispatcher(downloader,9);
            if(projectId == null){
                dispatcher.onProject(ProjectsApi.ProjectState.UNKNOWN,null,null,null,null);
                return;
            }

            ProjectDetailCallback callback = new ProjectDetailCallback(api,dispatcher);

            // The base URL is joined directly to the id, so a base ending in projects/ and id 42
            // give projects/42.
            String urlString = api.baseUrl + projectId;
            // Same rule as the other download steps: an existing shareToken= is kept, otherwise
            // ?shareToken= and the downloader's token are appended.
            if (urlString.contains("shareToken=")) {
                Request request = ForegroundLogger.buildRequest(urlString, "Accept",
                    "application/json");
                // Each request uses the shared client from NetworkUtils, and the response goes to
                // ProjectDetailCallback.
                protobuf.NetworkUtils.client().newCall(request).enqueue(callback);
            } else {
                Request request = ForegroundLogger.buildRequest(
                    ByteMath.concat(urlString, "?shareToken=", shareToken),
                    "Accept"
                    , "application/json");
                protobuf.NetworkUtils.client().newCall(request).enqueue(callback);
            }
    }

    public ShareLinkCallback(PhotoDownloader downloader) {
        uploader =  downloader;
    }
}
