/*
 * Tests the image viewer activity against a project laid on disk: a projectMetadata.json and three
 * small JPGs in the project folder. Each test calls layProject, then open, which builds the same
 * intent extras the viewer is started with elsewhere and launches it through AppLauncher. After
 * that the test clicks the viewer's views and advances the main looper with idle so posted UI work
 * runs. The three tests cover paging between images, deleting after a confirmation, and handing
 * the selection back to the caller when the viewer closes.
 */
package com.gardelio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.storage2.ProjectFiles;

import com.gardelio.R;
import com.gardelio.host.AppLauncher;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The image viewer, started with the intent ProjectImagesFragment builds, over a laid project's JPGs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class ImageActivityTest {
    /**
     * Project folder name passed to ProjectFiles.getProjectDir; every test lays its project under
     * this same name.
     */
    private static final String FOLDER = "2026-12-01-10-20-30";
    private final Context context = RuntimeEnvironment.getApplication();

    private File layProject() throws IOException {
        File dir = ProjectFiles.getProjectDir(context, FOLDER);
        // mkdirs returns false when the directory already exists, so this also requires a fresh,
        // absent project directory at the start of each test.
        assertTrue(dir.mkdirs());
        try (FileOutputStream out = new FileOutputStream(new File(dir, "projectMetadata.json"))) {
            out.write(("{\"name\":\"Bridge survey\",\"id\":\"7c1e\",\"cloudId\":-1,\"processingState\":\"UNKNOWN\","
                    + "\"remoteImagesCount\":0,\"dateCreated\":818418030.0,\"initial_image_count\":3}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        for (int i = 1; i <= 3; i++) {
            // "Image_00000" + i gives Image_000001.jpg to Image_000003.jpg for i from 1 to 3; each
            // file is an 8x6 RGB image in its default all-black state, enough for the viewer to
            // list and load.
            ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", new File(dir, "Image_00000" + i + ".jpg"));
        }
        return dir;
    }

    private static void idle(long millis) {
        // Moves Robolectric's main looper clock forward by millis and runs every task due in that
        // span; the viewer's clicks and loads only take effect through it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** As ProjectImagesFragment's SelectionCallback builds it. */
    private ImageActivity open(File dir, int position) {
        Intent intent = new Intent(context, ImageActivity.class);
        intent.putExtra("imagePosition", position);
        intent.putExtra("projectPath", dir.getAbsolutePath());
        // Bindings are served before start, so they are already in place when the activity is
        // created.
        AppLauncher.serveBindings(context);
        ImageActivity activity = (ImageActivity) AppLauncher.start(intent);
        // Lets the activity finish its first load before callers read its views.
        idle(500);
        return activity;
    }

    private static String shownName(ImageActivity activity) {
        return ((TextView) activity.findViewById(R.id.textview_image_image_name)).getText().toString();
    }

    @Test
    public void theViewerPagesOverTheProjectsJpgs() throws IOException {
        // Position 0 opens the first of the three names; the next control moves to index 1.
        ImageActivity activity = open(layProject(), 0);
        assertEquals("Image_000001.jpg", shownName(activity));
        activity.findViewById(R.id.constraintlayout_image_next).performClick();
        idle(100);
        assertEquals("Image_000002.jpg", shownName(activity));
        // The position label gets the 1-based index 2 and the total 3 as format arguments.
        assertEquals(context.getString(R.string.project_details_image_position, 2, 3),
                ((TextView) activity.findViewById(R.id.textview_image_number)).getText().toString());
        activity.findViewById(R.id.constraintlayout_image_previous).performClick();
        idle(100);
        assertEquals("Image_000001.jpg", shownName(activity));
    }

    @Test
    public void deleteRemovesTheShownImageAfterTheConfirmationAndDropsItFromTheSelection() throws IOException {
        File dir = layProject();
        // Position 1 is zero-based, so the viewer opens on Image_000002.jpg, the image that is
        // selected and then deleted.
        ImageActivity activity = open(dir, 1);
        activity.findViewById(R.id.imageview_image_select).performClick();
        idle(100);
        assertTrue(activity.selectedImages.contains("Image_000002.jpg"));

        activity.findViewById(R.id.imageview_image_delete).performClick();
        idle(100);
        // The delete click only opens a confirmation; the file stays until its positive button is
        // pressed.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);

        assertFalse(new File(dir, "Image_000002.jpg").exists());
        assertTrue(new File(dir, "Image_000001.jpg").exists());
        // The list closes the gap left by the removed name, and the deleted name leaves the
        // selection too, which is then empty.
        assertEquals(List.of("Image_000001.jpg", "Image_000003.jpg"), activity.imageNames);
        assertTrue(activity.selectedImages.isEmpty());
        assertEquals("Image_000001.jpg", shownName(activity));
    }

    @Test
    public void theSelectionGoesBackToTheCaller() throws IOException {
        // Position 2 opens the third image, Image_000003.jpg, the only one selected below.
        ImageActivity activity = open(layProject(), 2);
        activity.findViewById(R.id.imageview_image_select).performClick();
        // The quantity and the format argument are both 1, for one selected image.
        assertEquals(context.getResources().getQuantityString(R.plurals.project_details_image_selected, 1, 1),
                ((TextView) activity.findViewById(R.id.textview_image_selected)).getText().toString());
        // Leaving with back delivers RESULT_OK with the selected names under the "selectedImages"
        // string list extra.
        activity.onBackPressed();
        idle(100);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(List.of("Image_000003.jpg"),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("selectedImages"));
    }
}
