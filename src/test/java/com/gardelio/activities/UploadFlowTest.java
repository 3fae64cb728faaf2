/*
 * Robolectric tests of the cloud upload flow: a CloudStub answers the app's HTTP calls for a
 * logged-in user, projects are laid into device storage, and the tests open a project's upload
 * dialog from the project list as if the licence check had passed. They press the dialog's buttons
 * and sub-dialogs, then poll the cloud until its held project reaches PROCESSING and check its
 * name, images, coordinate system, site, site localization, GCPs and marks, or the credits and
 * failure dialogs instead. Set-up starts the cloud and stores a login; tear-down waits for the
 * upload's analytics event and for the HTTP client to go quiet before stopping it. Helpers write
 * real JPEGs with EXIF GPS positions for the tests that need located photos.
 */
package com.gardelio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.account.CreditBalanceData;
import app.core.ThreadJsonAdapter;
import app.crs2.CrsPair;
import app.dialogs.AxesOrientationDialog;
import app.dialogs.ProjectBottomSheet;
import app.format.Vector2f;
import app.gcp2.GcpCollectionMetadata;
import app.gcp4.GcpFiles;
import app.gcp4.ImportedPoint;
import app.geo.AxisUnit;
import app.gcp3.SitesAdapter;
import app.newsite.NewSiteDialog;
import app.project2.ProjectMetadata;
import app.rentelix.MarkingStore;
import app.storage2.ProjectFiles;
import app.ui.actions.UploadDialog;
import app.uploaddialog.UploadCloudPermissionData;

import cloud.stub.CloudStub;

import sitelist.SiteListActivity;

import com.gardelio.R;
import com.gardelio.host.AppLauncher;
import com.gardelio.host.CloudHost;
import com.gardelio.host.LaidProject;

import gcp.GcpMetadata;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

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

