/*
 * Connects stored preferences and GCP measurements to coordinate-system objects. Output CRS
 * settings live in two parallel preference groups, one for uploading RTK projects to the cloud and
 * one for GCP collection, and the view mode picks the group. Load and save use the same keys for
 * each mode, so a saved CrsPair can be read back. Missing EPSG codes are written as -1 through
 * minusOneIfNull, and nullIfMinusOne maps -1 back to null.
 */
package app.crs2;

import android.content.Context;

import app.gcp2.GcpCollectionMetadata;
import app.prefs.AppPreferences;

import spatial.SpatialReference;

import com.gardelio.location.LocationSources.PositionSource;
import com.gardelio.views.OutputCrsView;

import gcp.GcpMeasurement;

public class CrsHelper {

    /**
     * Builds a SpatialReference from one measurement, passing it the input SRID, the output CRS
     * pair from the metadata and the measured point.
     */
    public static SpatialReference createSpatialReference(
            Context context,
            GcpCollectionMetadata metadata,
            PositionSource positionSource,
            GcpMeasurement m) {

        CrsPair coordinateSystem = metadata.getOutputCoordinateSystem();

        // Only the RTK source takes the input code from preferences; every other source, null
        // included, uses the fixed code 4326.
        int inputSrid = PositionSource.RTK_VIDOC == positionSource
                ? AppPreferences.INSTANCE.getIntPref(AppPreferences.inputCsCode, context)
                : 4326;

        // The values are packed as latitude, longitude, altitude, in that order.
        double[] rawCoordinate = {m.coordinate.latitude, m.coordinate.longitude, m.coordinate.altitude};
        return new SpatialReference(
                context,
                inputSrid,
                coordinateSystem,
                rawCoordinate,
                false
        );
    }

    /**
     * Reads six preferences into a CrsPair, using the ForUpload keys in upload mode and the ForGcp
     * keys in any other mode. Codes are passed on as read, so a -1 saved for a missing code is not
     * turned back into null here.
     */
    public static CrsPair loadOutputCrsSettings(OutputCrsView.Mode mode, Context context) {
        if (mode == OutputCrsView.Mode.UPLOADING_RTK_PROJECT_TO_CLOUD) {
            return new CrsPair(
                    AppPreferences.INSTANCE.getStringPref(AppPreferences.horizCsNameForUpload, context),
                    AppPreferences.INSTANCE.getIntPref(AppPreferences.horizCsCodeForUpload, context),
                    AppPreferences.INSTANCE.getStringPref(AppPreferences.verticalCsNameForUpload, context),
                    AppPreferences.INSTANCE.getIntPref(AppPreferences.verticalCsCodeForUpload, context),
                    AppPreferences.INSTANCE.getStringPref(AppPreferences.geoidSelectedForUpload, context),
                    AppPreferences.INSTANCE.getFloatPref(AppPreferences.geoidHeightForUpload, context)
            );
        }
        return new CrsPair(
                AppPreferences.INSTANCE.getStringPref(AppPreferences.horizCsNameForGcp, context),
                AppPreferences.INSTANCE.getIntPref(AppPreferences.horizCsCodeForGcp, context),
                AppPreferences.INSTANCE.getStringPref(AppPreferences.verticalCsNameForGcp, context),
                AppPreferences.INSTANCE.getIntPref(AppPreferences.verticalCsCodeForGcp, context),
                AppPreferences.INSTANCE.getStringPref(AppPreferences.geoidSelectedForGcp, context),
                AppPreferences.INSTANCE.getFloatPref(AppPreferences.geoidHeightForGcp, context)
        );
    }

    /**
     * For example, -1 gives null, null stays null and 2193 stays 2193. The null check comes first,
     * so unboxing never sees null.
     */
    public static Integer nullIfMinusOne(Integer code) {
        return code != null && code == -1 ? null : code;
    }

    public static void saveOutputCrsSettings(CrsPair crsPair, OutputCrsView.Mode mode, Context context) {
        if (mode == OutputCrsView.Mode.UPLOADING_RTK_PROJECT_TO_CLOUD) {
            AppPreferences.INSTANCE.setStringPref(AppPreferences.horizCsNameForUpload, crsPair.horizontalName, context);
            // An int preference cannot hold null, so an absent code is stored as -1.
            AppPreferences.INSTANCE.setIntPref(AppPreferences.horizCsCodeForUpload, minusOneIfNull(crsPair.horizontalEpsg), context);
            AppPreferences.INSTANCE.setStringPref(AppPreferences.verticalCsNameForUpload, crsPair.verticalName, context);
            AppPreferences.INSTANCE.setIntPref(AppPreferences.verticalCsCodeForUpload, minusOneIfNull(crsPair.verticalEpsg), context);
            AppPreferences.INSTANCE.setStringPref(AppPreferences.geoidSelectedForUpload, crsPair.geoidName, context);
            AppPreferences.INSTANCE.setNullableFloatPref(AppPreferences.geoidHeightForUpload, crsPair.geoidHeight, context);

            // If ellipsoidal height is selected
            String verticalName = crsPair.verticalName;
            // The flag is set only for the exact name "Ellipsoidal height" with no geoid, and
            // nothing here clears it again.
            if (verticalName != null && verticalName.equals("Ellipsoidal height") && crsPair.geoidName == null) {
                AppPreferences.INSTANCE.setBooleanPref(AppPreferences.isCsAutoDetectedSelected, true, context);
            }
        } else {
            AppPreferences.INSTANCE.setStringPref(AppPreferences.horizCsNameForGcp, crsPair.horizontalName, context);
            AppPreferences.INSTANCE.setIntPref(AppPreferences.horizCsCodeForGcp, minusOneIfNull(crsPair.horizontalEpsg), context);
            AppPreferences.INSTANCE.setStringPref(AppPreferences.verticalCsNameForGcp, crsPair.verticalName, context);
            AppPreferences.INSTANCE.setIntPref(AppPreferences.verticalCsCodeForGcp, minusOneIfNull(crsPair.verticalEpsg), context);
            AppPreferences.INSTANCE.setStringPref(AppPreferences.geoidSelectedForGcp, crsPair.geoidName, context);
            AppPreferences.INSTANCE.setNullableFloatPref(AppPreferences.geoidHeightForGcp, crsPair.geoidHeight, context);
        }
    }

    /**
     * For example, null becomes -1 and 32633 stays 32633.
     */
    public static Integer minusOneIfNull(Integer code) {
        return code == null ? -1 : code;
    }

}
