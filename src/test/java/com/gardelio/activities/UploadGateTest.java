/*
 * Robolectric tests that lay one project on the device, open the project list against a stub
 * cloud, open that project's actions sheet and press its upload row, then check which gate stops
 * the upload. Each test gets a fresh stub from startCloud, and stopCloud waits for the app's
 * network client to drain before stopping it. pressUpload is the shared path into the sheet.
 * Signed out, the sheet's info dialog shows. Signed in with no licence, the licence refusal dialog
 * shows and no project POST reaches the stub.
 */
package com.gardelio.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.dialogs.ProjectBottomSheet;

import cloud.stub.CloudStub;

import com.gardelio.R;
import com.gardelio.host.AppLauncher;
import com.gardelio.host.CloudHost;
import com.gardelio.host.LaidProject;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** A project's upload entry in the actions sheet, in front of the sign-in and licence gates. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class UploadGateTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private CloudStub cloud;

    @Before
    public void startCloud() throws Exception {
        // The stub keeps a log of the requests that reach it; the licence test reads that log
        // through requests().
        cloud = CloudHost.start();
    }

    @After
    public void stopCloud() throws Exception {
        // The app's calls finish their callbacks (which may still read or write the device's
        // files) before the next test's files folder is set up.
        long end = System.currentTimeMillis() + 10_000;
        // Both running and queued calls are counted. The loop ends when both are zero or after 10
        // seconds, and reaching the timeout does not fail the test.
        while (protobuf.NetworkUtils.client().dispatcher().runningCallsCount() + protobuf.NetworkUtils.client().dispatcher().queuedCallsCount() > 0
                && System.currentTimeMillis() < end) {
            // Idling lets callbacks posted to the main thread run, and the sleep gives worker
            // threads real time to finish their calls.
            idle(100);
            Thread.sleep(20);
        }
        // One last idle runs whatever the final calls posted, so that this happens before the stub
        // goes away.
        idle(200);
        cloud.stop();
    }

    /**
     * Advances the paused main looper's clock by the given milliseconds and runs every task that
     * falls due in that span.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lays a project with the six photos an upload needs, and presses its sheet's upload row. */
    private ProjectBottomSheet pressUpload() throws Exception {
        File dir = LaidProject.lay(context, "2026-12-01-10-20-30", "Bridge survey");
        // Adds Image_000003.jpg through Image_000006.jpg, one byte each; only the file count
        // matters to the gate, not the picture data.
        for (int i = 3; i <= 6; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, "Image_00000" + i + ".jpg"))) {
                out.write(new byte[] {1});
            }
        }
        ProjectsActivity activity = (ProjectsActivity) AppLauncher.start(new Intent(context, ProjectsActivity.class));
        // Online, the list first tries the demo project, and rebuilds its adapter when that ends.
        long end = System.currentTimeMillis() + 10_000;
        // Polls for up to 10 seconds until the demo attempt clears its dialog, so the rows read
        // below come from the rebuilt adapter.
        while (activity.demoProgressDialog != null && System.currentTimeMillis() < end) {
            idle(100);
            Thread.sleep(20);
        }
        RecyclerView list = activity.projectsRecycler;
        // A RecyclerView attaches no rows until it is measured and laid out, so without this step
        // findViewByPosition(0) would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.threeDotsImageView).performClick();
        idle(100);
        // The adapter keeps the sheet it opened, which gives the test a handle on the sheet's
        // views and dialogs.
        ProjectBottomSheet sheet = activity.projectsAdapter.bottomSheet;
        sheet.getView().findViewById(R.id.linearlayout_bottomsheet_upload).performClick();
        // Gives the upload row's click time to reach whichever gate dialog it opens.
        idle(400);
        return sheet;
    }

    @Test
    public void signedOutTheUploadEntryAsksToSignIn() throws Exception {
        // No login is stored, so the sheet sees a signed-out user.
        ProjectBottomSheet sheet = pressUpload();
        assertNotNull(sheet.infoDialog);
        assertTrue(sheet.infoDialog.isShowing());
    }

    @Test
    public void signedInWithoutALicenceTheUploadIsRefusedAndNothingIsSent() throws Exception {
        JSONObject user = cloud.addUser("surveyor@example.org", "Sam");
        // Stores a token the stub issued for this user, so the app treats the user as signed in
        // without a licence.
        CloudHost.storeLogin(cloud.issueToken(user.getString("uuid")));
        pressUpload();

        // LicenseRequiredDialog shows an AlertDialog with the upload's licence message.
        String refusal = context.getString(R.string.project_upload_error_cloud_license_required);
        AlertDialog shown = null;
        long end = System.currentTimeMillis() + 10_000;
        // Polls for up to 10 seconds, because the refusal depends on a round trip to the stub.
        // contentEquals is used because the shadow returns the message as a CharSequence.
        while (shown == null && System.currentTimeMillis() < end) {
            idle(100);
            Thread.sleep(20);
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            if (latest != null && latest.isShowing() && refusal.contentEquals(shadowOf(latest).getMessage())) {
                shown = latest;
            }
        }
        // The stub's request log is used as the failure message, so a failing run shows what the
        // app sent.
        assertNotNull(cloud.requests().toString(), shown);
        assertFalse(cloud.requests().toString(), cloud.requests().stream()
                .anyMatch(r -> r.startsWith("POST /project/api/v3/projects/")));
    }
}
