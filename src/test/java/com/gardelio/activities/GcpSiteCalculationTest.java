package com.gardelio.activities;

import static com.gardelio.activities.GcpActivityPointsTest.layOut;
import static com.gardelio.activities.GcpCollectionsActivityTest.idle;
import static com.gardelio.activities.GcpCollectionsActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.core.ThreadJsonAdapter;
import app.dialogs.AxesOrientationDialog;
import app.dialogs.ResidualsSettingsDialog;
import app.gcp2.GcpCollectionMetadata;
import app.gcp3.SiteCalculationAdapter;
import app.gcp4.GcpFiles;
import app.gcp4.ImportedPoint;
import app.geo.AxisUnit;
import app.site.PositionStats;

import cloud.stub.CloudStub;

import com.gardelio.R;
import com.gardelio.host.CloudHost;

import gcp.GcpMetadata;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Site localization: the calculation against the cloud, its residuals against the tolerance, and the confirmation. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class GcpSiteCalculationTest {
    private static final double[][] MEASURED = {{46.5, 6.6, 400}, {46.501, 6.6, 402}, {46.5, 6.6015, 405}};
    private final Context context = RuntimeEnvironment.getApplication();
    private final GcpActivityImportTest importer = new GcpActivityImportTest();
    CloudStub cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = CloudHost.start();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /**
     * A new site localization collection with three global points P1-P3 at the measured positions,
     * each linked to a local point L1-L3, written as the import and link screens write them. The
     * local points are the measured ones on a plane, shifted; L3 stands liftL3 metres higher.
     */
    Intent collection(double[][] measured, double liftL3) {
        Intent intent = importer.createCollection(true);
        importer.online();
        String name = intent.getStringExtra("gcpCollectionNameExtra");
        GcpCollectionMetadata metadata = new GcpCollectionMetadata(context, null, name, ThreadJsonAdapter.alwaysRetry);
        metadata.setLocalAxisUnit(AxisUnit.METER);
        // The units an import of the global points gives the collection.
        metadata.setHorizontalUnit(app.geo.LocationCrs.getHorizontalUnit(context, name));
        metadata.setVerticalUnit(app.geo.LocationCrs.getVerticalUnit(context, name));
        GcpFiles.getRecordsDir(context, name).mkdirs();
        for (int i = 0; i < 3; i++) {
            double[] m = measured[i];
            double x = 1000 + Math.toRadians(m[1] - 6.6) * 6_371_000 * Math.cos(Math.toRadians(46.5));
            double y = 2000 + Math.toRadians(m[0] - 46.5) * 6_371_000;
            double z = m[2] - 350 + (i == 2 ? liftL3 : 0);
            String global = "P" + (i + 1);
            String local = "L" + (i + 1);
            new GcpMetadata(context, name, global).writeGcpEntry(false, true, new ImportedPoint(global, m[0], m[1], m[2]),
                    AxesOrientationDialog.AxesOrientation.NORTHING_EASTING, AxisUnit.METER, null);
            new GcpMetadata(context, name, local).writeGcpEntry(true, true, new ImportedPoint(local, x, y, z),
                    AxesOrientationDialog.AxesOrientation.NORTHING_EASTING, AxisUnit.METER, null);
            new GcpMetadata(context, name, global).setLinkId(local);
            new GcpMetadata(context, name, local).setLinkId(global);
        }
        return intent;
    }

    /** Opens the collection, cancels its one-time "calculation available" prompt and taps calculate. */
    GCPActivity calculate(Intent intent) {
        return calculate(intent, false);
    }

    /** As above, or with the prompt's own Calculate. */
    GCPActivity calculate(Intent intent, boolean fromPrompt) {
        GCPActivity activity = Robolectric.buildActivity(GCPActivity.class, intent).setup().get();
        idle(1500);
        assertTrue(activity.calculateDialog.isShowing());
        if (fromPrompt) {
            activity.calculateDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            activity.calculateDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle(300);
            // Cancel only closes the prompt.
            assertFalse(cloud.requests().contains("POST /bumblebee/v0/calibration"));
            assertTrue(activity.calculateBottomButton.isEnabled());
            tap(activity.calculateBottomButton);
        }
        // The request goes out on OkHttp's thread; its answer comes back through the main looper
        // as the calculation screen or an error dialog.
        for (int i = 0; i < 200 && shadowOf(activity).peekNextStartedActivity() == null
                && ShadowAlertDialog.getLatestAlertDialog() == activity.calculateDialog; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idle(50);
        }
        assertTrue(cloud.requests().contains("POST /bumblebee/v0/calibration"));
        return activity;
    }

    /** Lays the results out and returns each row by its "global / local" name. */
    private static Map<String, SiteCalculationAdapter.SiteCalculationViewHolder> rows(RecyclerView list) {
        layOut(list);
        Map<String, SiteCalculationAdapter.SiteCalculationViewHolder> rows = new HashMap<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            SiteCalculationAdapter.SiteCalculationViewHolder h =
                    (SiteCalculationAdapter.SiteCalculationViewHolder) list.findViewHolderForAdapterPosition(i);
            rows.put(h.nameText.getText().toString(), h);
        }
        return rows;
    }

    @Test
    public void calculatesShowsTheResidualsAndConfirmationWritesTheWkt() throws Exception {
        Intent intent = collection(MEASURED, 1.2);
        String name = intent.getStringExtra("gcpCollectionNameExtra");
        GCPActivity activity = calculate(intent, true);

        // The cloud's answer opens the calculation screen.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GCPSiteCalculationActivity.class.getName(), started.getComponent().getClassName());
        JSONObject answer = new JSONObject(started.getStringExtra("gcpSiteCalculationResponseExtra"));
        GCPSiteCalculationActivity screen = Robolectric.buildActivity(GCPSiteCalculationActivity.class, started).setup().get();
        idle(500);
        GcpCollectionsActivityTest.layOutScreen(screen);
        assertTrue(screen.gcpRecyclerView.getHeight() > 0);
        assertTrue(screen.gcpRecyclerView.getChildCount() > 0);

        // L3's extra 1.2 m of height spreads as +0.4, +0.4, -0.8 over the three heights; the
        // plane fits. The default 0.5 m point tolerance turns only P3's row red.
        Map<String, SiteCalculationAdapter.SiteCalculationViewHolder> rows = rows(screen.gcpRecyclerView);
        assertEquals(3, rows.size());
        int primary = context.getColor(R.color.colorPrimary);
        int red = context.getColor(R.color.redError);
        for (String pair : new String[]{"P1 / L1", "P2 / L2"}) {
            assertEquals("0.000", rows.get(pair).xValueText.getText().toString());
            assertEquals("0.400", rows.get(pair).zValueText.getText().toString());
            assertEquals(primary, rows.get(pair).zValueText.getCurrentTextColor());
        }
        assertEquals("0.000", rows.get("P3 / L3").yValueText.getText().toString());
        assertEquals("-0.800", rows.get("P3 / L3").zValueText.getText().toString());
        assertEquals(red, rows.get("P3 / L3").xValueText.getCurrentTextColor());
        assertEquals(red, rows.get("P3 / L3").zValueText.getCurrentTextColor());
        // Above the list: the pairs in the fit and its RMSE, sqrt((0.16 + 0.16 + 0.64) / 3) m.
        assertEquals("3 linked points", screen.gcpCountText.getText().toString());
        assertEquals("0.566", screen.siteRmseText.getText().toString());

        // Confirm: the outlier is named first, and continuing anyway saves the localization.
        tap(screen.bottomConfirmButton);
        AlertDialog outliers = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(outliers.isShowing());
        assertEquals(context.getString(R.string.site_localization_calculation_outliers_message),
                shadowOf(outliers).getMessage().toString());
        outliers.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);
        assertTrue(screen.isFinishing());

        File wkt = GcpFiles.getWktFile(context, name);
        assertEquals(answer.getString("wkt2"), new String(Files.readAllBytes(wkt.toPath())));
        assertTrue(answer.getString("wkt2").startsWith("ENGCRS["));
        PositionStats localized = new GcpCollectionMetadata(context, null, name, ThreadJsonAdapter.alwaysRetry).getJalneRa();
        assertNotNull(localized);
        assertEquals(answer.getJSONObject("meta").getDouble("rmse"), localized.maxValue, 1e-12);
        assertEquals(Math.sqrt((0.16 + 0.16 + 0.64) / 3), localized.maxValue, 1e-3);
        assertEquals(Integer.valueOf(3), localized.count);
        assertEquals(Boolean.TRUE, GcpFiles.loadPoint(context, name, "P3").usedForJalneRa);
    }

    @Test
    public void aCalculationTheCloudRefusesShowsItsErrorAndWritesNothing() throws Exception {
        // Three pairs measured at one spot: no plane to fit, so the cloud answers 400.
        double[][] oneSpot = {MEASURED[0], MEASURED[0], MEASURED[0]};
        Intent intent = collection(oneSpot, 0);
        String name = intent.getStringExtra("gcpCollectionNameExtra");
        GCPActivity activity = calculate(intent);

        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertEquals(context.getString(R.string.site_localization_calculation_failed) + " (400)",
                shadowOf(error).getTitle().toString());
        assertTrue(shadowOf(error).getMessage().toString().startsWith("Calibration failed\n"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.progressDialog.isShowing());
        assertFalse(GcpFiles.wktExists(context, name));
        assertNull(new GcpCollectionMetadata(context, null, name, ThreadJsonAdapter.alwaysRetry).getJalneRa());
    }

    @Test
    public void aResidualIsRedOnlyBeyondThePointToleranceOfTheSettings() throws Exception {
        Intent intent = collection(MEASURED, 0);
        String name = intent.getStringExtra("gcpCollectionNameExtra");
        // The calculation screen as the app opens it, with an answer of chosen residuals, in the
        // order of the linked points the app sends.
        Map<String, JSONArray> chosen = new HashMap<>();
        chosen.put("P1", new JSONArray().put(0.01).put(-0.07).put(0.02));
        chosen.put("P2", new JSONArray().put(0.05).put(-0.05).put(0.0));
        chosen.put("P3", new JSONArray().put(0.0).put(0.0).put(0.049));
        JSONArray residuals = new JSONArray();
        for (gcp.GcpPoint global : GcpFiles.getLinkedPoints(context, name)) residuals.put(chosen.get(global.name));
        JSONObject answer = new JSONObject().put("wkt2", "ENGCRS[\"Site B\"]")
                .put("meta", new JSONObject().put("rmse", 0.05).put("residuals", residuals));
        Intent open = new Intent(context, GCPSiteCalculationActivity.class)
                .putExtra("gcpCollectionNameExtra", name)
                .putExtra("gcpSiteCalculationResponseExtra", answer.toString());
        app.prefs.AppPreferences.INSTANCE.setFloatPref(app.prefs.AppPreferences.siteLocalisationPointOutliersToleranceMetric, 0.05f, context);
        GCPSiteCalculationActivity screen = Robolectric.buildActivity(GCPSiteCalculationActivity.class, open).setup().get();
        idle(500);

        int primary = context.getColor(R.color.colorPrimary);
        int red = context.getColor(R.color.redError);
        Map<String, SiteCalculationAdapter.SiteCalculationViewHolder> rows = rows(screen.gcpRecyclerView);
        // Any axis beyond the tolerance in size reddens the row; one exactly at it does not.
        assertEquals(red, rows.get("P1 / L1").xValueText.getCurrentTextColor());
        assertEquals(primary, rows.get("P2 / L2").yValueText.getCurrentTextColor());
        assertEquals(primary, rows.get("P3 / L3").zValueText.getCurrentTextColor());

        // The residual settings (the screen's settings row) raise the tolerance; the list follows.
        tap(screen.siteSettingsLayout);
        ResidualsSettingsDialog settings = (ResidualsSettingsDialog)
                screen.getSupportFragmentManager().findFragmentByTag("ResidualsSettingsDialog");
        assertNotNull(settings);
        // As wide as the app's other settings panels, under its title.
        View panel = settings.getView();
        assertTrue(panel.getWidth() >= 300 * context.getResources().getDisplayMetrics().density);
        assertEquals("Tolerances", ((android.widget.TextView) panel.findViewById(R.id.textview_residuals_settings_title)).getText().toString());
        settings.binding.firstEdit.setText("0.1");
        idle(100);
        android.widget.TextView done = settings.getView().findViewById(R.id.textview_residuals_settings_done);
        assertEquals("Done", done.getText().toString());
        done.performClick();
        idle(300);
        assertEquals(0.1, screen.threshold, 1e-6);
        rows = rows(screen.gcpRecyclerView);
        assertEquals(primary, rows.get("P1 / L1").xValueText.getCurrentTextColor());
    }
}
