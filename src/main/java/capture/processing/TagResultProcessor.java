/*
 * Writes per-image results once tag processing has produced a status, then drives the owning
 * ProjectSaveTask to completion. For TAG_WITH_GEO_FIT, each image in result.updatedImageInfo gets
 * its coordinate systems written. Images with a corrected location also get EXIF GPS tags, camera
 * XMP properties and a session-log entry with the pose transformed by the shared math engine,
 * while the others get a capture-info file. For TAG_WITHOUT_GEO_FIT, every image gets a
 * capture-info file built from the request's device tracker. Both loops report progress through
 * owner.updateProgress and end with updateProgress(true, ...), which runs finishProjectSave;
 * NO_TAG and MISSING_POSE go to finishProjectSave directly.
 */
package capture.processing;

import android.location.Location;
import android.os.Build;

import app.exif.ExifWriter;
import app.gnss2.ConnectionManager;
import app.math.ChainUtils;
import app.prefs.AppPreferences;
import app.project2.ProjectMetadata;
import app.saving.MideDexParameters;
import app.saving.SavingProjectInputParameters;
import app.tasks.MessageCountConsumer;
import app.tracking.ArFrameState;
import app.util.MiscUtils;
import com.gardelio.location.LocationRecorder;
import db.MideDexLibrary;
import db.ImageLocation;
import util.CoordinateUtils;
import midedex.log.SessionLog;
import matrix4.Matrix4;
import capture.CaptureInfo;
import me.NamedLink;
import logging.Logger2;
import com.adobe.internal.xmp.XMPSchemaRegistry;
import com.adobe.internal.xmp.XMPMeta;
import com.adobe.internal.xmp.XMPException;
import com.adobe.internal.xmp.XMPMetaFactory;
import com.adobe.internal.xmp.impl.XMPSchemaRegistryImpl;
import app.xmp.XmpFiles;
import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class responsible for writing ZenriVik information to images after project save.
 *
 */
public final class TagResultProcessor implements TagStatusHandler.Listener {

    public final ProjectSaveTask owner;
    public final SavingProjectInputParameters request;
    public final ProjectSaveTask.Callback2 callback;
    /**
     * Supplies the Context for preference reads and the mathEngine used to transform poses.
     */
    public final ProcessingEnvironment settings;

    public TagResultProcessor(ProjectSaveTask parent, SavingProjectInputParameters request,
                               ProjectSaveTask.Callback2 callback, ProcessingEnvironment project) {
        this.owner = parent;
        this.request = request;
        this.callback = callback;
        this.settings = project;
    }