/**
 * The upload flow behind the gate: each test enters where the licence gate's SUCCESS branch
 * (app.dialogs.UploadSheetCallback) goes on, with the permission data that the gate would hand on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class UploadFlowTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private CloudStub cloud;
    /**
     * The user the stored login belongs to; its uuid is the owner the tests expect on created
     * projects and sites.
     */
    private JSONObject user;

    @Before
    public void startCloud() throws Exception {
        // Each test has a new Application, but the lifecycle library keeps the factory of the
        // first one, whose view models would then read another test's preferences.
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("_instance");
        // The static _instance is cleared, so the next view model request builds a factory for
        // this test's Application.
        factory.setAccessible(true);
        factory.set(null, null);
        // The cloud is started first, then a user is added and a token issued for its uuid and
        // stored as the app's login, so the app's calls act for that user.
        cloud = CloudHost.start();
        user = cloud.addUser("surveyor@example.org", "Sam");
        CloudHost.storeLogin(cloud.issueToken(user.getString("uuid")));
    }

    @After
    public void stopCloud() throws Exception {
        // After processing starts the app still fetches the licences (and caches them on the
        // device) to send the upload's analytics event; the cloud stays up until that event is in,
        // so no work of this test is left running into the next one.
        List<String> sent = cloud.requests();
        // started ends as the index of the last start_processing request, or -1 when none was
        // sent, as in the cancel and refused-create tests, which skip the wait.
        int started = -1;
        for (int i = 0; i < sent.size(); i++) {
            if (sent.get(i).endsWith("/start_processing/")) {
                started = i;
            }
        }
        if (started >= 0) {
            // last is a final copy of started for the lambda, and only requests after it are
            // searched for the analytics POST.
            int last = started;
            await(() -> cloud.requests().subList(last, cloud.requests().size()).stream()
                    .anyMatch(r -> r.startsWith("POST /logging_proxy/api/v3/mp")), "the upload's analytics event");
            idle(200);
        }
        // The app's calls finish their callbacks (which may still write the device's files)
        // before the next test's files folder is set up.
        await(() -> protobuf.NetworkUtils.client().dispatcher().runningCallsCount() == 0, "the app's running calls");
        idle(200);
        cloud.stop();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void await(BooleanSupplier condition, String what) throws InterruptedException {
        // Polls for up to 20 s of wall time; each round moves the main looper 100 ms and sleeps 20
        // ms so background threads can progress.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(100);
            Thread.sleep(20);
        }
        // On a timeout the assertion fails with what as its message; callers often pass the
        // cloud's request log there to show what was sent.
        assertTrue(what, condition.getAsBoolean());
    }

    /** Writes the file as a real 400x300 JPEG. */
    static File writeJpeg(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 400x300 ARGB bitmap compressed at quality 80; the credits tests rely on this
            // size for their one-credit estimate.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return file;
    }

    /** Writes a GPS position into a JPEG's EXIF, as the capture does. */
    static void locate(File jpeg, double latitude, double longitude) throws Exception {
        // The tags are written into the file itself by saveAttributes, so the JPEG must already
        // exist.
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, dms(latitude));
        // dms takes the absolute value, so the sign travels only in the reference: south and west
        // for negative values.
        exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitude < 0 ? "S" : "N");
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, dms(longitude));
        exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitude < 0 ? "W" : "E");
        exif.saveAttributes();
    }

    /**
     * Builds the EXIF rational string degrees/1, minutes/1, thousandths of a second/1000, e.g.
     * 47.37 gives d 47, 0.37 * 60 = 22.2 so m 22, then 0.2 * 60 = 12 s, written
     * "47/1,22/1,12000/1000".
     */
    private static String dms(double degrees) {
        double value = Math.abs(degrees);
        int d = (int) value;
        int m = (int) ((value - d) * 60);
        // Rounding absorbs the floating error of the subtraction, which would otherwise give 11999
        // instead of 12000 for 47.37.
        long milliSeconds = Math.round(((value - d) * 60 - m) * 60_000);
        return d + "/1," + m + "/1," + milliSeconds + "/1000";
    }

    /**
     * Lays a project with six photos (text stand-ins, or real JPEGs when jpegs is set) and returns
     * its folder.
     */
    private File layProject(String folder, String name, boolean jpegs) throws Exception {
        // LaidProject.lay creates the project folder with its metadata under the given folder name
        // and project name.
        File dir = LaidProject.lay(context, folder, name);
        // Images 3 to 6 get the text bytes "jpg3" to "jpg6", which the upload test later reads
        // back from the cloud's objects.
        for (int i = 3; i <= 6; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, "Image_00000" + i + ".jpg"))) {
                out.write(("jpg" + i).getBytes());
            }
        }
        // When jpegs is false the condition fails at once; when true all six files become real
        // 400x300 JPEGs.
        for (int i = 1; jpegs && i <= 6; i++) {
            writeJpeg(new File(dir, "Image_00000" + i + ".jpg"));
        }
        return dir;
    }

    /** A project captured at the given place: its photos and its metadata's origin hold the position. */
    private void layLocated(String folder, String name, double latitude, double longitude) throws Exception {
        // Real JPEGs are needed here because EXIF can only be written into a valid image.
        File dir = layProject(folder, name, true);
        for (int i = 1; i <= 6; i++) {
            locate(new File(dir, "Image_00000" + i + ".jpg"), latitude, longitude);
        }
        ProjectMetadata metadata = new ProjectMetadata(context, folder);
        // The origin gets the same latitude and longitude as the photos, with a fixed altitude of
        // 400.
        metadata.metadata.put("origin", new JSONObject().put("latitude", latitude).put("longitude", longitude)
                .put("altitude", 400.0));
        metadata.saveToFile();
    }

    private ProjectsActivity startList() throws Exception {
        ProjectsActivity activity = (ProjectsActivity) AppLauncher.start(new Intent(context, ProjectsActivity.class));
        // The list is handed over only once its demo progress dialog has gone, so the rows are not
        // covered.
        await(() -> activity.demoProgressDialog == null, "the demo download ends");
        return activity;
    }

    /**
     * Opens the actions sheet of the named project from the project list, and goes on as the gate's
     * SUCCESS branch does: the sheet keeps the permission data, then the notification permission's
     * answer opens the upload options dialog.
     */
    private UploadDialog openBehindTheGate(ProjectsActivity activity, String name, UploadCloudPermissionData permission)
            throws Exception {
        RecyclerView list = activity.projectsRecycler;
        // The recycler is measured and laid out at 1080x1920 by hand so its rows exist and can be
        // searched by name.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = null;
        // If several rows carry the name, the last one wins; the three-dots button of that row
        // opens the project's bottom sheet.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView rowName = list.getChildAt(i).findViewById(R.id.projectNameTextView);
            if (rowName.getText().toString().equals(name)) {
                row = list.getChildAt(i);
            }
        }
        row.findViewById(R.id.threeDotsImageView).performClick();
        idle(100);
        ProjectBottomSheet sheet = activity.projectsAdapter.bottomSheet;
        // With notifications already granted, the launcher's answer comes back as granted and goes
        // on to the options dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The sheet keeps the permission data in its sortFilter field, which must be set before
        // the launch that reads it.
        sheet.sortFilter = permission;
        sheet.permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        idle(100);
        assertNotNull(sheet.optionsDialog);
        assertTrue(sheet.optionsDialog.isShowing());
        return sheet.optionsDialog;
    }

    private UploadDialog openBehindTheGate(UploadCloudPermissionData permission, String name, boolean jpegs) throws Exception {
        // The project is always laid under the same folder name, and a new project list is started
        // to show it.
        layProject("2026-12-01-10-20-30", name, jpegs);
        return openBehindTheGate(startList(), name, permission);
    }

    private static UploadCloudPermissionData unlimited() {
        // A null credit balance with these flags lets the upload go ahead without any credits
        // check in the way.
        return new UploadCloudPermissionData(null, true, false, "Cloud Advanced", new ArrayList<>());
    }

    @Test
    public void theUploadCreatesTheProjectStoresItsImagesAndStartsProcessing() throws Exception {
        UploadDialog dialog = openBehindTheGate(unlimited(), "Bridge survey", false);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        dialog.uploadButton.performClick();
        // The upload shows a progress notification, with a maximum of 100, before the project
        // reaches the cloud.
        await(() -> !shadowOf(notifications).getAllNotifications().isEmpty(), "the progress notification shows");
        Notification progress = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(100, progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertEquals(context.getString(R.string.project_upload_uploading),
                progress.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Tapping it opens the app as its launcher icon does.
        assertNotNull(progress.contentIntent);
        // The notification's content intent is an activity intent aimed at DisclaimerActivity, the
        // app's entry screen.
        Intent opened = shadowOf(progress.contentIntent).getSavedIntent();
        assertEquals(DisclaimerActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(shadowOf(progress.contentIntent).isActivity());
        // The first project the cloud creates is held as "1"; on a timeout the message shows the
        // retry state and the request log.
        await(() -> cloud.heldProject("1") != null
                && cloud.heldProject("1").optString("public_status").equals("PROCESSING"), dialog.viewModel.retryState.name + cloud.requests());

        JSONObject project = cloud.heldProject("1");
        assertEquals("Bridge survey", project.getString("name"));
        assertEquals(user.getString("uuid"), project.getString("owner_uuid"));
        assertEquals(6, project.getInt("image_count"));
        // Objects are keyed as bucket name, base path and file name joined by slashes.
        String base = project.getString("bucket_name") + "/" + project.getString("s3_base_path") + "/";
        assertEquals("jpg1", new String(cloud.object(base + "Image_000001.jpg")));
        assertEquals("jpg6", new String(cloud.object(base + "Image_000006.jpg")));
        await(() -> !dialog.isShowing(), "the dialog closes once processing starts");
        // Once processing starts the progress notification has been removed.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void cancelBeforeTheUploadClosesTheDialog() throws Exception {
        UploadDialog dialog = openBehindTheGate(unlimited(), "Bridge survey", false);
        dialog.cancelButton.performClick();
        idle(500);
        assertFalse(dialog.isShowing());
        // Cancel creates nothing on the cloud.
        assertNull(cloud.heldProject("1"));
    }

    @Test
    public void onAFreshInstallTheRtkCoordinateSystemIsChosenByHandAndSentWithTheUpload() throws Exception {
        layProject("2026-12-01-10-20-30", "Bridge survey", false);
        ProjectMetadata metadata = new ProjectMetadata(context, "2026-12-01-10-20-30");
        // Marking the location source as RTK before the list starts makes the dialog's coordinate
        // system row show the auto-detected title.
        metadata.metadata.getJSONObject("locationInformation").put("source", "RTK");
        metadata.saveToFile();
        UploadDialog dialog = openBehindTheGate(startList(), "Bridge survey", unlimited());
        String autoDetected = context.getString(R.string.project_upload_crs_auto_detected);
        assertEquals(autoDetected, dialog.csTitle.getText().toString());
        // Cancel leaves the row as it was.
        dialog.csLayout.performClick();
        idle(500);
        dialog.siteDialog.cancelButton.performClick();
        idle(500);
        assertFalse(dialog.siteDialog.isShowing());
        assertEquals(autoDetected, dialog.csTitle.getText().toString());

        dialog.csLayout.performClick();
        idle(500);
        // It opens across the screen, with the auto-detected system chosen.
        View window = dialog.siteDialog.getWindow().getDecorView();
        // The output layout spans the whole window, which must take at least 90% of the screen: at
        // w411dp xhdpi that is 822 px, so at least 739 px.
        assertEquals(window.getWidth(), dialog.siteDialog.outputCrsLayout.getWidth());
        assertTrue(window.getWidth() >= context.getResources().getDisplayMetrics().widthPixels * 9 / 10);
        com.gardelio.views.OutputCrsTabsForUpload tabs = dialog.siteDialog.tabView;
        assertTrue(tabs.isAutoDetected);
        // Switching to the manual tab and opening the horizontal system list starts the load of
        // the coordinate systems.
        tabs.manualButton.performClick();
        idle(300);
        tabs.crsView.horizontalArrow.performClick();
        idle(500);
        app.dialogs.CrsSearchDialog search = tabs.crsView.crsListDialog;
        // Search is enabled only once the list of systems has loaded.
        await(search.searchInput::isEnabled, "the systems are loaded");
        search.searchInput.setText("2056");
        idle(500);
        // The recycler must be laid out before a view holder can be taken for position 0.
        GcpActivityPointsTest.layOut(search.recyclerView);
        app.gcp3.CoordinateSystemListAdapter.CoordinateSystemViewHolder row =
                (app.gcp3.CoordinateSystemListAdapter.CoordinateSystemViewHolder) search.recyclerView.findViewHolderForAdapterPosition(0);
        // Searching "2056" must put code 2056 first; the tap on its row goes through the touch
        // path.
        assertEquals(2056, row.crs.code);
        GcpCollectionsActivityTest.tap(row.container);
        idle(500);
        dialog.siteDialog.doneButton.performClick();
        idle(500);
        assertFalse(dialog.siteDialog.isShowing());
        // After Done the row shows the chosen system's name, starting with CH1903+ / LV95.
        assertTrue(dialog.csTitle.getText().toString(), dialog.csTitle.getText().toString().startsWith("CH1903+ / LV95"));

        dialog.uploadButton.performClick();
        await(() -> cloud.heldProject("1") != null
                && cloud.heldProject("1").optString("public_status").equals("PROCESSING"), cloud.requests().toString());
        // The upload sends code 2056 as the horizontal output system and writes it into the
        // project's metadata too.
        JSONObject options = cloud.heldProject("1").getJSONObject("processing_options");
        assertEquals(2056, options.getInt("output_cs_horizontal"));
        assertEquals(2056, new ProjectMetadata(context, "2026-12-01-10-20-30").metadata.getJSONObject("outputCrs")
                .getInt("horizontalCrsCode"));
    }

    @Test
    public void creditsShortOfWhatTheProjectNeedsDisableTheDatasetButtons() throws Exception {
        // Six 400x300 photos need one credit; the account has none left.
        UploadDialog dialog = openBehindTheGate(new UploadCloudPermissionData(
                new CreditBalanceData(user.getString("uuid"), 0), false, false, "Cloud Advanced", new ArrayList<>()),
                "Bridge survey", true);
        // The idle lets the dialog work out the credits before its texts are read.
        idle(500);

        assertEquals(View.VISIBLE, dialog.creditsLayout.getVisibility());
        // Credits needed and credits available are the quantity strings for 1 and for 0.
        assertEquals(context.getResources().getQuantityString(R.plurals.project_upload_credits_to_process_message, 1, 1),
                dialog.creditsText.getText().toString());
        assertEquals(context.getResources().getQuantityString(R.plurals.project_upload_credits_available_message, 0, 0),
                dialog.creditsBalanceDescription.getText().toString());
        // With too few credits both the new-dataset and the assign-to buttons are disabled.
        assertFalse(dialog.newDatasetButton.isEnabled());
        assertFalse(dialog.assignToButton.isEnabled());
    }

    @Test
    public void shortOfCreditsUploadAnywayStartsTheUpload() throws Exception {
        // Six 400x300 photos need one credit; the account (no organization: its own owner) has none.
        UploadDialog dialog = openBehindTheGate(new UploadCloudPermissionData(
                new CreditBalanceData(user.getString("uuid"), 0), false, false, "Cloud Advanced", new ArrayList<>()),
                "Bridge survey", true);
        idle(500);
        dialog.uploadButton.performClick();
        idle(500);
        // Pressing upload with no credits shows the progress dialog's alert first and creates no
        // project yet.
        android.app.AlertDialog credits = dialog.progressDialog.dialog;
        assertTrue(credits.isShowing());
        assertNull(cloud.heldProject("1"));
        assertEquals(context.getString(R.string.project_upload_missing_credits_upload_anyway),
                credits.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        // The neutral button, labelled upload anyway, closes the alert and starts the upload.
        credits.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(200);

        assertFalse(credits.isShowing());
        assertTrue(dialog.viewModel.uploadState.isUploading);
        await(() -> cloud.heldProject("1") != null
                && cloud.heldProject("1").optString("public_status").equals("PROCESSING"), cloud.requests().toString());
        assertEquals("Bridge survey", cloud.heldProject("1").getString("name"));
        await(() -> !dialog.isShowing(), "the dialog closes once processing starts");
    }

    @Test
    public void aSiteCreatedInTheDialogIsListedFirstWhenItIsNearest() throws Exception {
        String owner = user.getString("uuid");
        // A site about 30 km away, with one located photo.
        JSONObject harbour = cloud.addSite(owner, "Harbour");
        // The far project belongs to the Harbour site and holds one photo located near 47.60,
        // 8.80.
        JSONObject far = cloud.addProject(owner, "Harbour survey");
        far.put("project_group_id", harbour.getInt("id"));
        File farPhoto = writeJpeg(new File(context.getCacheDir(), "far.jpg"));
        locate(farPhoto, 47.60, 8.80);
        cloud.addPhoto(far.getInt("id"), "Image_000001.jpg", Files.readAllBytes(farPhoto.toPath()));
        // Two projects at the bridge, the second a day later.
        layLocated("2026-12-01-10-20-30", "Bridge survey", 47.3700, 8.5400);
        layLocated("2026-12-02-10-20-30", "Bridge survey 2", 47.3702, 8.5403);
        ProjectsActivity activity = startList();

        // The first upload goes to a site created in the dialog.
        UploadDialog dialog = openBehindTheGate(activity, "Bridge survey", unlimited());
        // The site rows are read only after the nearest-site lookup has finished.
        await(() -> !dialog.viewModel.uploadState.siteTabData.isLoadingNearestSite, "the sites are loaded");
        idle(100);
        // A new dataset hides the site row and its description (the credits text takes their place).
        assertEquals(View.INVISIBLE, dialog.chooseSiteDescription.getVisibility());
        // Assign-to shows the site row and its description.
        dialog.assignToButton.performClick();
        idle(500);
        assertEquals(View.VISIBLE, dialog.chooseSiteLayout.getVisibility());
        assertEquals(View.VISIBLE, dialog.chooseSiteDescription.getVisibility());
        dialog.chooseSiteLayout.performClick();
        idle(500);
        SiteListActivity sites = dialog.sitesDialog;
        sites.addSiteButton.performClick();
        idle(500);
        // The new-site dialog is held in the list's sitesAdapter field.
        NewSiteDialog newSite = sites.sitesAdapter;
        newSite.nameInput.setText("Bridge");
        idle(300);
        newSite.createButton.performClick();
        // Creating the site selects it in the view model; the message shows the requests if that
        // never happens.
        await(() -> dialog.viewModel.uploadState.siteTabData.selectedSite != null
                && "Bridge".equals(dialog.viewModel.uploadState.siteTabData.selectedSite.name), cloud.requests().toString());
        idle(500);
        // The list closes with the new site chosen.
        assertFalse(sites.isShowing());
        assertEquals("Bridge", dialog.chooseSiteTitle.getText().toString());
        // A new site holds no photos yet; it is not a missing site.
        assertEquals("No photos yet", dialog.chooseSiteSubTitle.getText().toString());
        dialog.uploadButton.performClick();
        // The Harbour survey made by addProject already holds "1" in the cloud, so this upload
        // becomes "2".
        await(() -> cloud.heldProject("2") != null
                && cloud.heldProject("2").optString("public_status").equals("PROCESSING"), cloud.requests().toString());
        await(() -> !dialog.isShowing(), "the dialog closes once processing starts");

        // The next project's dialog picks the new site as the nearest, and its list shows it first.
        UploadDialog next = openBehindTheGate(activity, "Bridge survey 2", unlimited());
        await(() -> !next.viewModel.uploadState.siteTabData.isLoadingNearestSite, "the sites are loaded");
        idle(500);
        // The second dialog selects Bridge as the nearest site without any choice made.
        assertEquals("Bridge", next.chooseSiteTitle.getText().toString());
        next.assignToButton.performClick();
        idle(500);
        next.chooseSiteLayout.performClick();
        idle(500);
        // The close and add of the earlier list are not played again on this one.
        assertTrue(next.sitesDialog.isShowing());
        // A null new-site dialog shows the earlier list's add and close were not replayed on this
        // one.
        assertNull(next.sitesDialog.sitesAdapter);
        RecyclerView rows = next.sitesDialog.sitesRecycler;
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 1500);
        // Two sites are listed, Bridge first as the nearer one and Harbour after it.
        assertEquals(2, rows.getAdapter().getItemCount());
        String first = ((SitesAdapter) rows.getAdapter()).sites.get(0).name;
        String second = ((SitesAdapter) rows.getAdapter()).sites.get(1).name;
        assertEquals("Bridge", first);
        assertEquals("Harbour", second);
    }

    /** Lays out the open site list's rows and returns them. */
    private static RecyclerView siteRows(SiteListActivity sites) {
        // Measuring and laying out at 1000x1500 makes the rows exist as children before they are
        // counted or clicked.
        RecyclerView rows = sites.sitesRecycler;
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1000, 1500);
        return rows;
    }

    @Test
    public void theSiteListSearchesChoosesAndCloses() throws Exception {
        String owner = user.getString("uuid");
        cloud.addSite(owner, "Harbour");
        cloud.addSite(owner, "Hillside");
        UploadDialog dialog = openBehindTheGate(unlimited(), "Bridge survey", false);
        await(() -> !dialog.viewModel.uploadState.siteTabData.isLoadingNearestSite, "the sites are loaded");
        dialog.assignToButton.performClick();
        idle(500);
        dialog.chooseSiteLayout.performClick();
        idle(500);
        SiteListActivity sites = dialog.sitesDialog;
        assertTrue(sites.isShowing());
        assertEquals(2, siteRows(sites).getAdapter().getItemCount());

        // The search ignores case, so "hill" leaves only Hillside.
        sites.searchEdit.setText("hill");
        idle(100);
        RecyclerView rows = siteRows(sites);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Hillside", ((TextView) rows.getChildAt(0).findViewById(R.id.recyclerview_list_site_name)).getText().toString());
        // Clicking a row's background chooses that site and closes the list.
        rows.getChildAt(0).findViewById(R.id.imageview_sites_list_background).performClick();
        idle(500);
        assertFalse(sites.isShowing());
        assertEquals("Hillside", dialog.chooseSiteTitle.getText().toString());

        // Opened again, the list stays open with all sites and checks the chosen one; cancel closes it.
        dialog.chooseSiteLayout.performClick();
        idle(500);
        SiteListActivity again = dialog.sitesDialog;
        assertTrue(again.isShowing());
        rows = siteRows(again);
        assertEquals(2, rows.getAdapter().getItemCount());
        // Only the chosen row shows its check; every other row's check is INVISIBLE, not GONE.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            boolean chosen = ((TextView) row.findViewById(R.id.recyclerview_list_site_name)).getText().toString().equals("Hillside");
            assertEquals(chosen ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.imageview_sites_list_check).getVisibility());
        }
        again.cancelButton.performClick();
        idle(500);
        assertFalse(again.isShowing());
    }

    @Test
    public void aCreateTheCloudRefusesShowsTheFailedUploadDialog() throws Exception {
        // A project saved with a blank name: the cloud refuses to create it.
        UploadDialog dialog = openBehindTheGate(unlimited(), " ", false);
        dialog.uploadButton.performClick();
        await(() -> dialog.failedUploadDialog != null && dialog.failedUploadDialog.dialog != null
                && dialog.failedUploadDialog.dialog.isShowing(), cloud.requests().toString());

        String message = shadowOf(dialog.failedUploadDialog.dialog).getMessage().toString();
        // The failure message carries the HTTP code and the field error returned by the cloud.
        assertTrue(message, message.contains("(code 400)"));
        assertTrue(message, message.contains("This field may not be blank."));
        assertNull(cloud.heldProject("1"));
        // OK ends it: the retry countdown stops and the upload is not tried again.
        dialog.failedUploadDialog.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(1000);
        assertFalse(dialog.failedUploadDialog.dialog.isShowing());
    }

    @Test
    public void aSiteLocalizationChosenInTheDialogIsHeldForTheUploadedProject() throws Exception {
        // A site localization calculated and confirmed, as GcpSiteCalculationTest makes one.
        GcpSiteCalculationTest site = new GcpSiteCalculationTest();
        site.cloud = cloud;
        // Three points given as latitude, longitude and altitude; the helper turns them into a GCP
        // collection intent.
        Intent collection = site.collection(new double[][]{{46.5, 6.6, 400}, {46.501, 6.6, 402}, {46.5, 6.6015, 405}}, 0);
        GCPActivity calculated = site.calculate(collection);
        GCPSiteCalculationActivity results = Robolectric.buildActivity(GCPSiteCalculationActivity.class,
                shadowOf(calculated).getNextStartedActivity()).setup().get();
        idle(500);
        // Confirming the results writes the site localization's WKT file under the collection's
        // name, read back here for comparison.
        GcpCollectionsActivityTest.tap(results.bottomConfirmButton);
        idle(1000);
        String name = collection.getStringExtra("gcpCollectionNameExtra");
        String wkt = new String(Files.readAllBytes(GcpFiles.getWktFile(context, name).toPath()));

        // The dialog's site localization row lists it; the upload goes out with it.
        UploadDialog dialog = openBehindTheGate(unlimited(), "Bridge survey", false);
        // This row opens the output dialog that lists the site localizations; its first row is
        // chosen.
        dialog.jalneRaLayout.performClick();
        idle(300);
        RecyclerView localizations = dialog.outputDialog.binding.recyclerView;
        GcpActivityPointsTest.layOut(localizations);
        localizations.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle(300);
        assertEquals("Site B", dialog.jalneRaTitle.getText().toString());
        dialog.uploadButton.performClick();
        await(() -> cloud.heldProject("1") != null
                && cloud.heldProject("1").optString("public_status").equals("PROCESSING"), cloud.requests().toString());

        JSONObject held = cloud.heldProject("1").getJSONObject("site_localization");
        // The cloud holds the WKT file's text as wkt2, with the localization's name and the
        // calibration point names used.
        assertEquals(wkt, held.getString("wkt2"));
        assertEquals("Site B", held.getJSONObject("meta").getString("name"));
        String used = held.getJSONObject("meta").getJSONArray("calibration_point_names").toString();
        assertTrue(used, used.contains("\"P3\"") && used.contains("\"L3\""));
    }

    @Test
    public void theUploadOfAMarkedProjectRegistersItsPointsAndTheirMarks() throws Exception {
        // The project's point collection, copied from one in CH1903+ / LV95 when it was chosen for marking.
        File dir = layProject("2026-12-01-10-20-30", "Bridge survey", false);
        // Records is created under the project's point collection folder, where each point's JSON
        // file is written.
        File records = new File(ProjectFiles.resolvePointCollectionDir(dir), "Records");
        records.mkdirs();
        File points = ProjectFiles.resolveGcpMetadataFile(dir);
        Files.write(points.toPath(), "{\"name\":\"Bridge points\"}".getBytes());
        GcpCollectionMetadata metadata = new GcpCollectionMetadata(null, points, null, ThreadJsonAdapter.alwaysRetry);
        // The collection's output system is set to CH1903+ / LV95, code 2056, before the points
        // are written.
        metadata.setOutputCoordinateSystem(new CrsPair("CH1903+ / LV95", 2056, null, null, null, null));
        metadata.writeToFile();
        // Points P1 and P2 of the project; P1 is marked in two images, P2 in one (too few to send).
        for (String point : new String[]{"P1", "P2"}) {
            // Both points get easting 2600000, northing 1200000 and height 400, in metres with
            // easting-northing order.
            new GcpMetadata(new File(records, point + ".json")).writeGcpEntry(false, true,
                    new ImportedPoint(point, 2600000, 1200000, 400), AxesOrientationDialog.AxesOrientation.EASTING_NORTHING,
                    AxisUnit.METER, null);
        }
        HashMap<String, HashMap<String, MarkingStore.Mark>> marks = new HashMap<>();
        marks.put("P1", new HashMap<>(Map.of("Image_000001.jpg", new MarkingStore.Mark(new Vector2f(100f, 75f), 30f),
                "Image_000002.jpg", new MarkingStore.Mark(new Vector2f(300f, 225f), 30f))));
        marks.put("P2", new HashMap<>(Map.of("Image_000003.jpg", new MarkingStore.Mark(new Vector2f(5f, 6f), 30f))));
        // Marks are keyed by point name, then image name, each holding a pixel position and a
        // value of 30.
        new MarkingStore().saveMarkings(ProjectFiles.resolveMarksFile(dir), marks);

        UploadDialog dialog = openBehindTheGate(startList(), "Bridge survey", unlimited());
        dialog.uploadButton.performClick();
        await(() -> cloud.heldProject("1") != null
                && cloud.heldProject("1").optString("public_status").equals("PROCESSING"), cloud.requests().toString());

        JSONObject project = cloud.heldProject("1");
        // Only P1 is registered as a GCP, as P2 has a single mark.
        assertEquals(1, project.getJSONArray("gcps").length());
        assertEquals("P1", project.getJSONArray("gcps").getJSONObject(0).getString("name"));
        JSONArray registered = project.getJSONArray("marks");
        Set<String> held = new HashSet<>();
        for (int i = 0; i < registered.length(); i++) {
            JSONObject mark = registered.getJSONObject(i);
            held.add(mark.getString("gcp") + " " + mark.getString("photo") + " " + mark.getDouble("x") + " " + mark.getDouble("y"));
        }
        String base = project.getString("s3_base_path") + "/";
        // Each mark's photo is the project's base path plus the file name, with the x and y stored
        // earlier.
        assertEquals(Set.of("P1 " + base + "Image_000001.jpg 100.0 75.0", "P1 " + base + "Image_000002.jpg 300.0 225.0"), held);
    }
}
