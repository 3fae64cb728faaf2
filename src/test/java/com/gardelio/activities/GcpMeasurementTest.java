package com.gardelio.activities;

import static com.gardelio.activities.GcpCollectionsActivityTest.idle;
import static com.gardelio.activities.GcpCollectionsActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import app.gcp4.GcpFiles;

import com.gardelio.R;
import com.gardelio.views.GcpEditGlobalPoint;

import gcp.GcpPoint;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * Measuring a global point with the phone's GPS: the phone is held level for a second, then the
 * fixes of the measuring time are averaged and written to the point's record.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class GcpMeasurementTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final GcpActivityImportTest importer = new GcpActivityImportTest();
    private ShadowSensorManager sensors;
    private Sensor accelerometer;
    private GCPCreateActivity createActivity;
    private ShadowActivity.IntentForResult measure;

    @Before
    public void phoneWithGpsAndAccelerometer() {
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
    }

    /** A new point's measure button on the create screen of a collection, and the screen it opens. */
    private GCPMeasurementActivity measureANewGlobalPoint() {
        return measureANewGlobalPoint(importer.openCollection());
    }

    /** The same in a given collection's screen. */
    GCPMeasurementActivity measureANewGlobalPoint(GCPActivity collection) {
        tap(collection.newPointBottomButton);
        ShadowActivity.IntentForResult create = shadowOf(collection).getNextStartedActivityForResult();
        createActivity = Robolectric.buildActivity(GCPCreateActivity.class, create.intent).setup().get();
        idle(500);
        GcpEditGlobalPoint point = createActivity.globalPointView;
        point.antennaOffsetEdit.setText("1.5");
        point.measureLayout.performClick();
        idle(300);
        measure = shadowOf(createActivity).getNextStartedActivityForResult();
        assertEquals(GCPMeasurementActivity.class.getName(), measure.intent.getComponent().getClassName());
        GCPMeasurementActivity activity = Robolectric.buildActivity(GCPMeasurementActivity.class, measure.intent).setup().get();
        idle(300);
        assertTrue(activity.serviceBound);
        return activity;
    }

    /** The GPS receiver reports a fix, and the main looper delivers it. */
    void fix(double latitude, double longitude, double altitude, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(altitude);
        location.setAccuracy(accuracy);
        location.setVerticalAccuracyMeters(2 * accuracy);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone held upright and level; a second later the bubble counts it stable and measuring starts. */
    void holdLevel() {
        for (int i = 0; i < 40; i++) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{0.1f, 9.78f, -0.1f}).build());
        }
        idle(1000);
    }

    /** The view is shown with a size, inside the window: not above its top nor past its edges. */
    static void assertOnScreen(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View window = view.getRootView();
        String where = view.getResources().getResourceEntryName(view.getId()) + " at " + at[0] + "," + at[1]
                + " " + view.getWidth() + "x" + view.getHeight();
        assertTrue(where, view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        assertTrue(where, at[0] >= 0 && at[1] >= 0);
        assertTrue(where, at[0] + view.getWidth() <= window.getWidth() && at[1] + view.getHeight() <= window.getHeight());
    }

    @Test
    public void averagesTheFixesOfALevelledMeasurementIntoThePointsRecord() throws Exception {
        GCPMeasurementActivity activity = measureANewGlobalPoint();
        // With the phone's GPS the receiver panel stays hidden; the point's name, the tabs, the
        // bubble with its timer and the cancel bar are on screen, and the map tab shows the map.
        assertFalse(activity.gnssStateContainer.isShown());
        for (View part : new View[]{activity.backButton, activity.gcpNameText, activity.gcpTab, activity.alignToBeginText,
                activity.bubbleView, activity.findViewById(R.id.textview_gcp_timer), activity.cancelLayout}) {
            assertOnScreen(part);
        }
        tap(activity.gcpTab.mapTab);
        assertOnScreen(activity.mapLayout);
        assertFalse(activity.measurementLayout.isShown());
        tap(activity.gcpTab.listTab);
        assertOnScreen(activity.bubbleView);
        int ticks = activity.measureDuration * 10;
        assertTrue(ticks > 0 && ticks % 2 == 0);
        fix(46.5, 6.6, 401.5, 3f);
        holdLevel();
        assertNotNull(activity.timer);
        // Each 100 ms tick samples the latest fix: the first half of the measuring time sees the
        // first fix, the second half the second.
        idle(ticks / 2 * 100 - 50);
        fix(46.5002, 6.6004, 403.5, 5f);
        idle(ticks / 2 * 100 + 100);

        assertTrue(activity.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());
        File record = GcpFiles.getRecordJsonFile(activity, activity.collectionName, activity.gcpName);
        JSONObject json = new JSONObject(new String(Files.readAllBytes(record.toPath()), "UTF-8"));
        assertEquals("GPS", json.getString("source"));
        assertEquals("MEASURED_GLOBAL_POINT", json.getString("pointType"));
        assertEquals(activity.measureDuration, json.getInt("duration"));
        assertEquals(1.5, json.getDouble("antennaOffset"), 1e-9);
        JSONArray samples = json.getJSONArray("coordinates");
        assertEquals(ticks, samples.length());
        JSONObject measured = json.getJSONObject("measurement");
        JSONObject mean = measured.getJSONObject("coordinate");
        assertEquals(46.5001, mean.getDouble("latitude"), 1e-9);
        assertEquals(6.6002, mean.getDouble("longitude"), 1e-9);
        // The antenna offset is taken off the heights before they are averaged.
        assertEquals(401.0, mean.getDouble("altitude"), 1e-9);
        assertEquals(4.0, measured.getDouble("horizontalAccuracy"), 1e-6);
        assertEquals(8.0, measured.getDouble("verticalAccuracy"), 1e-6);
        // The app reads the point back from its record, and the create screen closes on the result.
        GcpPoint point = GcpFiles.loadPoint(activity, activity.collectionName, activity.gcpName);
        assertEquals(46.5001, point.measurement.coordinate.latitude, 1e-9);
        // The collection's list shows it as it shows an imported point, latitude first.
        GCPActivity list = Robolectric.buildActivity(GCPActivity.class, new android.content.Intent(context, GCPActivity.class)
                .putExtra("gcpCollectionNameExtra", activity.collectionName)).setup().get();
        idle(1500);
        com.gardelio.views.gcp.GcpInfo row = GcpActivityPointsTest.row(list.gcpList, activity.gcpName).infoView;
        assertEquals("Latitude [°] Longitude [°]", row.xPositionLabel.getText() + " " + row.yPositionLabel.getText());
        assertEquals(46.5001, Double.parseDouble(row.xPositionValue.getText().toString()), 1e-9);
        assertEquals(6.6002, Double.parseDouble(row.yPositionValue.getText().toString()), 1e-9);
        shadowOf(createActivity).receiveResult(measure.intent, shadowOf(activity).getResultCode(), null);
        idle(300);
        assertTrue(createActivity.isFinishing());
        assertEquals(5, shadowOf(createActivity).getResultCode());
    }

    @Test
    public void aMeasurementThatLosesTheFixIsRefusedAndNothingIsWritten() throws Exception {
        GCPMeasurementActivity activity = measureANewGlobalPoint();
        fix(46.5, 6.6, 401.5, 3f);
        holdLevel();
        idle(500);
        // GPS switched off mid-measurement: the service reports no location, and the next tick fails.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        idle(activity.measureDuration * 1000L);

        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(refused);
        assertTrue(refused.isShowing());
        assertEquals(context.getString(R.string.gcp_measurement_error_message), shadowOf(refused).getMessage().toString());
        assertEquals(activity.getString(R.string.gcp_measurement_error_title), shadowOf(refused).getTitle().toString());
        assertFalse(activity.measurementCompleted);
        assertFalse(activity.isFinishing());
        assertFalse(GcpFiles.getRecordJsonFile(activity, activity.collectionName, activity.gcpName).exists());
    }
}
