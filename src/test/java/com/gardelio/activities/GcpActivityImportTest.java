package com.gardelio.activities;

import static com.gardelio.activities.GcpCollectionsActivityTest.idle;
import static com.gardelio.activities.GcpCollectionsActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.dialogs.ImportedFileCrsDialog;

import gcp.GcpPoint;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** One collection: a CSV picked in the document picker is imported and its points listed. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class GcpActivityImportTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Creates a collection on the collections screen and returns the intent it opens GCPActivity with. */
    Intent createCollection() {
        return createCollection(false);
    }

    /** As above; a site localization collection, chosen on the dialog's site localization tab, when asked. */
    Intent createCollection(boolean siteLocalization) {
        GcpCollectionsActivityTest.bindLocationService(context);
        GCPCollectionsActivity list = Robolectric.buildActivity(GCPCollectionsActivity.class,
                new Intent(context, GCPCollectionsActivity.class)).setup().get();
        idle(300);
        tap(list.listButton);
        list.dialog.nameInput.setText("Site B");
        (siteLocalization ? list.dialog.crsTabs.siteLocalizationTab : list.dialog.crsTabs.coordinateSystemTab).performClick();
        idle(300);
        tap(list.dialog.createButton);
        idle(500);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(siteLocalization, new app.gcp2.GcpCollectionMetadata(context, null,
                intent.getStringExtra("gcpCollectionNameExtra"), app.core.ThreadJsonAdapter.alwaysRetry).isJalneRa());
        return intent;
    }

    void online() {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** Opens the import dialog, picks the CSV through the document picker and returns the dialog. */
    ImportedFileCrsDialog pickCsv(GCPActivity activity, String csv) throws Exception {
        File dir = new File(context.getExternalFilesDir(null), "Download");
        dir.mkdirs();
        File file = new File(dir, "points.csv");
        try (FileWriter w = new FileWriter(file)) {
            w.write(csv);
        }
        tap(activity.importButton);
        idle(300);
        ImportedFileCrsDialog dialog = activity.outputCrsDialog;
        assertTrue(dialog.isShowing());
        dialog.crsTabsView.selectFileContainer.performClick();
        idle(300);
        ShadowActivity shadow = shadowOf(activity);
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // The picker answers with a content URI of the chosen document; its provider gives the
        // name and type, and the resolver opens the file.
        Robolectric.setupContentProvider(PickedDocuments.class, PickedDocuments.AUTHORITY);
        Uri uri = Uri.parse("content://" + PickedDocuments.AUTHORITY + "/points.csv");
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new java.io.FileInputStream(file);
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
        });
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        idle(300);
        return dialog;
    }

    GCPActivity openCollection() {
        Intent intent = createCollection();
        online();
        GCPActivity activity = Robolectric.buildActivity(GCPActivity.class, intent).setup().get();
        idle(1500);
        return activity;
    }

    @Test
    public void importsThreePointsFromACsvAndListsThem() throws Exception {
        GCPActivity activity = openCollection();
        ImportedFileCrsDialog dialog = pickCsv(activity,
                "label,lat,lon,h\nP1,46.5,6.6,400.5\nP2,46.6,6.7,410.25\nP3,46.7,6.8,420\n");
        assertNotNull(dialog.tabsListener);
        // The dialog's unit for the file's heights follows the device's region: feet in en-US.
        assertEquals(app.geo.AxisUnit.FOOT_INTERNATIONAL, dialog.measurementUnit);
        // The unit picker takes the size the import dialog gives its root, so its units show.
        dialog.crsTabsView.crsUnitContainer.performClick();
        idle(300);
        assertTrue(dialog.crsTabsView.projectionDialog.unitList.getHeight() > 0);
        dialog.crsTabsView.projectionDialog.dismiss();
        dialog.importButton.performClick();
        idle(2000);

        assertEquals(View.GONE, activity.uiOverlay.getVisibility());
        RecyclerView list = activity.gcpList;
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(3, list.getAdapter().getItemCount());
        // The file's latitude and longitude in the collection's WGS 84; heights go from feet to metres.
        java.util.Map<String, GcpPoint> byName = new java.util.HashMap<>();
        for (GcpPoint p : activity.gcpAdapter.gcps) byName.put(p.name, p);
        assertEquals(46.6, byName.get("P2").measurement.coordinate.latitude, 1e-9);
        assertEquals(6.7, byName.get("P2").measurement.coordinate.longitude, 1e-9);
        assertEquals(410.25 * 0.3048, byName.get("P2").measurement.coordinate.altitude, 1e-9);
        assertEquals(46.5, byName.get("P1").measurement.coordinate.latitude, 1e-9);
        assertEquals(420 * 0.3048, byName.get("P3").measurement.coordinate.altitude, 1e-9);
        // The list shows them under the collection's axes, latitude first.
        com.gardelio.views.gcp.GcpInfo row = GcpActivityPointsTest.row(activity.gcpList, "P2").infoView;
        assertEquals("Latitude [°] 46.600 Longitude [°] 6.700", row.xPositionLabel.getText() + " "
                + row.xPositionValue.getText() + " " + row.yPositionLabel.getText() + " " + row.yPositionValue.getText());
    }

    @Test
    public void importsIntoAUtm32nCollectionThroughTheCloudsConversion() throws Exception {
        cloud.stub.CloudStub cloud = com.gardelio.host.CloudHost.start();
        try {
            // The coordinate system chosen at the last creation is offered again: WGS 84 / UTM 32N.
            app.crs2.CrsPair utm = new app.crs2.CrsPair();
            utm.horizontalName = "WGS 84 / UTM zone 32N";
            utm.horizontalEpsg = 32632;
            utm.verticalName = "Ellipsoidal height";
            utm.verticalEpsg = -1;
            app.crs2.CrsHelper.saveOutputCrsSettings(utm, com.gardelio.views.OutputCrsView.Mode.CREATING_GCP_COLLECTION, context);
            GCPActivity activity = openCollection();
            assertEquals(32632, new app.gcp2.GcpCollectionMetadata(context, null, activity.collectionName,
                    app.core.ThreadJsonAdapter.alwaysRetry).getHorizontalOutputCode());
            // The file holds the collection's own values, northing then easting (the dialog's order).
            ImportedFileCrsDialog dialog = pickCsv(activity, "P1,5247500,464450,400\nP2,5247600,464550,410\nP3,5247700,464650,420\n");
            dialog.importButton.performClick();
            // The answers come back on OkHttp's thread, one point after the other.
            for (int i = 0; i < 200 && (activity.gcpAdapter == null || activity.gcpAdapter.getItemCount() < 3); i++) {
                Thread.sleep(50);
                idle(50);
            }
            idle(500);
            assertTrue(cloud.requests().contains("POST /bumblebee/v0/transform3d"));
            assertEquals(3, activity.gcpAdapter.getItemCount());
            GcpPoint p1 = app.gcp4.GcpFiles.loadPoint(activity, activity.collectionName, "P1");
            // As for a measured point: WGS 84 in the measurement (the cloud converts the file's
            // values back), the file's values, easting first as the collection's axes go, kept as
            // the collection's coordinates; the height stays as imported (feet to metres).
            org.locationtech.proj4j.ProjCoordinate expected = new org.locationtech.proj4j.CoordinateTransformFactory().createTransform(
                    new org.locationtech.proj4j.CRSFactory().createFromParameters("UTM32N", "+proj=utm +zone=32 +datum=WGS84"),
                    new org.locationtech.proj4j.CRSFactory().createFromParameters("WGS84", "+proj=longlat +datum=WGS84"))
                    .transform(new org.locationtech.proj4j.ProjCoordinate(464450, 5247500), new org.locationtech.proj4j.ProjCoordinate());
            assertEquals(expected.y, p1.measurement.coordinate.latitude, 1e-9);
            assertEquals(expected.x, p1.measurement.coordinate.longitude, 1e-9);
            assertEquals(47.38, p1.measurement.coordinate.latitude, 0.01);
            assertEquals(8.53, p1.measurement.coordinate.longitude, 0.01);
            assertEquals(400 * 0.3048, p1.measurement.coordinate.altitude, 1e-6);
            assertEquals(464450, p1.coordinates[0], 1e-9);
            assertEquals(5247500, p1.coordinates[1], 1e-9);
            assertEquals(400 * 0.3048, p1.coordinates[2], 1e-6);

            // The list and the export show them under the collection's axes.
            com.gardelio.views.gcp.GcpInfo row = GcpActivityPointsTest.row(activity.gcpList, "P1").infoView;
            assertEquals("Easting [m]", row.xPositionLabel.getText().toString());
            assertEquals("464450.0", row.xPositionValue.getText().toString());
            assertEquals("Northing [m]", row.yPositionLabel.getText().toString());
            assertEquals("5247500.0", row.yPositionValue.getText().toString());
            File csv = new File(context.getCacheDir(), "export.csv");
            new app.share.CsvExporter(activity).writeRecords(false, new app.gcp2.GcpCollectionMetadata(context,
                    activity.collectionName), activity.collectionName, csv);
            String exported = new String(java.nio.file.Files.readAllBytes(csv.toPath()));
            assertTrue(exported, exported.startsWith("Name,Easting,Northing,"));
            assertTrue(exported, exported.contains("\nP1,464450.0,5247500.0,"));
        } finally {
            cloud.stop();
        }
    }

    @Test
    public void eastingNorthingOrderReadsLongitudeFirst() throws Exception {
        GCPActivity activity = openCollection();
        ImportedFileCrsDialog dialog = pickCsv(activity, "P1,6.6,46.5,400\nP2,6.7,46.6,410\nP3,6.8,46.7,420\n");
        // The axis order is chosen in the axes dialog the import dialog opens.
        dialog.crsTabsView.crsEastingNorthingContainer.performClick();
        idle(300);
        RecyclerView rows = dialog.crsTabsView.crsDialog.list;
        // The picker takes the size the import dialog gives its root, so its orders show.
        assertTrue(rows.getHeight() > 0);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 1000);
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle(500);
        assertEquals(app.dialogs.AxesOrientationDialog.AxesOrientation.EASTING_NORTHING, dialog.coordinateOrder);
        dialog.importButton.performClick();
        idle(2000);

        java.util.Map<String, GcpPoint> byName = new java.util.HashMap<>();
        for (GcpPoint p : activity.gcpAdapter.gcps) byName.put(p.name, p);
        assertEquals(3, byName.size());
        assertEquals(46.5, byName.get("P1").measurement.coordinate.latitude, 1e-9);
        assertEquals(6.6, byName.get("P1").measurement.coordinate.longitude, 1e-9);
    }

    @Test
    public void aCsvWithAMalformedRowIsRejected() throws Exception {
        GCPActivity activity = openCollection();
        ImportedFileCrsDialog dialog = pickCsv(activity,
                "P1,46.5,6.6,400.5\nP2,46.6,north,410.25\nP3,46.7,6.8,420\n");
        // The file is refused as unreadable: no points are handed to the import, nothing is written.
        assertNull(dialog.tabsListener);
        android.app.AlertDialog error = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertEquals(context.getString(com.gardelio.R.string.points_import_failed_reading_file_message),
                shadowOf(error).getMessage().toString());
        assertEquals(0, app.gcp4.GcpFiles.loadPoints(activity, activity.collectionName).size());
    }

    @Test
    public void aHeaderRowIsSkippedButABadFirstPointIsNot() throws Exception {
        GCPActivity activity = openCollection();
        // Only the first row may be unreadable (a header); the same bad row later rejects the file.
        ImportedFileCrsDialog dialog = pickCsv(activity, "P0,x,y,z\nP1,46.5,6.6,400.5\nP9,x,y,z\n");
        assertNull(dialog.tabsListener);
    }

    /** The documents provider behind the picker's answer: it names the document and gives its type. */
    public static class PickedDocuments extends android.content.ContentProvider {
        static final String AUTHORITY = "test.documents";

        @Override public boolean onCreate() { return true; }

        @Override public android.database.Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(
                    new String[]{android.provider.OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }

        @Override public String getType(Uri uri) { return "text/comma-separated-values"; }

        @Override public Uri insert(Uri uri, android.content.ContentValues v) { return null; }

        @Override public int delete(Uri uri, String s, String[] a) { return 0; }

        @Override public int update(Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
    }
}
