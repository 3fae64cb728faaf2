package com.gardelio.activities;

import static com.gardelio.activities.GcpActivityPointsTest.layOut;
import static com.gardelio.activities.GcpCollectionsActivityTest.idle;
import static com.gardelio.activities.GcpCollectionsActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.core.ThreadJsonAdapter;
import app.dialog.JalneRaDialog;
import app.dialogs.GcpCollectionSheet;
import app.dialogs.OutputDialog;
import app.gcp2.GcpCollectionMetadata;
import app.gcp3.CoordinateSystemListAdapter;
import app.gcp4.GcpFiles;

import com.gardelio.R;
import com.gardelio.views.OutputCrsTabsForGcpCollectionCreation;

import gcp.GcpPoint;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Importing global points into a collection that has a site localization assigned: the cloud's
 * transform3d gives each point its local coordinates, which the app stores as a linked local point.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class GcpSiteTransformTest {
    private static final double[][] MEASURED = {{46.5, 6.6, 400}, {46.501, 6.6, 402}, {46.5, 6.6015, 405}};
    private final Context context = RuntimeEnvironment.getApplication();
    private final GcpSiteCalculationTest site = new GcpSiteCalculationTest();
    private final GcpActivityImportTest importer = new GcpActivityImportTest();
    /** What would end the app: an exception no thread of it catches, e.g. on OkHttp's thread. */
    private final List<Throwable> uncaught = new CopyOnWriteArrayList<>();

    @Before
    public void startCloud() throws Exception {
        site.startCloud();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
    }

    @After
    public void stopCloud() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        site.stopCloud();
    }

    /**
     * A site localization calculated and confirmed from three linked pairs whose local points are
     * the measured ones on the plane at 46.5, 6.6, shifted by 1000, 2000 and -350 m.
     */
    private void confirmedSiteLocalization() {
        Intent siteIntent = site.collection(MEASURED, 0);
        GCPActivity calculated = site.calculate(siteIntent);
        Intent results = shadowOf(calculated).getNextStartedActivity();
        GCPSiteCalculationActivity screen = Robolectric.buildActivity(GCPSiteCalculationActivity.class, results).setup().get();
        idle(500);
        tap(screen.bottomConfirmButton);
        idle(1000);
        assertTrue(screen.isFinishing());
        // A collection is keyed by its creation time to the second (the wall clock), so the next
        // one waits for the next second.
        try {
            Thread.sleep(1100 - new Date().getTime() % 1000);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The collection's sheet assigns the site localization, picked from the stored ones. */
    private void assignTheSiteLocalization(GCPActivity activity) {
        tap(activity.threeDotsButton);
        GcpCollectionSheet sheet = (GcpCollectionSheet) activity.collectionSheet;
        tap(sheet.assignSiteButton);
        OutputDialog sites = (OutputDialog) sheet.gcpDialog;
        layOut(sites.binding.recyclerView);
        assertEquals(1, sites.binding.recyclerView.getAdapter().getItemCount());
        sites.binding.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle(500);
        assertNotNull(new GcpCollectionMetadata(context, null, activity.collectionName, ThreadJsonAdapter.alwaysRetry)
                .getAssignedJalneRa());
    }

    @Test
    public void importedPointsGetTheirLocalCoordinatesFromTheAssignedSiteLocalization() throws Exception {
        confirmedSiteLocalization();
        GCPActivity activity = importer.openCollection();
        assignTheSiteLocalization(activity);

        // Heights in feet, as the device's region reads them.
        double[][] imported = {{46.5004, 6.6008, 1320}, {46.5012, 6.5995, 1305.5}};
        importer.pickCsv(activity, "Q1,46.5004,6.6008,1320\nQ2,46.5012,6.5995,1305.5\n").importButton.performClick();
        for (int i = 0; i < 200 && !site.cloud.requests().contains("POST /bumblebee/v0/transform3d"); i++) {
            Thread.sleep(50);
        }
        for (int i = 0; i < 100 && GcpFiles.loadPoints(context, activity.collectionName).size() < 4; i++) {
            Thread.sleep(50);
            idle(50);
        }
        idle(500);

        // The import ends on the screen, on its UI thread: the overlay is lifted and the list
        // shows the new points.
        assertEquals(Collections.emptyList(), uncaught);
        assertEquals(View.GONE, activity.uiOverlay.getVisibility());
        Set<String> listed = new HashSet<>();
        for (GcpPoint p : activity.gcpAdapter.gcps) listed.add(p.name);
        assertTrue(listed.containsAll(Arrays.asList("Q1", "Q2")));
        for (int i = 0; i < imported.length; i++) {
            double[] p = imported[i];
            GcpPoint local = GcpFiles.loadPoint(context, activity.collectionName, "Q" + (i + 1) + "_local");
            assertNotNull(local);
            assertEquals("Q" + (i + 1), local.linkId);
            // The site's plane and shift, applied to the imported latitude, longitude and height.
            double x = 1000 + Math.toRadians(p[1] - 6.6) * 6_371_000 * Math.cos(Math.toRadians(46.5));
            double y = 2000 + Math.toRadians(p[0] - 46.5) * 6_371_000;
            assertEquals(x, local.measurement.coordinate.latitude, 0.005);
            assertEquals(y, local.measurement.coordinate.longitude, 0.005);
            assertEquals(p[2] * 0.3048 - 350, local.measurement.coordinate.altitude, 0.005);
        }
    }

    /**
     * Two fixes, each held for half the measuring time of the levelled phone: averaged to 46.5001,
     * 6.6002 and, without the 1.5 m antenna offset, 401 m.
     */
    private static void measure(GcpMeasurementTest phone, GCPMeasurementActivity activity) {
        int ticks = activity.measureDuration * 10;
        phone.fix(46.5, 6.6, 401.5, 3f);
        phone.holdLevel();
        idle(ticks / 2 * 100 - 50);
        phone.fix(46.5002, 6.6004, 403.5, 5f);
        idle(ticks / 2 * 100 + 100);
    }

    @Test
    public void aMeasuredPointGetsItsLocalCoordinatesFromTheAssignedSiteLocalization() throws Exception {
        confirmedSiteLocalization();
        GCPActivity collection = importer.openCollection();
        assignTheSiteLocalization(collection);
        GcpMeasurementTest phone = new GcpMeasurementTest();
        phone.phoneWithGpsAndAccelerometer();
        GCPMeasurementActivity activity = phone.measureANewGlobalPoint(collection);

        measure(phone, activity);
        for (int i = 0; i < 200 && !site.cloud.requests().contains("POST /bumblebee/v0/transform3d"); i++) {
            Thread.sleep(50);
        }
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            idle(50);
        }

        // The answer ends the measurement, with the point and its linked local point written.
        assertEquals(Collections.emptyList(), uncaught);
        assertTrue(activity.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());
        GcpPoint measured = GcpFiles.loadPoint(context, activity.collectionName, activity.gcpName);
        assertEquals(46.5001, measured.measurement.coordinate.latitude, 1e-9);
        GcpPoint local = GcpFiles.loadPoint(context, activity.collectionName, measured.linkId);
        assertEquals(activity.gcpName, local.linkId);
        assertEquals(1000 + Math.toRadians(0.0002) * 6_371_000 * Math.cos(Math.toRadians(46.5)),
                local.measurement.coordinate.latitude, 0.005);
        assertEquals(2000 + Math.toRadians(0.0001) * 6_371_000, local.measurement.coordinate.longitude, 0.005);
        assertEquals(401 - 350, local.measurement.coordinate.altitude, 0.005);
    }

    /** A new collection whose output CRS is chosen on the creation dialog's second tab: the Swiss grid. */
    private GCPActivity openCollectionInTheSwissGrid() {
        GcpCollectionsActivityTest.bindLocationService(context);
        GCPCollectionsActivity list = Robolectric.buildActivity(GCPCollectionsActivity.class,
                new Intent(context, GCPCollectionsActivity.class)).setup().get();
        idle(300);
        tap(list.listButton);
        list.dialog.nameInput.setText("Site C");
        idle(500);
        OutputCrsTabsForGcpCollectionCreation tabs = list.dialog.crsTabs;
        tabs.coordinateSystemTab.performClick();
        idle(300);
        tabs.crsView.horizontalArrow.performClick();
        idle(500);
        RecyclerView crsList = tabs.crsView.crsListDialog.recyclerView;
        for (int i = 0; i < 100 && (crsList.getAdapter() == null || crsList.getAdapter().getItemCount() == 0); i++) {
            idle(100);
        }
        layOut(crsList);
        for (int i = 0; i < crsList.getAdapter().getItemCount(); i++) {
            CoordinateSystemListAdapter.CoordinateSystemViewHolder row =
                    (CoordinateSystemListAdapter.CoordinateSystemViewHolder) crsList.findViewHolderForAdapterPosition(i);
            if (row != null && row.crs != null && row.crs.code == 2056) {
                tap(row.container);
                break;
            }
        }
        idle(500);
        tap(list.dialog.createButton);
        idle(500);
        Intent intent = shadowOf(list).getNextStartedActivity();
        importer.online();
        GCPActivity activity = Robolectric.buildActivity(GCPActivity.class, intent).setup().get();
        idle(1500);
        return activity;
    }

    @Test
    public void aTransformTheCloudRefusesShowsItsErrorAndImportsNothing() throws Exception {
        confirmedSiteLocalization();
        GCPActivity activity = openCollectionInTheSwissGrid();
        assignTheSiteLocalization(activity);

        // The points go out in the collection's Swiss grid, which the cloud replacement does not
        // transform: it answers 400, and the app shows its title and description.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        importer.pickCsv(activity, "R1,2533000,1152000,1320\n").importButton.performClick();
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == before; i++) {
            Thread.sleep(50);
            idle(50);
        }
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertEquals(context.getString(R.string.site_localization_calculation_failed) + " (400)",
                shadowOf(error).getTitle().toString());
        assertTrue(shadowOf(error).getMessage().toString().startsWith("Unsupported input CRS\nOnly EPSG:4326"
                + " (latitude, longitude, height) input is transformed; EPSG:2056 is not.\n"));
        assertEquals(View.GONE, activity.uiOverlay.getVisibility());
        assertEquals(0, GcpFiles.loadPoints(context, activity.collectionName).size());

        // A refusal that arrives once the screen is closing shows nothing.
        activity.finish();
        new JalneRaDialog(activity, JalneRaDialog.FailureType.API_FAILURE, 400, null).show();
        assertEquals(error, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aMeasuredPointTheCloudCannotTransformShowsTheErrorAndClosingItEndsTheMeasurement() throws Exception {
        confirmedSiteLocalization();
        GCPActivity collection = importer.openCollection();
        assignTheSiteLocalization(collection);
        GcpMeasurementTest phone = new GcpMeasurementTest();
        phone.phoneWithGpsAndAccelerometer();
        GCPMeasurementActivity activity = phone.measureANewGlobalPoint(collection);
        // The cloud goes away while the point is measured: its address refuses connections.
        String address = site.cloud.address();
        site.cloud.stop();
        System.setProperty(protobuf.NetworkUtils.CLOUD_SETTING, address);

        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        measure(phone, activity);
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == before; i++) {
            Thread.sleep(50);
            idle(50);
        }
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertEquals(context.getString(R.string.site_localization_calculation_failed), shadowOf(error).getTitle().toString());
        assertEquals(context.getString(R.string.site_localization_calculation_failed_message),
                shadowOf(error).getMessage().toString());
        assertFalse(activity.isFinishing());
        assertFalse(GcpFiles.getRecordJsonFile(activity, activity.collectionName, activity.gcpName).exists());

        // Closing the error ends the measurement without a result.
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(300);
        assertTrue(activity.isFinishing());
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
