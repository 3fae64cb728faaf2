package com.gardelio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.gardelio.host.AppLauncher;
import com.gardelio.host.LaidProject;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The older detailed project screen, started with the extra it reads (nothing in the app starts it). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class DetailedProjectsActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void showsTheProjectsImagesAndNameAndTheImagesTab() throws Exception {
        AppLauncher.serveBindings(context);
        LaidProject.lay(context, "2026-12-01-10-20-30", "Bridge survey");
        Intent intent = new Intent(context, DetailedProjectsActivity.class).putExtra("fullProjectName", "2026-12-01-10-20-30");
        DetailedProjectsActivity screen = (DetailedProjectsActivity) AppLauncher.start(intent);
        idle(1000);

        assertNotNull(screen.imageAdapter);
        assertEquals(Arrays.asList("Image_000001.jpg", "Image_000002.jpg"), screen.imageAdapter.images);
        assertEquals(2, screen.imageGrid.getAdapter().getItemCount());
        assertEquals("2 images", screen.imageCountText.getText().toString());
        assertEquals("Bridge survey", screen.titleText.getText().toString());

        screen.tabLayout.getTabAt(1).select();
        idle(100);
        assertEquals(View.VISIBLE, screen.imagesLayout.getVisibility());
        assertEquals(View.INVISIBLE, screen.minimapContainer.getVisibility());
    }
}
