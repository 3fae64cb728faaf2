/*
 * Screen that measures one ground control point: it reads the point's settings from intent extras,
 * binds LocationService, listens for local "locationBroadcast" intents and NMEA history, and
 * finally either sends the measured point to a localization request or writes it straight into a
 * JSON metadata file. Helper callbacks (service connection, receiver, tab listener, bubble
 * listeners) are each handed this activity and act through its public fields and methods. Binding
 * is paired across onStart/onStop and receiver registration across onResume/onPause. Orientation
 * changes rebuild the constraints between map, measurement panel and GNSS state container, and
 * outcomes go to gcpStorage analytics and to the caller through setResult.
 */
package com.gardelio.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.FragmentContainerView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.gardelio.R;
import com.gardelio.location.LocationService;
import com.gardelio.location.LocationSources;
import com.gardelio.views.GNSSStateFragment;
import com.gardelio.views.gcp.GCPBubbleView;
import com.gardelio.views.gcp.GcpTab;
import com.gardelio.views.globalMaps.GlobalMap;

import analytics.GcpParameters;
import analytics.MixpanelEvents;
import analytics.ResultStatus;

import app.actions.ListenerDispatcher;
import app.callbacks.ClickHandler2;
import app.callbacks.FileSelectClickListener;
import app.callbacks.GcpMeasurementLocationReceiver;
import app.callbacks.GcpMeasurementNmeaSubscriber;
import app.callbacks.GcpMeasurementServiceConnection;
import app.callbacks.GcpMeasurementTabListener;
import app.callbacks.GcpUploadCallback;
import app.callbacks.UiRunnable;
import app.gcp2.GcpCollectionMetadata;
import app.common.EventTracker;
import app.common.MeasurementData;
import app.core.ThreadJsonAdapter;
import app.dialog.MeasurementErrorDialog;
import app.dialogs.MountPointParams;
import io.reactivex.disposables.Disposable;
import app.gcp4.GcpFiles;
import app.gnss2.ConnectionManager;
import app.gnss2.NmeaCsvLogger;
import app.gnss2.RtkLocation;
import app.prefs.AppPreferences;
import tracker.DeviceStatus;
import app.site.PositionStats;
import app.jalnera.LocalizedPointRequest;

