/*
 * Robolectric tests of the detailed project screen. Each test lays one project named
 * "2026-12-01-10-20-30" and serves the app's service bindings before the screen starts. One test
 * reaches the screen through a list row and follows the intent that row starts; the others start
 * the screen directly with PROJECT_NAME_EXTRA. Together they check the loaded files, the project
 * name and tabs, the page kept across recreation, the sign-in gate on the action button against a
 * stub cloud, and an RTK project whose log holds no photos. Screen data is read from the view
 * model's live values, which are polled while the main looper idles.
 */
package com.gardelio.activities.brasaRoActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cloud.stub.CloudStub;

import com.gardelio.R;
import com.gardelio.activities.ProjectsActivity;
import com.gardelio.activities.ProjectsActivityTest;
import com.gardelio.host.AppLauncher;
import com.gardelio.host.CloudHost;
import com.gardelio.host.LaidProject;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The detailed project screen, opened from a row of the project list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class BrasaRoActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Advances the main looper's clock by the given milliseconds and runs the tasks that fall due,
     * so posted work completes without any real waiting.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void tappingAProjectShowsItsImagesAndNameAndTheTabsSwitch() throws Exception {
        // Makes bindService reach the app's own services, which the screens bind to as they start.
        AppLauncher.serveBindings(context);
        LaidProject.lay(context, "2026-12-01-10-20-30", "Bridge survey");
        ProjectsActivity list = (ProjectsActivity) AppLauncher.start(new Intent(context, ProjectsActivity.class));
        idle(1000);
        RecyclerView rows = list.projectsRecycler;
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        // Under Robolectric a started activity is only recorded, not launched, so the intent is
        // taken with getNextStartedActivity and started by hand.
        rows.getLayoutManager().findViewByPosition(0).findViewById(R.id.firstCapturedImageView).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(BrasaRoActivity.class.getName(), next.getComponent().getClassName());

        BrasaRoActivity screen = (BrasaRoActivity) AppLauncher.start(next);
        List<File> files = null;
        long end = System.currentTimeMillis() + 10_000;
        // Polls for up to 10 seconds, because the files are loaded off the main thread and
        // published to the view model later.
        while (files == null && System.currentTimeMillis() < end) {
            idle(100);
            Thread.sleep(20);
            files = screen.getViewModel().files.getValue();
        }
        assertNotNull(files);
        // The laid project holds two images, and the screen lists Image_000001.jpg first.
        assertEquals(2, files.size());
        assertEquals("Image_000001.jpg", files.get(0).getName());
        assertEquals("Bridge survey", screen.binding.projectNameText.getText().toString());

        String[] names = {"Details", "3D view", "Images"};
        // Each tab's index should equal the pager page it selects; for example, selecting "3D
        // view" at index 1 must leave the pager on item 1.
        for (int tab = 0; tab < 3; tab++) {
            assertEquals(names[tab], screen.binding.tabLayout.getTabAt(tab).getText().toString());
            screen.binding.tabLayout.getTabAt(tab).select();
            idle(300);
            assertEquals(tab, screen.binding.viewPager.getCurrentItem());
        }
    }

    /** Text drawn as a phone draws it (the name's width depends on the font). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theScreenIsRecreatedWithItsTabsAndPage() throws Exception {
        AppLauncher.serveBindings(context);
        LaidProject.lay(context, "2026-12-01-10-20-30", "Bridge survey");
        Intent intent = new Intent(context, BrasaRoActivity.class).putExtra(BrasaRoActivity.PROJECT_NAME_EXTRA, "2026-12-01-10-20-30");
        // setup() takes the activity through creation to a resumed, visible state, and the
        // controller is kept so that it can recreate the activity later.
        ActivityController<BrasaRoActivity> controller = Robolectric.buildActivity(BrasaRoActivity.class, intent).setup();
        idle(500);
        // Selects Images, the third tab, so the test can check that page 2 survives recreation.
        controller.get().binding.tabLayout.getTabAt(2).select();
        idle(300);
        // As after the upload dialog closes: the screen is rebuilt from its saved state.
        controller.recreate();
        idle(500);
        BrasaRoActivity screen = controller.get();
        // Reads from controller.get(), because recreate replaces the activity instance.
        assertEquals(2, screen.binding.viewPager.getCurrentItem());
        assertEquals("Images", screen.binding.tabLayout.getTabAt(2).getText().toString());
        assertEquals("Bridge survey", screen.binding.projectNameText.getText().toString());
        ProjectsActivityTest.assertWhole(screen.binding.projectNameText);
        // The Images page: each cell's picture takes the cell's width.
        RecyclerView grid = screen.findViewById(R.id.recyclerview_detailed_project_images);
        View cell = grid.getChildAt(0);
        View picture = cell.findViewById(R.id.imageview_landscape);
        // For example, a 500-pixel cell with 8 pixels of padding on each side must hold a
        // 484-pixel picture.
        assertEquals(cell.getWidth() - cell.getPaddingLeft() - cell.getPaddingRight(), picture.getWidth());
        // The tabs carry no view ids: in a fresh process the pager's generated ids start at 1, and
        // a shared id breaks the state the screen is rebuilt from.
        for (int tab = 0; tab < 3; tab++) {
            // View.NO_ID is -1, which means no id was set on the tab's view.
            assertEquals(View.NO_ID, screen.binding.tabLayout.getTabAt(tab).view.getId());
        }
    }

    @Test
    public void theUploadButtonOfASignedOutUserAsksToSignIn() throws Exception {
        // The stub is stopped in the finally block, so it is released even when an assertion
        // fails.
        CloudStub cloud = CloudHost.start();
        try {
            AppLauncher.serveBindings(context);
            LaidProject.lay(context, "2026-12-01-10-20-30", "Bridge survey");
            Intent intent = new Intent(context, BrasaRoActivity.class).putExtra(BrasaRoActivity.PROJECT_NAME_EXTRA, "2026-12-01-10-20-30");
            BrasaRoActivity screen = (BrasaRoActivity) AppLauncher.start(intent);
            idle(500);
            long now = SystemClock.uptimeMillis();
            // The test sends a real down and up pair at (1,1), 50 ms apart, instead of calling
            // performClick, so that the button's own touch handling decides the tap.
            screen.binding.actionButton.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
            screen.binding.actionButton.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
            long end = System.currentTimeMillis() + 10_000;
            // Polls for up to 10 seconds, because the button checks sign-in state before it
            // creates loginDialog.
            while (screen.loginDialog == null && System.currentTimeMillis() < end) {
                idle(100);
                Thread.sleep(20);
            }
            assertNotNull(screen.loginDialog);
            assertTrue(screen.loginDialog.isShowing());
        } finally {
            cloud.stop();
        }
    }

    /**
     * An RTK project whose log holds no photo yet: its accuracy list is empty, and its details
     * page opens without an optimal-accuracy share.
     */
    @Test
    public void theDetailsOfAnRtkProjectWithNoPhotosInItsLogOpenWithoutAnAccuracyShare() throws Exception {
        AppLauncher.serveBindings(context);
        File dir = LaidProject.lay(context, "2026-12-01-10-20-30", "Bridge survey");
        File metadata = new File(dir, "projectMetadata.json");
        // The source is changed by plain text replacement, so this only works if the laid metadata
        // contains exactly "source":"GPS"; otherwise the file stays unchanged and the project
        // stays GPS.
        String json = new String(java.nio.file.Files.readAllBytes(metadata.toPath()), java.nio.charset.StandardCharsets.UTF_8);
        java.nio.file.Files.write(metadata.toPath(), json.replace("\"source\":\"GPS\"", "\"source\":\"RTK\"")
                .getBytes(java.nio.charset.StandardCharsets.UTF_8));
        Intent intent = new Intent(context, BrasaRoActivity.class).putExtra(BrasaRoActivity.PROJECT_NAME_EXTRA, "2026-12-01-10-20-30");
        BrasaRoActivity screen = (BrasaRoActivity) AppLauncher.start(intent);
        long end = System.currentTimeMillis() + 10_000;
        // Polls for up to 10 seconds until the view model publishes the loaded content.
        while (screen.getViewModel().loadedContent.getValue() == null && System.currentTimeMillis() < end) {
            idle(100);
            Thread.sleep(20);
        }
        // Gives the details page time to bind the loaded content before its views are read.
        idle(300);
        assertNotNull(screen.getViewModel().loadedContent.getValue());
        assertTrue(screen.getViewModel().loadedContent.getValue().accuracyData.isEmpty());
        TextView optimal = screen.findViewById(R.id.textview_brasa_ro_detail_optimal_accuracy);
        // GONE means the optimal-accuracy line takes no space, rather than showing an empty share.
        assertEquals(View.GONE, optimal.getVisibility());
    }
}
