/*
 * Collects GPS fixes for a GCP measurement over a countdown and turns them into one averaged
 * GcpMeasurement. Each tick reads the activity's lastLocation, adds it to the running sums in
 * measurementData and records it as an uncorrected RtkLocation, while a tick with no location
 * fails the measurement and stops the timer. onFinish divides the sums by the count, then submits
 * the result directly for a valid GPS source or, after a network check, passes it to CrsHelper
 * with a CrsPickerListener attached.
 */
package app.callbacks;

import android.location.Location;
import android.os.CountDownTimer;

import analytics.AppStatus;
import analytics.ResultStatus;
import app.actions.CrsPickerListener;
import app.common.MeasurementData;
import app.crs2.CrsHelper;
import app.dialog.MeasurementErrorDialog;
import app.gnss2.ConnectionManager;
import app.gnss2.RtkCoordinate;
import app.gnss2.RtkLocation;
import app.gps2.CorrectionStatus;
import app.prefs.AppPreferences;
import com.gardelio.activities.GCPMeasurementActivity;
import com.gardelio.location.LocationSources;
import gcp.GcpMeasurement;
import protobuf.NetworkUtils;

import java.util.Date;
import android.view.View;

public class MeasurementTimer extends CountDownTimer {
    public final GCPMeasurementActivity activity;

    public MeasurementTimer(GCPMeasurementActivity activity, long durationMs, long intervalMs) {
        super(durationMs, intervalMs);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        GCPMeasurementActivity activity = this.activity;
        Location location = activity.lastLocation;
        if (location != null) {
            // Each fix is summed up here and averaged in onFinish
            MeasurementData data = activity.measurementData;
            // The altitude offset is subtracted before summing, so the average and every stored
            // point use the same adjusted altitude: a fix at 120.0 m with an offset of 20.0 m adds
            // 100.0.
            data.altitudeSum += location.getAltitude() - data.altitudeOffset;
            data.longitudeSum += location.getLongitude();
            data.latitudeSum += location.getLatitude();
            data.accuracySum += location.getAccuracy();
            data.verticalAccuracySum += location.getVerticalAccuracyMeters();
            data.count++;
            RtkCoordinate rtkCoordinate = new RtkCoordinate(
                    location.getLatitude(),
                    location.getLongitude(),
                    -1.0,
                    -1.0,
                    location.getAltitude() - data.altitudeOffset);
            RtkLocation loc = new RtkLocation(
                    rtkCoordinate,
                    new Date(System.currentTimeMillis()),
                    location.getAccuracy(),
                    location.getVerticalAccuracyMeters(),
                    -1.0,
                    CorrectionStatus.uncorrected);
            data.points.add(loc);
            return;
        }
        // This is reached only when the tick had no location: the result is saved as FAILED, the
        // bubble stops, and the timer is cancelled and cleared, so no later tick or onFinish runs.
        activity.saveGcpResult(LocationSources.PositionSource.GPS, ResultStatus.FAILED);
        this.activity.bubbleView.stopMeasuring();
        this.activity.timer.cancel();
        this.activity.timer = null;
        this.activity.notifyMeasurementState(MeasurementErrorDialog.ErrorType.MEASUREMENT_FAILED);
        // The shared ConnectionManager instance is then given status OTHER and this activity as
        // its context.
        ConnectionManager manager = ConnectionManager.instance;
        AppStatus status = AppStatus.OTHER;
        GCPMeasurementActivity activity1 = this.activity;
        manager.connectionStatus = status;
        manager.context = activity1;
    }

    @Override
    public void onFinish() {
        GCPMeasurementActivity activity = this.activity;
        AppPreferences.INSTANCE.setStringPref(AppPreferences.crashDetection, "", activity);
        this.activity.measurementCompleted = true;
        MeasurementData data = this.activity.measurementData;
        double altitudeSum = data.altitudeSum;
        // n counts the ticks that had a location, and because a tick without one cancels the
        // timer, every tick before onFinish added to it. With latitudes 10.0, 10.2 and 10.4, the
        // sum 30.6 over n = 3 gives 10.2.
        double n = (double) data.count;
        double averageLng = data.longitudeSum / n;
        double averageLat = data.latitudeSum / n;
        data.meanAccuracy = data.accuracySum / n;
        data.meanVerticalAccuracy = data.verticalAccuracySum / n;
        RtkCoordinate centroidRtkCoordinate = new RtkCoordinate(averageLat, averageLng, -1.0, -1.0, altitudeSum / n);
        // Each of the three Double[3] arrays starts with all elements null.
        GcpMeasurement gcpMeasurement = new GcpMeasurement(
                new Date(System.currentTimeMillis()),
                centroidRtkCoordinate,
                data.meanAccuracy,
                data.meanVerticalAccuracy,
                new Double[3],
                new Double[3],
                new Double[3],
                false);
        GCPMeasurementActivity activity2 = this.activity;
        LocationSources.PositionSource positionSource = LocationSources.PositionSource.GPS;
        // A valid GPS source sends the raw points and the average straight to submitMeasurement
        // and skips the network check.
        if (activity2.isValidSource(positionSource)) {
            GCPMeasurementActivity activity3 = this.activity;
            activity3.submitMeasurement(positionSource, activity3.measurementData.points, gcpMeasurement, null);
            return;
        }
        // The progress bar is shown before the network check.
        this.activity.progressBar.setVisibility(View.VISIBLE);
        if (!NetworkUtils.isNetworkAvailable(this.activity)) {
            this.activity.notifyMeasurementState(MeasurementErrorDialog.ErrorType.NO_INTERNET_CONNECTION);
            return;
        }
        GCPMeasurementActivity activity4 = this.activity;
        // Otherwise a CrsPickerListener holding this timer and the measurement is registered on
        // the result of createSpatialReference.
        CrsHelper.createSpatialReference(activity4, activity4.collectionSession, positionSource, gcpMeasurement).addListener(new CrsPickerListener(this, gcpMeasurement));
    }
}
