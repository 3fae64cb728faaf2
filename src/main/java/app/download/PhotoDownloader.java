/*
 * Downloads a project's files from S3 in stages that share one instance and its counters.
 * loadSavedState uses the stored demo-project values, or else starts fetchShareToken, which pages
 * through listUrl until it finds this project's share token. fetchProjectMetadata sends the
 * credentials request with that token to a TaskCallback. downloadPhotos pages through the photo
 * list, and ProjectInfoCallback walks a given list of file names. Both start one transfer per
 * missing file through startTransfer, which starts nothing until transferUtility is set. Each
 * transfer's DownloadListener adds to the shared downloadedCount and can set completed.
 */
package app.download;

import android.content.Context;

import app.actions.TaskCallback;
import urls.AccountUrls;
import urls.ProjectUrls;
import app.cloud.projects.S3CredentialsFetcher;
import app.prefs.AppPreferences;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;

import logging.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.Request;

import app.callbacks.ForegroundLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoDownloader {
    public Context context;
    public String projectUrl;
    public String listUrl;
    public String photosUrl;
    public int projectId;
    public TransferUtility transferUtility;
    /**
     * Set while loadSavedState's token lookup is running, so a second call does not start another
     * lookup.
     */
    public boolean loading = false;
    /**
     * Checked before each listed photo, before each next page and in startTransfer. It does not
     * stop transfers already started.
     */
    public boolean cancelled = false;
    public boolean completed = false;
    public String savedToken;
    public String savedName;
    /**
     * While non-null, fetchShareToken reports success without any request. Error paths in that
     * lookup set it back to null.
     */
    public String shareToken = "SHARE_TOKEN_PLACEHOLDER";
    /**
     * Counts finished files, including files already in dir when a ProjectInfoCallback is built
     * and each listed photo downloadPhotos skips. DownloadListener adds one per completed transfer.
     */
    public int downloadedCount = 0;
    public int retryCount = 0;

    /**
     * Progress reports that carry no count pass -1 for both total and downloaded.
     */
    public static enum Status2 {
        SUCCESS,
        FAILED,
        CANCELED,
    }

    public interface ProgressCallback {
        void onStatus(Status2 status, int total, int downloaded);
    }

    /**
     * Holds every observer that startTransfer creates, including observers for retries after a
     * failure.
     */
    public ArrayList<TransferObserver> observers;


    /**
     * Handles the project info response: it reads the S3 base path and bucket, then starts one
     * transfer per named file that is missing, or per named file when overwrite is set.
     */
    public class ProjectInfoCallback implements Callback {
        public PhotoDownloader.ProgressCallback callback;
        public String[] fileNames;
        public boolean overwrite;
        public File dir;
        public int total;

        public ProjectInfoCallback(PhotoDownloader.ProgressCallback callback, File dir, String[] names, int total, boolean overwrite) {
            this.callback = callback;
            this.dir = dir;
            // Seeds the count from files already in dir, but only while it is still zero and files
            // are kept, so progress covers skipped files. For example, with 3 files present and 10 in total,
            // the first finished transfer reports 4 of 10. dir must be an existing directory, or
            // dir.list() is null and this throws.
            if (downloadedCount == 0 && !overwrite) {
                downloadedCount = dir.list().length;
            }
            this.fileNames = names;
            // Resets the shared flag so an earlier finished run does not count as this run being
            // complete.
            completed = false;
            this.total = total;
            this.overwrite = overwrite;
        }

        @Override public void onResponse(Call call, final Response response)  throws IOException {
            if (response.isSuccessful()) {
                try {
                    JSONObject resp = new JSONObject(response.body().string());
                    // The value is discarded, but getString throws when display_name is absent, so
                    // such a response ends in FAILED.
                    resp.getString("display_name");
                    String basePath = resp.getString("s3_base_path");
                    String bucketName = resp.getString("bucket_name");
                    ArrayList<TransferObserver> observers = new ArrayList<TransferObserver>();
                    for (String f : fileNames) {
                        File file = new File(dir, f);
                        // Without overwrite, files already on disk are skipped and only logged.
                        // They were already counted when downloadedCount was seeded in the
                        // constructor.
                        if (overwrite || !file.exists()) {
                            // The transfer utility resumes into an existing file from its length,
                            // so an overwrite starts from no file (the list may have written a
                            // default metadata file into the folder meanwhile).
                            if (overwrite) {
                                file.delete();
                            }
                            // For example, base path "p/7" and file "a.jpg" give the key
                            // "p/7/a.jpg".
                            String key = basePath + "/" + f;
                            observers.add(PhotoDownloader.startTransfer(PhotoDownloader.this, bucketName, key, dir, callback, total));
                        } else {
                            Logger.logger.log("File exists " + f);
                        }
                    }
                    // Nothing to transfer: every listed file is already on disk.
                    if (observers.isEmpty()) {
                        completed = true;
                        // Reports the total as both counts because nothing was left to transfer.
                        callback.onStatus(Status2.SUCCESS, total, total);
                    }
                } catch (JSONException e) {
                    Logger.logger.error(e);
                    // A malformed body reports FAILED with no counts.
                    callback.onStatus(Status2.FAILED, -1, -1);
                }
            } else {
                Logger.logger.log("Get project failed: " + response.code() + " " + response.message());
                response.close();
                callback.onStatus(Status2.FAILED, -1, -1);
            }
        }
        @Override public void onFailure(Call call, IOException e) {
            Logger.logger.error(e);
            callback.onStatus(Status2.FAILED, -1, -1);
        }
    }
    /** Contact the API for a shared token for a project. e.g. token for the demo prokect */
    public final void fetchShareToken(final ProgressCallback callback) {
        // The only request this method makes is skipped whenever a token is already held.
        if (shareToken != null) {
            callback.onStatus(Status2.SUCCESS, -1, -1);
            return;
        }
        Callback cb = new Callback() {
            @Override public void onResponse(Call call, final Response response)  throws IOException {
                if (response.isSuccessful()) {
                    try {
                        JSONArray projects = null;
                        String body = response.body().string();
                        JSONObject result = new JSONObject(body);
                        projects = result.getJSONArray("results");
                        // Only the current page is scanned for the project whose id equals
                        // projectId.
                        for (int i = 0; i < projects.length(); i++) {
                            JSONObject proj = projects.getJSONObject(i);
                            if (proj.getInt("id") == projectId) {
                                shareToken = proj.getString("public_share_token");
                                callback.onStatus(Status2.SUCCESS, -1, -1);
                                return;
                            }
                        }
                        // Page through the results until we find our share token
                        String next = result.getString("next");
                        // The end of the listing is a next value of the text null or an empty
                        // string. Reaching it without a match reports FAILED.
                        if (next.equals("null") || next.equals("")) {
                            Logger.logger.log("Token not found");
                            callback.onStatus(Status2.FAILED, -1, -1);
                        } else {
                            // listUrl is overwritten with the next page, so the recursive call
                            // requests that page. Later calls also start from that page.
                            listUrl = next;
                            fetchShareToken(callback);
                        }
                    } catch (JSONException e) {
                        Logger.logger.error(e);
                        shareToken = null;
                        callback.onStatus(Status2.FAILED, -1, -1);
                    }
                } else {
                    Logger.logger.log("Getting demo project failed: " + response.code() + " " + response.message());
                    response.close();
                    shareToken = null;
                    callback.onStatus(Status2.FAILED, -1, -1);
                }
            }

            @Override public void onFailure(Call call, IOException e) {
                callback.onStatus(PhotoDownloader.Status2.FAILED, -1, -1);
                Logger.logger.error(e);
            }
        };

        // Requests whatever page listUrl points at now.
        Request req = ForegroundLogger.buildRequest(listUrl, "Accept", "application/json");
        OkHttpClient httpClient = protobuf.NetworkUtils.client();
        httpClient.newCall(req).enqueue(cb);
    }

    /** Fetch information for the project */
    public final void fetchProjectMetadata(Context context, final ProgressCallback callback) {
        // When a transferUtility is already present, success is reported and no credentials are
        // requested.
        if (transferUtility != null) {
            callback.onStatus(Status2.SUCCESS, -1, -1);
            return;
        }
        int id = projectId;
        S3CredentialsFetcher s3Credentials = new S3CredentialsFetcher(String.valueOf(id), context);
        String sToken = shareToken;
        // The TaskCallback gets this downloader, the progress callback and the context, and
        // S3CredentialsCallback wraps it to handle the response.
        TaskCallback taskCallback = new TaskCallback(this, callback, context);
        S3CredentialsFetcher.S3CredentialsCallback infoCallback = s3Credentials.new S3CredentialsCallback(taskCallback);
        String url = s3Credentials.credentialsUrl;
        // Append the share token unless the URL already carries one
        Request req;
        if (url.contains("shareToken=")) {
            req = ForegroundLogger.buildRequest(url, "Accept", "application/json");
        } else {
            // For example, a URL ending in "/creds" becomes "/creds?shareToken=" followed by the
            // token.
            req = ForegroundLogger.buildRequest(url + "?shareToken=" + sToken, "Accept", "application/json");
        }
        OkHttpClient httpClient = protobuf.NetworkUtils.client();
        httpClient.newCall(req).enqueue(infoCallback);
    }

    /** Download the project's photos, reporting progress to the callback */
    public final void downloadPhotos(final File dir, final PhotoDownloader.ProgressCallback callback) {
        Callback cb = new Callback() {
            @Override public void onResponse(Call call, final Response response)  throws IOException {
                if (response.isSuccessful()) {
                    String body = response.body().string();
                    try {
                        // We queue 1 job per photo, then schedule another job for the next page of results
                        JSONObject obj = new JSONObject(body);
                        // The count covers all pages of the listing. It is passed as the total for
                        // every transfer and used for the completion check on skipped files.
                        int total = obj.getInt("count");
                        JSONArray photos = obj.getJSONArray("results");
                        for (int i = 0; i < photos.length(); i++) {
                            // Cancelling stops the loop before any further photo and reports
                            // CANCELED once.
                            if (cancelled) {
                                callback.onStatus(Status2.CANCELED, -1, -1);
                            }
                            if (cancelled) {
                                return;
                            }
                            JSONObject photo = photos.getJSONObject(i);
                            String bucket = photo.getString("s3_bucket");
                            String key = photo.getString("s3_key");
                            // Takes the text after the last slash. A key with no slash is used
                            // whole, because lastIndexOf gives -1 and the substring starts at 0.
                            String fileName = key.substring(key.lastIndexOf("/") + 1);
                            if (!new File(dir, fileName).exists()) {
                                PhotoDownloader.startTransfer(PhotoDownloader.this, bucket, key, dir, callback, total);
                            } else {
                                // A file already on disk counts as done. It reports SUCCESS only
                                // if it is the one that brings the count up to the listing's
                                // total.
                                downloadedCount++;
                                if (downloadedCount == total) {
                                    completed = true;
                                    callback.onStatus(Status2.SUCCESS, total, downloadedCount);
                                }
                            }
                        }
                        String next = obj.getString("next");
                        if (!next.equals("null")) {
                            if (cancelled) {
                                callback.onStatus(Status2.CANCELED, -1, -1);
                            }
                            if (cancelled) {
                                return;
                            }
                            // photosUrl is overwritten, so the recursive call fetches the next
                            // page with the same folder and callback.
                            photosUrl = next;
                            downloadPhotos(dir, callback);
                        }
                    } catch (JSONException e) {
                        Logger.logger.error(e);
                        callback.onStatus(Status2.FAILED, -1, -1);
                    }
                } else {
                    Logger.logger.log("Listing images failed: " + response.code() + " " + response.message());
                    response.close();
                    callback.onStatus(Status2.FAILED, -1, -1);
                }
            }

            @Override public void onFailure(Call call, IOException e) {
                callback.onStatus(PhotoDownloader.Status2.FAILED, -1, -1);
                Logger.logger.error(e);
            }
        };

        String url = photosUrl;
        String sToken = shareToken;
        // Append the share token unless the URL already carries one
        Request req;
        if (url.contains("shareToken=")) {
            req = ForegroundLogger.buildRequest(url, "Accept", "application/json");
        } else {
            req = ForegroundLogger.buildRequest(url + "?shareToken=" + sToken, "Accept", "application/json");
        }
        OkHttpClient httpClient = protobuf.NetworkUtils.client();
        httpClient.newCall(req).enqueue(cb);
    }

    /**
     * Starts one S3 download of bucket/key into dir, named after the key's last path segment, and
     * records its observer on the downloader. It returns null without any callback when
     * transferUtility is unset. When the downloader is cancelled, it reports CANCELED and returns
     * null.
     */
    public static TransferObserver startTransfer(final PhotoDownloader downloader, String bucket, String key, File dir, final ProgressCallback callback, final int total) {
        if (downloader.transferUtility != null) {
            // Derives the file name the same way as downloadPhotos, so its existence check and the
            // download target are the same file.
            final String fileName = key.substring(key.lastIndexOf("/") + 1);
            final File f = new File(dir, fileName);

            if (!downloader.cancelled) {
                DownloadListener listener = new DownloadListener(downloader, fileName, total, callback, f, bucket, key, dir);

                TransferObserver observer = downloader.transferUtility.download(bucket, key, f, listener);

                // The shared list keeps every observer, because each retry appends a new one.
                downloader.observers.add(observer);
                return observer;
            } else {
                callback.onStatus(PhotoDownloader.Status2.CANCELED, -1, -1);
            }
        }
        return null;
    }

    /**
     * Builds the URLs from the id. For example, project 7 gives PROJECTS_URL followed by
     * "7/photos/" for the photo listing.
     */
    public PhotoDownloader(int projectId, Context context) {
        this.context = context;
        this.projectId = projectId;
        this.listUrl = AccountUrls.DEMO_PROJECTS_URL;
        this.projectUrl = ProjectUrls.PROJECTS_URL + projectId;
        this.photosUrl = ProjectUrls.PROJECTS_URL + projectId + "/photos/";
        this.observers = new ArrayList<TransferObserver>();
    }


    // If the demo project data is in shared preferences, don't try to reread it
    public void loadSavedState() {
        // Once saved values have been read, nothing is done again.
        if (savedToken != null)  {
            return;
        }
        if (loading) {
            return;
        }

        AppPreferences mPref = AppPreferences.INSTANCE;
        String projName = mPref.getStringPref(mPref.demoProjectPublicUrl, context);
        String shareToken = mPref.getStringPref(mPref.demoProjectEmbedUrl, context);
        // A stored value equal to the preference's own key is treated as not saved, so the share
        // token is looked up over the network.
        if (projName.equals(mPref.demoProjectPublicUrl.key)) {
            loading = true;
            this.fetchShareToken(new ShareLinkCallback(this));
        } else {
            savedName = projName;
            // The token comes from the embed-URL preference and goes only to savedToken. The local
            // variable shadows the shareToken field, which stays unchanged.
            savedToken = shareToken;
            loading = false;
        }
    }
}
