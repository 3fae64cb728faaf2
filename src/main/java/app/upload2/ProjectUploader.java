/*
 * Drives the cloud side of uploading one local project. The constructor loads ProjectMetadata for
 * the project name and keeps its cloud id as remoteProjectId; createProject then fetches that
 * remote project or enqueues a creation request. When cloudResponse and uuid are set, sendRequest
 * issues a GET, and on failure it POSTs the stored response before moving on to fetchStatus, which
 * enqueues a request to an S3CredentialsFetcher's credentialsUrl. cancel stops a running
 * uploadTask and its transfers. Every request goes through AuthManager, and all fields are public
 * and mutable.
 */
package app.upload2;

import app.actions.ChainedCallback;
import app.actions.InAppMessagingHandler;
import app.actions.MultiCallback;
import app.actions.RequestCallbacks;
import app.actions.ActivityCallbacks;

import app.cloud.projects.ProjectCreateCallback;
import app.cloud.projects.ProjectCreator;
import app.cloud.projects.ProjectsApi;
import app.cloud.projects.S3CredentialsFetcher;

import app.core.DroppedEventsCollector;

import app.crs2.CrsPair;

import app.organization.OrganizationList;

import app.prefs.AppPreferences;

import app.project2.ProjectMetadata;

import app.sites.Site;

import app.site.PositionStats;

import app.jalnera.SiteUploadCallback;
import app.jalnera.SiteUploadResponseCallback;
import app.jalnera.SiteUploadStatusCallback;

import urls.ProjectUrls;

import protobuf.NetworkUtils;

import android.content.Context;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.gardelio.R;

import logging.Logger2;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import checks.Preconditions2;
import app.auth.AuthManager;

public class ProjectUploader {


    public ProjectMetadata storage;
    public CrsPair crsPair;
    public String projectName;
    /**
     * cancelled starts false and is set only by cancel.
     */
    public int uploadState;
    public boolean cancelled;
    /**
     * Cloud id as a decimal string, or null when the stored cloud id was -1. Each ProjectsApi and
     * S3CredentialsFetcher built here receives it.
     */
    public String remoteProjectId;

    /**
     * A non-null value makes sendRequest build its URLs with useReferencePointCorrection true, and
     * it is passed to ProjectCreator.
     */
    public Site rtkSettings = null;
    public Context context;
    public app.cloud.projects.ProjectUploader uploadTask;
    public OrganizationList.OrganizationData owner = null;


    /**
     * Passed as the second argument of onUploadProgress when the POST in sendRequest fails.
     */
    public int mode;
    public String description;
    public String uuid;
    /**
     * cloudResponse and uuid must both be set for sendRequest to contact the cloud; otherwise it
     * goes straight to fetchStatus.
     */
    public JSONObject cloudResponse;
    public String cloudUrl;


    public ProjectUploader(String projectName, int mode, Context context, OrganizationList.OrganizationData owner) {
        this.projectName = projectName;
        this.remoteProjectId = null;
        this.uuid = null;
        this.cloudUrl = null;
        this.mode = mode;
        this.description = "";
        this.rtkSettings = null;
        this.context = context;
        this.owner = owner;
        this.storage = new ProjectMetadata(context, this.projectName);

        // -1 marks no stored cloud id. For example, an id of 42 becomes remoteProjectId "42".
        if (this.storage.getCloudId() != -1) {
            this.remoteProjectId = "" + this.storage.getCloudId();
        }

    }


    public void uploadData(final ResultListener listener) {
        // A new ProjectsApi is built on each call with the current remoteProjectId and owner.
        ProjectsApi api = new ProjectsApi(remoteProjectId, context, owner);
        // Only the state of the fetched project is passed on.
        api.fetchProject((state, projectId, uuid, backEndUrl, meshUrl) -> listener.onResult(state));
    }