    /**
     * result is read only for TAG_WITH_GEO_FIT. TAG_WITHOUT_GEO_FIT takes its images and location
     * from request. Any status outside the four handled cases returns without finishing the save.
     */
    public void handleStatus(TagStatusHandler.TagStatus status, MideDexParameters result) {
        ProjectSaveTask owner = this.owner;
        SavingProjectInputParameters request = this.request;
        ProjectSaveTask.Callback2 callback = this.callback;
        ProcessingEnvironment settings = this.settings;
        switch (status) {
            case NO_TAG:
            case MISSING_POSE:
                // The same duration step that updateProgress(true, ...) performs before finishing.
                owner.captureDurationMillis = System.currentTimeMillis() - owner.captureStartMillis;
                owner.finishProjectSave(request, callback);
                return;
            case TAG_WITH_GEO_FIT:
                int previousProgress2 = 0;
                boolean zenrivikUsed = false;
                // Index i ties image i to entry i of each location array, and an array shorter
                // than the image list yields null for that image.
                for (int i = 0; i < result.updatedImageInfo.size(); i++) {
                    String fileName = result.updatedImageInfo.get(i).label;
                    File file = new File(result.sessionRootDirectory, fileName);
                    Matrix4 cameraPose = result.updatedImageInfo.get(i).target;
                    ImageLocation jnaLocation = i < result.locationsGpsArCorrected.length ? result.locationsGpsArCorrected[i] : null;
                    // Prefers the offset-sampled location, then the raw-sampled one, then null. It
                    // is used only for the RTK-specific XMP properties.
                    ImageLocation jnaLocationGpsSample = i < result.locationsGpsOffsetSampled.length ? result.locationsGpsOffsetSampled[i] : (i < result.locationsGpsRawSampled.length ? result.locationsGpsRawSampled[i] : null);
                    // Write coordinate systems
                    int inputCsCode = AppPreferences.instance.getInt(AppPreferences.inputCsCode, settings.context);
                    // With no configured code (-1) or a GPS-only result, EPSG:4326 is written.
                    // Otherwise the configured code is used. This runs for every image, corrected
                    // or not.
                    int outputEpsg = inputCsCode == -1 || result.isGps ? 4326 : inputCsCode;
                    MiscUtils.writeCoordinateSystems(file, "EPSG:" + outputEpsg, "ellipsoidal");
                    if (jnaLocation != null) {
                        String groundTruth = result.rtkLocationProvider;
                        try {
                            // EXIF writing failures are logged and the image still gets its XMP
                            // and log entry.
                            ExifInterface exif = new ExifInterface(file.getCanonicalPath());
                            // Write devices GPS information
                            Location location = new Location("");
                            location.setLatitude(jnaLocation.latitude);
                            location.setLongitude(jnaLocation.longitude);
                            location.setAltitude(jnaLocation.altitude);
                            ExifWriter.writeGpsTags(exif, location);
                            // With an RTK provider, the EXIF model becomes "FieldScan.<device
                            // model>.RTK.<provider>".
                            if (groundTruth != null) {
                                String value = "FieldScan." + Build.MODEL + ".RTK." + groundTruth;
                                exif.setAttribute(ExifInterface.TAG_MODEL, value);
                            }
                            exif.saveAttributes();
                        } catch (IOException exc) {
                            Logger2.logger.error(exc);
                        }

                        // METADATA START =============================================================
                        boolean isRTK = !result.isGps;
                        String rtkReceiver = ConnectionManager.instance.getShortDeviceName();
                        XMPSchemaRegistry metadataContainer = XMPMetaFactory.getSchemaRegistry();
                        try {
                            ((XMPSchemaRegistryImpl) metadataContainer).registerNamespace("http://vendor.example/camera/1.0", "Camera");
                        } catch (XMPException metad) {
                            Logger2.logger.error(metad);
                        }
                        XMPMeta metadata = XmpFiles.read(file.toString());
                        try {
                            if (isRTK && jnaLocationGpsSample != null) {
                                try {
                                    metadata.setProperty("http://vendor.example/camera/1.0", "RTKLatitude", jnaLocationGpsSample.latitude);
                                    metadata.setProperty("http://vendor.example/camera/1.0", "RTKLongitude", jnaLocationGpsSample.longitude);
                                    metadata.setProperty("http://vendor.example/camera/1.0", "RTKAltitude", jnaLocationGpsSample.altitude);
                                    metadata.setProperty("http://vendor.example/camera/1.0", "RTKXYAccuracy", jnaLocationGpsSample.xyAccuracy);
                                    metadata.setProperty("http://vendor.example/camera/1.0", "RTKZAccuracy", jnaLocationGpsSample.zAccuracy);
                                } catch (XMPException exc) {
                                    Logger2.logger.error(exc);
                                }
                                // An XMPException from these setters or the ones below skips the
                                // remaining properties, including orientation and accuracy, but
                                // XmpFiles.write still runs with whatever was set.
                                metadata.setProperty("http://vendor.example/camera/1.0", "RTKYaw", jnaLocationGpsSample.yaw);
                                metadata.setProperty("http://vendor.example/camera/1.0", "RTKPitch", jnaLocationGpsSample.pitch);
                                metadata.setProperty("http://vendor.example/camera/1.0", "RTKRoll", jnaLocationGpsSample.roll);
                                metadata.setProperty("http://vendor.example/camera/1.0", "RTKModel", "newVidoc");
                                metadata.setProperty("http://vendor.example/camera/1.0", "RTKID", CoordinateUtils.encodeName(rtkReceiver));
                            }
                            // Orientation and accuracy come from the corrected location, not from
                            // the RTK sample.
                            metadata.setProperty("http://vendor.example/camera/1.0", "Pitch", jnaLocation.pitch);
                            metadata.setProperty("http://vendor.example/camera/1.0", "Yaw", jnaLocation.yaw);
                            metadata.setProperty("http://vendor.example/camera/1.0", "Roll", jnaLocation.roll);
                            MiscUtils.writeGpsAccuracy(metadata, jnaLocation.xyAccuracy, jnaLocation.zAccuracy);
                        } catch (XMPException exc) {
                            Logger2.logger.error(exc);
                        }
                        XmpFiles.write(file.toString(), metadata);
                        // METADATA END =============================================================

                        MideDexLibrary.Matrix4f jnaPose = settings.mathEngine.transformMatrix(result.geoOrigin, jnaLocation.toByValue());
                        SessionLog sessionCatchLog = result.catchLog;
                        float[] jnaMatrix = jnaPose.asFloatArray();
                        // Transformed pose, written to the session log
                        Matrix4 transformMatrix = new Matrix4(jnaMatrix, false);
                        String identifyingName = fileName;
                        double latitude = jnaLocation.latitude;
                        double longitude = jnaLocation.longitude;
                        double altitude = jnaLocation.altitude;
                        double xyAccuracy = jnaLocation.xyAccuracy;
                        double zAccuracy = jnaLocation.zAccuracy;
                        float pitch = jnaLocation.pitch;
                        float yaw = jnaLocation.yaw;
                        float roll = jnaLocation.roll;

                        // If a JSONException occurs, the "photoUpdatedMideDex" payload is not
                        // attached, but the entry is still appended to the log.
                        JSONObject json = MessageCountConsumer.newJsonPayload(sessionCatchLog);
                        JSONObject jsonPayload = new JSONObject();
                        try {
                            jsonPayload.put("time", sessionCatchLog.converter.currentTimestamp())
                                    .put("imageName", identifyingName);
                            JSONArray jsonArray = new JSONArray();
                            float[] arFloat = sessionCatchLog.converter.toMatrixArray(transformMatrix);
                            for (float element : arFloat) {
                                jsonArray.put(element);
                            }
                            jsonPayload.put("transformMatrix", jsonArray);
                            JSONObject gpsDetails = new JSONObject();
                            gpsDetails.put("latitude", latitude)
                                    .put("longitude", longitude)
                                    .put("altitude", altitude)
                                    .put("xyAccuracy", xyAccuracy)
                                    .put("zAccuracy", zAccuracy);
                            jsonPayload.put("gps", gpsDetails);
                            JSONObject rotationDetails = new JSONObject();
                            rotationDetails.put("pitch", pitch)
                                    .put("yaw", yaw)
                                    .put("roll", roll);
                            jsonPayload.put("rotation", rotationDetails);
                            json.put("photoUpdatedMideDex", jsonPayload);
                        } catch (JSONException jsonException) {
                            Logger2.logger.error(jsonException);
                        }
                        sessionCatchLog.appendToFile(json);
                        // Set as soon as any image has a corrected location. It later marks the
                        // whole project.
                        zenrivikUsed = true;
                    } else {
                        // Without a correction, the image's own pose is paired with the result's
                        // best device GPS location, its pose and the RTK provider.
                        String message = ChainUtils.concat("No correction, apply normal ", fileName);
                        Object[] args0 = new Object[]{};
                        Logger2.logger.info(message, args0);
                        ExifWriter.writeCaptureInfoFile(file, new CaptureInfo(cameraPose,
                                result.cameraPoseForBestGpsLocation,
                                result.bestDeviceGpsLocation,
                                result.rtkLocationProvider));
                    }
                    // With 4 images the values are 26, 51, 76 and 101. A value equal to the
                    // previous one or exactly 100 is not sent, and the final 100 arrives only
                    // through the completion call.
                    int currentProgress = 100 * (i + 1) / result.updatedImageInfo.size() + 1;
                    if (currentProgress == previousProgress2 || currentProgress == 100) {
                        // no-op
                    } else {
                        owner.updateProgress(false, currentProgress, request, callback);
                        previousProgress2 = currentProgress;
                    }
                }
                // The flag is written to a ProjectMetadata opened by project name, before
                // updateProgress(true, ...) builds the full metadata.
                if (zenrivikUsed) {
                    // Flag the project's metadata as using the ZenriVik
                    ProjectMetadata metadata = new ProjectMetadata(owner.context, request.projectName);

                    try {
                        metadata.metadata.put("zenrivik_used", true);
                    } catch (JSONException e) {
                        Logger2.logger.warn("ProjectMetadata: unable to setZenrivikUsed");
                    }
                    metadata.saveToFile();
                }

                // Completion runs finishProjectSave, which builds the metadata and reports the
                // status.
                owner.updateProgress(true, 100, request, callback);
                return;
            case TAG_WITHOUT_GEO_FIT:
                // Every image is paired with the same best device location and its pose, with no
                // RTK provider.
                File container = request.sessionRootDirectory;
                LocationRecorder tracker = request.locationTracker;
                ArrayList<NamedLink> fileInfo = request.updatedImageInfo;
                Location location = tracker.bestLocation;
                ArFrameState cameraInformation = tracker.bestLocationPose;
                int previousProgress = 0;
                for (int i = 0; i < fileInfo.size(); i++) {
                    File file = new File(container, fileInfo.get(i).label);
                    Matrix4 cameraPose = fileInfo.get(i).target;
                    ExifWriter.writeCaptureInfoFile(file, new CaptureInfo(cameraPose, cameraInformation, location, null));
                    // The same progress formula as the geo-fit loop, so the same values are
                    // skipped.
                    int currentProgress = 100 * (i + 1) / fileInfo.size() + 1;
                    if (currentProgress != previousProgress && currentProgress != 100) {
                        owner.updateProgress(false, currentProgress, request, callback);
                        previousProgress = currentProgress;
                    }
                }
                owner.updateProgress(true, 100, request, callback);
                return;
            default: return;
        }
    }

}
