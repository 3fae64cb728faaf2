package com.gardelio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.account.CreditBalanceData;
import app.dialogs.ProjectBottomSheet;
import app.ui.actions.UploadDialog;
import app.uploaddialog.UploadCloudPermissionData;

import cloud.stub.CloudStub;

import com.gardelio.R;
import com.gardelio.host.AppLauncher;
import com.gardelio.host.CloudHost;
import com.gardelio.host.LaidProject;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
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
    private JSONObject user;

    @Before
    public void startCloud() throws Exception {
        // Each test has a new Application, but the lifecycle library keeps the factory of the
        // first one, whose view models would then read another test's preferences.
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("_instance");
        factory.setAccessible(true);
        factory.set(null, null);
        cloud = CloudHost.start();
        user = cloud.addUser("surveyor@example.org", "Sam");
        CloudHost.storeLogin(cloud.issueToken(user.getString("uuid")));
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void await(BooleanSupplier condition, String what) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle(100);
            Thread.sleep(20);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** Writes the six photos of the project folder as real 400x300 JPEGs. */
    static void writeJpegs(File dir) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        for (int i = 1; i <= 6; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, "Image_00000" + i + ".jpg"))) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
        }
    }

    /**
     * Lays a project with six photos (real JPEGs when jpegs is set), opens its actions sheet from the project list, and goes on as
     * the gate's SUCCESS branch does: the sheet keeps the permission data, then the notification
     * permission's answer opens the upload options dialog.
     */
    private UploadDialog openBehindTheGate(UploadCloudPermissionData permission, String name, boolean jpegs) throws Exception {
        File dir = LaidProject.lay(context, "2026-12-01-10-20-30", name);
        for (int i = 3; i <= 6; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, "Image_00000" + i + ".jpg"))) {
                out.write(("jpg" + i).getBytes());
            }
        }
        if (jpegs) {
            writeJpegs(dir);
        }
        ProjectsActivity activity = (ProjectsActivity) AppLauncher.start(new Intent(context, ProjectsActivity.class));
        await(() -> activity.demoProgressDialog == null, "the demo download ends");
        RecyclerView list = activity.projectsRecycler;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.threeDotsImageView).performClick();
        idle(100);
        ProjectBottomSheet sheet = activity.projectsAdapter.bottomSheet;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        sheet.sortFilter = permission;
        sheet.permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        idle(100);
        assertNotNull(sheet.optionsDialog);
        assertTrue(sheet.optionsDialog.isShowing());
        return sheet.optionsDialog;
    }

    private static UploadCloudPermissionData unlimited() {
        return new UploadCloudPermissionData(null, true, false, "Cloud Advanced", new ArrayList<>());
    }

    @Test
    public void theUploadCreatesTheProjectStoresItsImagesAndStartsProcessing() throws Exception {
        UploadDialog dialog = openBehindTheGate(unlimited(), "Bridge survey", false);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        dialog.uploadButton.performClick();
        await(() -> !shadowOf(notifications).getAllNotifications().isEmpty(), "the progress notification shows");
        await(() -> cloud.heldProject("1") != null
                && cloud.heldProject("1").optString("public_status").equals("PROCESSING"), dialog.viewModel.retryState.name + cloud.requests());

        JSONObject project = cloud.heldProject("1");
        assertEquals("Bridge survey", project.getString("name"));
        assertEquals(user.getString("uuid"), project.getString("owner_uuid"));
        assertEquals(6, project.getInt("image_count"));
        String base = project.getString("bucket_name") + "/" + project.getString("s3_base_path") + "/";
        assertEquals("jpg1", new String(cloud.object(base + "Image_000001.jpg")));
        assertEquals("jpg6", new String(cloud.object(base + "Image_000006.jpg")));
        await(() -> !dialog.isShowing(), "the dialog closes once processing starts");
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void creditsShortOfWhatTheProjectNeedsDisableTheDatasetButtons() throws Exception {
        // Six 400x300 photos need one credit; the account has none left.
        UploadDialog dialog = openBehindTheGate(new UploadCloudPermissionData(
                new CreditBalanceData(user.getString("uuid"), 0), false, false, "Cloud Advanced", new ArrayList<>()),
                "Bridge survey", true);
        idle(500);

        assertEquals(View.VISIBLE, dialog.creditsLayout.getVisibility());
        assertEquals(context.getResources().getQuantityString(R.plurals.project_upload_credits_to_process_message, 1, 1),
                dialog.creditsText.getText().toString());
        assertEquals(context.getResources().getQuantityString(R.plurals.project_upload_credits_available_message, 0, 0),
                dialog.creditsBalanceDescription.getText().toString());
        assertFalse(dialog.newDatasetButton.isEnabled());
        assertFalse(dialog.assignToButton.isEnabled());
    }

    @Test
    public void aCreateTheCloudRefusesShowsTheFailedUploadDialog() throws Exception {
        // A project saved with a blank name: the cloud refuses to create it.
        UploadDialog dialog = openBehindTheGate(unlimited(), " ", false);
        dialog.uploadButton.performClick();
        await(() -> dialog.processingDialog != null && dialog.processingDialog.dialog != null
                && dialog.processingDialog.dialog.isShowing(), cloud.requests().toString());

        String message = shadowOf(dialog.processingDialog.dialog).getMessage().toString();
        assertTrue(message, message.contains("(code 400)"));
        assertTrue(message, message.contains("This field may not be blank."));
        assertNull(cloud.heldProject("1"));
        // OK ends it: the retry countdown stops and the upload is not tried again.
        dialog.processingDialog.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(1000);
        assertFalse(dialog.processingDialog.dialog.isShowing());
    }
}
