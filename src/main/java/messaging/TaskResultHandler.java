/*
 * Receives the results of two asynchronous loads and continues the matching flow. When internal
 * properties arrive, a trial manager's licenses are loaded with the credit balance and two of the
 * flags. When the remote photo list arrives, a project uploader does one of four things: retries
 * the listing, reports failure, resumes uploading the remaining files, or, once nothing remains,
 * registers ground control points from the loaded markings.
 */
package messaging;

import android.content.Context;

import app.account.CreditBalanceData;
import app.account.InternalPropertiesLoader;
import app.auth.AuthManager;
import app.callbacks.ProjectStatusFilter;
import app.cloud.projects.PhotoListFetcher;
import app.cloud.projects.ProjectUploader;
import app.cloud.projects.RegisterGcpsCallback;
import cloud.lorvovel.LicenseManager;
import cloud.lorvovel.TrialLicenseCallback;
import cloud.lorvovel.TrialManager;
import app.core.DroppedEventsCollector;
import app.core.MultiCallback;
import app.dialogs.AxesOrientationDialog;
import app.format.Formats;
import logging.Logger;
import app.markings.MarkingType;
import app.markings.MarkingsLoader;
import app.storage2.ProjectFiles;
import app.upload3.ResponseCallback;
import urls.ProjectUrls;
import checks.Preconditions2;


import gcp.GcpMeasurement;
import gcp.GcpPoint;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One object serves two callback interfaces, and each reads receiver and argument as different
 * types. Build it with the pair that matches the callback it will be registered as.
 */
public final class TaskResultHandler implements InternalPropertiesLoader.PropertiesListener, PhotoListFetcher.PhotosCallback {
    public final Object receiver;
    public final Object argument;

    public TaskResultHandler(Object obj, Object obj2) {
        this.receiver = obj;
        this.argument = obj2;
    }

    /**
     * The receiver must be a TrialManager and the argument its TrialResultCallback. Licenses load
     * against the manager's context, and the callback gets the balance plus the first two flags.
     */
    @Override
    public final void onPropertiesLoaded(CreditBalanceData creditBalanceData, boolean z, boolean z2, boolean z3) {
        TrialManager trialManager = (TrialManager) this.receiver;
        TrialManager.TrialResultCallback trialResultCallback = (TrialManager.TrialResultCallback) this.argument;
        Objects.requireNonNull(trialManager);
        new LicenseManager().loadLicensesWithStatus(new TrialLicenseCallback(trialManager, trialResultCallback, creditBalanceData, z, z2), trialManager.context);
    }

