/*
 * Serves five unrelated callback interfaces from one class. The single target field is cast to
 * whatever type the invoked method expects, so each instance is only usable for the callback it
 * was made for. The largest path, deleteLocalFiles, removes a GCP collection's site localization
 * folder, edits its metadata and clears point links, then reports completion to the sheet's
 * loading controller. The other methods post a list to the UI thread, reopen a dialog, reload the
 * project list or pass a failure to an Rx emitter.
 */
package app.actions;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.result.ActivityResultCallback;

import com.google.android.gms.tasks.OnFailureListener;
import com.gardelio.activities.ProjectsActivity;

import app.cloud.projects.ProjectUploader;
import app.gcp.ui.SiteRemoveConfirmDialog;
import app.dialogs.GcpCollectionSheet;
import app.dialogs.ProjectBottomSheet;
import app.gcp2.GcpCollectionMetadata;
import app.gcp4.GcpFiles;
import app.misc.TaskRunnable;
import app.sites.RemoteSitesLoader;
import app.storage2.ProjectFiles;
import uploadscreen.UploadViewModel;
import gcp.GcpPoint;
import io.reactivex.MaybeEmitter;

import java.io.File;
import java.util.ArrayList;

public final class FileCleanupCallbacks implements OnFailureListener, ProjectUploader.ProgressListener,
        ActivityResultCallback, SiteRemoveConfirmDialog.RemoveConfirmListener, RemoteSitesLoader.SitesListCallback {
    public final Object target;

    public FileCleanupCallbacks(final Object target) {
        this.target = target;
    }

    @Override
    public void onListLoaded(final ArrayList list, final String text) {
        final UploadViewModel model = (UploadViewModel) target;
        // Posting to the main looper moves the loaded list onto the UI thread, where TaskRunnable
        // with kind 9 receives the model and list; the text argument is not forwarded.
        new Handler(Looper.getMainLooper()).post(new TaskRunnable(model, list, 9));
    }

    @Override
    public void deleteLocalFiles(final boolean confirmed) {
        final GcpCollectionSheet t = (GcpCollectionSheet) target;
        // An unconfirmed dialog leaves files, metadata and progress state untouched.
        if (confirmed) {
            final Context context = t.context;
            final String collectionName = t.collectionName;
            final StringBuilder builder = new StringBuilder();
            builder.append(context.getExternalFilesDir(null));
            final String separator = File.separator;
            builder.append(separator).append("GCPCollections").append(separator).append(collectionName);
            // Builds <external files dir>/GCPCollections/<collection>/Site Localization; for
            // example, for collection "North" the folder removed is .../GCPCollections/North/Site
            // Localization.
            final String path = builder.append(separator).append("Site Localization").toString();
            ProjectFiles.deleteRecursively(new File(path));
            final GcpCollectionMetadata metadata = new GcpCollectionMetadata(t.context, t.collectionName);
            // The metadata file is rewritten only when it loaded as valid; otherwise the key
            // removal and save are skipped.
            if (metadata.valid) {
                metadata.json.remove("assignedJalneRa");
                metadata.writeToFile();
            }
            final Context context2 = t.context;
            final String collectionName2 = t.collectionName;
            final ArrayList<GcpPoint> points = GcpFiles.loadPoints(context2, collectionName2);
            // Makes two passes over the same loaded list: the first clears each point's link id
            // through GcpFiles, and the second deletes stored records for points whose isLinked
            // returns true, using their linkId.
            for (final GcpPoint point : points) {
                GcpFiles.clearLinkId(context2, collectionName2, point);
            }
            for (final GcpPoint point : points) {
                if (point.isLinked()) {
                    GcpFiles.deleteRecords(context2, point.linkId, collectionName2);
                }
            }
            // Runs after all file work on the calling thread, telling the sheet's loading
            // controller that the removal finished.
            t.loadingController.updateProgress(true);
        }
    }

    @Override
    public void onActivityResult(final Object obj) {
        final ProjectBottomSheet sheet = (ProjectBottomSheet) target;
        final Boolean result = (Boolean) obj;
        // The Boolean result is ignored; any activity result clears the pending dismissal and
        // shows the options dialog again.
        sheet.dismissRequested = false;
        sheet.showOptionsDialog();
    }

    @Override
    public void onProgress(final boolean done, final int current, final int total) {
        final ProjectsActivity s = (ProjectsActivity) target;
        final int defaultIndex = ProjectsActivity.defaultIndex;
        // Every progress report, not only the final one, reloads the list; runOnUiThread runs it
        // at once when already on the UI thread.
        s.runOnUiThread(s::reloadProjectList);
    }

    @Override
    public void onFailure(final Exception ex) {
        final MaybeEmitter emitter = (MaybeEmitter) target;
        // The task's failure becomes the Maybe's error.
        emitter.onError(ex);
        emitter.onComplete();
    }
}
