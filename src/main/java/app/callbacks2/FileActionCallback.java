/*
 * Bridges three asynchronous results back to the objects that started them, holding the caller as
 * source and its follow-up as listener. Each callback casts the pair differently. A properties
 * loader and its listener are used when a permission check returns. An uploader and its upload
 * callback are used when the photo list arrives. A main activity and a capture folder are used
 * when an abort is reported. Nothing is shared between instances, and each call works only on its
 * own pair.
 */
package app.callbacks2;

import com.gardelio.activities.MainActivity;

import analytics.MixpanelEvents.DoneCallback;
import app.account.AccountTopUpCallback;
import app.account.CreditBalanceData;
import app.account.InternalPropertiesLoader;
import app.account.InternalPropertiesLoader.PropertiesListener;
import app.account.CreditsContext.CreditsListener;
import app.account.TopUpContext;
import app.actions.RequestCallbacks;
import app.actions.TopUpResultListener;
import app.auth.AuthManager;
import app.cloud.projects.FilterPredicate;
import app.cloud.projects.PhotoListFetcher;
import app.cloud.projects.PhotoListFetcher.PhotosCallback;
import app.cloud.projects.ProjectUploader;
import app.cloud.projects.ProjectUploader.UploadCallback;
import app.prefs.AppPreferences;
import app.storage2.ProjectFiles;
import urls.UserUrls;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class FileActionCallback implements DoneCallback, CreditsListener, PhotosCallback {
    public final Object source;
    public final Object listener;
    public FileActionCallback(Object source, Object listener) {
        this.source = source; this.listener = listener;
    }

    /**
     * Non-admins get an empty result at once. For admins, the top-up decision comes from the
     * organization cached in preferences when there is one. Otherwise it is fetched from the user
     * account URL after the access token is refreshed. TopUpResultListener passes the decision on
     * together with balanceData.
     */
    public void onPermissionResult(CreditBalanceData balanceData, boolean isAdmin) {
        final var self = (InternalPropertiesLoader) source;
        final var listener = (PropertiesListener) this.listener;
        final CreditBalanceData balanceData2 = balanceData;
        final boolean isAdmin2 = isAdmin;

        if (!isAdmin2) {
            listener.onPropertiesLoaded(null, false, false, false);
            return;
        }

        final var context = self.context;
        final var topUpContext = new TopUpContext(context);
        final var listener2 = new TopUpResultListener(listener, balanceData2);
        final var prefs = AppPreferences.INSTANCE;
        final var orgData = prefs.getOrganization(context);
        if (orgData != null) {
            final Boolean autoTopUp = orgData.autoTopUp;
            // A missing autoTopUp flag counts as false.
            final boolean shouldTopUp = autoTopUp != null && autoTopUp.booleanValue() == true;
            listener2.onResult(shouldTopUp, true);
            return;
        }
        // On the server path, RequestCallbacks pairs the account URL with AccountTopUpCallback,
        // which feeds the same listener2 once the token refresh completes.
        final var serverCallback = new AccountTopUpCallback(topUpContext, listener2);
        final var url2 = UserUrls.userAccountUrl(context);
        final var authenticatedCallback = new RequestCallbacks(url2, serverCallback);
        final var authManager = AuthManager.INSTANCE;
        authManager.refreshAccessToken(context, authenticatedCallback);
    }

    @Override
    public void onPhotos(ArrayList<String> photoFiles, ArrayList<String> s3Keys, String batchId, int totalCount) {
        final var self = (ProjectUploader) source;
        final var callback = (UploadCallback) this.listener;
        if (photoFiles != null) {
            // With a list, the uploader state is reset around it. failedKeys and the uploaded
            // counter take the list and its size, remainingFiles drops the entries matched by the
            // predicate built from it, uploadedKeys is emptied, and uploading restarts at index 0.
            self.failedKeys = photoFiles;
            self.uploadedCount = new AtomicInteger(photoFiles.size());
            final var predicate = new FilterPredicate(photoFiles, 0);
            self.remainingFiles.removeIf(predicate);
            self.uploadedKeys.clear();
            self.uploadImage(callback, 0);
        } else {
            final var fetcher = new PhotoListFetcher(self.projectId, self.context);
            final var listener = new FileActionCallback(self, callback);
            fetcher.fetchPhotos(listener);
        }
    }

    @Override
    public void onDone() {
        final var activity = (MainActivity) source;
        final var file = (File) listener;
        // Once the abort is reported, the aborted capture's folder is removed, on the UI thread
        // whichever thread calls onDone.
        activity.runOnUiThread(() -> ProjectFiles.deleteRecursively(file));
    }
}