    /**
     * The receiver must be a ProjectUploader and the argument its UploadCallback, which is cast to
     * MultiCallback when status is reported. A null first list counts as a failed listing.
     */
    @Override
    public final void onPhotos(ArrayList arrayList, ArrayList arrayList2, final String errorMessage, final int i) {
        try {
            ProjectUploader projectUploader = (ProjectUploader) this.receiver;
            ProjectUploader.UploadCallback uploadCallback = (ProjectUploader.UploadCallback) this.argument;
            Logger.Dispatcher logger = Logger.dispatcher;
            logger.debug("Checking remote for %s", projectUploader.projectName);
            if (arrayList == null) {
                // batchStart counts null listings. Each one increments it, and once it exceeds 3
                // the failure is reported with the given message and code; otherwise
                // listPendingFiles requests the listing again.
                int i2 = projectUploader.batchStart + 1;
                projectUploader.batchStart = i2;
                if (i2 > 3) {
                    ((MultiCallback) uploadCallback).onStatusUpdate(false, projectUploader.totalImages, false, errorMessage, i);
                    return;
                } else {
                    projectUploader.listPendingFiles(uploadCallback);
                    return;
                }
            }
            logger.debug("Size for remoteArrayList %d, localImage %d", new Object[]{Integer.valueOf(arrayList.size()), Integer.valueOf(projectUploader.totalImages)});
            // The remote list is stored as failedKeys and drives the filter, which removes every
            // remaining file it accepts.
            projectUploader.failedKeys = arrayList;
            projectUploader.remainingFiles.removeIf(new ProjectStatusFilter(arrayList, 1));
            if (projectUploader.remainingFiles.isEmpty()) {
                MarkingsLoader markingsLoader = new MarkingsLoader(ProjectFiles.getProjectDir(projectUploader.context, projectUploader.projectName), arrayList2, arrayList, projectUploader.context);
                if (markingsLoader.hasMarkings) {
                    logger.debug("Markings loaded from files, will register GCPs and Marks", new Object[0]);
                    Preconditions2.checkNotNullExpressionValue(markingsLoader.records, "gcps");
                    JSONObject jSONObject3 = new JSONObject();
                    JSONArray jSONArray2 = new JSONArray();
                    for (GcpPoint gcpPoint : markingsLoader.records) {
                        JSONObject jSONObject4 = new JSONObject();
                        jSONObject4.put("name", Formats.padLeadingWhitespace(gcpPoint.name));
                        jSONObject4.put("point_type", MarkingType.GCP.getValue());
                        AxesOrientationDialog.AxesOrientation axesOrientation = gcpPoint.axesOrientation;
                        // northing/easting orientations store the coordinates swapped
                        if (axesOrientation == AxesOrientationDialog.AxesOrientation.NORTHING_EASTING || axesOrientation == AxesOrientationDialog.AxesOrientation.SOUTHING_WESTING) {
                            // Example: coordinates [100.0, 200.0, 5.0] under NORTHING_EASTING give
                            // x 200.0 and y 100.0. A null array puts null, which org.json treats
                            // as removing the key.
                            Double[] dArr = gcpPoint.coordinates;
                            jSONObject4.put("x", dArr == null ? null : dArr[1]);
                            Double[] dArr2 = gcpPoint.coordinates;
                            jSONObject4.put("y", dArr2 == null ? null : dArr2[0]);
                        } else {
                            Double[] dArr3 = gcpPoint.coordinates;
                            jSONObject4.put("x", dArr3 == null ? null : dArr3[0]);
                            Double[] dArr4 = gcpPoint.coordinates;
                            jSONObject4.put("y", dArr4 == null ? null : dArr4[1]);
                        }
                        Double[] dArr5 = gcpPoint.coordinates;
                        // z always reads index 2, so coordinates needs at least three entries.
                        jSONObject4.put("z", dArr5 == null ? null : dArr5[2]);
                        GcpMeasurement gcpMeasurement = gcpPoint.measurement;
                        // non-positive accuracies fall back to 0.02
                        double d = gcpMeasurement.horizontalAccuracy;
                        // A horizontal accuracy of 0.0 or -1.0 is sent as 0.02, while 0.05 is sent
                        // unchanged.
                        if (d <= 0.0) {
                            d = 0.02;
                        }
                        double d2 = gcpMeasurement.verticalAccuracy;
                        if (d2 <= 0.0) {
                            d2 = 0.02;
                        }
                        jSONObject4.put("xy_accuracy", d);
                        jSONObject4.put("z_accuracy", d2);
                        jSONArray2.put(jSONObject4);
                    }
                    jSONObject3.put("gcps", jSONArray2);
                    String str = projectUploader.projectId;
                    Preconditions2.checkNotNullExpressionValue(str, "projectId");
                    // Builds the URL as the projects URL, then project id, then suffix. An id "p1" gives
                    // PROJECTS_URL + "p1/gcp/register/".
                    String url = ProjectUrls.PROJECTS_URL + str + "/gcp/register/";
                    Context context = projectUploader.context;
                    Preconditions2.checkNotNullExpressionValue(url, "url");
                    Preconditions2.checkNotNullExpressionValue(context, "context");
                    RegisterGcpsCallback registerGcpsCallback = new RegisterGcpsCallback(projectUploader, uploadCallback, markingsLoader);
                    ResponseCallback responseCallback = new ResponseCallback(registerGcpsCallback);
                    // The payload, URL and response callback go to AuthManager.refreshAccessToken.
                    // This branch reports no status itself.
                    AuthManager.INSTANCE.refreshAccessToken(context, new DroppedEventsCollector(jSONObject3, url, responseCallback));
                    return;
                }
                ((MultiCallback) uploadCallback).onStatusUpdate(true, projectUploader.totalImages, true, null, -1);
                return;
            }
            // Example: 10 total images with 3 remaining sets uploadedCount to 7. uploadedKeys is
            // cleared before uploadImage starts again at 0.
            projectUploader.uploadedCount.set(projectUploader.totalImages - projectUploader.remainingFiles.size());
            projectUploader.uploadedKeys.clear();
            projectUploader.uploadImage(uploadCallback, 0);
        } catch (Throwable throwable) {
            // JSONObject.put declares the checked JSONException. Catching Throwable and rethrowing
            // it unchanged keeps the callback signature without a throws clause.
            throw sneakyThrow(throwable);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
