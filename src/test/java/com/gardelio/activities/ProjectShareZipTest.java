/*
 * Checks, in Robolectric, how the project list's actions sheet shares a project as a zip and
 * shares its log zip. Each test lays a project folder with LaidProject, opens ProjectsActivity and
 * taps the first row's three-dots button to open the sheet. It then calls exportProjectZip
 * directly or clicks a sheet row, and idles the main looper so the posted work runs. Results are
 * read from the next intent the activity started and from the zip the sheet's exportSharer wrote.
 * On the manufacturer some tests set, sharing goes through BlankSharingActivity, which the test
 * then starts itself.
 */
package com.gardelio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import app.dialogs.ProjectBottomSheet;
import app.gcp.ui.LoginOrCreateAccountDialog;
import app.storage2.ProjectFiles;

import com.gardelio.R;
import com.gardelio.host.AppLauncher;
import com.gardelio.host.LaidProject;

import ids.IdUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Share zip from the project actions sheet. The export row lies behind login and the licence load
 * (DialogChoiceListener, LoadingDialog kind 5); the licence replacement refuses, so the share test
 * begins where the licence callback hands on: ProjectBottomSheet.exportProjectZip.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class ProjectShareZipTest {
    /**
     * Folder name under which LaidProject writes the project and ProjectFiles.getProjectDir finds
     * it again; every test uses the same one.
     */
    private static final String FOLDER = "2026-12-01-10-20-30";
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Moves the main looper's clock forward by millis and runs every task due by then, delayed
     * posts included. For example, idle(400) lets an action posted 300 ms ahead run.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Opens the list as MainActivity does and the actions sheet of its first row. */
    private ProjectsActivity openSheet() {
        // AppLauncher.start returns a plain Activity; the cast relies on it being the
        // ProjectsActivity that the intent names.
        ProjectsActivity activity = (ProjectsActivity) AppLauncher.start(new Intent(context, ProjectsActivity.class));
        // One second lets the list load its projects and bind its rows before the layout below.
        idle(1000);
        RecyclerView list = activity.projectsRecycler;
        // Measuring and laying out the list at exactly 1080 by 1920 pixels makes the layout
        // manager attach its rows, so findViewByPosition(0) returns the first row instead of null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // The sheet this opens is kept on projectsAdapter.bottomSheet, which the tests read
        // afterwards.
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.threeDotsImageView).performClick();
        idle(100);
        return activity;
    }

    /** FileProvider keeps its roots in a static cache; each test has its own files folder. */
    @After
    public void forgetFileProviderRoots() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** The entries of the shared zip: the file the sheet's sharer wrote, which the URI names. */
    private static Set<String> entries(ProjectBottomSheet sheet, Uri uri) throws IOException {
        // The sharer's filePath is the zip on disk. The URI's last path segment must equal that
        // file's name, which ties the shared URI to this file.
        File zipFile = new File(sheet.exportSharer.filePath);
        assertEquals(zipFile.getName(), uri.getLastPathSegment());
        Set<String> names = new TreeSet<>();
        try (InputStream in = new FileInputStream(zipFile);
             ZipInputStream zip = new ZipInputStream(in)) {
            // Reads only the entry headers. The TreeSet sorts the names and folds any duplicates
            // into one, so tests check membership, not order.
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) names.add(entry.getName());
        }
        return names;
    }

    @Test
    public void shareZipHandsAZipOfTheProjectToTheShareIntent() throws IOException {
        // Lays a project named "Bridge survey"; the entry names asserted below are the files
        // LaidProject puts in the folder.
        LaidProject.lay(context, FOLDER, "Bridge survey");
        ProjectsActivity activity = openSheet();
        ProjectBottomSheet sheet = activity.projectsAdapter.bottomSheet;
        // Enters at the export step itself, past the login and licence gate that the row click
        // goes through.
        ProjectBottomSheet.exportProjectZip(sheet);
        // 100 ms covers writing the zip and starting the chooser.
        idle(100);

        // getNextStartedActivity removes and returns the oldest intent the activity started; null
        // here would mean nothing was shared.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real ACTION_SEND intent in EXTRA_INTENT, and that intent carries
        // the zip URI in EXTRA_STREAM.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/zip", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority must be the app's FileProvider, so the receiving app can open the stream
        // through it.
        assertEquals("com.gardelio.fileprovider", uri.getAuthority());
        assertTrue(entries(sheet, uri).contains("/Bridge survey/Image_000001.jpg"));
    }

    @Test
    public void theZipHoldsTheProjectsFilesUnderTheProjectName() throws IOException {
        LaidProject.lay(context, FOLDER, "Bridge survey");
        ProjectsActivity activity = openSheet();
        ProjectBottomSheet sheet = activity.projectsAdapter.bottomSheet;
        ProjectBottomSheet.exportProjectZip(sheet);
        idle(100);
        // Chained without a null check, so this throws if no activity was started.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Set<String> names = entries(sheet, send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The message is the full entry set, so a failure shows every name the zip does hold.
        assertTrue(names.toString(), names.containsAll(Set.of("/Bridge survey/projectMetadata.json",
                "/Bridge survey/catchLog.ndjson", "/Bridge survey/Image_000001.jpg", "/Bridge survey/Image_000002.jpg")));
        // Entry names keep the leading slash of the path below the parent (see ZipArchiver.addToArchive).
        // The project folder keeps its own name after the zip.
        assertTrue(ProjectFiles.getProjectDir(context, FOLDER).isDirectory());
    }

    @Test
    public void aMarkedProjectsCameraListNamesThePhotosTheAppTook() throws Exception {
        File dir = LaidProject.lay(context, FOLDER, "Bridge survey");
        // A photo as the capture writes it: its ImageUniqueID is 32 hex digits.
        File photo = new File(dir, "Image_000001.jpg");
        // Replaces the laid image with a real 8 by 6 JPEG, so ExifInterface has a valid file to
        // write tags into.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ExifInterface exif = new ExifInterface(photo.getPath());
        // IdUtils derives the id from the image's base name, without the .jpg suffix.
        exif.setAttribute("ImageUniqueID", IdUtils.uniqueIdOf("Image_000001"));
        // saveAttributes rewrites the JPEG on disk with the new tag.
        exif.saveAttributes();
        // The marks file path comes from the project folder. Its parent directory may not exist
        // yet, so it is created first.
        File marks = ProjectFiles.resolveMarksFile(dir);
        marks.getParentFile().mkdirs();
        // One comma-separated line: the photo's file name, a label, then three numbers. Having
        // this marks file is what makes the project a marked one.
        Files.write(marks.toPath(), "Image_000001.jpg,GCP 1,4.0,3.0,30.0\n".getBytes(StandardCharsets.UTF_8));
        ProjectsActivity activity = openSheet();
        ProjectBottomSheet.exportProjectZip(activity.projectsAdapter.bottomSheet);
        idle(100);

        // camera_list.json is written into the project folder during the export, so it is read
        // only after the idle.
        String cameraList = new String(Files.readAllBytes(new File(dir, "camera_list.json").toPath()), StandardCharsets.UTF_8);
        assertTrue(cameraList, cameraList.contains("\"Image_000001.jpg\""));
        // The share still starts after the camera list is written.
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutLoginTheExportRowStaysBehindItsGate() throws IOException {
        LaidProject.lay(context, FOLDER, "Bridge survey");
        ProjectsActivity activity = openSheet();
        // Looks up the export row inside the sheet's own view. Clicking it goes through the gate,
        // unlike calling exportProjectZip.
        ViewGroup export = activity.projectsAdapter.bottomSheet.getView().findViewById(R.id.linearlayout_bottomsheet_export);
        // The row's first child is its label.
        assertEquals(context.getString(R.string.project_export), ((TextView) export.getChildAt(0)).getText().toString());
        export.performClick();
        // 400 ms covers the sheet's fade before the row's action runs.
        idle(400);
        // No intent was started: the gate held the export back.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // The gate says that the export needs an account, and its close control shows a mark.
        LoginOrCreateAccountDialog gate = (LoginOrCreateAccountDialog) ShadowDialog.getLatestDialog();
        // The gate is the latest dialog Robolectric saw shown.
        assertTrue(gate.isShowing());
        assertTrue(((TextView) gate.findViewById(R.id.textview_login_or_create_account_message)).getText().length() > 0);
        // closeButton is cast to ImageView; a non-null drawable is the mark the close control
        // shows.
        assertNotNull(((ImageView) gate.closeButton).getDrawable());
    }

    @Test
    public void onDevicesThatShareThroughTheBlankScreenItHandsOnTheZip() throws IOException {
        // BackgroundTask kind 1 routes one maker's devices through BlankSharingActivity.
        ShadowBuild.setManufacturer("Xiaomi");
        // The manufacturer is set before the list opens, so the routing below sees it.
        LaidProject.lay(context, FOLDER, "Bridge survey");
        ProjectsActivity activity = openSheet();
        ProjectBottomSheet sheet = activity.projectsAdapter.bottomSheet;
        ProjectBottomSheet.exportProjectZip(sheet);
        idle(100);
        // On this manufacturer the first intent started is BlankSharingActivity, not the chooser.
        Intent blank = shadowOf(activity).getNextStartedActivity();
        assertEquals(BlankSharingActivity.class.getName(), blank.getComponent().getClassName());
        // The zip's path is passed as the string extra "zipPath", the same path the sheet's sharer
        // wrote.
        assertEquals(sheet.exportSharer.filePath, blank.getStringExtra("zipPath"));

        // Starting BlankSharingActivity with the captured intent lets it start the chooser itself,
        // which is read from its shadow below.
        Activity sharing = AppLauncher.start(blank);
        idle(100);
        Intent chooser = shadowOf(sharing).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/zip", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.gardelio.fileprovider", uri.getAuthority());
        // entries() checks the URI's last segment against the sharer's zip, so this also shows the
        // blank screen shared that same file.
        assertTrue(entries(sheet, uri).contains("/Bridge survey/catchLog.ndjson"));
    }

    @Test
    public void onThoseDevicesTheLogRowHandsOnTheLogZip() throws IOException {
        ShadowBuild.setManufacturer("Xiaomi");
        LaidProject.lay(context, FOLDER, "Bridge survey");
        ProjectsActivity activity = openSheet();
        ProjectBottomSheet sheet = activity.projectsAdapter.bottomSheet;
        // The log row sits in the same sheet. Clicking it starts the share without going through
        // exportProjectZip.
        ViewGroup log = sheet.getView().findViewById(R.id.linearlayout_bottomsheet_log);
        assertEquals(context.getString(R.string.project_share_logs), ((TextView) log.getChildAt(0)).getText().toString());
        log.performClick();
        // 400 ms again covers the fade and the writing of the log zip.
        idle(400);
        // On this manufacturer the log share also goes through the blank screen.
        Intent blank = shadowOf(activity).getNextStartedActivity();
        assertEquals(BlankSharingActivity.class.getName(), blank.getComponent().getClassName());
        // The log zip the row wrote, not the project zip (which no export made here).
        assertEquals(new File(ProjectFiles.getProjectDir(context, FOLDER), "logs_Bridge survey.zip").getPath(),
                blank.getStringExtra("zipPath"));

        // The blank screen reads "zipPath" and shares that file, which the assertion below checks
        // by name.
        Activity sharing = AppLauncher.start(blank);
        idle(100);
        Intent send = shadowOf(sharing).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/zip", send.getType());
        // The URI names the log zip: "logs_" plus the project name plus ".zip", here "logs_Bridge
        // survey.zip".
        assertEquals("logs_Bridge survey.zip", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
    }
}
