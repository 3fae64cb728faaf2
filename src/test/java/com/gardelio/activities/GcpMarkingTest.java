package com.gardelio.activities;

import static com.gardelio.activities.GcpCollectionsActivityTest.idle;
import static com.gardelio.activities.GcpCollectionsActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.dialogs.ImportedFileCrsDialog;
import app.markings.Marking;
import app.markings.MarkingsLoader;
import app.project3d.BrasaRo3dFragment;
import app.rentelix.MarkingStore;
import app.storage2.ProjectFiles;

import com.gardelio.R;
import com.gardelio.activities.brasaRoActivity.BrasaRoActivity;
import com.gardelio.activities.renteLix.RenteLixActivity;
import com.gardelio.adapters.RenteLixImageRecyclerViewAdapter;
import com.gardelio.host.AppLauncher;
import com.gardelio.host.LaidProject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** GCP marking: from a saved project's 3D tab, a point collection is chosen and a point marked in two images. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi", shadows = com.gardelio.host.magnifier.ShadowMagnifier.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GcpMarkingTest {
    private static final String FOLDER = "2026-12-01-10-20-30";
    private final Context context = RuntimeEnvironment.getApplication();

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(100);
            Thread.sleep(20);
        }
    }

    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /** The saved project, its two images made real 400x300 JPEGs. */
    private File layProject() throws Exception {
        File dir = LaidProject.lay(context, FOLDER, "Bridge survey");
        for (String name : new String[]{"Image_000001.jpg", "Image_000002.jpg"}) {
            Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(90, 140, 60));
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        return dir;
    }

    /** The project's screen, opened with the intent the project list builds, on its 3D tab. */
    private BrasaRo3dFragment open3dTab() throws Exception {
        AppLauncher.serveBindings(context);
        BrasaRoActivity screen = (BrasaRoActivity) AppLauncher.start(
                new Intent(context, BrasaRoActivity.class).putExtra("fullProjectName", FOLDER));
        waitFor(() -> screen.getViewModel().files.getValue() != null);
        screen.binding.tabLayout.getTabAt(1).select();
        idle(500);
        return (BrasaRo3dFragment) screen.getSupportFragmentManager().findFragmentByTag("f1");
    }

    /** Taps the panel's marks icon and opens the marking screen with the intent it starts. */
    private RenteLixActivity startMarking(BrasaRo3dFragment tab) throws Exception {
        tap(tab.renteLixBinding.markedPointsIcon);
        Intent next = shadowOf(tab.requireActivity()).getNextStartedActivity();
        assertEquals(RenteLixActivity.class.getName(), next.getComponent().getClassName());
        RenteLixActivity marking = (RenteLixActivity) AppLauncher.start(next);
        waitFor(() -> marking.viewModel.loaded);
        return marking;
    }

    /** A long press at (x, y) on a view, the gesture that places the selected point there. */
    private static void longPress(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(800);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }

    /** A long press on a shown image at a pixel of its 400x300 file. */
    private static void pressAtPixel(com.gardelio.views.TouchImageView image, float[] pixel) {
        float scale = image.getDrawable().getIntrinsicWidth() / 400f;
        float[] at = {pixel[0] * scale, pixel[1] * scale};
        image.getImageMatrix().mapPoints(at);
        longPress(image, at[0], at[1]);
    }

    @Test
    public void aChosenCollectionsPointIsMarkedInTwoImagesAndTheUploadReadsTheMarks() throws Exception {
        // A point collection with three points, imported through the collection's screen.
        GcpActivityImportTest points = new GcpActivityImportTest();
        GCPActivity collection = points.openCollection();
        ImportedFileCrsDialog importDialog = points.pickCsv(collection, "P1,46.5,6.6,400\nP2,46.6,6.7,410\nP3,46.7,6.8,420\n");
        importDialog.importButton.performClick();
        idle(2000);
        // Marking takes collections with a projected output system: the collection's is laid as CH1903+ / LV95.
        app.gcp2.GcpCollectionMetadata metadata = new app.gcp2.GcpCollectionMetadata(context, collection.collectionName);
        app.crs2.CrsPair output = metadata.getOutputCoordinateSystem();
        output.horizontalName = "CH1903+ / LV95";
        output.horizontalEpsg = 2056;
        metadata.setOutputCoordinateSystem(output);
        metadata.writeToFile();
        File dir = layProject();

        BrasaRo3dFragment tab = open3dTab();
        waitFor(() -> tab.getViewModel().marksLoader.getValue().entries != null);
        tap(tab.renteLixBinding.selectPointCollectionContainerLayout);
        BrasaRoActivity screen = (BrasaRoActivity) tab.requireActivity();
        assertTrue(screen.gcpSelectionDialog.isShowing());
        assertEquals("Choose a point collection", screen.gcpSelectionDialog.tvTitle.getText().toString());
        assertEquals(getString(R.string.general_cancel), screen.gcpSelectionDialog.tvCancel.getText().toString());
        assertEquals(View.GONE, screen.binding.disableOverlay.getVisibility());
        RecyclerView choices = screen.gcpSelectionDialog.rvGcpCollections;
        layout(choices, 1000, 1000);
        assertEquals(1, choices.getAdapter().getItemCount());
        tap(choices.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.constraintlayout_gcp_collection));
        waitFor(() -> ProjectFiles.readGcpRecords(dir).length == 3 && tab.getViewModel().marksInfo.getValue() != null);
        // The 3D tab's panel names the chosen collection and its marked points (once the copied
        // collection is read).
        waitFor(() -> tab.renteLixBinding.collectionNameText.getText().length() > 0);
        assertTrue(tab.renteLixBinding.markingInfo.isShown());
        assertEquals("Site B", tab.renteLixBinding.collectionNameText.getText().toString());
        assertEquals(context.getResources().getQuantityString(R.plurals.gcp_marking_points_marked_count, 0, 0),
                tab.renteLixBinding.markedCountText.getText().toString());

        RenteLixActivity marking = startMarking(tab);
        assertEquals(Arrays.asList("P1", "P2", "P3"), Arrays.asList(marking.viewModel.gcps.get(0).name,
                marking.viewModel.gcps.get(1).name, marking.viewModel.gcps.get(2).name));
        // The point is chosen in the popup under the title.
        tap(marking.binding.titleBinding.optionsBinding.optionsRoot);
        RecyclerView pointRows = (RecyclerView) marking.gcpSelectPopup.binding.second;
        layout(pointRows, 600, 600);
        tap(pointRows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.gcp_marking_gcp_selection_rv_holder));
        assertEquals("P2", marking.binding.titleBinding.optionsBinding.arrowView.getText().toString());

        // P2 sits at image pixel (100, 75) in the first image, pressed in the list, and at (300, 225)
        // in the second, pressed in its expanded view (the image's menu, "expand image").
        layout(marking.binding.imagesView, 800, 1600);
        float[][] pixels = {{100, 75}, {300, 225}};
        RenteLixImageRecyclerViewAdapter.ImageViewHolder first = (RenteLixImageRecyclerViewAdapter.ImageViewHolder)
                marking.binding.imagesView.findViewHolderForAdapterPosition(0);
        // Each image spans its row, and its menu says what it is.
        assertTrue(first.getImageView().getWidth() > 700);
        assertTrue(((android.widget.TextView) first.threeDotsLayout.getChildAt(0)).getText().length() > 0);
        pressAtPixel(first.getImageView(), pixels[0]);
        RenteLixImageRecyclerViewAdapter.ImageViewHolder second = (RenteLixImageRecyclerViewAdapter.ImageViewHolder)
                marking.binding.imagesView.findViewHolderForAdapterPosition(1);
        tap(second.threeDotsLayout);
        // The menu's pressable row itself reads "Expand image".
        app.ixtanix.GenericPopout.PopupButtonView expand = (app.ixtanix.GenericPopout.PopupButtonView) second.popup.views.get(0);
        assertSame(expand.layout, expand.title.getParent());
        assertEquals(getString(R.string.gcp_marking_expand_image), expand.title.getText().toString());
        tap(expand.layout);
        app.gcp.GcpExpandedImageDialog expanded = marking.expandedImageDialog;
        assertTrue(expanded.isShowing());
        assertEquals("Image_000002.jpg", expanded.imageNameText.getText().toString());
        assertTrue(expanded.imageView.getWidth() > 700 && expanded.imageView.getHeight() > 700);
        pressAtPixel(expanded.imageView, pixels[1]);
        tap(expanded.backButton);
        assertFalse(expanded.isShowing());
        assertEquals(getString(R.string.gcp_marking_point_count, 2),
                marking.binding.titleBinding.optionsBinding.counterView.getText().toString());
        tap(marking.binding.bottomLayout);
        assertTrue(marking.isFinishing());

        HashMap<String, HashMap<String, MarkingStore.Mark>> saved = new MarkingStore().loadMarkings(dir);
        assertEquals(1, saved.size());
        assertEquals(2, saved.get("P2").size());
        // What the upload registers under mark/register/, read by its own loader.
        List<String> names = Arrays.asList("Image_000001.jpg", "Image_000002.jpg");
        List<String> keys = Arrays.asList("inputs/Image_000001.jpg", "inputs/Image_000002.jpg");
        MarkingsLoader upload = new MarkingsLoader(dir, keys, names, context);
        assertTrue(upload.hasMarkings);
        assertEquals(1, upload.records.size());
        assertEquals("P2", upload.records.get(0).name);
        assertEquals(2, upload.markings.size());
        for (Marking mark : upload.markings) {
            int i = keys.indexOf(mark.image);
            assertEquals("P2", mark.gcp);
            assertEquals(pixels[i][0], mark.easting, 1f);
            assertEquals(pixels[i][1], mark.northing, 1f);
        }

        // The collection choice now shows the project's collection; its Reset, confirmed, takes
        // the collection and its marks out of the project.
        tap(tab.renteLixBinding.selectPointCollectionContainerLayout);
        assertTrue(screen.gcpSelectionDialog.isShowing());
        assertEquals(View.VISIBLE, screen.gcpSelectionDialog.layoutImportedCollection.getVisibility());
        // The card dates the collection on the day it was made (its time is Unix seconds).
        assertTrue(((android.widget.TextView) screen.gcpSelectionDialog.findViewById(R.id.textview_gcp_management_recycler_time))
                .getText().toString().startsWith(new java.text.SimpleDateFormat("dd MMM yyyy").format(new java.util.Date())));
        assertEquals(getString(R.string.general_reset), screen.gcpSelectionDialog.tvReset.getText().toString());
        tap(screen.gcpSelectionDialog.tvReset);
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !ProjectFiles.getGcpsDir(dir).exists());
        assertFalse(ProjectFiles.resolveMarksFile(dir).exists());
    }

    @Test
    public void markingWithNoCollectionChosenShowsThatThereAreNoPointsToMark() throws Exception {
        File dir = layProject();
        BrasaRo3dFragment tab = open3dTab();
        RenteLixActivity marking = startMarking(tab);
        assertEquals(getString(R.string.gcp_marking_no_gcp_description_message), marking.binding.countView.getText().toString());
        assertEquals(View.GONE, marking.binding.imagesView.getVisibility());
        tap(marking.binding.bottomLayout);
        assertFalse(ProjectFiles.resolveMarksFile(dir).exists());
        // Nor an empty GCPs folder, which the collection choice would take for a chosen collection:
        // the choice still offers the collections, not an empty card.
        assertFalse(ProjectFiles.getGcpsDir(dir).exists());
        marking.finish();
        idle(300);
        tap(tab.renteLixBinding.selectPointCollectionContainerLayout);
        BrasaRoActivity screen = (BrasaRoActivity) tab.requireActivity();
        assertTrue(screen.gcpSelectionDialog.isShowing());
        assertEquals(View.GONE, screen.gcpSelectionDialog.layoutImportedCollection.getVisibility());
        // With no collection to offer it says so, and shows no part of the card.
        assertTrue(screen.gcpSelectionDialog.layoutNoGcp.isShown());
        assertTrue(((android.widget.TextView) screen.gcpSelectionDialog.layoutNoGcp.getChildAt(0)).getText().length() > 0);
        assertFalse(screen.gcpSelectionDialog.findViewById(R.id.imageview_gcp_management_recycler_gcp).isShown());
    }

    private String getString(int id, Object... args) {
        return context.getString(id, args);
    }
}