import display.DisplayUtils;
import util.WindowUtils;
import logging.Logger2;
import gcp.GcpMeasurement;
import gcp.GcpMetadata;
import text.NameSanitizer;
import app.tasks.ExecutorRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GCPMeasurementActivity extends AppCompatActivity {

    /**
     * Read by MeasurementTimeoutTask to decide whether to report a failure; this class never sets
     * it, so it stays false unless a helper does.
     */
    public boolean measurementCompleted = false;
    /**
     * This class only clears it; unbindService in onStop runs only while it is true, so an unbound
     * connection is never unbound.
     */
    public boolean serviceBound = false;
    /**
     * Disposed in onDestroy when non-null; nothing in this class assigns it.
     */
    public Disposable subscription;
    public Location lastLocation = null;
    public ServiceConnection locationServiceConnection;
    public String gcpName;
    public String collectionName;
    public String remarks;
    public int measureDuration; //in seconds
    /**
     * Written to the JSON as antennaOffset, except that a laser measurement writes 0 instead.
     */
    public float antennaOffset;
    public boolean withLaser;
    public ImageView backButton;
    public ConstraintLayout cancelLayout;
    public ConstraintLayout measurementLayout;
    public ConstraintLayout mapLayout;
    public GcpTab gcpTab;
    public Guideline middleGuideline;
    public Toolbar toolbar;
    public GCPBubbleView bubbleView;
    public GNSSStateFragment gnssStateFragment;
    public FragmentContainerView gnssStateContainer;
    public TextView alignToBeginText;
    public ProgressBar progressBar;
    public TextView gcpNameText;
    public BroadcastReceiver locationReceiver;
    /**
     * Only stopMeasurement touches it here, cancelling and nulling it when no receiver is
     * connected.
     */
    public CountDownTimer timer = null;
    public ArrayList<RtkLocation> points = new ArrayList<>();
    /**
     * Atomic so helpers on other threads can read it; cleared when a result is submitted and when
     * a connected measurement is stopped.
     */
    public AtomicBoolean isMeasuring = new AtomicBoolean(false);

    /**
     * Its file is deleted by stopMeasurement when a receiver is connected, discarding a partial
     * log.
     */
    public NmeaCsvLogger measurementFile;
    /**
     * Holds the GcpMetadata created by the latest createMeasurementJson call.
     */
    public GcpMetadata measurementBuilder;
    public MeasurementData measurementData;
    /**
     * Built only when the intent has extras; isValidSource dereferences it, so without extras that
     * call throws.
     */
    public GcpCollectionMetadata collectionSession;

    /**
     * Never assigned in this class; saveGcpResult does nothing while it is null.
     */
    public MixpanelEvents gcpStorage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gcp_measurement);
        WindowUtils.setLightStatusBar(getWindow().getDecorView(), true);

        // With no extras every setting keeps its default (null names, offset 0, duration 0), and
        // the bubble timer is set to 0 seconds.
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            collectionName = extras.getString("gcpCollectionNameExtra");
            gcpName = extras.getString("gcpNameExtra");
            antennaOffset = extras.getFloat("antennaOffsetExtra");
            withLaser = extras.getBoolean("withLaserExtra");
            remarks = extras.getString("remarksExtra");
            measureDuration = extras.getInt("gcpMeasureDurationExtra");
            collectionSession = new GcpCollectionMetadata(this, null, collectionName, ThreadJsonAdapter.alwaysRetry);
        }

        backButton = findViewById(R.id.imageview_gcp_measurement_back);
        cancelLayout = findViewById(R.id.constraintlayout_gcp_measurement_cancel);
        measurementLayout = findViewById(R.id.constraintlayout_gcp_measurement);
        mapLayout = findViewById(R.id.constraintlayout_gcp_measurement_map);
        gcpTab = findViewById(R.id.gcptab_gcp_measurement);
        middleGuideline = findViewById(R.id.guideline_gcp_measurement_middle);
        toolbar = findViewById(R.id.toolbar_gcp_measurement);
        bubbleView = findViewById(R.id.gps_bubble_main);
        alignToBeginText = findViewById(R.id.textview_gcp_measurement_Align_to_begin_text);
        gcpNameText = findViewById(R.id.textview_gcp_measurement_gcp_name);
        progressBar = findViewById(R.id.progressbar_gcp_measurement);
        // The bubble view counts down the requested duration in seconds.
        bubbleView.setTimerInSeconds(measureDuration);
        gcpNameText.setText(gcpName);

        GlobalMap map = (GlobalMap) getSupportFragmentManager().findFragmentById(R.id.map_gcp_measurement);
        gnssStateFragment = (GNSSStateFragment) getSupportFragmentManager().findFragmentById(R.id.gnss_state_fragment_gcp_measurement);
        gnssStateContainer = findViewById(R.id.gnss_state_fragment_gcp_measurement);
        locationServiceConnection = new GcpMeasurementServiceConnection(this);
        locationReceiver = new GcpMeasurementLocationReceiver(this);
        // Registers for the receiver's NMEA history with a subscriber bound to this activity.
        ConnectionManager.instance.subscribeHistory(new GcpMeasurementNmeaSubscriber(this));

        // The integer passed to each shared handler class selects which action it performs for
        // this activity.
        backButton.setOnClickListener(new ClickHandler2(this, 0));
        cancelLayout.setOnClickListener(new FileSelectClickListener(this, 0));
        gcpTab.setOnTabTouch(new GcpMeasurementTabListener(this));

        bubbleView.stableListener = new ListenerDispatcher(this, 3);
        bubbleView.measureListener = new ExecutorRunnable(this, 5);

        // Reapplies the orientation layout 200 ms after creation, posted to the current thread's
        // looper by the no-argument Handler.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onConfigurationChanged(getResources().getConfiguration());
            }
        }, 200);
    }

    @Override
    public void onStart() {
        super.onStart();
        // BIND_AUTO_CREATE starts LocationService if needed; the result arrives through
        // locationServiceConnection.
        Intent intent = new Intent(this, LocationService.class);
        bindService(intent, locationServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        // Unbinding only when bound avoids IllegalArgumentException from unbindService on a
        // connection that never bound.
        if (serviceBound) {
            unbindService(locationServiceConnection);
            serviceBound = false;
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Layout is recomputed on every resume so it matches the current orientation even if it
        // changed while paused.
        this.onConfigurationChanged(this.getResources().getConfiguration());
        // The receiver gets location broadcasts only between onResume and onPause, so no updates
        // reach a paused screen.
        LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver,
                new IntentFilter("locationBroadcast"));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (subscription != null) {
            subscription.dispose();
        }

        super.onDestroy();
    }

    /**
     * GPS is accepted only when the collection's horizontal output code is -1 or 4326; any other
     * source only when that code equals the stored input coordinate-system preference, for example
     * output 4326 with preference 4326 accepts both.
     */
    public boolean isValidSource(LocationSources.PositionSource source) {
        int horizontalOutputCode = collectionSession.getHorizontalOutputCode();
        if (source.equals(LocationSources.PositionSource.GPS)) {
            return horizontalOutputCode == -1 || horizontalOutputCode == 4326;
        } else {
            return horizontalOutputCode == AppPreferences.INSTANCE.getIntPref(AppPreferences.inputCsCode, this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        //determine portrait or landscape
        bubbleView.setOrientation(newConfig.orientation);

        // In landscape the tab is hidden and map and measurement panels sit side by side, split
        // at middleGuideline.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape both panels are shown and the map starts at the middle guideline below
            // the toolbar.
            gcpTab.setVisibility(View.GONE);
            mapLayout.setVisibility(View.VISIBLE);
            measurementLayout.setVisibility(View.VISIBLE);

            DisplayMetrics displayMetrics = DisplayUtils.getMetrics(getWindowManager().getDefaultDisplay());
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mapLayout.getLayoutParams();
            layoutParams.startToStart = middleGuideline.getId();
            layoutParams.topToBottom = toolbar.getId();
            // 8 dp converted to pixels by screen density, for example 16 px at density 2.0, then
            // truncated to int.
            layoutParams.topMargin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    8f,
                    displayMetrics
            );
            mapLayout.setLayoutParams(layoutParams);
            // With the tab hidden, updateMapConstraints always takes its branch that anchors the
            // GNSS container to the map.
            updateMapConstraints(gcpTab.listSelected);
            updateMeasurementLayout();
        } else {
            // In portrait only one panel is hidden here: the map when the list tab is selected,
            // otherwise the measurement panel.
            if (gcpTab.listSelected) {
                mapLayout.setVisibility(View.GONE);
            } else {
                measurementLayout.setVisibility(View.GONE);
            }

            DisplayMetrics displayMetrics = DisplayUtils.getMetrics(getWindowManager().getDefaultDisplay());
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mapLayout.getLayoutParams();
            layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            // In portrait the map sits below the tab instead of the toolbar, and starts at the
            // parent edge.
            layoutParams.topToBottom = gcpTab.getId();
            layoutParams.topMargin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    8f,
                    displayMetrics
            );
            mapLayout.setLayoutParams(layoutParams);
            gcpTab.setVisibility(View.VISIBLE);
            updateMapConstraints(gcpTab.listSelected);
            updateMeasurementLayout();
        }
    }

    /**
     * Uses the tab's visibility as the orientation test: visible (portrait) spans the full width
     * below the GNSS fragment in fragmentMode or below the tab; hidden (landscape) fills the left
     * half below the toolbar.
     */
    public void updateMeasurementLayout() {
        if (gcpTab.getVisibility() == View.VISIBLE) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) measurementLayout.getLayoutParams();
            layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.topToBottom = gnssStateFragment.fragmentMode ? gnssStateFragment.getId() : gcpTab.getId();
            measurementLayout.setLayoutParams(layoutParams);
        } else {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) measurementLayout.getLayoutParams();
            layoutParams.endToEnd = middleGuideline.getId();
            layoutParams.topToBottom = toolbar.getId();
            measurementLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Positions the GNSS state container: over the tab at the parent start when the tab is visible
     * and the list is selected, otherwise pinned to the map's top-start corner.
     */
    public void updateMapConstraints(boolean isListSelected) {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) gnssStateContainer.getLayoutParams();
        if (gcpTab.getVisibility() == View.VISIBLE && isListSelected) {
            layoutParams.topToTop = gcpTab.getId();
            layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        } else {
            layoutParams.topToTop = mapLayout.getId();
            layoutParams.startToStart = mapLayout.getId();
        }
        gnssStateContainer.setLayoutParams(layoutParams);
    }

    /**
     * Stops the analytics timer before reporting; success uses trackGcpEvent, while any other
     * status reloads the collection metadata by name to build GcpParameters with a null
     * coordinates argument for sendGcpEvent.
     */
    public void saveGcpResult(LocationSources.PositionSource positionSource, ResultStatus resultStatus) {
        if (gcpStorage != null) {
            gcpStorage.stopTimer();
            if (resultStatus == ResultStatus.SUCCESS) {
                gcpStorage.trackGcpEvent(collectionName, gcpName, resultStatus, this);
            } else {
                GcpCollectionMetadata mInputTerm = new GcpCollectionMetadata(this, null, collectionName, ThreadJsonAdapter.alwaysRetry);
                GcpParameters parameters = new GcpParameters(
                        gcpName,
                        mInputTerm.getName(),
                        (double) antennaOffset,
                        remarks,
                        measureDuration,
                        positionSource,
                        null,
                        mInputTerm.isJalneRa(),
                        GcpMetadata.PointType.MEASURED_GLOBAL_POINT,
                        mInputTerm.getOutputCoordinateSystem());
                gcpStorage.sendGcpEvent(parameters, resultStatus, this);
            }
        }
    }

    /**
     * Clears isMeasuring first so no further points are collected while the result is processed.
     */
    public void submitMeasurement(LocationSources.PositionSource source, ArrayList<RtkLocation> points, GcpMeasurement measurement, double[] coordinates) {
        isMeasuring.set(false);
        GcpCollectionMetadata sessionBuilder = new GcpCollectionMetadata(this, null, collectionName, ThreadJsonAdapter.alwaysRetry);
        // A non-null result means the collection has a localization, so the point must be
        // transformed remotely before saving.
        PositionStats localization = sessionBuilder.getAssignedJalneRa();
        if (localization != null) {
            ArrayList<Double[]> measuredPoint = new ArrayList<>();
            Double[] point;
            // Transformed coordinates take priority: {1.5, 2.5} becomes Double[]{1.5, 2.5}, an
            // empty array becomes an empty boxed array, and null falls back to the measurement's
            // latitude, longitude and altitude.
            if (coordinates != null) {
                point = coordinates.length == 0 ? ArrayUtils.EMPTY_DOUBLE_OBJECT_ARRAY :
                        convert(coordinates);
            } else {
                point = new Double[]{measurement.coordinate.latitude, measurement.coordinate.longitude, measurement.coordinate.altitude};
            }
            measuredPoint.add(point);

            // The localization's comment is passed through GcpFiles.parseWkt2 together with the
            // collection's output code and the single measured point.
            LocalizedPointRequest request = new LocalizedPointRequest(
                    sessionBuilder.getHorizontalOutputCode(),
                    GcpFiles.parseWkt2(localization.comment),
                    measuredPoint
            );
            // Saving, reporting and finishing are left to GcpUploadCallback, which gets every
            // argument needed to repeat the local path.
            request.requestLocalization(new GcpUploadCallback(this, source, points, measurement, coordinates));
        } else {
            // Without localization the JSON is written, success reported, the spinner hidden and
            // the activity closed with RESULT_OK in that order.
            createMeasurementJson(source, points, measurement, coordinates);
            saveGcpResult(source, ResultStatus.SUCCESS);
            progressBar.setVisibility(View.INVISIBLE);
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Boxes each element so the array fits the List<Double[]> the request takes; length and order
     * are kept.
     */
    private Double[] convert(double[] array) {
        Double[] result = new Double[array.length];
        for (int i = 0; i < array.length; i++)
            result[i] = array[i];
        return result;
    }

    public void createMeasurementJson(LocationSources.PositionSource source, ArrayList<RtkLocation> points, GcpMeasurement measurement, double[] coordinates) {
        // A new GcpMetadata is made per call and kept in measurementBuilder; it also supplies the
        // JSON converters and the output file.
        GcpMetadata fileBuilder = new GcpMetadata(this, collectionName, gcpName);
        measurementBuilder = fileBuilder;
        float offset = antennaOffset;
        int duration = measureDuration;
        String input = remarks;
        // Receiver version and Bluetooth name are read only while connected; otherwise both stay
        // null and phone details are written instead.
        DeviceStatus.VersionInfo configuration = ConnectionManager.instance.isConnected ? ConnectionManager.instance.versionInfo : null;
        String deviceName = ConnectionManager.instance.isConnected ? ConnectionManager.instance.bluetoothDevice.getName() : null;
        try {
            JSONObject result = new JSONObject();
            result.put("id", UUID.randomUUID().toString());
            // A Boolean null counts as no laser; only an explicit true replaces the antenna offset
            // with 0.
            if (measurement.usingLaser != null && measurement.usingLaser) {
                offset = 0;
            }
            if (configuration != null) {
                JSONObject info = new JSONObject();
                String hardwareVersion = null;
                if (configuration.hardware != null) {
                    // Major and minor are cast to int and joined, for example 2 and 1 give "2.1";
                    // with no hardware info the value stays null and org.json's put drops the key.
                    hardwareVersion = (int) configuration.hardware.major + "." + (int) configuration.hardware.minor;
                }
                info.put("hardwareVersion", hardwareVersion);
                info.put("firmwareVersion", configuration.software);
                // name is a fixed label and fullName the Bluetooth device name, both added only
                // when a name was read.
                if (deviceName != null) {
                    info.put("name", "viDoc");
                    info.put("fullName", deviceName);
                }
                result.put("deviceInfo", info);
                JSONObject ntrip = new JSONObject();
                MountPointParams config = AppPreferences.INSTANCE.getNtripConfig(this);
                // NTRIP details are stored only for connected receivers; username is filled from
                // config.mountPoint and mountpoint from a separate preference.
                ntrip.put("hostname", config.host);
                ntrip.put("port", config.port);
                ntrip.put("username", config.mountPoint);
                ntrip.put("mountpoint", AppPreferences.INSTANCE.getStringPref(AppPreferences.INSTANCE.ntripMountpoint, this));
                result.put("ntrip", ntrip);
            } else {
                JSONObject info = new JSONObject();
                info.put("name", Build.BRAND);
                info.put("fullName", Build.MODEL);
                result.put("deviceInfo", info);
            }
            result.put("antennaOffset", offset);
            result.put("source", source.name());
            // Milliseconds become fractional seconds, for example 1500 ms gives 1.5.
            result.put("dateTaken", (double) measurement.date.getTime() / 1000);
            // The raw point list is optional; with null points the key is left out.
            if (points != null) {
                result.put("coordinates", fileBuilder.toJsonArray(points));
            }
            result.put("measurement", fileBuilder.measurementToJson(measurement));
            result.put("duration", duration);
            result.put("remarks", input);
            result.put("name", NameSanitizer.sanitize(fileBuilder.metadataFile.getName()));
            // Added only when the converter returns an array, so a null or unconvertible
            // coordinate leaves the key out.
            JSONArray transCoord = fileBuilder.transformedCoordinateToJson(coordinates);
            if (transCoord != null) {
                result.put("transformedCoordinate", transCoord);
            }
            result.put("pointType", GcpMetadata.PointType.MEASURED_GLOBAL_POINT.name());
            int elevAngleInput = AppPreferences.INSTANCE.getIntPref(AppPreferences.vidocElevationAngle, this);
            // The elevation preference is recorded only for the two RTK sources, not for GPS.
            if (source == LocationSources.PositionSource.RTK_MOCK || source == LocationSources.PositionSource.RTK_VIDOC) {
                result.put("minimumElevation", elevAngleInput);
            }
            fileBuilder.writeToFile(result);
        } catch (JSONException error) {
            Logger2.logger.error(error);
        }
    }

    public void stopMeasurement() {
        // The crash-detection preference is cleared and then set, so the stored value ends as
        // GCP_CREATION.
        AppPreferences.INSTANCE.setStringPref(AppPreferences.crashDetection, "", this);
        AppPreferences.INSTANCE.setStringPref(AppPreferences.crashDetection, EventTracker.TrackedEvent.GCP_CREATION.name(), this);
        // A connected receiver re-enables its stream and drops the partial NMEA log; without a
        // connection only the countdown timer is cancelled.
        if (ConnectionManager.instance.isConnected) {
            isMeasuring.set(false);
            ConnectionManager.instance.isActive = true;
            if (measurementFile != null
                    && measurementFile.getFile() != null
                    && measurementFile.getFile().exists()) {
                if (measurementFile.getFile() != null) {
                    measurementFile.getFile().delete();
                }
            }
        } else {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    /**
     * Safe to call from worker threads such as MeasurementTimeoutTask, since the UiRunnable is
     * posted to the UI thread.
     */
    public void notifyMeasurementState(MeasurementErrorDialog.ErrorType errorType) {
        runOnUiThread(new UiRunnable(this, errorType, 0));
    }

    @Override
    public void onBackPressed() {
        AppPreferences.INSTANCE.setStringPref(AppPreferences.crashDetection, "", this);
        AppPreferences.INSTANCE.setStringPref(AppPreferences.crashDetection, EventTracker.TrackedEvent.GCP_CREATION.name(), this);
        // Cancellation is recorded as RTK_VIDOC while a receiver is connected, otherwise as GPS,
        // before the dispatcher performs the default back navigation.
        this.saveGcpResult(
                ConnectionManager.instance.isConnected ?
                        LocationSources.PositionSource.RTK_VIDOC : LocationSources.PositionSource.GPS,
                ResultStatus.CANCELED);
        getOnBackPressedDispatcher().onBackPressed();
    }

}