    /**
     * Requests the localization status from the cloud; if that fails, posts the stored cloud response first.
     * Continues with {@link #fetchStatus} when there is nothing to send.
     */
    public final void sendRequest(final Callback2 callback) {

        // Both are needed: uuid goes into the URL, and cloudResponse is the body of the fallback
        // POST.
        if (cloudResponse != null && uuid != null) {
            Context context = this.context;
            Preconditions2.checkNotNull(context, "context");
            boolean useReferencePointCorrection = this.rtkSettings != null;

            SiteUploadCallback callback2 = new SiteUploadCallback() {
                @Override
                public void onUploaded(boolean success, PositionStats positionStats) {
                    if (success) {
                        fetchStatus(callback);
                    } else {
                        ProjectUploader parent = ProjectUploader.this;
                        // The fields are read again because the response arrives later and they
                        // are public, so they may have changed. If either is now null, the POST is
                        // skipped and fetchStatus runs directly.
                        if (parent.cloudResponse != null && parent.uuid != null) {
                            Context context = parent.context;
                            Preconditions2.checkNotNull(context, "context");
                            boolean useReferencePointCorrection = parent.rtkSettings != null;
                            final JSONObject cloudResponse = parent.cloudResponse;
                            final String uuid = parent.uuid;
                            UploadResultHandler onResult = new UploadResultHandler(parent, callback);
                            Preconditions2.checkNotNull(cloudResponse, "cloudResponse");
                            Preconditions2.checkNotNull(uuid, "uuid");
                            // The body wraps the stored response under one key, for example
                            // {"value": {...}}.
                            final JSONObject responseObject = new JSONObject();
                            try {
                                responseObject.put("value", cloudResponse);
                            } catch (JSONException e) {
                                // rethrow never returns normally; its RuntimeException return type
                                // only lets this branch end with a throw statement.
                                throw rethrow(e);
                            }

                            // UploadResultHandler receives the POST outcome and either continues
                            // with fetchStatus or reports the error to callback.
                            SiteUploadStatusCallback siteUploadCallback = new SiteUploadStatusCallback(onResult);

                            String url = ProjectUrls.jalneRaUrl(uuid, useReferencePointCorrection);

                            Preconditions2.checkNotEmpty(url, "url");

                            OrganizationList.OrganizationData organization = AppPreferences.INSTANCE.getOrganization(context);
                            if (organization != null) {
                                // For example, an organization uuid of abc appends
                                // ?owner_uuid=abc. With no organization the URL is used unchanged.
                                url = url + "?owner_uuid=" + organization.uuid;
                            }
                            Logger2.logger.log("Sending POST " + responseObject + " to " + url);
                            AuthManager.INSTANCE.enqueue(context, new DroppedEventsCollector(responseObject, url, siteUploadCallback));
                        } else {
                            parent.fetchStatus(callback);
                        }
                    }
                }

                @Override
                public void onUploadFinished(boolean success, int responseCode, String errorMessage) {
                    // NO-OP
                }

                // Lets the checked JSONException pass unchanged.
                @SuppressWarnings("unchecked")
                private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                    throw (T) thrown;
                }
            };

            Preconditions2.checkNotNull(uuid, "uuid");
            // callback2's onUploaded chooses between fetchStatus and the fallback POST; its
            // onUploadFinished does nothing.
            SiteUploadResponseCallback callback3 = new SiteUploadResponseCallback(callback2);

            String url = ProjectUrls.jalneRaUrl(uuid, useReferencePointCorrection);
            Preconditions2.checkNotEmpty(url, "url");

            OrganizationList.OrganizationData organization = AppPreferences.INSTANCE.getOrganization(context);
            if (organization != null) {
                url = url + "?owner_uuid=" + organization.uuid;
            }

            Logger2.logger.log("Sending GET to " + url);
            AuthManager.INSTANCE.enqueue(context, new RequestCallbacks(url, callback3));
        } else {
            fetchStatus(callback);
        }
    }


    /**
     * Creates the remote project, or fetches it when it already exists.
     */
    public void createProject(final Callback2 callback) {
        // Without a connection, the callback gets onUploadProgress(false, 0, false, message, -1)
        // and no request is made. The cast requires callback to also implement ActivityCallbacks.
        if (!NetworkUtils.isConnected(context)) {
            String message = context.getString(R.string.general_no_internet);
            ((ActivityCallbacks) callback).onUploadProgress(false, 0, false, message, -1);
            return;
        }
        // An existing remote id means the project is fetched instead of being created again.
        if (remoteProjectId != null) {
            ProjectsApi api = new ProjectsApi(remoteProjectId, context, owner);
            api.fetchProject(new MultiCallback(this, callback));
            return;
        }

        // The creator supplies the request body, base URL and context. The handler receives this
        // uploader and the callback for the outcome.
        ProjectCreator creator = new ProjectCreator(projectName, rtkSettings, crsPair, description, context, owner);
        InAppMessagingHandler handler = new InAppMessagingHandler(this, callback);
        Logger2.logger.log("Create project with url=%s", creator.baseUrl);
        AuthManager.INSTANCE.enqueue(creator.context, new DroppedEventsCollector(creator.requestBody, creator.baseUrl, new ProjectCreateCallback(creator, handler)));

    }


    /**
     * Cancel the ongoing upload
     */
    public void cancel(app.cloud.projects.ProjectUploader.ProgressListener listener) {
        // Set first so the flag is true even when no upload task exists.
        cancelled = true;
        app.cloud.projects.ProjectUploader uploadTask = this.uploadTask;
        if (uploadTask != null) {
            uploadTask.cancelled = true;
            // The task's listener is replaced before the final report below, so that report
            // reaches the caller's listener.
            uploadTask.progressListener = listener;
            ArrayList<TransferObserver> observers = uploadTask.observers;
            if (observers != null) {
                for (TransferObserver observer : observers) {
                    // Each transfer is cancelled by its observer's id.
                    uploadTask.transferUtility.cancel(observer.getId());
                }
            }
            // Reports cancellation with the counts reached so far, for example 12 of 40 images.
            uploadTask.progressListener.onProgress(true, uploadTask.uploadedCount.get(), uploadTask.totalImages);
        } else {
            // With no task, cancellation is reported as 0 of 0.
            listener.onProgress(true, 0, 0);
        }
    }


    public void fetchStatus(Callback2 callback){
        // Uses remoteProjectId as it stands at call time.
        S3CredentialsFetcher fetcher = new S3CredentialsFetcher(remoteProjectId, context);
        // The chained callback receives this uploader and the caller's callback.
        ChainedCallback chainedCallback = new ChainedCallback(this, callback);
        S3CredentialsFetcher.S3CredentialsCallback handler = fetcher.new S3CredentialsCallback(chainedCallback);
        AuthManager.INSTANCE.enqueue(context, new RequestCallbacks(fetcher.credentialsUrl, handler));
    }

    public interface ResultListener {
        void onResult(ProjectsApi.ProjectState state);
    }

    /**
     * This interface declares no methods. Callers cast it to ActivityCallbacks, so
     * implementations must implement that as well.
     */
    public interface Callback2 {
    }

}
