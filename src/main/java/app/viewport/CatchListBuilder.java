/*
 * Builds per-photo accuracy samples for a report from a project's capture log and scores them.
 * loadCatchData reads catchLog.ndjson and pairs its photos with their intrinsic projections and
 * the configured high-resolution image size. buildSamples walks those photos and rates each by
 * horizontal accuracy into one of three levels, and optimalPercent gives the share rated OPTIMAL.
 * loadCatchData returns null when the log is missing or the two lists differ in length, and
 * buildSamples turns null data into an empty list.
 */
package app.viewport;

import android.content.Context;

import app.format.UnitConverter;
import app.geo.AxisUnit;
import app.geo.LocationCrs;
import app.prefs.AppPreferences;
import app.storage2.ProjectFiles;

import projection.Projection;

import com.gardelio.location.LocationSources;

import midedex.log.SessionLog;

import java.io.File;
import java.util.ArrayList;

import report.ReportAccuracyData;
import report.ReportCamerasData;


public class CatchListBuilder {

    /**
     * Levels are ordered from best to worst accuracy.
     */
    public enum AccuracyLevel {
        OPTIMAL,
        REDUCED,
        LOW
    }

    public ArrayList<ReportAccuracyData> buildSamples(ArrayList<Float> horizontalAccuracy, ReportCamerasData cameraData, LocationSources.PositionSource positionSource) {
        ArrayList<ReportAccuracyData> samples = new ArrayList<>();
        if (cameraData == null) {
            return samples;
        }
        int index = 0;
        for (SessionLog.PhotoRecord camera : cameraData.cameraTransformMatrices) {
            // The accuracy list is used only when its size matches the photo count; otherwise each
            // photo gets 100, which is above the reduced limit of both unit systems (10 m, about
            // 32.8 ft) and so rates LOW.
            Float hAccuracyValue = horizontalAccuracy != null && horizontalAccuracy.size() == cameraData.cameraTransformMatrices.size() ?
                    horizontalAccuracy.get(index) : 100f;
            // Indexing the intrinsics by the photo index relies on the equal list sizes that
            // loadCatchData checks.
            Projection projection = cameraData.cameraIntrinsicMatrixMatrices.get(index);
            AccuracyLevel accuracyType;
            // A null entry in a matching list rates LOW.
            if (hAccuracyValue == null) {
                accuracyType = AccuracyLevel.LOW;
            } else {
                float optimalLimit, reducedLimit;
                UnitConverter unitConverter = new UnitConverter();
                // An RTK source uses the much tighter limits 0.015 and 0.02; other sources use 5
                // and 10 m, converted to international feet (about 16.4 and 32.8) when the unit
                // system is not metric.
                if (positionSource == LocationSources.PositionSource.RTK_VIDOC) {
                    optimalLimit = 0.015f;
                    reducedLimit = 0.02f;
                } else {
                    optimalLimit = unitConverter.detectUnitSystem() == UnitConverter.UnitSystem.METRIC ? 5f : LocationCrs.convertFloat(5f, AxisUnit.METER, AxisUnit.FOOT_INTERNATIONAL);
                    reducedLimit = unitConverter.detectUnitSystem() == UnitConverter.UnitSystem.METRIC ? 10f : LocationCrs.convertFloat(10f, AxisUnit.METER, AxisUnit.FOOT_INTERNATIONAL);
                }
                // Limits are inclusive: with metric limits, 5.0 rates OPTIMAL, 7 REDUCED and 12
                // LOW.
                accuracyType = hAccuracyValue <= optimalLimit ? AccuracyLevel.OPTIMAL : (hAccuracyValue <= reducedLimit ? AccuracyLevel.REDUCED : AccuracyLevel.LOW);
            }
            samples.add(new ReportAccuracyData(camera, projection, hAccuracyValue, accuracyType, cameraData.imagesSize));
            index++;
        }
        return samples;
    }

    public int optimalPercent(ArrayList<ReportAccuracyData> samples) {
        if (samples == null || samples.isEmpty()) {
             return 0;
        }
        int i = 0;
        for (ReportAccuracyData sample : samples) {
            if (sample.accuracyType == AccuracyLevel.OPTIMAL) {
                i++;
            }
        }
        // Integer division truncates, so 2 OPTIMAL samples out of 3 give 66.
        return ((i * 100) / samples.size());
    }

    public ReportCamerasData loadCatchData(Context context, String projectPath) {
        File catchLogFile = ProjectFiles.getProjectFile(context, projectPath, "catchLog.ndjson");
        if (!catchLogFile.exists()) {
            return null;
        }
        SessionLog sessionLog = new SessionLog(context, catchLogFile);
        ArrayList<SessionLog.PhotoRecord> photos = sessionLog.getPhotos();
        ArrayList<Projection> intrinsicMatrices = sessionLog.getIntrinsicMatrices();
        // Width goes in slot 0 and height in slot 1, taken from preferences, not from the log.
        Integer[] imageSize = new Integer[2];
        AppPreferences preferences = AppPreferences.INSTANCE;
        imageSize[0] = preferences.getIntPref(AppPreferences.cpuHighResolutionCameraConfigWidth, context);
        imageSize[1] = preferences.getIntPref(AppPreferences.cpuHighResolutionCameraConfigHeight, context);
        // Lists of different lengths give null, so buildSamples can index both lists together.
        if (photos.size() == intrinsicMatrices.size()) {
            return new ReportCamerasData(photos, intrinsicMatrices, imageSize);
        }
        return null;
    }
}
