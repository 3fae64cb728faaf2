package com.gardelio.activities;

import static com.gardelio.activities.GcpCollectionsActivityTest.idle;
import static com.gardelio.activities.GcpCollectionsActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialogs.GcpActionSheet;
import app.dialogs.ImportedFileCrsDialog;
import app.gcp3.GcpListAdapter;
import app.gcp3.GcpRecyclerAdapter;
import app.gcp4.GcpFiles;

import cloud.stub.CloudStub;

import com.gardelio.R;
import com.gardelio.host.CloudHost;
import com.gardelio.views.ArbitraryMap;
import com.gardelio.views.GcpEditLocalPoint;
import com.gardelio.views.gcp.GcpInfo;

import gcp.GcpMetadata;
import gcp.GcpPoint;

import java.io.File;
import java.io.FileWriter;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** One collection's points: delete, create a local point and link it, and the export's licence gate. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class GcpActivityPointsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final GcpActivityImportTest importer = new GcpActivityImportTest();
    private CloudStub cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = CloudHost.start();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /** Opens a collection and imports three points into it through the CSV import. */
    private GCPActivity collectionWithThreePoints() throws Exception {
        GCPActivity activity = importer.openCollection();
        importer.pickCsv(activity, "P1,46.5,6.6,400\nP2,46.6,6.7,410\nP3,46.7,6.8,420\n").importButton.performClick();
        idle(2000);
        assertEquals(3, activity.gcpAdapter.getItemCount());
        return activity;
    }

    static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    /** Lays the list out and returns the row showing the named point. */
    static GcpListAdapter.GcpViewHolder row(RecyclerView list, String name) {
        layOut(list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            GcpListAdapter.GcpViewHolder holder = (GcpListAdapter.GcpViewHolder) list.findViewHolderForAdapterPosition(i);
            if (holder != null && name.equals(holder.gcpName)) return holder;
        }
        throw new AssertionError("no row for " + name);
    }

    @Test
    public void deletesAPointFromItsActionSheet() throws Exception {
        GCPActivity activity = collectionWithThreePoints();
        File record = GcpFiles.getRecordJsonFile(activity, activity.collectionName, "P2");
        assertTrue(record.exists());

        tap(row(activity.gcpList, "P2").threeDotsIcon);
        GcpActionSheet sheet = (GcpActionSheet) activity.getSupportFragmentManager().findFragmentByTag("ModalBottomSheet");
        assertNotNull(sheet);
        assertEquals("P2", sheet.titleView.getText().toString());
        // Its rows read as words; the delete row carries the point's delete title.
        assertEquals(context.getString(com.gardelio.R.string.general_rename),
                ((android.widget.TextView) sheet.renameButton.getChildAt(0)).getText().toString());
        assertSame(sheet.deleteButton, sheet.deleteLabel.getParent());
        assertEquals("Delete point?", sheet.deleteLabel.getText().toString());
        tap(sheet.deleteButton);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1000);

        assertFalse(record.exists());
        assertEquals(2, activity.gcpAdapter.getItemCount());
        RecyclerView list = activity.gcpList;
        layOut(list);
        java.util.List<String> shown = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((GcpListAdapter.GcpViewHolder) list.getChildViewHolder(list.getChildAt(i))).nameText.getText().toString());
        }
        java.util.Collections.sort(shown);
        assertEquals(java.util.Arrays.asList("P1", "P3"), shown);
        assertEquals(2, GcpFiles.loadPoints(activity, activity.collectionName).size());
    }

    @Test
    public void aPointsRenameDialogOpensOnItsNameWithNoErrorShown() throws Exception {
        GCPActivity activity = collectionWithThreePoints();
        tap(row(activity.gcpList, "P2").threeDotsIcon);
        GcpActionSheet sheet = (GcpActionSheet) activity.getSupportFragmentManager().findFragmentByTag("ModalBottomSheet");
        tap(sheet.renameButton);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rename.isShowing());
        assertEquals("P2", ((EditText) rename.findViewById(R.id.edittext_name_rename_dialog)).getText().toString());
        // The name is valid: its error line shows nothing until an edit makes one.
        View error = rename.findViewById(R.id.textview_error_naming_rename_dialog);
        assertTrue(error.getVisibility() != View.VISIBLE || ((TextView) error).getText().length() == 0);
    }

    @Test
    public void aPointIsRenamedOnItsEditScreenAndAnEmptyNameIsRefused() throws Exception {
        GCPActivity activity = collectionWithThreePoints();
        tap(row(activity.gcpList, "P2").itemView);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(GCPCreateActivity.class.getName(), edit.getComponent().getClassName());
        GCPCreateActivity screen = Robolectric.buildActivity(GCPCreateActivity.class, edit).setup().get();
        idle(500);
        com.gardelio.views.GcpEditGlobalPoint point = screen.globalPointView;
        assertEquals("P2", point.nameEdit.getText().toString());

        point.nameEdit.setText("");
        assertTrue(point.locked);
        assertEquals(View.VISIBLE, point.nameErrorText.getVisibility());
        point.nameEdit.setText("TB-North");
        assertFalse(point.locked);
        assertEquals(View.GONE, point.nameErrorText.getVisibility());
        screen.onBackPressed();
        idle(300);

        assertNull(GcpFiles.loadPoint(activity, activity.collectionName, "P2"));
        assertEquals(46.6, GcpFiles.loadPoint(activity, activity.collectionName, "TB-North").measurement.coordinate.latitude, 1e-9);
    }

    @Test
    public void deletingALinkedPointDeletesItsPartnerToo() throws Exception {
        GCPActivity activity = collectionWithThreePoints();
        // P1 and P3 linked as the link screen leaves them: each names the other.
        new GcpMetadata(activity, activity.collectionName, "P1").setLinkId("P3");
        new GcpMetadata(activity, activity.collectionName, "P3").setLinkId("P1");
        activity.reloadPoints();
        activity.updateView(false, false, -1);

        tap(row(activity.gcpList, "P1").threeDotsIcon);
        GcpActionSheet sheet = (GcpActionSheet) activity.getSupportFragmentManager().findFragmentByTag("ModalBottomSheet");
        tap(sheet.deleteButton);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1000);

        assertFalse(GcpFiles.getRecordJsonFile(activity, activity.collectionName, "P1").exists());
        assertFalse(GcpFiles.getRecordJsonFile(activity, activity.collectionName, "P3").exists());
        assertEquals(1, activity.gcpAdapter.getItemCount());
    }

    @Test
    public void createsALocalPointLinksItToAGlobalOneAndRemovesTheLink() throws Exception {
        // A site localization collection with three imported global points.
        ActivityController<GCPActivity> controller =
                Robolectric.buildActivity(GCPActivity.class, importer.createCollection(true)).setup();
        GCPActivity activity = controller.get();
        idle(1500);
        ImportedFileCrsDialog dialog = importer.pickCsv(activity, "P1,46.5,6.6,400\nP2,46.6,6.7,410\nP3,46.7,6.8,420\n");
        dialog.crsTabsView.knownCrsButton.performClick();
        idle(300);
        dialog.importButton.performClick();
        idle(2000);
        assertEquals(3, activity.gcpAdapter.getItemCount());
        // On the phone's screen the point list has height and shows the points.
        GcpCollectionsActivityTest.layOutScreen(activity);
        assertTrue(activity.gcpList.getHeight() > 0);
        assertTrue(activity.gcpList.getChildCount() > 0);

        // The list's new-point button opens the create screen; its local tab takes the coordinates.
        tap(activity.newPointBottomButton);
        ShadowActivity.IntentForResult create = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GCPCreateActivity.GcpCreateSource.CREATING_FROM_SITE_LOCALIZATION.name(), create.intent.getStringExtra("gcpCreateActivitySource"));
        GCPCreateActivity createActivity = Robolectric.buildActivity(GCPCreateActivity.class, create.intent).setup().get();
        idle(500);
        createActivity.localTabButton.performClick();
        idle(300);
        GcpEditLocalPoint local = createActivity.localPointView;
        assertEquals(View.VISIBLE, local.getVisibility());
        // A name the collection holds is refused; a new one is taken.
        local.nameEdit.setText("P1");
        assertEquals(View.VISIBLE, local.nameErrorText.getVisibility());
        local.nameEdit.setText("L-North");
        assertEquals(View.GONE, local.nameErrorText.getVisibility());
        local.xEdit.setText("100.5");
        local.yEdit.setText("200.25");
        local.zEdit.setText("10");
        local.saveButton.performClick();
        idle(300);
        // The collection's first local point asks for the unit of its coordinates.
        assertTrue(local.measuringDialog.isShowing());
        local.measuringDialog.importButton.performClick();
        idle(500);
        assertTrue(createActivity.isFinishing());
        shadowOf(activity).receiveResult(create.intent, shadowOf(createActivity).getResultCode(), null);
        idle(500);
        assertEquals(4, activity.gcpAdapter.getItemCount());
        GcpPoint created = null;
        for (GcpPoint p : GcpFiles.loadPoints(activity, activity.collectionName)) {
            if (p.isLocal()) created = p;
        }
        assertEquals("L-North", created.name);
        assertEquals(GcpMetadata.PointType.ENTERED_MANUALLY_LOCAL_POINT, created.pointType);
        assertEquals(100.5, created.measurement.coordinate.latitude, 1e-9);
        assertEquals(200.25, created.measurement.coordinate.longitude, 1e-9);
        assertNull(created.linkId);
        // Its row reads X under "Easting" and Y under "Northing", and the local map draws X east.
        GcpInfo info = row(activity.gcpList, created.name).infoView;
        assertTrue(info.xPositionLabel.getText().toString().startsWith("Easting"));
        assertEquals(100.5, Double.parseDouble(info.xPositionValue.getText().toString()), 1e-9);
        assertEquals(200.25, Double.parseDouble(info.yPositionValue.getText().toString()), 1e-9);
        ArbitraryMap.Marker marker = activity.arbitraryMap.markers.get(0);
        assertEquals(100.5, marker.x, 1e-9);
        assertEquals(200.25, marker.y, 1e-9);

        // Link: the local row's link button opens the link screen, which lists the global points.
        tap(row(activity.gcpList, created.name).linkButton);
        Intent linkIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GCPLinkActivity.class.getName(), linkIntent.getComponent().getClassName());
        GCPLinkActivity link = Robolectric.buildActivity(GCPLinkActivity.class, linkIntent).setup().get();
        idle(500);
        RecyclerView linkList = link.recyclerView;
        assertEquals(3, linkList.getAdapter().getItemCount());
        // On the phone's screen the link list has height and shows the global points.
        GcpCollectionsActivityTest.layOutScreen(link);
        assertTrue(linkList.getHeight() > 0);
        assertEquals(3, linkList.getChildCount());
        layOut(linkList);
        for (int i = 0; i < 3; i++) {
            GcpRecyclerAdapter.GcpViewHolder h = (GcpRecyclerAdapter.GcpViewHolder) linkList.findViewHolderForAdapterPosition(i);
            if ("P2".equals(h.point.name)) h.itemView.performClick();
        }
        idle(300);
        assertTrue(link.isFinishing());
        // Back on the collection: each point names the other, and the pair shows as the linked global row.
        controller.pause().resume();
        idle(500);
        assertEquals(created.name, GcpFiles.loadPoint(activity, activity.collectionName, "P2").linkId);
        assertEquals("P2", GcpFiles.loadPoint(activity, activity.collectionName, created.name).linkId);
        assertEquals(3, activity.gcpAdapter.getItemCount());
        GcpListAdapter.GcpViewHolder linked = row(activity.gcpList, "P2");
        assertEquals(View.VISIBLE, linked.linkedTag.getVisibility());

        // The linked row's link button asks to remove the link; removing it unlinks both points.
        tap(linked.linkButton);
        AlertDialog remove = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(remove.isShowing());
        remove.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
        assertNull(GcpFiles.loadPoint(activity, activity.collectionName, "P2").linkId);
        assertNull(GcpFiles.loadPoint(activity, activity.collectionName, created.name).linkId);
        assertEquals(4, activity.gcpAdapter.getItemCount());
        assertEquals(View.GONE, row(activity.gcpList, "P2").linkedTag.getVisibility());
    }

    /** The local tab of the create screen of a site localization collection holding one imported point, P1. */
    private GCPCreateActivity localPointScreen() throws Exception {
        GCPActivity activity = Robolectric.buildActivity(GCPActivity.class, importer.createCollection(true)).setup().get();
        idle(1500);
        ImportedFileCrsDialog dialog = importer.pickCsv(activity, "P1,46.5,6.6,400\n");
        dialog.crsTabsView.knownCrsButton.performClick();
        idle(300);
        dialog.importButton.performClick();
        idle(2000);
        tap(activity.newPointBottomButton);
        ShadowActivity.IntentForResult create = shadowOf(activity).getNextStartedActivityForResult();
        GCPCreateActivity createActivity = Robolectric.buildActivity(GCPCreateActivity.class, create.intent).setup().get();
        idle(500);
        createActivity.localTabButton.performClick();
        idle(300);
        return createActivity;
    }

    @Test
    public void aLocalPointIsSavedWithoutTheAccuraciesWhenOneWasClearedAgain() throws Exception {
        GCPCreateActivity screen = localPointScreen();
        GcpEditLocalPoint local = screen.localPointView;
        local.nameEdit.setText("L-North");
        local.xEdit.setText("100.5");
        local.yEdit.setText("200.25");
        local.zEdit.setText("10");
        local.horizAccuracyEdit.setText("0.02");
        local.vertAccuracyEdit.setText("0.03");
        local.vertAccuracyEdit.setText("");
        local.saveButton.performClick();
        idle(300);
        local.measuringDialog.importButton.performClick();
        idle(500);

        GcpPoint created = GcpFiles.loadPoint(screen, screen.gcpCollectionName, "L-North");
        assertEquals(-1, created.measurement.horizontalAccuracy, 1e-9);
        assertEquals(-1, created.measurement.verticalAccuracy, 1e-9);
    }

    @Test
    public void aLocalPointWithARefusedNameCannotBeSavedOnceItsCoordinatesAreTyped() throws Exception {
        GcpEditLocalPoint local = localPointScreen().localPointView;
        local.nameEdit.setText("P1");
        local.xEdit.setText("100.5");
        local.yEdit.setText("200.25");
        local.zEdit.setText("10");

        assertEquals(View.VISIBLE, local.nameErrorText.getVisibility());
        assertFalse(local.saveButton.isEnabled());
    }

    @Test
    public void exportingTheSiteLocalizationWithoutALicenceIsRefused() throws Exception {
        JSONObject user = cloud.addUser("surveyor@example.org", "Sam");
        CloudHost.storeLogin(cloud.issueToken(user.getString("uuid")));
        GCPActivity activity = collectionWithThreePoints();
        // The WKT that a confirmed site localization leaves in the collection's folder.
        File wkt = GcpFiles.getWktFile(activity, activity.collectionName);
        try (FileWriter w = new FileWriter(wkt)) {
            w.write("COMPOUNDCRS[\"Site B\"]");
        }
        activity.updateView(false, false, -1);
        assertEquals(View.VISIBLE, activity.exportBottomButton.getVisibility());

        int before = cloud.requests().size();
        tap(activity.exportBottomButton);
        AlertDialog refused = null;
        for (int i = 0; i < 100 && refused == null; i++) {
            Thread.sleep(50);
            idle(50);
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            if (latest != null && latest.isShowing()) refused = latest;
        }
        assertNotNull("no licence answer", refused);
        assertEquals(context.getString(com.gardelio.R.string.general_pix4d_license_required),
                shadowOf(refused).getMessage().toString());
        // The export asked the licence server (after the user check) and was refused.
        java.util.List<String> asked = cloud.requests().subList(before, cloud.requests().size());
        assertTrue(asked.contains("GET /user_account/api/v3/users/current/"));
        assertTrue(asked.stream().anyMatch(r -> r.startsWith("GET /license/api/v3/licenses/")));
        // Nothing is shared: neither the share chooser nor the save picker was started.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_CHOOSER, started.getAction());
        }
    }
}
